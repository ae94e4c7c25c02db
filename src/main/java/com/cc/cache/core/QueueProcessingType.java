package com.cc.cache.core;

/**
 * 排队方式
 * 
 */
public enum QueueProcessingType {
	/** 顺序执行 */
	FIFO,
	
	/** 后来先执行 */
	LIFO
}
