/*
 * Singleton DAO over the "download_info" table, reached through an ORMLite `RuntimeExceptionDao`
 * created when the class loads. The first `getInstance` call rewrites the status of stored overall
 * records (1 to 2, 3 to 4). The six-argument `getAllDownloadThreadInfo` is the main entry point.
 * It checks the stored overall and thread rows against the requested URL, size, range layout and
 * cache file, and on any mismatch it deletes the book's rows, saves a new overall record and one
 * row per range, and preallocates the target file. It then sums the thread progress into the
 * overall record. SQL errors are printed and turned into null or empty results.
 */
package com.norveza.download.database;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.norveza.application.NorvezaApplication;
import com.norveza.database.dao.impl.CataLogDao;
import com.norveza.database.dao.impl.DatabaseHelperManager;
import com.norveza.database.dao.BaseDao;
import com.norveza.download.util.DownloadUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.List;

public class DownloadInfoDao extends BaseDao {

    private static DownloadInfoDao instance = null;
    /**
     * Initialised when the class loads, from the application instance, so that instance must exist
     * before this class is first touched. `clear()` does not reset it.
     */
    private static RuntimeExceptionDao<DownloadInfo, String> downloadInfoDao = DatabaseHelperManager.getHelper(
            NorvezaApplication.getInstance()).getRuntimeExceptionDao(DownloadInfo.class);

    private DownloadInfoDao(Context context) {
    }

    /**
     * Lazy and synchronized. The two status rewrites run only when the instance is created, which
     * means on the first call and again after `clear()`. Only overall records (record_type 1) are
     * touched. Each rewrite has its own try, so a failure in the first does not skip the second.
     * Because 2 is not 3, a row moved from 1 to 2 is not moved again.
     */
    public static synchronized DownloadInfoDao getInstance() {
        if (instance == null) {
            instance = new DownloadInfoDao(NorvezaApplication.getInstance());

            // 整体记录中状态为1的改为2
            UpdateBuilder<DownloadInfo, String> statementBuilder1 = downloadInfoDao.updateBuilder();
            try {
                Where<DownloadInfo, String> where1 = statementBuilder1.where();
                where1.eq("record_type", 1);
                where1.and().eq("download_status", 1);
                statementBuilder1.updateColumnValue("download_status", 2);
                statementBuilder1.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // 整体记录中状态为3的改为4
            UpdateBuilder<DownloadInfo, String> statementBuilder2 = downloadInfoDao.updateBuilder();
            try {
                Where<DownloadInfo, String> where2 = statementBuilder2.where();
                where2.eq("record_type", 1);
                where2.and().eq("download_status", 3);
                statementBuilder2.updateColumnValue("download_status", 4);
                statementBuilder2.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Only drops the singleton; the next `getInstance` builds a new one and reruns the status
     * rewrites.
     */
    public void clear() {
        instance = null;
    }

    /**
     * Removes both the overall record and all thread rows for this user and book.
     */
    public void deleteDownloadInfo(String user_id, String book_id) {
        DeleteBuilder<DownloadInfo, String> deleteBuilder = downloadInfoDao.deleteBuilder();
        try {
            Where<DownloadInfo, String> where = deleteBuilder.where();
            where.eq("user_id", user_id);
            where.and().eq("book_id", book_id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both kinds of row, ascending by id; null if the query fails.
     */
    public List<DownloadInfo> getAll() {
        List<DownloadInfo> list = null;
        QueryBuilder<DownloadInfo, String> queryBuilder = downloadInfoDao.queryBuilder();
        try {
            queryBuilder.orderBy("id", true);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Overall records for every user and book, oldest id first.
     */
    public List<DownloadInfo> getAllDownloadInfo() {
        List<DownloadInfo> list = null;
        QueryBuilder<DownloadInfo, String> queryBuilder = downloadInfoDao.queryBuilder();
        try {
            Where<DownloadInfo, String> where = queryBuilder.where();
            where.eq("record_type", 1);
            queryBuilder.orderBy("id", true);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the thread rows for one book only, with no checks and no progress update; null on
     * error.
     */
    public List<DownloadInfo> getAllDownloadThreadInfo(String user_id, String book_id) {
        List<DownloadInfo> list = null;
        QueryBuilder<DownloadInfo, String> queryBuilder = downloadInfoDao.queryBuilder();
        try {
            Where<DownloadInfo, String> where = queryBuilder.where();
            where.eq("user_id", user_id);
            where.and().eq("book_id", book_id);
            where.and().eq("record_type", 0);
            queryBuilder.orderBy("id", true);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 创建线程下载信息 ----- 在此更新下载总进度
     */
    public List<DownloadInfo> getAllDownloadThreadInfo(String user_id, String book_id, String file_url, int file_size,
            int thread_count, String filePathAndName) {
        
        // Any exception in this method, including a null stored URL at the comparison below or a
        // path with no directory part, is caught by the outer catch, and the method then returns
        // null.
        try {
            // Goes through `getInstance`, which can trigger the status rewrites, and gets the
            // newest overall record for the pair.
            DownloadInfo taskInfo = DownloadInfoDao.getInstance().getDownloadInfo(user_id, book_id);

            boolean isCreate = false;
            // The checks run in order: a missing record, a different URL (compared ignoring case),
            // then a different size. The first match forces a rebuild, and only if all pass are
            // the stored thread ranges inspected.
            if (taskInfo == null) {
                // 记录不存在，需要创建
                isCreate = true;
                DownloadUtils.log("数据库没有记录");
            } else if (!taskInfo.getFileUrl().equalsIgnoreCase(file_url)) {
                // 当前下载的文件URL与保存的URL不同，需要重新创建
                isCreate = true;
                DownloadUtils.log("下载文件URL有变化（" + file_url + "," + taskInfo.getFileUrl() + "）");
            } else if (taskInfo.getPosEnd() != file_size) {
                // 文件大小有变化，需要重新创建
                isCreate = true;
                DownloadUtils.log("下载文件大小有变化（" + file_size + "," + taskInfo.getPosEnd() + "）");
            } else {
                // 判断下载总信息的文件大小和线程数
                QueryBuilder<DownloadInfo, String> queryBuilder = downloadInfoDao.queryBuilder();
                try {
                    Where<DownloadInfo, String> where = queryBuilder.where();
                    where.eq("user_id", user_id);
                    where.and().eq("book_id", book_id);
                    where.and().eq("record_type", 0);
                    // Sorting by `pos_end` puts the rows in range order, so the i-th row is
                    // compared with `ranges[i]`. The ranges are rebuilt from the stored size and
                    // the current row count, not from `thread_count`, so a changed thread count
                    // alone does not force a rebuild.
                    queryBuilder.orderBy("pos_end", true);
                    List<DownloadInfo> list = queryBuilder.query();
                    if (list == null) {
                        isCreate = true;
                    } else {
                        int[][] ranges = DownloadUtils.buildRanges(taskInfo.getPosEnd(), list.size());
                        int index = 0;
                        for (DownloadInfo downloadInfo : list) {
                            if (downloadInfo.getPosStart() != ranges[index][0]
                                    || downloadInfo.getPosEnd() != ranges[index][1]) {
                                isCreate = true;
                                DownloadUtils.log("数据库原记录有损坏");
                                break;
                            }
                            index++;
                        }
                    }

                    // Runs even when a range mismatch was already found, and can force a rebuild
                    // on its own.
                    if (DownloadUtils.isCacheCorrupt(filePathAndName, file_size)) {
                        isCreate = true;
                        DownloadUtils.log("下载缓存文件有损坏");
                    }
                } catch (SQLException e) {
                    // Treats a failed read as damaged records and rebuilds.
                    isCreate = true;
                    e.printStackTrace();
                }
            }

            // The rebuild deletes every row for the pair first, so old thread rows cannot mix with
            // the new layout. The overall record is then saved with type 1, start 0 and end equal
            // to the file size, and each new thread row keeps the default type 0 and a zero
            // `downLength`.
            if (isCreate) {
                DownloadUtils.log("重新创建下载");
                // 记录重置
                DeleteBuilder<DownloadInfo, String> deleteBuilder = downloadInfoDao.deleteBuilder();
                try {
                    Where<DownloadInfo, String> where = deleteBuilder.where();
                    where.eq("user_id", user_id);
                    where.and().eq("book_id", book_id);
                    deleteBuilder.delete();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // 重新存入下载总信息和线程信息
                int[][] ranges = DownloadUtils.buildRanges(file_size, thread_count);

                DownloadInfo info = new DownloadInfo();
                info.setUserId(user_id);
                info.setBookId(book_id);
                info.setFileUrl(file_url);
                info.setPosEnd(file_size);
                info.setRecordType(1);
                save(info);

                for (int i = 0; i < ranges.length; i++) {
                    DownloadInfo threadInfo = new DownloadInfo();
                    threadInfo.setUserId(user_id);
                    threadInfo.setBookId(book_id);
                    threadInfo.setFileUrl(file_url);
                    threadInfo.setPosStart(ranges[i][0]);
                    threadInfo.setPosEnd(ranges[i][1]);
                    save(threadInfo);
                }

                // The old file is deleted so that the preallocation below starts from an empty
                // file instead of old bytes.
                File snapshotFile = new File(filePathAndName);
                if (snapshotFile.exists()) {
                    snapshotFile.delete();
                }
                String savePathTmp = null;
                // Uses whichever separator comes last. For "/sdcard/books/a.txt", '/' is at index
                // 13, so `splitIndex` becomes 14 and the directory is "/sdcard/books/". With no
                // separator after index 0, `savePathTmp` stays null and `new File(null)` throws.
                int splitIndex = filePathAndName.lastIndexOf("/");
                int splitIndex2 = filePathAndName.lastIndexOf("\\");
                if (splitIndex > 0 || splitIndex2 > 0) {
                    if (splitIndex <= splitIndex2) {
                        splitIndex = splitIndex2;
                    }
                    splitIndex += 1;
                    savePathTmp = filePathAndName.substring(0, splitIndex);
                }
                File saveDirFile = new File(savePathTmp);
                if (!saveDirFile.exists()) {
                    saveDirFile.mkdirs();
                }
                File file = new File(filePathAndName);
                // Setting the length to the full size lets each thread write at its own offset.
                // The `finally` closes the file even if `setLength` fails.
                RandomAccessFile tmpFile = new RandomAccessFile(file, "rwd");
                try {
                    tmpFile.setLength(file_size);
                } finally {
                    tmpFile.close();
                }

            }

            // Runs on both paths, so it returns freshly created rows after a rebuild and stored
            // rows otherwise.
            QueryBuilder<DownloadInfo, String> queryBuilder = downloadInfoDao.queryBuilder();
            try {
                DownloadUtils.log("读取下载线程记录");
                Where<DownloadInfo, String> where = queryBuilder.where();
                where.eq("user_id", user_id);
                where.and().eq("book_id", book_id);
                where.and().eq("record_type", 0);
                queryBuilder.orderBy("pos_end", true);
                List<DownloadInfo> list = queryBuilder.query();
                // Sums the per-thread counts: rows with 100, 200 and 50 bytes give 350.
                int downLength = 0;
                for (DownloadInfo info : list) {
                    DownloadUtils.log(info.toString());
                    downLength += info.getDownLength();
                }
                // 使用开始时读取的整体记录更新进度
                if (taskInfo != null) {
                    taskInfo.setDownLength(downLength);
                    float percent = DownloadUtils.calcPercent(downLength, taskInfo.getPosEnd());
                    // A 100 result is stored as 99.99 until the status is 5, so completion shows
                    // only once that status is set.
                    if (taskInfo.getDownloadStatus() != 5 && percent == 100) {
                        percent = 99.99f;
                    }
                    taskInfo.setDownloadPercent(percent);
                    // Goes through this class's `update`, so a status of 5 also deletes the book's
                    // catalog.
                    update(taskInfo);
                }
                return list;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Several overall records can exist, so the list is sorted newest id first and that one is
     * returned; null if there are none or the query fails.
     */
    public DownloadInfo getDownloadInfo(String user_id, String book_id) {
        DownloadInfo info = null;
        QueryBuilder<DownloadInfo, String> queryBuilder = downloadInfoDao.queryBuilder();
        try {
            Where<DownloadInfo, String> where = queryBuilder.where();
            where.eq("user_id", user_id);
            where.and().eq("book_id", book_id);
            where.and().eq("record_type", 1);
            queryBuilder.orderBy("id", false);
            List<DownloadInfo> list = queryBuilder.query();
            if (list != null && list.size() > 0) {
                info = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * ORMLite `create` inserts a new row and fills in the generated id.
     */
    public void save(DownloadInfo info) {
        downloadInfoDao.create(info);
    }

    /**
     * Status 5 deletes the catalog for this book and user before the row is written, so the
     * catalog is removed even if the update that follows fails.
     */
    public void update(DownloadInfo info) {
        if (info.getDownloadStatus() == 5) {
            // 状态为5时删除书籍目录
            CataLogDao.getInstance().deleteCatalog(info.getBookId(), info.getUserId());
        }
        downloadInfoDao.update(info);
    }
}
