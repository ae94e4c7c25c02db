/*
 * Finds local book files. scanFiles either lists one folder, showing sub-folders and matching
 * files, or walks the whole tree under root collecting only matching files. The static scanned set
 * is shared by all scans until init clears it, and both entry points are synchronized on the
 * class.
 */
package com.norveza.common.utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地书籍文件: lists one folder (scanType 0) or scans the whole storage for books (1 txt,
 * 2 umd, 3 epub, 7 all three). Each row is a map with "path", "name" and "isDir" (Boolean).
 */
public class SdCardUtil {

	/** folders already scanned, by canonical path, so linked folders are not walked twice */
	private static final Set<String> scanned = new HashSet<String>();

	/** 开始新的扫描 */
	public static synchronized void init() {
		// Must be called before a new full scan, otherwise folders seen in an earlier scan are
		// skipped.
		scanned.clear();
	}

	/**
	 * Clears out, then fills it. ext, when given, is the only file extension taken (".txt");
	 * otherwise the scan type decides. A listing shows sub-folders first, then the book files,
	 * each by name; hidden entries are skipped.
	 */
	public static synchronized void scanFiles(String root, String current, String ext, int scanType,
			List<Map<String, Object>> out) {
		out.clear();
		// ext overrides scanType. Any scan type other than 1, 2 or 3, such as 0 or 7, accepts all
		// three extensions.
		String[] extensions = ext != null ? new String[] { ext }
				: scanType == 1 ? new String[] { ".txt" } : scanType == 2 ? new String[] { ".umd" }
						: scanType == 3 ? new String[] { ".epub" } : new String[] { ".txt", ".umd", ".epub" };
		if (scanType == 0) {
			File[] files = new File(current).listFiles();
			// listFiles gives null for a path that is not a readable folder, and the list is then
			// left empty.
			if (files == null) {
				return;
			}
			// Files in one folder sort by path, which here means by name.
			Arrays.sort(files);
			// Pass 0 adds folders and pass 1 adds book files, so folders come first.
			for (int pass = 0; pass < 2; pass++) {
				for (File file : files) {
					if (!file.isHidden() && (pass == 0 ? file.isDirectory() : isBook(file, extensions))) {
						out.add(row(file));
					}
				}
			}
		} else {
			scan(new File(root), extensions, out);
		}
	}

	private static void scan(File dir, String[] extensions, List<Map<String, Object>> out) {
		File[] files = dir.listFiles();
		try {
			// listFiles gives null for unreadable folders. The canonical path makes a folder
			// reached through a link count once, which also stops link loops.
			if (files == null || !scanned.add(dir.getCanonicalPath())) {
				return;
			}
		} catch (IOException e) {
			// A path that cannot be resolved is skipped rather than ending the scan.
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isHidden()) {
				continue;
			}
			if (file.isDirectory()) {
				// Depth-first, so each folder's books follow those of the folders sorted before
				// it.
				scan(file, extensions, out);
			} else if (isBook(file, extensions)) {
				out.add(row(file));
			}
		}
	}

	private static boolean isBook(File file, String[] extensions) {
		String name = file.getName().toLowerCase();
		for (String extension : extensions) {
			// The name is lower-cased, so ".TXT" matches, and isFile keeps out folders named like
			// "x.txt".
			if (file.isFile() && name.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> row(File file) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("path", file.getPath());
		row.put("name", file.getName());
		row.put("isDir", file.isDirectory());
		return row;
	}
}
