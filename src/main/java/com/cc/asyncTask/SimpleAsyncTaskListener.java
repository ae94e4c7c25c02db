/*
 * Gives an empty body to every AsyncTaskListener callback, so a caller can override only the ones
 * it needs.
 */
package com.cc.asyncTask;

/**
 * 简单的异步任务回调实现.基类实现为空.
 * 
 * @param <T> 异步任务执行结果.
 */
public class SimpleAsyncTaskListener<T> implements AsyncTaskListener<T> {

  public void onAsyncTaskCancelled() {}

  public void onAsyncTaskComplete(T result) {}

  public void onAsyncTaskFailed(AsyncTaskFailReason reason) {}

  public void onAsyncTaskProgress(int progress) {}

  public void onAsyncTaskStart() {}

}
