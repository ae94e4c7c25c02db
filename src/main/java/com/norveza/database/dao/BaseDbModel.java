package com.norveza.database.dao;

/**
 * 数据库实体的基类
 */
public class BaseDbModel {
}
