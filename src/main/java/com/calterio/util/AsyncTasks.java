package com.calterio.util;

import android.os.AsyncTask;
import android.os.Build;

public class AsyncTasks {

	/** Runs the task on the shared pool, so downloads do not wait behind each other. */
	@SafeVarargs
	public static <P> void safeExecuteOnExecutor(AsyncTask<P, ?, ?> asyncTask, P... params) {
		// executeOnExecutor exists only from API 11, so older releases fall back to plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			asyncTask.execute(params);
		}
	}
}
