/*
 * Names files by the decimal String hashCode of the URI, which may be negative, e.g. "-1234".
 */
package com.cc.cache.disc.naming;

/**
 * 用图片地址的hashCode作为文件名
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		return String.valueOf(imageUri.hashCode());
	}
}
