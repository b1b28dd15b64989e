/*
 * Runs background work on a shared fixed-size thread pool and delivers its completion to the main
 * thread. start() queues work(), which calls doWork() on a pool thread. After that, a message to a
 * main-looper Handler calls completeWork(), or cancelWork() when work() throws
 * InterruptedException.
 */
package com.jalrodex.yunkuaichong.network.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MyTask {
    private static final String TAG = "MyTask";

    //线程池
    private static ExecutorService sThreadPool;

    static {
        //初始化线程池
        int nCpuCount = Runtime.getRuntime().availableProcessors();
        // The pool has one thread per available processor, e.g. four on a 4-core device; further
        // tasks wait in the queue.
        sThreadPool = Executors.newFixedThreadPool(nCpuCount);
    }

    //工作完成的Msg.what
    private final int WORK_COMPLETE = 0;

    //工作取消Msg.what
    private final int WORK_CANCELED = 1;

    // 工作时发生的异常
    private final int WORK_ERROR = 2;

    //Handler对象，用于发消息通知主线程任务结束执行的结果
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WORK_COMPLETE:
                    completeWork();
                    break;
                case WORK_CANCELED:
                    cancelWork();
                    break;
            }
        }
    };

    /**
     * Each call queues another run, so starting twice runs doWork twice.
     */
    public void start() {
        if (sThreadPool == null) {
            return;
        }

        //将Task对象放入线程池中执行
        sThreadPool.execute(new Runnable() {
            public void run() {
                try {
                    work();
                } catch (InterruptedException e) {
                    // 如果任务执行过程中产生InterruptedException则发送WORK_CANCELED消息给Handler，直接执行cancelWork
                    e.printStackTrace();
                    handler.sendEmptyMessage(WORK_CANCELED);
                    return;
                }
                // Sent only when work() returns normally; a RuntimeException from doWork ends
                // run() with neither message sent, so neither callback runs.
                handler.sendEmptyMessage(WORK_COMPLETE);
            }
        });
    }

    //任务执行的方法，非UI线程
    protected void work() throws InterruptedException {

        doWork();
    }

    //执行任务的方法，运行Worker线程
    protected abstract void doWork();

    //任务完成时执行的方法，运行UI线程
    protected abstract void completeWork();

    protected abstract void cancelWork();
}
