package com.norveza.common;

/**
 * 存储目录配置
 */
public class StorageConfig {
	/** 书包(离线章节包)根目录，每本书一个子目录 */
	public static final String BOOKBAG_ROOT = AppConstants.rootPath + "bookbag";
}
