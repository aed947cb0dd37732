package com.zenrotor.fancyswitcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/** The tests' waits: the host's clock moves only by hand; a wait that runs out fails the test. */
public final class Wait {
	private Wait() {
	}

	/** Lets ms of the host's time pass in steps of 50 ms; the work handed to background threads ends before each. */
	public static void idle(long ms) {
		for (long step = 0; step < ms; step += 50) {
			background();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - step)));
		}
		background();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the app until the condition holds; fails after 20 s of the host's time. */
	public static void until(String what, BooleanSupplier condition) {
		for (int step = 0; !condition.getAsBoolean(); step++) {
			if (step == 400) {
				throw new AssertionError("still waiting for " + what);
			}
			idle(50);
		}
	}

	/** Waits (real time) until no AsyncTask waits or runs; fails after 10 s. */
	private static void background() {
		long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
		while (backgroundBusy()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("background work still running after 10 s");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Whether AsyncTasks are waiting or running (AsyncTask.execute queues them one by one). */
	private static boolean backgroundBusy() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Collection<?> serial = ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mTasks");
		synchronized (AsyncTask.SERIAL_EXECUTOR) {
			return pool.getActiveCount() + pool.getQueue().size() + serial.size() > 0
					|| ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null;
		}
	}
}
