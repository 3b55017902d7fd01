package com.zentalix.datamanager;

import android.content.Context;

import com.zentalix.datamanager.Config.Configuration;
import com.zentalix.datamanager.DataObjects.Descriptors.RequestDescriptor;
import com.zentalix.datamanager.Tasks.RemoteAsyncTask;
import com.zentalix.datamanager.Tasks.RemoteDataTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Owns a thread pool whose queue cancelAll checks for tasks to interrupt.
 */
public class RemoteResourcesManager {
    private static int NUMBER_OF_CORES = Runtime.getRuntime()
            .availableProcessors();
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    ThreadPoolExecutor mThreadPool;
    private BlockingQueue<Runnable> mWorkQueue;
    Context mContext;

    public RemoteResourcesManager(Context context) {
        mContext = context;
        mWorkQueue = new LinkedBlockingQueue<Runnable>();

        // Core size is cores times the per-core setting, with an unbounded queue, so the pool
        // rarely grows past its core size.
        mThreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES
                * Configuration.Maximum_Threads_per_core,
                Configuration.Maximum_Thread_pool_size, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, mWorkQueue);
        // A rejected task runs on the caller's thread instead of being dropped.
        mThreadPool.setRejectedExecutionHandler(new RejectedExecutionHandler() {

            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                if (r != null)
                    r.run();
            }
        });
    }

    public void Request(RequestDescriptor descriptor, int priority) {

        // Requests start a RemoteAsyncTask and do not use mThreadPool, and priority is ignored.
        RemoteAsyncTask task = new RemoteAsyncTask(mContext);

        task.execute(descriptor);

    }

    public void cancelAll() {
		/*
		 * Creates an array of tasks that's the same size as the task work queue
		 */
        Runnable[] taskArray = new Runnable[mWorkQueue.size()];

        // Populates the array with the task objects in the queue
        mWorkQueue.toArray(taskArray);

        // Stores the array length in order to iterate over the array
        int taskArraylen = taskArray.length;

        /*
		 * Locks on this manager to ensure that other processes aren't mutating
		 * Threads, then iterates over the array of tasks and interrupts the
		 * task's current Thread.
		 */
        synchronized (this) {

            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {

                // Gets the task's current thread
                Thread thread = ((RemoteDataTask) taskArray[taskArrayIndex])
                        .getCurrentThread();

                // if the Thread exists, post an interrupt to it
                if (null != thread) {
                    // Only tasks still queued in mWorkQueue are interrupted; each entry is cast to
                    // RemoteDataTask.
                    thread.interrupt();
                }
            }
        }
    }

}
