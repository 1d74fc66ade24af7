/*
 * Holds a queue of TaskEntry items consumed by TaskWorker threads, plus a pause flag the workers
 * wait on. getInstance creates the shared instance and starts its workers once; enqueue, remove,
 * pause and resume act on that shared state.
 */
package com.lormeno.twintv.data2.async;

import com.lormeno.twintv.data.context.DeviceUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskExecutor {

	private static TaskExecutor instance;

	BlockingQueue queue;
	private int threadCount;
	AtomicBoolean paused = new AtomicBoolean();

	private TaskExecutor(int threadCount) {
		this.threadCount = threadCount;
		queue = new LinkedBlockingQueue();
	}

  public TaskExecutor() {
    // Four workers per CPU, capped at 32: 4 CPUs give 16 workers, 8 or more give 32.
    this(Math.min(DeviceUtils.getCpuCount() * 4, 32));
  }

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
			// Workers start only here, so an instance from the public constructor has none.
			for (int i=0; i < instance.threadCount; i++) {
				new Thread(new TaskWorker(instance)).start();
			}
		}
		return instance;
	}

  public final void enqueue(final BackgroundTask task) {
		try {
			queue.put(new TaskEntry(task));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels first, then drops the entry if still queued; a task a worker already took is only
	 * cancelled.
	 */
	public final void remove(final BackgroundTask task) {
		if (task != null) {
			task.cancel(false);
			queue.remove(new TaskEntry(task));
		}
	}

	/**
	 * Workers check this flag only before taking an entry, so a running task or a worker already
	 * blocked in take carries on.
	 */
	public final void pause() {
		synchronized (paused) {
			paused.set(true);
		}
	}

	public final void resume() {
		synchronized (paused) {
			paused.set(false);
			// Wakes every worker waiting on the flag.
			paused.notifyAll();
		}
	}
}
