/*
 * Starts a scheduled pool that runs a task at a fixed rate, and returns the running executor so
 * the caller can shut it down.
 */
package com.lc.ibps.cloud.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class ScheduledUtil {

	/**
	 * 创建线程池，以固定周期运行execution，线程名为name-序号
	 */
	public static ScheduledThreadPoolExecutor createAndRunningScheduledThreadPoolExecutor(int corePoolSize, String name, long initialDelay, long period, TimeUnit unit, Function<Void, Void> execution) {
		AtomicInteger number = new AtomicInteger();
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(corePoolSize, runnable -> {
			// Threads are numbered from 1 within each pool; for example, the name auto-set gives
			// auto-set-1. Daemon threads do not keep the JVM alive.
			Thread thread = new Thread(runnable, name + "-" + number.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		});
		// The function is applied to null. If it throws, scheduleAtFixedRate suppresses all later
		// runs.
		executor.scheduleAtFixedRate(() -> execution.apply(null), initialDelay, period, unit);
		return executor;
	}
}
