/*
 * Turns an image URI into the file name of its disc cache entry.
 */
package com.cc.cache.disc.naming;

/**
 * 根据图片地址生成磁盘缓存文件名
 */
public interface FileNameGenerator {
	String generate(String imageUri);
}
