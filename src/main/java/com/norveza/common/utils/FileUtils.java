/*
 * Joins a folder and a name through File, without touching the file system.
 */
package com.norveza.common.utils;

import java.io.File;

/**
 * 文件路径工具
 */
public class FileUtils {

	/** the path of name inside dir */
	public static String getPath(String dir, String name) {
		return new File(dir, name).getPath();
	}
}
