/*
 * Base for ORMLite DAOs. Conditions are passed as alternating column and value arguments, turned
 * into equality clauses with bound arguments, and ANDed together. Query, update and delete catch
 * SQLException, log it and carry on, so callers get an empty list, null or no change instead of an
 * exception. Each call fetches the DAO from the application's database helper, so subclasses keep
 * no per-instance state.
 */
package com.norveza.database.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.application.NorvezaApplication;
import com.norveza.common.utils.Logger;
import com.norveza.database.dao.impl.DatabaseHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO的基类。条件写成 (列名, 值) 对，值作为参数传入；值为 null 的条件不参与查询。
 */
public class BaseDao {

	protected static <T, ID> RuntimeExceptionDao<T, ID> getDao(Class<T> type) {
		return DatabaseHelperManager.getHelper(NorvezaApplication.getInstance()).getRuntimeExceptionDao(type);
	}

	/**
	 * Adds one eq clause per non-null value and counts them: pairs (a,1,b,null,c,3) add two
	 * clauses, and where.and(2) joins them. A single clause needs no and. An odd-length pairs
	 * array throws at pairs[i + 1].
	 */
	private static <T, ID> void eq(Where<T, ID> where, Object[] pairs) throws SQLException {
		int count = 0;
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				where.eq((String) pairs[i], new SelectArg(pairs[i + 1]));
				count++;
			}
		}
		if (count > 1) {
			where.and(count);
		}
	}

	/**
	 * Checks only the value slots at odd indexes; when every value is null, no WHERE is started at
	 * all.
	 */
	private static boolean hasValue(Object[] pairs) {
		for (int i = 1; i < pairs.length; i += 2) {
			if (pairs[i] != null) {
				return true;
			}
		}
		return false;
	}

	/** 查询，orderBy 为 null 时不排序；出错时返回空列表 */
	protected static <T, ID> List<T> query(RuntimeExceptionDao<T, ID> dao, String orderBy, boolean ascending,
			Object... pairs) {
		try {
			QueryBuilder<T, ID> builder = dao.queryBuilder();
			if (orderBy != null) {
				builder.orderBy(orderBy, ascending);
			}
			if (hasValue(pairs)) {
				eq(builder.where(), pairs);
			}
			return builder.query();
		} catch (SQLException e) {
			Logger.e("BaseDao", e.toString());
			// A fresh empty list, so callers can iterate without a null check.
			return new ArrayList<T>();
		}
	}

	protected static <T, ID> T queryFirst(RuntimeExceptionDao<T, ID> dao, Object... pairs) {
		List<T> list = query(dao, null, true, pairs);
		// First row in database order, since no orderBy is given; null when nothing matches or the
		// query failed.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 把符合条件的记录的 column 列改为 value */
	protected static <T, ID> void update(RuntimeExceptionDao<T, ID> dao, String column, Object value, Object... pairs) {
		try {
			UpdateBuilder<T, ID> builder = dao.updateBuilder();
			// The new value is bound as an argument too; with no non-null conditions every row of
			// the table is updated, which clearBrowsingHistory relies on.
			builder.updateColumnValue(column, new SelectArg(value));
			if (hasValue(pairs)) {
				eq(builder.where(), pairs);
			}
			builder.update();
		} catch (SQLException e) {
			Logger.e("BaseDao", e.toString());
		}
	}

	/**
	 * Deletes the rows matching every non-null condition; SQL errors are logged and swallowed.
	 */
	protected static <T, ID> void delete(RuntimeExceptionDao<T, ID> dao, Object... pairs) {
		try {
			DeleteBuilder<T, ID> builder = dao.deleteBuilder();
			eq(builder.where(), pairs);
			builder.delete();
		} catch (SQLException e) {
			Logger.e("BaseDao", e.toString());
		}
	}
}
