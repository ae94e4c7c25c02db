/*
 * Shows the books saved in the user's book bag on the SD card, opens a tapped one for reading and
 * deletes one in the background on request. onCreate sends msgBookLoad when the card is available
 * and msgNoSdcard otherwise, to the BookBagHandler created in the constructor. Loading and
 * deleting run as background tasks through TaskRunner. The static helpers take the activity as a
 * parameter and work on its fields. showBookList either binds the list or sends msgEmptyList.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.BookBagAdapter;
import com.norveza.activity.viewport.CommonTitle;
import com.norveza.bookbag.BookBagInfo;
import com.norveza.common.BookBagConfig;
import com.norveza.common.BookMarkHelper;
import com.norveza.common.StorageConfig;
import com.norveza.common.TaskRunner;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.FileUtils;
import com.norveza.common.utils.Logger;
import com.norveza.common.utils.ToastUtil;
import com.norveza.cont2.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;
import com.norveza.model.parser.xml.ChapterListHandler;
import com.norveza.model.parser.xml.XmlParser;

import java.util.List;

/**
 * 我的书包
 */
public class MyBookBagActivity extends ActivityBase implements View.OnClickListener {
    /** 书目列表 **/
    ListView bookListView;

    /**
     * 加载我的书包
     */
    Handler handler;
    /**
     * Message codes for BookBagHandler.
     */
    private final int msgBookLoad = 1;
    private final int msgBookRefresh = 2;
    private final int msgBookShow = 3;
    private final int msgNoSdcard = 4;
    private final int msgEmptyList = 5;

    /** 全部书目 **/
    List<BookBagItem> bookList;
    /** 我的书包 **/
    BookBagAdapter bookAdapter;

    /**
     * The handler exists before onCreate sends its first message.
     */
    public MyBookBagActivity() {
        handler = new BookBagHandler(this);
    }

    /**
     * 解析书包目录中的章节信息
     */
    static List loadChapterList(BookBagInfo bookBag, ChapterListHandler chapterHandler) {
        // For a bag with id 42, the file read is chapterinfo.xml in the chapter folder under
        // BOOKBAG_ROOT/42. The list returned is whatever the handler passed in collected while
        // parsing.
        XmlParser.parse(chapterHandler,
                FileUtils.getPath(FileUtils.getPath(StorageConfig.BOOKBAG_ROOT + "/" + bookBag.getId(),
                        BookBagConfig.CHAPTER_FOLDER), "chapterinfo.xml"));
        return chapterHandler.getList();
    }

    /**
     * 打开我的书包
     *
     * @param activity 当前页面
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MyBookBagActivity.class);
        ActivityNavigator.startActivity(intent, activity);
    }

    /**
     * 后台加载书包书目
     */
    static void loadBookBag(MyBookBagActivity activity) {
        TaskRunner.run(new BookBagLoadTask(activity), true);
    }

    /**
     * 打开书包中的书籍阅读
     */
    static void startReadBookBag(MyBookBagActivity activity, BookBagItem item) {
        // Null items and items without a book id are ignored.
        if (item != null && !TextUtils.isEmpty(item.bookId)) {
            UserInfo userInfo = UserManager.getUserInfo(activity);
            BookMarkInfo bookMark = BookMarkDao.getInstance().getBookMark(item.bookId);
            // A saved bookmark for the book is used as it is. With none, a new one points at the
            // item's chapter, with book type 3 and the current user's id.
            if (bookMark == null) {
                bookMark = new BookMarkInfo();
                bookMark.setBookId(item.bookId);
                bookMark.setChapterId(item.chapterId);
                bookMark.setChapterName(item.chapterName);
                bookMark.setBookName(item.bookName);
                bookMark.setBookType(3);
                bookMark.setFilePath(item.filePath);
                bookMark.setUserId(userInfo.getUserId());
            }
            Logger.debug("MyBookBagActivity", "startReadBookBag() " + bookMark.toString());
            // The SD card is checked again at open time rather than relying on the check in
            // onCreate.
            if (CommonUtils.isSdCardAvailable()) {
                BookMarkHelper.openBook(activity, bookMark, -1);
            } else {
                ToastUtil.show(activity, "SD卡不可用");
            }
        }
    }

    /**
     * 显示无内容提示
     *
     * @param noSdcard 是否因无SD卡
     */
    static void showNoneView(MyBookBagActivity activity, boolean noSdcard) {
        // The list is hidden and the empty panel shown. The panel's icon separates a missing SD
        // card from an empty bag.
        activity.findViewById(R.id.mybookbag_listview).setVisibility(View.GONE);
        activity.findViewById(R.id.mybookbag_none).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.mybookbag_none_tv)).setCompoundDrawablesWithIntrinsicBounds(0,
                noSdcard ? R.drawable.icon_err_nosdcard : R.drawable.limit_nodata, 0, 0);
    }

    /**
     * 后台删除书包中的书籍
     */
    static boolean deleteBook(MyBookBagActivity activity, String bookId) {
        Logger.e("", "delete bookId is " + bookId);
        // An empty id starts no task. The method returns false in every case, so the return value
        // says nothing about the outcome.
        if (!TextUtils.isEmpty(bookId)) {
            TaskRunner.run(new BookBagDeleteTask(activity, bookId), true);
        }
        return false;
    }

    /**
     * 显示书目列表
     */
    static void showBookList(MyBookBagActivity activity) {
        // Each call sets a fresh adapter and fresh click listeners. A null or empty list goes
        // through msgEmptyList instead.
        if (activity.bookList != null && activity.bookList.size() > 0) {
            activity.bookAdapter = new BookBagAdapter(activity, activity.bookList);
            activity.bookListView = (ListView) activity.findViewById(R.id.mybookbag_listview);
            activity.bookListView.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.mybookbag_none).setVisibility(View.GONE);
            activity.bookListView.setAdapter(activity.bookAdapter);
            activity.bookListView.setOnItemClickListener(new BookBagItemClickListener(activity));
            activity.bookListView.setOnItemLongClickListener(new BookBagItemLongClickListener(activity));
        } else {
            activity.handler.sendEmptyMessage(activity.msgEmptyList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                ActivityNavigator.finishActivity(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_mybookbag);
        // Both the list and the empty panel stay hidden until the handler decides which one to
        // show.
        findViewById(R.id.mybookbag_listview).setVisibility(View.GONE);
        findViewById(R.id.mybookbag_none).setVisibility(View.GONE);
        CommonTitle titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);
        // SD卡状态
        if (CommonUtils.isSdCardAvailable()) {
            handler.sendEmptyMessage(msgBookLoad);// 加载我的书包数据
        } else {
            handler.sendEmptyMessage(msgNoSdcard);// 无SD卡状态
        }

    }

    @Override
    public boolean onKeyDown(int keydown, KeyEvent event) {
        // Back closes through ActivityNavigator and is consumed.
        if (keydown == KeyEvent.KEYCODE_BACK) {
            ActivityNavigator.finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keydown, event);
        }
    }

}
