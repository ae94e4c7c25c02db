package com.cc.asyncTask;

/**
 * 定向在异步线程的回调.
 * 
 * @param <Result>
 *          异步任务执行结果.
 */
public interface AsyncTaskListener<Result> {
  /**
   * 任务被取消回调.
   */
  public void onAsyncTaskCancelled();

  /**
   * 异步执行成功回调.
   * 
   * @param result
   *          异步执行结果.
   */
  public void onAsyncTaskComplete(Result result);

  /**
   * Not called for interruption. That goes to onAsyncTaskCancelled instead. Runs on the worker
   * thread.
   */
  public void onAsyncTaskFailed(AsyncTaskFailReason reason);

  /**
   * 异步任务进度更新回调.
   * 
   * @param progress
   *          异步任务执行进度.
   */
  public void onAsyncTaskProgress(int progress);

  /**
   * 异步任务开始执行回调.
   */
  public void onAsyncTaskStart();
}
