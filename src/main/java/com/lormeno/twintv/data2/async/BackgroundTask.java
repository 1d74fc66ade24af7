/*
 * Runs a doInBackground body with optional before and after hooks, choosing its path by the thread
 * that built it. A task built on the main thread hands each call to a MainThreadTask delegate in
 * serial or thread-pool mode; a task built elsewhere runs its hooks and body synchronously inside
 * execute. getResult, cancel and isCancelled follow the same split.
 */
package com.lormeno.twintv.data2.async;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressWarnings("rawtypes")
public abstract class BackgroundTask {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Executor executor = Executors.newFixedThreadPool(1);

	Object result = null;

	private TaskBase delegate = null;

	/**
	 * MainThreadTask reaches the owner's hooks through this reference.
	 */
	BackgroundTask self = this;

	/**
	 * Fixed at construction, so the chosen path stays even if execute is later called from another
	 * thread.
	 */
	private boolean onMainThread = (Looper.getMainLooper() == Looper
			.myLooper());

	public BackgroundTask() {
		super();
		if (onMainThread) {
			delegate = new MainThreadTask(this);
		}
	}

	protected void onPreExecute() {

	}

	abstract protected Object doInBackground(Object... args);

	protected void onPostExecute(Object result) {

	}

	protected void onCancel() {

	}

	public BackgroundTask execute(Object... args) {
		return execute(false, args);
	}

	public final BackgroundTask execute(boolean threadPool, Object... args) {
		try {
			if (onMainThread) {
				if (threadPool) {
					delegate.execute(TaskBase.THREAD_POOL, args);
				} else {
					delegate.execute(TaskBase.SERIAL, args);
				}
			} else {
				boolean isOnPreExecuteOverriden = false;
				boolean isOnPostExecuteOverriden = false;

				// getDeclaredMethods sees only methods the runtime class itself declares, so an
				// onPostExecute inherited from an intermediate subclass is not found and not
				// posted.
				for (Method m : this.getClass().getDeclaredMethods()) {
					if (m.getName().equals("onPreExecute"))
						isOnPreExecuteOverriden = true;

					if (m.getName().equals("onPostExecute"))
						isOnPostExecuteOverriden = true;
				}

				if (isOnPreExecuteOverriden) {
					new Exception("onPreExecuteOverriden").printStackTrace();
				}
				onPreExecute();
				result = doInBackground(args);
				if (isOnPostExecuteOverriden) {
					// PostExecuteRunnable reads the result field when it runs on the main looper.
					new Handler(Looper.getMainLooper()).post(new PostExecuteRunnable(this));
				}
			}
		} catch (Throwable e) {
			// Any throwable is printed and execute still returns this, with result left as it was.
			new StringBuilder("***execute ").append(e.getMessage());
			e.printStackTrace();
		}
		return this;
	}

	public final Object getResult() throws InterruptedException, ExecutionException {
		return onMainThread ? delegate.getResult() : result;
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		// Off the main thread there is no delegate: cancel reports true and isCancelled stays
		// false.
		return onMainThread ? delegate.cancel(mayInterruptIfRunning) : true;
	}

	public final boolean isCancelled() {
		return onMainThread ? delegate.isCancelled() : false;
	}
}
