/*
 * Times a tagged trace: each logging method discards its message and only resets lastTime, so
 * elapsedPrefix yields the milliseconds since the most recent call, for example "[40ms] " when the
 * last log ran 40 ms earlier.
 */
package com.zenrotor.fancyswitcher.tools;

public class TraceLog{

    private final long startTime;

    private String elapsedPrefix(){
        return "[" + (System.currentTimeMillis() - lastTime) + "ms] ";
    }
    private long lastTime;
    private String tag;

    public TraceLog(final String tag){
        this.tag = (new StringBuilder()).append("trace-").append(tag).toString();
        lastTime = startTime = System.currentTimeMillis();
    }

    public final void log(final String message){
        lastTime = System.currentTimeMillis();
    }

    public final void logMessage(final String message){
        lastTime = System.currentTimeMillis();
    }

    public final void end(){
        logMessage("Time to end");
    }

    public final void note(final String s){
        lastTime = System.currentTimeMillis();
    }
}
