package com.zenrotor.fancyswitcher.tools;

/**
 * Called on the main thread once a single-package kill finishes.
 */
public  interface ProcessTools$onFinishCallback {
    void onFinished();
}
