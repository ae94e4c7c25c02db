/*
 * Runs AsyncTaskEntry tasks on four worker threads, with a waiting queue ordered by the tasks' own
 * compareTo. postAsyncTask registers the pool as each task's eject listener and submits the task;
 * the executor is created lazily and recreated after stop. Tasks the executor rejects are parked
 * in a list by rejectedExecution, and each time a task finishes, onTaskEject resubmits the oldest
 * parked one. Both of those methods synchronize on the pool, so the list is touched only under
 * that monitor.
 */
package com.cc.asyncTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 异步任务线程池. 提供{@link #postAsyncTask(AsyncTaskEntry)}投递任务,
 * 任务结果通过{@link AsyncTaskListener}回调获取.
 */
public class AsyncTaskPool implements AsyncTaskEntry.AsyncTaskEjectListener, RejectedExecutionHandler {
  /**
   * 线程池核心线程数.
   */
  public final static int                   DEFAULT_CORE_POOL_SIZE         = 4;
  /**
   * 线程池最大容量.
   */
  public final static int                   DEFAULT_MAX_POOL_SIZE          = DEFAULT_CORE_POOL_SIZE + 1;
  /**
   * 线程池空闲线程活跃时间.
   */
  public final static int                   DEFAULT_POOL_KEEP_ALIVE_TIME   = 5000;
  /**
   * 线程池空闲线程活跃时间的时间单位.
   */
  public final static TimeUnit              DEFAULT_TIME_UNIT              = TimeUnit.MILLISECONDS;
  /**
   * 默认线程优先级.
   */
  public final static int                   DEFAULT_THTEAD_PRIORITY        = 3;
  /**
   * Log 标志.
   */
  public final static String                TAG                            = AsyncTaskPool.class
                                                                               .getSimpleName();

  /**
   * Set by pause() and exposed to the package through getPause; nothing else in this class reads
   * it.
   */
  private final AtomicBoolean               paused                         = new AtomicBoolean(
                                                                               false);
  /**
   * A non-fair lock that makes the shutdown check, executor creation and submission in
   * postAsyncTask one step for concurrent callers.
   */
  private final ReentrantLock               postTaskLock                   = new ReentrantLock(
                                                                               false);

  /**
   * Created on the first rejection; holds rejected tasks in arrival order.
   */
  private ArrayList<Runnable>               mPendingTaskList;
  private ThreadPoolExecutor                mAsyncTaskExecutor;
  private ThreadFactory                     asyncTaskThreadFactory         = new ThreadFactory() {

                                                                             public Thread newThread(
                                                                                 Runnable r) {
                                                                               Thread thread = new Thread(
                                                                                   r);
                                                                               // Priority 3 is below Thread.NORM_PRIORITY, which is
                                                                               // 5.
                                                                               thread
                                                                                   .setPriority(DEFAULT_THTEAD_PRIORITY);
                                                                               return thread;
                                                                             }
                                                                           };

  /**
   * 创建线程池. 比较器参数当前未被使用.
   * 
   * @param priority
   */
  public AsyncTaskPool(Comparator<Runnable> priority) {
    initExecutorsIfNeed();
  }

  private void initExecutorsIfNeed() {
    // Also rebuilds after stop(), because shutdownNow leaves the old executor permanently shut
    // down.
    if (mAsyncTaskExecutor == null || mAsyncTaskExecutor.isShutdown()) {
      // Waiting tasks are ordered by AsyncTaskEntry.compareTo (priority, then FIFO/LIFO). The queue
      // grows as needed, so a task goes to rejectedExecution only when the executor is shut down.
      mAsyncTaskExecutor = new ThreadPoolExecutor(
          DEFAULT_CORE_POOL_SIZE,
          DEFAULT_CORE_POOL_SIZE,
          0,
          TimeUnit.MILLISECONDS,
          new PriorityBlockingQueue<Runnable>(DEFAULT_CORE_POOL_SIZE),
          asyncTaskThreadFactory,
          this);

    }
  }

  /**
   * 从线程池等待队列中移除一个任务. 若任务已经开始执行,则返回false.
   * 
   * @param task
   *          需要取消的异步任务.
   * @return true 如若该任务位于线程池等待队列中并被移除.
   */
  public boolean cancleAsyncTask(AsyncTaskEntry<?> task) {
    // ThreadPoolExecutor.remove finds the task only while it sits in the executor's queue; a task
    // parked in mPendingTaskList is not removed and is still resubmitted later.
    return mAsyncTaskExecutor.remove(task);
  }

  /**
   * 获取当前线程池空余线程数目.
   * 
   * @return 空余线程数目.
   */
  public int getEmptyPoolSize() {
    // Example: with 4 maximum threads and 3 active, the result is 1; getActiveCount is only an
    // approximate count.
    return mAsyncTaskExecutor.getMaximumPoolSize() - mAsyncTaskExecutor.getActiveCount();
  }

  /**
   * 返回线程池的暂停标志.
   */
  AtomicBoolean getPause() {
    return paused;
  }

  @Override
  synchronized public void onTaskEject(AsyncTaskEntry<?> task) {
    if (mPendingTaskList != null && mPendingTaskList.size() > 0) {
      // Takes the oldest parked task; if the executor is still shut down, execute calls
      // rejectedExecution again, which re-enters this monitor and appends the task back.
      mAsyncTaskExecutor.execute(mPendingTaskList.remove(0));
      System.out.println("repost task: " + mPendingTaskList.size());
    }
  }

  public void pause() {

    paused.set(true);
  }

  /**
   * 投递任务. 等待中的任务按优先级排序; 被拒绝的任务会被暂存, 待其他任务弹出后重新提交.
   * 
   * @param task
   *          执行AsyncTask.
   */
  public void postAsyncTask(AsyncTaskEntry<?> task) {
    postTaskLock.lock();
    try {
      initExecutorsIfNeed();
      task.setTaskEjectListener(this);
      // With fewer than four threads running, this starts a new worker for the task; otherwise the
      // task waits in the priority queue.
      this.mAsyncTaskExecutor.execute(task);
    } finally {
      postTaskLock.unlock();
    }
  }

  @Override
  public synchronized void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
    if (mPendingTaskList == null) {
      mPendingTaskList = new ArrayList<Runnable>();
    }
    System.out.println("rejected: " + mPendingTaskList.size());
    mPendingTaskList.add(task);

  }

  public void stop() {
    if (mAsyncTaskExecutor != null) {
      // shutdownNow interrupts running tasks and drains queued ones; drained tasks never run, and
      // their listeners receive no callback.
      mAsyncTaskExecutor.shutdownNow();
    }
  }
}
