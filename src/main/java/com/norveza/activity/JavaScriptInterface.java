/*
 * Exposes methods that JavaScript in a WebKitActivity page can call through the bridge object the
 * activity registers. Each method turns strings from the page into a model object (a download
 * record, a bookmark or a history entry) stamped with the current user's id. It then either passes
 * that object to a DAO or helper, or posts a Message to the activity's handler so the UI work runs
 * on the handler's thread. The only shared state is the activity reference, and onJSAction writes
 * the activity's sourceUrl field directly before it signals the handler.
 */
package com.norveza.activity;

import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.norveza.application.NorvezaApplication;
import com.norveza.common.AppConstants;
import com.norveza.common.BookMarkHelper;
import com.norveza.common.utils.Logger;
import com.norveza.database.dao.impl.BookInfoDao;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.dao.impl.TxtDownloadDao;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.TxtDownload;
import com.norveza.database.model.UserInfo;
import com.norveza.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js与java之间的交互接口
 */
public class JavaScriptInterface {

    /**
     * The owning activity, used for user lookups and to reach its handler and its sourceUrl field.
     */
    final WebKitActivity activity;

    public JavaScriptInterface(WebKitActivity activity) {
        super();
        this.activity = activity;
    }
    

    /**
     * 下载txt图书
     * @param txtUrl  下载路径
     * @param bookId  图书id
     * @param bookName 图书名称
     */
    @JavascriptInterface
    public void downLoadTxtBook(String txtUrl, String bookId, String bookName, long fileSize) {
        // Both the URL and the book id must be non-empty; otherwise nothing is queued and only the
        // log line below runs.
        if ((!TextUtils.isEmpty(txtUrl)) && (!TextUtils.isEmpty(bookId))) {
            try {
                // The page sends the URL percent-encoded; if decoding throws, the still-encoded
                // URL is used unchanged.
                txtUrl = URLDecoder.decode(txtUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            TxtDownload txtDownload = new TxtDownload();
            UserInfo userInfo = UserManager.getUserInfo(activity);
            txtDownload.setUserId(userInfo.getUserId());
            txtDownload.setDownloadUrl(txtUrl);
            txtDownload.setBookId(bookId);
            txtDownload.setFileTotalSize(fileSize);
            txtDownload.setBookName(bookName);
            // The file name is the book name plus ".txt", so "abc" gives "abc.txt"; a null name
            // becomes "null.txt" through string concatenation.
            txtDownload.setFileName(bookName + ".txt");
            txtDownload.setFilePath(AppConstants.txtFilePath);
            
            // The lookup uses the book id and the decoded URL; a found record is reported as what
            // = 1 and a new one as what = 2, and the new record travels in msg.obj in both cases.
            TxtDownload tempTxtDownload = TxtDownloadDao.getInstance().getTxtDownload(txtDownload.getBookId(), txtDownload.getDownloadUrl());
            Message msg = new Message();
            msg.obj = txtDownload;
            if(tempTxtDownload != null) { // 已经下载
                msg.what = 1;
            } else {                     // 没有下载
                msg.what = 2;
            }
            // Posting to the handler moves the follow-up work off the bridge thread that
            // JavaScript calls arrive on and onto the handler's thread.
            activity.handler.sendMessage(msg);

        }

        Logger.debug("WebKit", "downLoadTxtBook() txtUrl:" + txtUrl
                + ",bookId:" + bookId + ",bookName:" + bookName);
    }

    /**
     * 获取书签信息
     * @param bookId 图书id
     * @param sourceId 书源id
     */
	@JavascriptInterface
	public String getBookMark(String bookId, String sourceId) {
		Logger.debug("WebKit", "getBookMark() bookId:" + bookId
				+ ",sourceId:" + sourceId);
		// If isInvalidAccount rejects the user, the method skips the lookup and returns an empty
		// string.
		UserInfo userInfo = UserManager.getUserInfo(activity.getApplicationContext(), true);
		// 当前用户为有效用户
		if ((!UserManager.isInvalidAccount(userInfo))) {
			// The lookup is keyed by source id, book id and user id with book type 8, the same
			// type that readBook stores.
			BookMarkInfo bookMark = BookMarkDao.getInstance().getBookMark(
					sourceId, bookId, userInfo.getUserId(), 8);
			if (bookMark != null) { // 获取到书签
				JSONObject jo = new JSONObject();
				try {
					jo.put("bookId", bookMark.getBookId());
					jo.put("chapterId", bookMark.getChapterId());
					// start carries the saved read byte offset, and end is always the string "0".
					jo.put("start", bookMark.getBookReadByte());
					jo.put("end", "0");
					jo.put("percent", bookMark.getPercent());
					jo.put("chapterName", bookMark.getChapterName());
					jo.put("src", bookMark.getSourceId());
					Logger.debug("WebKit", "getBookMark() ok return :" + jo.toString());
					return jo.toString();
				} catch (JSONException e) {
					Logger.debug("WebKit", "getBookMark() error: " + e.toString());
				}
			} else { // 书签库没有该书的书签
				Logger.debug("WebKit", "getBookMark() no BookMark bookId="
						+ bookId + ",sourceId=" + sourceId + ",userId="
						+ userInfo.getUserId());
			}
		} else { // 账号无效
			Logger.debug("WebKit",
					"getBookMark() error: account error");
		}

		// The page receives an empty string when the account is invalid, no bookmark exists or
		// JSON building failed, so it must treat "" as no bookmark.
		return "";
	}

    /**
     * JS方法统一入口
     *
     * @param actionId 方法id
     * @param param    json事件
     * @return 结果
     */
    @JavascriptInterface
    public String onJSAction(int actionId, String param) {
        // Only action 1 is handled; any other id falls through and just returns.
        switch (actionId) {
            case 1: // 保存来源地址并通知界面展示
                try {
                    if (!TextUtils.isEmpty(param)) {
                        // param must be a JSON object with a sourceUrl key; getString throws when
                        // the key is missing, and the catch then skips the message.
                        JSONObject jo = new JSONObject(param);
                        String url = jo.getString("sourceUrl");
                        if (!TextUtils.isEmpty(url)) {
                            // An empty sourceUrl keeps the previous activity.sourceUrl, but
                            // message 7 is still sent.
                            activity.sourceUrl = url;
                        }
                        Message msg = new Message();
                        msg.what = 7;
                        activity.handler.sendMessage(msg);
                        Logger.e("WebKit", "展示来源地址:" + url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                break;

            default:
                break;
        }
    	// The same fixed string is returned for every action id, handled or not.
    	return "lileinihao";

    }

    /**
     * 阅读书籍(记录书签)
     * @param bookId
     * @param chapterId
     * @param pictureBegin
     * @param pictureEnd
     * @param sourceId
     * @param bookName
     */
	@JavascriptInterface
	public void readBook(String bookId, String chapterId, String pictureBegin,
			String pictureEnd, String sourceId, String bookName) {

		Logger.debug("WebKit", "readBook() bookId:" + bookId + ",chapterId:"
				+ chapterId + "\nstart:" + pictureBegin + ",end:"
				+ pictureEnd + ",sourceId:" + sourceId + ",bookName:"
				+ bookName);
		// pictureBegin and pictureEnd are only logged; the bookmark gets ids, name, source and
		// type 8 and is handed to BookMarkHelper.openBook with -1 as the last argument.
		BookMarkInfo bookMarkInfo = new BookMarkInfo();
        UserInfo userInfo = UserManager.getUserInfo(activity);
		bookMarkInfo.setUserId(userInfo.getUserId());
		bookMarkInfo.setBookId(bookId);
		bookMarkInfo.setChapterId(chapterId);
		bookMarkInfo.setBookName(bookName);
		bookMarkInfo.setBookType(8);
		bookMarkInfo.setSourceId(sourceId);
		BookMarkHelper.openBook(activity, bookMarkInfo, -1);
        MobclickAgent.onEvent(NorvezaApplication.getInstance(), "40");
	}
	
    /**
     * 保存浏览历史
     * @param bookId 图书id
     * @param bookName 图书名称
     * @param bookType 图书类型
     * @param imageUrl 图书封面
     */
    @JavascriptInterface
    public void saveScanHistory(String bookId, String bookName, String bookType, String imageUrl, String sourceUrl) {
        // The history entry is stamped with the current time and stores the sourceUrl argument as
        // its source id; fixed values set source type 2, pay state 1, pay mode 0, price 0 and
        // history state 1.
        BookInfo bookInfo = new BookInfo();
        UserInfo userInfo = UserManager.getUserInfo(activity);
        bookInfo.setUserId(userInfo.getUserId());
        bookInfo.setBookId(bookId);
        bookInfo.setBookName(bookName);
        bookInfo.setBookType(bookType);
        bookInfo.setBookCoverImgUrl(imageUrl);
        bookInfo.setSourceId(sourceUrl);
        bookInfo.setBookUpdateTime(System.currentTimeMillis());
        bookInfo.setSourceType(2);
        bookInfo.setBookPayState(1);
        bookInfo.setBookPayMode(0);
        bookInfo.setBookPrice((float)0.0);
        bookInfo.setBookHistoryState(1);
        BookInfoDao.getInstance().saveOrUpdateBookInfo(bookInfo);
        Logger.debug("WebKit", "saveScanHistory() bookId:" + bookId + ",bookName:" + bookType
                + ",imgUrl:" + imageUrl + ",sourceId:" + sourceUrl);
    }
}
