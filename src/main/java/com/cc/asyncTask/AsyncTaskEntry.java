/*
 * Runs one unit of background work as a Runnable: run() calls preExecute, then execute, reports
 * start, completion, cancellation or failure to the optional listener, and finally notifies the
 * eject listener so the pool can resubmit a held task. Instances order themselves through
 * compareTo, which the pool's priority queue uses to pick the next task: higher priority first,
 * then creation sequence in FIFO or reversed order. Cancellation is cooperative: execute must call
 * checkTaskIsInterrupted, and run turns the resulting InterruptedException into
 * onAsyncTaskCancelled.
 */
package com.cc.asyncTask;

import com.cc.cache.core.QueueProcessingType;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 异步任务. 如果要实现该任务的取消,有两种选择: 
 * <ol>
 *   <li>1.在线程池中使用{@link AsyncTaskPool#cancleAsyncTask(AsyncTaskEntry)}.</li>
 *   <li>2.在任务所在线程中使用{@link #cancle()}.<br>
 *         该方式为线程中断方式,子类编写业务代码需满足以下要求: 
 *         <ol>
 *           <li>使用{@link #checkTaskIsInterrupted()}检查当前线程是否被中断.</li>
 *           <li>被中断后会回调{@link AsyncTaskListener#onAsyncTaskCancelled()}.</li>
 *         </ol>
 *   </li>
 * </ol>
 */
public abstract class AsyncTaskEntry<Result> implements Comparable<AsyncTaskEntry<Result>>, Runnable {
  /**
   * Higher values run earlier; the no-argument and queue-type constructors keep
   * Thread.NORM_PRIORITY.
   */
  protected int                     mAsyncTaskProcessingPriority = Thread.NORM_PRIORITY;
  /**
   * 异步任务处理顺序, 默认为LIFO,即最新创建的AsyncTask会被先执行.
   */
  protected QueueProcessingType     mAsyncTaskProcessingType;
  /**
   * 序号用来维持在优先级相同的情况下,两个{@link AsyncTaskEntry}实例的顺序.
   */
  protected Long                    mAsyncTaskPostSequenceNum;
  /**
   * Optional; every callback is skipped when it is null, and each one runs on the worker thread
   * that runs this task.
   */
  public AsyncTaskListener<Result>  mAsyncTaskListener;
  /**
   * Set by the pool in postAsyncTask; the finally block in run calls it once per run, whatever the
   * outcome.
   */
  protected AsyncTaskEjectListener  mAsyncTaskEjectListener;
  /**
   * 所有AsyncTask初始的序列号.
   */
  private final static AtomicLong   TASK_SEQUENCE                = new AtomicLong();

  /**
   * 任务执行前准备. 该方法在{@link #preExecute()}前执行,是一个内部方法,内部会调用{@link #preExecute()}
   * 
   * @throws InterruptedException
   */

  private void _preExecute() throws InterruptedException {
    // Checked before preExecute, so a thread that is already interrupted cancels the task without
    // calling preExecute or onAsyncTaskStart.
    checkTaskIsInterrupted();
    preExecute();
    if (mAsyncTaskListener != null) {
      mAsyncTaskListener.onAsyncTaskStart();
    }
  }

  /**
   * 中断当前线程, 任务在下一次{@link #checkTaskIsInterrupted()}时被取消.
   */
  public void cancle() {
    // Interrupts whichever thread calls this, so it cancels this task only when called from inside
    // its own execute; called from any other thread, it interrupts that caller instead.
    Thread thread = Thread.currentThread();
    if (thread != null) {
      thread.interrupt();
    }
  }

  /**
   * 判断当前线程是否被中断,检查中断标志并向上抛出.
   * 
   * @throws InterruptedException
   *           如果当前线程被中断
   */
  public void checkTaskIsInterrupted() throws InterruptedException {
    // Because the flag is cleared, a later call returns normally unless the thread is interrupted
    // again.
    if (Thread.interrupted()) {// 线程中断标志会被清除.
      throw new InterruptedException("Current thread was interrupted!!!");
    }
  }

  public AsyncTaskEntry() {
    // Gives LIFO ordering at normal priority.
    this(QueueProcessingType.LIFO);
  }

  public AsyncTaskEntry(int priority) {
    mAsyncTaskProcessingPriority = priority;
    // Leaves the processing type null, which compareTo treats the same as LIFO.
    mAsyncTaskPostSequenceNum = Long.valueOf(TASK_SEQUENCE.incrementAndGet());
  }

  public AsyncTaskEntry(QueueProcessingType processingType) {
    mAsyncTaskProcessingType = processingType;
    // Each instance takes the next value of the shared counter, so a task created later always has
    // a larger number.
    mAsyncTaskPostSequenceNum = Long.valueOf(TASK_SEQUENCE.incrementAndGet());
  }

  /**
   * 比较顺序为:<br>
   * <ol>
   * <li>1.若比较的两个{@link AsyncTaskEntry}都为同一对象,则相等.</li>
   * <li>2.优先级高的AsyncTask小</li>
   * <li>3.优先级相同时,比较两者创建时的序号.</li>
   * <li>3.1 模式为{@link QueueProcessingType#FIFO},则按照正序比较</li>
   * <li>3.2 其余模式按照逆序比较</li>
   * </ol>
   */
  @Override
  public int compareTo(AsyncTaskEntry<Result> another) {
    int result;
    // The identity check keeps a task equal to itself.
    if (another == this) {
      result = 0;
    } else if (another == null) {
      // A null argument makes this task compare as greater instead of throwing.
      result = 1;
    } else if (mAsyncTaskProcessingPriority != another.mAsyncTaskProcessingPriority) {
      // Negated so that the larger priority gives a negative result and is taken first from the
      // priority queue; for example, 7 against 5 gives -1.
      result = -Integer.valueOf(mAsyncTaskProcessingPriority).compareTo(another.mAsyncTaskProcessingPriority);
    } else {
      // Only this task's type decides the direction; the other task's type is not read.
      if (mAsyncTaskProcessingType == QueueProcessingType.FIFO) {
        // FIFO case: sequence 5 against 7 gives -1, so the older task runs first.
        result = mAsyncTaskPostSequenceNum.compareTo(another.mAsyncTaskPostSequenceNum);
      } else {
        // Reversed case: sequence 5 against 7 gives 1, so the newer task 7 runs first.
        result = -mAsyncTaskPostSequenceNum.compareTo(another.mAsyncTaskPostSequenceNum);
      }

    }
    return result;
  }

  /**
   * 任务执行方法.
   * 
   * @return 执行结果.
   * @throws InterruptedException
   *           抛出{@link InterruptedException}会取消任务执行
   * @throws IOException
   *           任务以{@link AsyncTaskFailReason#IO_ERROR}失败
   */
  public Result execute() throws InterruptedException, IOException {
    // Returns null by default, so a subclass that does not override this completes with a null
    // result.
    return null;
  }

  /**
   * 返回该任务本次操作的key值.
   * 
   * @return 任务的key值
   */
  public abstract int getAsyncTaskExecuteKey();

  public QueueProcessingType getAsyncTaskPrcessingType() {
    return mAsyncTaskProcessingType;
  }

  /**
   * 获取当前任务的序列号.
   */
  public long getAsyncTaskSequenceNum() {
    return mAsyncTaskPostSequenceNum.longValue();
  }

  /**
   * 任务执行前准备.
   */
  public void preExecute() {
  }

  /**
   * 执行任务并通知回调, 结束后通知线程池该任务已弹出.
   */
  @Override
  final public void run() {
    try {
      // If _preExecute throws, execute is never called, and the matching catch below reports the
      // outcome.
      _preExecute();
      Result result = execute();
      if (mAsyncTaskListener != null) {
        // Reached only when execute returns normally.
        mAsyncTaskListener.onAsyncTaskComplete(result);
      }
    } catch (InterruptedException e) {
      // Covers an interruption raised in _preExecute as well as one raised in execute.
      e.printStackTrace();
      if (mAsyncTaskListener != null) {
        mAsyncTaskListener.onAsyncTaskCancelled();
      }
    } catch (IOException e) {
      e.printStackTrace();
      if (mAsyncTaskListener != null) {
        mAsyncTaskListener.onAsyncTaskFailed(AsyncTaskFailReason.IO_ERROR);
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      if (mAsyncTaskListener != null) {
        mAsyncTaskListener.onAsyncTaskFailed(AsyncTaskFailReason.OUT_OF_MEMORY);
      }
    } catch (Exception e) {
      // Any other exception is reported as UNKNOWN, including a RuntimeException thrown by a
      // listener callback inside the try.
      e.printStackTrace();
      if (mAsyncTaskListener != null) {
        mAsyncTaskListener.onAsyncTaskFailed(AsyncTaskFailReason.UNKNOWN);
      }
    } finally {
      if (mAsyncTaskEjectListener != null) {
        // Runs for every outcome, so the pool is told each time a run ends.
        mAsyncTaskEjectListener.onTaskEject(this);
      }
    }
  }

  /**
   * 任务优先级永远高过任务提交先后的顺序.即优先级确定情况下才会按照任务提交先后的顺序处理.
   * 
   * @param priority
   */
  public void setAsyncTaskPriority(int priority) {
    // Takes precedence over the sequence number in compareTo.
    mAsyncTaskProcessingPriority = priority;
  }

  /**
   * 设置线程弹出监听.线程池使用.
   * 
   * @param listener
   */
  protected void setTaskEjectListener(AsyncTaskEjectListener listener) {
    // Protected so that the pool in the same package can set it in postAsyncTask.
    mAsyncTaskEjectListener = listener;
  }

  /**
   * 异步任务执行进度更新.
   * 
   * @param progress
   *          当前进度.
   */
  public void updateExecuteProgress(int progress) {
    // Meant to be called from execute; the callback runs synchronously on the worker thread.
    if (mAsyncTaskListener != null) {
      mAsyncTaskListener.onAsyncTaskProgress(progress);
    }
  }

  /**
   * 提供给线程池,避免线程池出现任务阻塞,此任务已经被移除线程池,需要及时向线程池反馈。
   */
  public interface AsyncTaskEjectListener {
    /**
     * Receives the task after its run has ended, including after a failure or a cancellation.
     */
    public void onTaskEject(final AsyncTaskEntry<?> task);
  }
}
