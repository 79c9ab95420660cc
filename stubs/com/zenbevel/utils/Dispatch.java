/*
 * Working replacement for the maker's Dispatch utility: runs blocks on the main thread, now or
 * after a delay in milliseconds.
 */
package com.zenbevel.utils;

import android.os.Handler;
import android.os.Looper;

public class Dispatch {
	public interface Runnable {
		void run();
	}

	private static final Dispatch instance = new Dispatch();

	public static Dispatch getInstance() {
		return instance;
	}

	public static void run(Runnable block) {
		instance.runBlock(block, 0);
	}

	public static void run(Runnable block, int delayMs) {
		instance.runBlock(block, delayMs);
	}

	public void runBlock(final Runnable block, int delay) {
		new Handler(Looper.getMainLooper()).postDelayed(new java.lang.Runnable() {
			public void run() {
				block.run();
			}
		}, delay);
	}
}
