/*
 * At start-up, asks the helper once for a runtime DAO of every class in TABLES, so that later
 * getDao calls are served from ORMLite's DAO cache.
 */
package com.norveza.database.dao.impl;

import com.norveza.application.NorvezaApplication;

/**
 * 启动时为每张表建好 DAO（ORMLite 缓存它们），以后取 DAO 不再解析实体类
 */
public class DbCacheInitializer {

	public static void init(NorvezaApplication application) {
		DatabaseHelperManager helper = DatabaseHelperManager.getHelper(application);
		for (Class<?> table : DatabaseHelperManager.TABLES) {
			helper.getRuntimeExceptionDao(table);
		}
	}
}
