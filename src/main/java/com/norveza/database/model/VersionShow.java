/*
 * ORMLite entity for the "version_show" table, with one row per unique name. Each row records a
 * version name, a version code, info text, and added and updated times. The column names are
 * public constants so that the annotations and any query code share the same strings. Every mapped
 * column is non-null, and `useGetSet` makes ORMLite read and write the fields through the
 * accessors below. Unlike the other models, it does not extend `BaseDbModel`.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = VersionShow.TABLE_NAME)
public class VersionShow {
    
    public static final String TAG = "VersionShow";
    public static final String TABLE_NAME = "version_show";

    public static final String NAME = "name";
    public static final String VERSION_NAME = "version_name";
    public static final String VERSION_CODE = "version_code";
    public static final String VERSION_INFO = "version_info";
    public static final String ADD_TIME = "add_time";
    public static final String UP_TIME = "up_time";
    
    

    /**
     * Generated on insert and, unlike in the other models, exposed through `get_id` and `set_id`.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Unique and indexed, so each name can have only one row; a second insert with the same name
     * is rejected by the database. `useGetSet` means ORMLite calls `getName`/`setName`, so those
     * accessors must keep their names.
     */
    @DatabaseField(columnName = NAME, index = true, unique = true, canBeNull = false, useGetSet = true)
    private String name;
    @DatabaseField(columnName = VERSION_NAME, useGetSet = true, canBeNull = false)
    private String versionName;  
    @DatabaseField(columnName = VERSION_CODE, useGetSet = true, canBeNull = false)
    private int versionCode;
    @DatabaseField(columnName = VERSION_INFO, useGetSet = true, canBeNull = false)
    private String versionInfo;
    /**
     * Stored as a long like `upTime`; this class does not fix the time unit.
     */
    @DatabaseField(columnName = ADD_TIME, useGetSet = true, canBeNull = false)
    private long addTime;
    @DatabaseField(columnName = UP_TIME, useGetSet = true, canBeNull = false)
    private long upTime;

    
    public long getAddTime() {
        return addTime;
    }

    public String getName() {
        return name;
    }

    public long getUpTime() {
        return upTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionInfo() {
        return versionInfo;
    }
    public String getVersionName() {
        return versionName;
    }

    public int get_id() {
        return _id;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void set_id(int id) {
        this._id = id;
    }

}
