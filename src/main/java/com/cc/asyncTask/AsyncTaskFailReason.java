/*
 * Lists the failure kinds that run reports: IOException, OutOfMemoryError, or any other exception.
 */
package com.cc.asyncTask;

/**
 * 异步任务执行失败的原因.
 */
public enum AsyncTaskFailReason {
  IO_ERROR, OUT_OF_MEMORY, UNKNOWN
}
