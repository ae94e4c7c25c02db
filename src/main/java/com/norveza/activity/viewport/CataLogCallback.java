package com.norveza.activity.viewport;

/**
 * 目录的回调（CataLogLayout 中预留的字段类型，当前没有实现者）
 */
public interface CataLogCallback {
}
