/*
 * Hands out three process-wide fixed-size executors, each built on first request: one with a
 * single worker and two with three workers each. The getters are synchronized on the class, so
 * concurrent first calls still build only one pool of each kind. Every pool queues tasks without
 * bound and keeps its threads, since nothing here shuts a pool down.
 */
package com.velravik.oss.manager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类: 单线程池, 下载池和上传池, 各自在第一次使用时创建
 */
public class ThreadManager {
	private static ThreadPoolProxy mSinglePool;
	private static ThreadPoolProxy mDownloadPool;
	private static ThreadPoolProxy mUploadPool;

	/**
	 * Runs one task at a time, in the order they were given.
	 */
	public synchronized static ThreadPoolProxy getSinglePool() {
		if (mSinglePool == null) {
			mSinglePool = new ThreadPoolProxy(1);
		}
		return mSinglePool;
	}

	public synchronized static ThreadPoolProxy getDownloadPool() {
		if (mDownloadPool == null) {
			mDownloadPool = new ThreadPoolProxy(3);
		}
		return mDownloadPool;
	}

	public synchronized static ThreadPoolProxy getUploadPool() {
		if (mUploadPool == null) {
			mUploadPool = new ThreadPoolProxy(3);
		}
		return mUploadPool;
	}

	public static class ThreadPoolProxy {
		private ThreadPoolExecutor mPool;

		private ThreadPoolProxy(int poolSize) {
			// Core and maximum size are equal and the queue is unbounded, so the pool never grows
			// past poolSize threads. Extra tasks wait in FIFO order instead of being rejected.
			mPool = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS,
					new LinkedBlockingQueue<Runnable>());
		}

		public void execute(Runnable run) {
			mPool.execute(run);
		}

		/**
		 * Takes a task that has not started yet out of the queue; a running task is left alone.
		 */
		public void cancel(Runnable run) {
			// The queue removes by equals, so pass the same Runnable instance that was given to
			// execute.
			mPool.getQueue().remove(run);
		}
	}
}
