/*
 * Arithmetic for ranged downloads, plus logging.
 */
package com.norveza.download.util;

import com.norveza.common.utils.Logger;

import java.io.File;

/**
 * 分段下载的小工具
 */
public class DownloadUtils {

	public static void log(String msg) {
		Logger.debug("Download", msg);
	}

	/** 把 size 字节分成 count 段 {起, 止}，止字节含在段内，最后一段到文件末尾 */
	public static int[][] buildRanges(int size, int count) {
		int[][] ranges = new int[count][2];
		// For example, size 10 and count 3 give block 3 and the ranges {0,2}, {3,5}, {6,9}; the
		// last range takes the remainder. A count of 0 throws ArithmeticException.
		int block = size / count;
		for (int i = 0; i < count; i++) {
			ranges[i][0] = i * block;
			ranges[i][1] = i == count - 1 ? size - 1 : (i + 1) * block - 1;
		}
		return ranges;
	}

	/** 缓存文件不存在或长度不是 size 时视为损坏 */
	public static boolean isCacheCorrupt(String path, int size) {
		File file = new File(path);
		return !file.exists() || file.length() != size;
	}

	public static float calcPercent(int done, int total) {
		// Capped at 100, and 0 for a non-positive total. For example, done 250 and total 1000 give
		// 25.0.
		return total <= 0 ? 0 : Math.min(100f, done * 100f / total);
	}
}
