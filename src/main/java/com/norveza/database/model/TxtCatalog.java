/*
 * ORMLite entity for the "txt_catalog" table, with one row per chapter holding its index, name and
 * file path. The generated `_id` key has no accessor, so callers can read and write only the three
 * chapter columns.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norveza.database.dao.BaseDbModel;

/**
 * TxtCatalog实体
 *
 */
@DatabaseTable(tableName = "txt_catalog")
public class TxtCatalog extends BaseDbModel {

    /**
     * Filled in by ORMLite when a row is inserted; it stays 0 on objects that were never saved.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(columnName = "chapter_index")
    private int chapterIndex;

    @DatabaseField(columnName = "chapter_name")
    private String chapterName;

    @DatabaseField(columnName = "file_path")
    private String filePath;

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
