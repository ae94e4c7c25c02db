/*
 * ORMLite entity and `Serializable` value for the "download_info" table. It holds two kinds of
 * rows, told apart by `recordType`. A type 1 row is the overall record for one user's book
 * download: its `posEnd` holds the file size, and its `downLength` and percent hold the total
 * progress. A type 0 row describes one thread's byte range (`posStart` to `posEnd`) and how much
 * of it has been downloaded. `DownloadInfoDao` creates, validates and updates both kinds, and it
 * gives status 5 a special meaning.
 */
package com.norveza.download.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "download_info")
public class DownloadInfo implements Serializable {
    
    /**
     * Fixed so that serialized instances stay readable while the fields keep their shape.
     */
    private static final long serialVersionUID = 7874823823497497357L;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "user_id")
    private String userId;

    @DatabaseField(columnName = "book_id")
    private String bookId;

    /**
     * For thread rows this is the range start; overall records leave it at 0.
     */
    @DatabaseField(columnName = "pos_start")
    private int posStart = 0;

    /**
     * For thread rows this is the range end; `DownloadInfoDao` stores the total file size here for
     * overall records and compares it with the requested size.
     */
    @DatabaseField(columnName = "pos_end")
    private int posEnd = 0;

    /**
     * Bytes downloaded within this row's range. On the overall record it is set to the sum over
     * that book's thread rows.
     */
    @DatabaseField(columnName = "down_length")
    private int downLength = 0;

    @DatabaseField(columnName = "record_type")
    private int recordType = 0;// 0:线程下载信息记录, 1:整体下载信息记录

    /**
     * The codes are not defined here; `DownloadInfoDao` remaps 1 to 2 and 3 to 4 on overall
     * records, and treats 5 specially.
     */
    @DatabaseField(columnName = "download_status")
    private int downloadStatus = 0;

    /**
     * Written only on the overall record by the DAO, which keeps it below 100 until the status is
     * 5.
     */
    @DatabaseField(columnName = "download_percent")
    private float downloadPercent = 0;

    @DatabaseField(columnName = "file_url")
    private String fileUrl;

    public String getBookId() {
        return bookId;
    }

    public int getDownLength() {
        return downLength;
    }

    public float getDownloadPercent() {
        return downloadPercent;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getId() {
        return id;
    }

    public int getPosEnd() {
        return posEnd;
    }

    public int getPosStart() {
        return posStart;
    }

    public int getRecordType() {
        return recordType;
    }

    public String getUserId() {
        return userId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setDownLength(int downLength) {
        this.downLength = downLength;
    }

    public void setDownloadPercent(float downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPosEnd(int posEnd) {
        this.posEnd = posEnd;
    }

    public void setPosStart(int posStart) {
        this.posStart = posStart;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Lists every column as name:value pairs; the DAO logs each thread row this way.
     */
    @Override
    public String toString() {
        return "id:" + getId() + ",user_id:" + getUserId() + ",book_id:" + getBookId() + ",pos_start:" + getPosStart()
                + ",pos_end:" + getPosEnd() + ",down_length:" + getDownLength() + ",record_type:" + getRecordType()
                + ",download_status:" + getDownloadStatus() + ",download_percent:" + getDownloadPercent()
                + ",file_url:" + getFileUrl();
    }

}
