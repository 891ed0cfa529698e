/*
 * Runs request runnables on one process-wide executor with 5 core and at most 7 threads; threads
 * beyond the core end after 10 idle seconds. A fair queue holds up to 15 waiting tasks. When both
 * are full, the oldest waiting task is silently discarded, so that request never runs and never
 * calls back.
 */
package sjtu.ishare.ishare_passenger.tools.network;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Functionality: 网络请求线程池。 单例类
 */
public class IShare_HttpThreadPool {
	private static ArrayBlockingQueue<Runnable> mBlockingQueue = new ArrayBlockingQueue<Runnable>(
			15, true);
	/**
	 * Threads beyond the 5 core ones start only after the queue already holds 15 tasks.
	 */
	private static AbstractExecutorService mThreadPoolExecutor = new ThreadPoolExecutor(
			5, 7, 10, TimeUnit.SECONDS, mBlockingQueue,
			new ThreadPoolExecutor.DiscardOldestPolicy());
	private static IShare_HttpThreadPool instance = null;

	public static IShare_HttpThreadPool getInstance() {
		if (instance == null) {
			instance = new IShare_HttpThreadPool();
		}
		return instance;
	}

	/**
	 * 执行后台访问线程
	 * 
	 * @param command
	 */
	public void execute(Runnable command) {
		mThreadPoolExecutor.execute(command);
	}

	/**
	 * 平滑关闭线程池
	 */
	public static void shutdown() {
		// After shutdown the discard policy does nothing, so later execute calls drop requests
		// silently; the static pool cannot be restarted.
		if (mThreadPoolExecutor != null) {
			mThreadPoolExecutor.shutdown();
		}
	}

	/**
	 * 立即关闭线程池
	 */
	public static void shutdownRightnow() {
		if (mThreadPoolExecutor != null) {
			// This interrupts running threads and drops queued tasks; the following
			// one-microsecond wait means the call returns almost at once.
			mThreadPoolExecutor.shutdownNow();
			try {
				mThreadPoolExecutor
						.awaitTermination(1, TimeUnit.MICROSECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
