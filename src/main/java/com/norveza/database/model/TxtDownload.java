/*
 * ORMLite entity for the "txt_download" table, with one row per downloaded text file. It ties a
 * user and a book to the download URL, local file name and path, a status code, the total and
 * downloaded byte counts, and a creation time. `getDownKey` combines the book id and URL into one
 * string key. Nothing here checks or updates the values; every setter stores its argument as
 * given.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norveza.database.dao.BaseDbModel;

/**
 * TxtDownload实体
 *
 */
@DatabaseTable(tableName = "txt_download")
public class TxtDownload extends BaseDbModel {

    /**
     * Generated by ORMLite on insert and not exposed, so rows are told apart by the other columns
     * or by `getDownKey`.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(columnName = "user_id")
    private String userId;

    @DatabaseField(columnName = "book_id")
    private String bookId;

    @DatabaseField(columnName = "book_name")
    private String bookName;

    @DatabaseField(columnName = "author_name")
    private String authorName;

    @DatabaseField(columnName = "create_time")
    private long createTime;

    @DatabaseField(columnName = "file_name")
    private String fileName;

    @DatabaseField(columnName = "file_path")
    private String filePath;

    @DatabaseField(columnName = "download_url")
    private String downloadUrl;

    /**
     * A plain int whose codes this class neither defines nor checks.
     */
    @DatabaseField(columnName = "download_status")
    private int downloadStatus;

    /**
     * The column name must be kept exactly as it is spelled here, because renaming it maps the
     * field to a different column than the one existing rows were stored under.
     */
    @DatabaseField(columnName = "file_totla_size")
    private long fileTotalSize;

    /**
     * Kept separately from `fileTotalSize`, so progress is the ratio of the two; nothing here
     * keeps it at or below the total.
     */
    @DatabaseField(columnName = "file_download_size")
    private long fileDownloadSize;

    public String getAuthorName() {
        return authorName;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Joins the two fields with an underscore, so bookId "42" and URL "u" give "42_u". A null
     * field becomes the text "null" under Java string concatenation.
     */
    public String getDownKey() {
        return bookId + "_" + downloadUrl;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getFileDownloadSize() {
        return fileDownloadSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileTotalSize() {
        return fileTotalSize;
    }

    public String getUserId() {
        return userId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileDownloadSize(long fileDownloadSize) {
        this.fileDownloadSize = fileDownloadSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileTotalSize(long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
