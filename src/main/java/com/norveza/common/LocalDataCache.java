/*
 * Persists book lists with Java serialization in the files folder, one file per key named "cache_"
 * plus the key. save and load are synchronized on the class, so within this process a read never
 * overlaps a write. Errors are logged and never thrown.
 */
package com.norveza.common;

import com.norveza.application.NorvezaApplication;
import com.norveza.common.utils.Logger;
import com.norveza.database.model.BookInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据缓存: a book list serialized to a file named by its key in the app's files folder, so a
 * page can show its last data before the server answers.
 */
public class LocalDataCache {

	private static File file(String key) {
		return new File(NorvezaApplication.getInstance().getFilesDir(), "cache_" + key);
	}

	public static synchronized void save(List<BookInfo> list, String key) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
			try {
				// Writing a new ArrayList copy makes the stored object serializable whatever list
				// type the caller passes, provided BookInfo is serializable.
				out.writeObject(new ArrayList<BookInfo>(list));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Logger.e("LocalDataCache", "save " + key + ": " + e);
		}
	}

	/** null when nothing was saved under the key or the file cannot be read */
	@SuppressWarnings("unchecked")
	public static synchronized List<BookInfo> load(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return (List<BookInfo>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, such as a corrupt file or a changed class, is logged and treated as an
			// empty cache.
			Logger.e("LocalDataCache", "load " + key + ": " + e);
			return null;
		}
	}
}
