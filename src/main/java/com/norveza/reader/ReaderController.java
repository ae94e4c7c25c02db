/*
 * Drives the reading screen: it decides from BookParams whether a book is local or online, loads
 * text on a worker thread, splits it into pages of ChapterPosition offsets, and draws pages as
 * bitmaps for BookContentView. Local books load whole, and their chapters are offsets in one text;
 * online books load one chapter at a time through book/chapter, with neighbours prefetched into
 * chapterCache. loadChapter reads on a worker and swaps text, pages and page on the UI thread
 * through listener.runOnUi. Turns, jumps, catalog clicks and purchase results all end in showPage
 * or another load, and pause saves a bookmark.
 */
package com.norveza.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.norveza.activity.BookContentActivity;
import com.norveza.activity.viewport.BookContentBottomView;
import com.norveza.activity.viewport.BookContentMenuView;
import com.norveza.activity.viewport.BookContentView;
import com.norveza.activity.viewport.CataLogLayout;
import com.norveza.activity.viewport.CataLogLoadListener;
import com.norveza.activity.viewport.PageTurnListener;
import com.norveza.activity.viewport.TouchRegion;
import com.norveza.common.BookBagConfig;
import com.norveza.common.StorageConfig;
import com.norveza.common.ThemeColors;
import com.norveza.common.ThemeUtils;
import com.norveza.common.util.ReaderSettings;
import com.norveza.common.utils.BookSourceManager;
import com.norveza.common.utils.CommonUtils;
import com.norveza.common.utils.Logger;
import com.norveza.cont2.R;
import com.norveza.controller.ActivityController;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.dao.impl.CataLogDao;
import com.norveza.database.model.BookCataLog;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.bean.PurchaseResult;
import com.norveza.reader.bean.BookParams;
import com.norveza.reader.bean.CatalogData;
import com.norveza.reader.model.ChapterPosition;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读控制：读入正文（本地书为整本：TXT、EPUB、UMD、书包；在线书为一章，前后章随阅读预取），分页绘制到
 * BookContentView，处理翻页、跳转、切换章节、目录、购买结果和离开时的书签
 */
public class ReaderController implements PageTurnListener, CataLogLoadListener, AdapterView.OnItemClickListener {

	private static final String TAG = "ReaderController";
	/** BookContentView 的翻页状态 */
	private static final int NEXT = 3;
	private static final int PREV = 4;

	private final BookContentActivity activity;
	private final ReaderEngine engine;
	private final BookContentView contentView;
	private ReaderEventListener listener;
	private BookContentMenuView menuView;
	private CataLogLayout catalogLayout;
	private BookContentBottomView bottomView;
	private BookParams params;

	/** 目录格式，见 getBookFormat；0 为还没有确定 */
	private int format;
	/** 本地书的文件（书包为目录） */
	private File bookFile;
	/** 本地整本书（格式 5）的章节：名称和在正文中的位置 */
	private List<BookParams> chapters;
	/** 在线书目录中的章节（不含分卷），用于阅读进度和跳转 */
	private List<BookCataLog> catalog;
	/** 预取的在线章节应答，按章节 id */
	private final Map<String, JSONObject> chapterCache = Collections.synchronizedMap(new HashMap<String, JSONObject>());
	/** 书无法打开，不保存书签 */
	private boolean unreadable;
	/** 正文：本地书为整本，在线书为当前章 */
	private String text = "";
	/**
	 * Page ranges as [start, end) offsets into text; empty until the first load, and many methods
	 * return early on empty.
	 */
	private List<ChapterPosition> pages = new ArrayList<ChapterPosition>();
	/**
	 * Index into pages of the page shown; pageOf and onTurnStart keep it in range.
	 */
	private int page;
	/**
	 * currentBitmap is the page turned from and nextBitmap the one turned to; showPage sets both
	 * to the same bitmap.
	 */
	private Bitmap currentBitmap;
	private Bitmap nextBitmap;
	private boolean touchEnabled = true;
	/**
	 * Volatile because the worker writes it while onTurnStart reads it on the UI thread; turns are
	 * refused while true.
	 */
	private volatile boolean loading;
	/**
	 * Copied from the last chapter reply; stays 0 when no online chapter was read.
	 */
	private int dataState;
	/**
	 * True when the last chapter reply had code "203"; that chapter then shows a notice instead of
	 * its text.
	 */
	private boolean purchaseNeeded;
	/**
	 * Neighbour chapter ids from the last online reply; null at either end of the book or when the
	 * reply lacked them.
	 */
	private String prevChapterId;
	private String nextChapterId;
	/** 分页时的行距 */
	private int pagedLineSpace;

	public ReaderController(BookContentActivity activity, ReaderEngine engine, BookContentView contentView) {
		this.activity = activity;
		this.engine = engine;
		this.contentView = contentView;
		// Registers for page-turn callbacks at once; release unregisters by passing null.
		contentView.setPageListener(this);
	}

	public final void setBookParams(BookParams params) {
		this.params = params;
	}

	public final BookParams getBookParams() {
		return params;
	}

	public final void setReaderListener(ReaderEventListener listener) {
		this.listener = listener;
	}

	public final void setMenuView(BookContentMenuView menuView) {
		this.menuView = menuView;
	}

	public final void setBottomView(BookContentBottomView bottomView) {
		this.bottomView = bottomView;
	}

	public final void setCatalogLayout(CataLogLayout catalogLayout) {
		this.catalogLayout = catalogLayout;
		// Catalog item clicks come back to this controller through onItemClick.
		catalogLayout.setItemClickListener(this);
	}

	private boolean isLocal() {
		// Formats 3 and 5 are local; calling getBookFormat also resolves bookFile, which getBookId
		// relies on.
		return getBookFormat() == 3 || getBookFormat() == 5;
	}

	/**
	 * 目录格式：本地 TXT 为 3（断章）；EPUB、UMD、书包文件和已下载的书包（BOOKBAG_ROOT/书籍id）为 5；
	 * 在线书为书籍类型 2、8，其余为 1
	 */
	public final int getBookFormat() {
		// Computed once and cached; params must be set first since it reads the path, book id and
		// type.
		if (format == 0) {
			String path = params.getFilePath();
			File dir = TextUtils.isEmpty(params.getBookId()) ? null : new File(StorageConfig.BOOKBAG_ROOT, params.getBookId());
			// A downloaded package directory holding chapterinfo.xml wins over any file path.
			if (dir != null && new File(dir, BookBagConfig.CHAPTER_FOLDER + "/chapterinfo.xml").isFile()) {
				bookFile = dir;
			} else if (!TextUtils.isEmpty(path) && (TextUtils.isEmpty(params.getBookId()) || new File(path).isFile())) {
				// Reached when a path is given and there is no book id or the file exists; an
				// online book with a stale path stays online.
				bookFile = new File(path);
			}
			int type = params.getBookType();
			// E.g. a name ending in .EPUB gives 5 because it is lower-cased, a .txt file gives 3,
			// no file with type 8 gives 8, and no file with type 4 gives 1.
			format = bookFile == null ? (type == 2 || type == 8 ? type : 1)
					: bookFile.isDirectory() || bookFile.getName().toLowerCase().matches(".*\\.(epub|umd|zip)") ? 5 : 3;
		}
		return format;
	}

	/** 书的标识：本地书为文件（书包为目录）的路径 */
	public final String getBookId() {
		// Local books are keyed by file or directory path, so catalog and split-done settings
		// follow the file, not the id.
		return isLocal() ? bookFile.getPath() : params.getBookId();
	}

	public final int getDataState() {
		return dataState;
	}

	public final boolean needsPurchase() {
		return purchaseNeeded;
	}

	public final void showDeletedTip() {
		listener.showToastRes(R.string.reader_book_deleted);
	}

	public final void loadBook() {
		loadAsync(params.getChapterId(), false);
	}

	public final void reload() {
		// params.getChapterId() follows the last chapter read or page shown, so this reloads where
		// the reader is.
		loadBook();
	}

	private void loadAsync(final String chapterId, final boolean toEnd) {
		// Each call starts its own thread; when two loads overlap, whichever posts to the UI
		// thread last sets the text.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadChapter(chapterId, toEnd);
			}
		}).start();
	}

	/** 在工作线程读入正文，分页后在主线程显示；toEnd 为 true 时显示最后一页 */
	private void loadChapter(String chapterId, final boolean toEnd) {
		// Set before any reading so onTurnStart refuses turns for the whole load.
		loading = true;
		listener.setLoadingState(true);
		listener.setProgressVisible(false);
		final boolean local = isLocal();
		// Filled by readBook with whole-book chapter offsets; stays empty for TXT and online text.
		final List<BookParams> parts = new ArrayList<BookParams>();
		String content = null;
		String sourceUrl = null;
		if (local) {
			try {
				// TXT is read as plain text and split into chapters later; other local formats are
				// read whole with their chapters.
				content = getBookFormat() == 3 ? BookSourceManager.readText(bookFile) : BookSourceManager.readBook(bookFile, parts);
			} catch (IOException e) {
				Logger.e(TAG, e.toString());
			}
		} else {
			// The catalog is fetched once, on the first online load, synchronously on this worker.
			if (catalog == null) {
				loadCatalog();
			}
			// A prefetched reply is taken out of the cache, so each one is used once; a null
			// chapterId skips the cache and asks with an empty id.
			JSONObject reply = chapterId == null ? null : chapterCache.remove(chapterId);
			JSONObject chapter = readChapter(reply != null ? reply : fetchChapter(chapterId));
			if (chapter != null) {
				sourceUrl = string(chapter, "sourceUrl");
				// A chapter needing purchase gets a fixed notice as its text so it still paginates
				// and shows.
				content = purchaseNeeded ? "本章为收费章节，购买后即可阅读。" : string(chapter, "content");
			}
		}
		// Cleared before the UI post, so a turn between here and the swap still works on the old
		// pages.
		loading = false;
		listener.setLoadingState(false);
		// A failure keeps the screen when something is on it, e.g. a failed online chapter switch
		// leaves the old chapter; a failed first online load (text still empty) falls through and
		// shows the error text.
		if (content == null && (local || text.length() > 0)) {
			// 本地书读不出来时带着书的信息退出（书架提示删除）；在线书保留当前章
			if (local) {
				// Stops pause from saving a bookmark for a book that cannot open.
				unreadable = true;
				listener.runOnUi(new Runnable() {
					@Override
					public void run() {
						listener.finishWithBook(params);
					}
				});
			}
			return;
		}
		final String newText = content != null ? content : "章节加载失败，请稍后重试";
		// Pagination runs on the worker, reading view sizes and engine settings from there.
		final List<ChapterPosition> newPages = paginate(newText, parts);
		final String url = sourceUrl;
		listener.runOnUi(new Runnable() {
			@Override
			public void run() {
				// 打开书时停在书签的位置，其后换章从章首（或章末）开始
				boolean opening = text.length() == 0;
				text = newText;
				pages = newPages;
				// Only whole-book loads return chapters, so TXT and online loads keep the previous
				// list.
				if (!parts.isEmpty()) {
					chapters = parts;
				}
				if (getBookFormat() == 3) {
					// TXT 在后台断章（已断过的直接读出章节），完成后目录、跳转和切换章节可用
					catalogLayout.loadCataLog(3, getBookId(), params.getBookId(), params.getChapterId(),
							params.getUserId(), params.getSourceId(), null);
				}
				// toEnd uses the text length so pageOf lands on the last page; local books and the
				// first online load use the bookmark offset; later online chapters start at 0.
				page = pageOf(toEnd ? newText.length() : local || opening ? startOffset() : 0);
				showPage();
				activity.setBuyButtonVisible(purchaseNeeded);
				if (url != null) {
					listener.setChapterSource(url);
				}
				listener.setProgressVisible(true);
				if (!local) {
					// Prefetch starts only after the chapter is shown, so it does not delay the
					// current one.
					prefetch(prevChapterId);
					prefetch(nextChapterId);
				}
			}
		});
	}

	/** 打开的位置：书签的位置；本地书的这个位置不在书签的章中时（如在线时的书签）为该章的开头 */
	private int startOffset() {
		List<BookParams> list = localChapters();
		int offset = params.getOffset();
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i).getChapterId().equals(params.getChapterId())) {
				// A chapter ends where the next begins, or at the text end for the last one.
				int end = i + 1 < list.size() ? list.get(i + 1).getOffset() : text.length();
				// E.g. chapters at 0, 5000 and 9000 with the bookmark chapter at 5000: offset 6200
				// is kept, but 9500 becomes 5000.
				return offset >= list.get(i).getOffset() && offset < end ? offset : list.get(i).getOffset();
			}
		}
		// No matching chapter, or no chapters yet as with TXT before splitting, keeps the raw
		// offset.
		return offset;
	}

	/** 本地书的章节：TXT 为断章的结果（断章完成前可能为 null），整本书为读出的章节 */
	private List<BookParams> localChapters() {
		return getBookFormat() == 5 ? chapters : getBookFormat() == 3 ? catalogLayout.getChapters() : null;
	}

	/** 本地书中含该位置的章；还没有章节时为 null */
	private BookParams chapterAt(int offset) {
		List<BookParams> list = localChapters();
		BookParams found = null;
		// Relies on chapters sorted by offset: the loop stops at the first chapter starting after
		// offset. E.g. offsets 0, 5000, 9000 and offset 7000 give the chapter at 5000; an offset
		// before the first chapter gives null.
		for (int i = 0; list != null && i < list.size() && list.get(i).getOffset() <= offset; i++) {
			found = list.get(i);
		}
		return found;
	}

	private static String string(JSONObject json, String key) {
		// A JSON null, a missing key and an empty value all become null, so callers only see null
		// or a non-empty string.
		return json.isNull(key) || json.optString(key).length() == 0 ? null : json.optString(key);
	}

	/** 取一章的应答 {"code","message","data"}（工作线程），网络异常时为 null */
	private JSONObject fetchChapter(String chapterId) {
		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		args.add(new BasicNameValuePair("bookId", params.getBookId()));
		args.add(new BasicNameValuePair("chapterId", chapterId == null ? "" : chapterId));
		// Runs synchronously, so it must stay off the UI thread; loadChapter and prefetch both
		// call it from workers.
		return ActivityController.callApi(activity, false, "book/chapter", args);
	}

	/** 预取前后章，翻到章节边上时不必再等 */
	private void prefetch(final String chapterId) {
		// Null ids, as at the ends of the book, and ids already cached start nothing.
		if (chapterId != null && !chapterCache.containsKey(chapterId)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject reply = fetchChapter(chapterId);
					// Only replies with data are cached; failed ones are dropped so loadChapter
					// fetches again.
					if (reply != null && reply.optJSONObject("data") != null) {
						chapterCache.put(chapterId, reply);
					}
				}
			}).start();
		}
	}

	/** 取在线书的目录存入 book_catalog（目录的监听者随之刷新），留下其中的章节 */
	private void loadCatalog() {
		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		args.add(new BasicNameValuePair("bookId", params.getBookId()));
		JSONObject reply = ActivityController.callApi(activity, false, "book/catalog", args);
		CatalogData data = reply == null ? null : ActivityController.toBean(reply.optJSONObject("data"), CatalogData.class);
		// The server list is saved only when present; the catalog is read back from the database
		// either way, so a failed fetch still yields an earlier saved catalog.
		if (data != null && data.getCatalogList() != null) {
			CataLogDao.getInstance().saveCataLogList(params.getUserId(), params.getBookId(), params.getSourceId(),
					data.getCatalogList());
		}
		List<BookCataLog> list = new ArrayList<BookCataLog>();
		for (BookCataLog c : CataLogDao.getInstance().getCataLogList(params.getUserId(), params.getBookId(), params.getSourceId())) {
			// Entries with chapterState 0 are left out, so catalog indexes count only the
			// remaining entries.
			if (c.getChapterState() != 0) {
				list.add(c);
			}
		}
		catalog = list;
	}

	/** 当前章在目录中的序号，不在目录中时为 -1 */
	private int chapterIndex() {
		for (int i = 0; catalog != null && i < catalog.size(); i++) {
			// Matches the id in params, which readChapter sets to the chapter just read.
			if (catalog.get(i).getChapterId().equals(params.getChapterId())) {
				return i;
			}
		}
		return -1;
	}

	/** 读出一章的应答，未购买的章节没有正文 */
	private JSONObject readChapter(JSONObject reply) {
		JSONObject chapter = reply == null ? null : reply.optJSONObject("data");
		// Missing data means failure: the server's message is shown, or a network message when
		// there was no reply at all.
		if (chapter == null) {
			listener.showMessage(reply == null ? "网络异常，请稍后重试" : reply.optString("message"));
			return null;
		}
		// Code "203" still carries data, so a chapter needing purchase updates params like a
		// readable one.
		purchaseNeeded = "203".equals(reply.optString("code"));
		dataState = chapter.optInt("dataState");
		params.setChapterId(string(chapter, "chapterId"));
		params.setChapterName(string(chapter, "chapterName"));
		params.setPayMode(string(chapter, "payMode"));
		params.setPrice(string(chapter, "price"));
		params.setPayTitle(string(chapter, "payTitle"));
		// Turns past the first or last page follow these ids.
		prevChapterId = string(chapter, "prevChapterId");
		nextChapterId = string(chapter, "nextChapterId");
		return chapter;
	}

	private int padding() {
		return CommonUtils.dip2px(activity, 16);
	}

	private int pageWidth() {
		// Falls back to the screen size before layout, when the view's width is still 0.
		return contentView.getWidth() > 0 ? contentView.getWidth() : contentView.screenWidth;
	}

	private int pageHeight() {
		return contentView.getHeight() > 0 ? contentView.getHeight() : contentView.screenHeight;
	}

	private Paint textPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(engine.getTextSize());
		paint.setColor(engine.getTextColor());
		return paint;
	}

	private float lineHeight(Paint paint) {
		return paint.getFontSpacing() + engine.getLineSpace();
	}

	/** 正文顶部：标题栏之下 */
	private float top() {
		// Leaves room for the title drawn by drawPage: one padding above, the title size, one
		// padding below.
		return 2 * padding() + activity.getResources().getDimension(R.dimen.page_text_size);
	}

	/** 从 pos 开始的一行的结束位置（含换行符） */
	private static int lineEnd(String text, Paint paint, int pos, float width) {
		// A line never crosses a newline.
		int end = text.indexOf('\n', pos);
		if (end < 0) {
			end = text.length();
		}
		// An empty line, with pos at a newline, consumes just that newline.
		if (end == pos) {
			return pos + 1;
		}
		// breakText measures at most 256 chars from pos, and at least one char is taken so a glyph
		// wider than the line still advances.
		int count = Math.max(1, paint.breakText(text, pos, Math.min(end, pos + 256), true, width, null));
		// When the rest of the paragraph fits, the newline is included; e.g. "ab\ncd" from 0 with
		// room for both gives 3, so the next line starts at "c".
		return pos + count >= end ? Math.min(end + 1, text.length()) : pos + count;
	}

	/** 分页；每一章（chapters 可为 null）从新的一页开始 */
	private List<ChapterPosition> paginate(String text, List<BookParams> chapters) {
		// Records the line space used so resume can detect a change.
		pagedLineSpace = engine.getLineSpace();
		List<ChapterPosition> list = new ArrayList<ChapterPosition>();
		Paint paint = textPaint();
		float width = pageWidth() - 2 * padding();
		// At least one line so a tiny view still advances; e.g. height 1000, top 120, padding 40
		// and line height 40 give (1000 - 120 - 80) / 40 = 20 lines.
		int lines = Math.max(1, (int) ((pageHeight() - top() - 2 * padding()) / lineHeight(paint)));
		int pos = 0;
		int next = 0;
		do {
			int start = pos;
			// Skips chapters starting at or before this page's start, so end is the next chapter's
			// start and no page runs into the next chapter.
			while (chapters != null && next < chapters.size() && chapters.get(next).getOffset() <= start) {
				next++;
			}
			int end = chapters != null && next < chapters.size() ? chapters.get(next).getOffset() : text.length();
			// Stops at the line limit or the chapter boundary, so each chapter may end on a short
			// page.
			for (int i = 0; i < lines && pos < end; i++) {
				pos = lineEnd(text, paint, pos, width);
			}
			list.add(new ChapterPosition(start, pos));
		} while (pos < text.length());
		return list;
	}

	/** 含指定偏移量的页 */
	private int pageOf(int offset) {
		int index = 0;
		// Last page whose start is at or before offset; offsets past the end give the last page,
		// negative ones page 0.
		while (index + 1 < pages.size() && pages.get(index + 1).getStartOffset() <= offset) {
			index++;
		}
		return index;
	}

	private Bitmap drawPage(int index) {
		// A new bitmap per call, at two bytes per pixel with RGB_565.
		Bitmap bitmap = Bitmap.createBitmap(pageWidth(), pageHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(ThemeColors.PAGE_BG[ThemeUtils.getThemeIndex(activity)]);
		int pad = padding();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(activity.getResources().getDimension(R.dimen.page_text_size));
		paint.setColor(engine.getModeColor());
		ChapterPosition position = pages.get(index);
		// Local pages are titled with the chapter holding the page start, online pages with the
		// current chapter; with neither, the book name is used.
		BookParams chapter = isLocal() ? chapterAt(position.getStartOffset()) : params;
		String title = chapter != null ? chapter.getChapterName() : params.getBookName();
		canvas.drawText(title == null ? "" : title, pad, pad + paint.getTextSize(), paint);
		paint = textPaint();
		float width = pageWidth() - 2 * pad;
		float y = top() + paint.getTextSize();
		for (int pos = position.getStartOffset(); pos < position.getEndOffset(); y += lineHeight(paint)) {
			// Clamped to the page end so the drawn lines match paginate's split.
			int end = Math.min(lineEnd(text, paint, pos, width), position.getEndOffset());
			// Line breaks are stripped from each slice before drawing.
			canvas.drawText(text.substring(pos, end).replaceAll("[\\r\\n]", ""), pad, y, paint);
			pos = end;
		}
		return bitmap;
	}

	/** 不带动画地显示当前页 */
	private void showPage() {
		if (pages.isEmpty()) {
			return;
		}
		currentBitmap = drawPage(page);
		// Both bitmaps show the same page, so any redraw before a turn shows it.
		nextBitmap = currentBitmap;
		contentView.setPages(currentBitmap, nextBitmap);
		contentView.forceRedraw();
		// Updates params to the page shown, which is what the bookmark saves.
		setPage(page);
	}

	/** 当前页及其位置；本地书的当前章随之改变 */
	private void setPage(int index) {
		page = index;
		// The page start becomes the bookmark offset.
		params.setOffset(pages.get(index).getStartOffset());
		BookParams chapter = isLocal() ? chapterAt(params.getOffset()) : null;
		if (chapter != null) {
			params.setChapterId(chapter.getChapterId());
			params.setChapterName(chapter.getChapterName());
		}
	}

	/** 按当前设置重新分页，停在原来的位置 */
	private void relayout() {
		if (!pages.isEmpty()) {
			// Keeps the current page's start offset so the reader stays on the page holding that
			// text after repaginating.
			int offset = pages.get(page).getStartOffset();
			pages = paginate(text, localChapters());
			page = pageOf(offset);
			showPage();
		}
	}

	private void jumpToOffset(int offset) {
		page = pageOf(offset);
		showPage();
	}

	@Override
	public boolean onTurnStart(int state) {
		// Returns true when no turn should happen: touch disabled, a load running, or no pages.
		if (!touchEnabled || loading || pages.isEmpty()) {
			return true;
		}
		int target = state == NEXT ? page + 1 : page - 1;
		if (target < 0 || target >= pages.size()) {
			// Past either end an online book loads the neighbour chapter, opening at its last page
			// when turning back; a local book only shows a message.
			String chapterId = state == NEXT ? nextChapterId : prevChapterId;
			if (!isLocal() && chapterId != null) {
				loadAsync(chapterId, state == PREV);
			} else {
				listener.showMessage(state == NEXT ? "已经是最后一页" : "已经是第一页");
			}
			return true;
		}
		// Both pages are drawn and page moves to the target before the animation; onTurn undoes
		// this if the turn is reversed.
		currentBitmap = drawPage(page);
		nextBitmap = drawPage(target);
		contentView.setPages(currentBitmap, nextBitmap);
		setPage(target);
		return false;
	}

	@Override
	public int onRegionClick(TouchRegion region) {
		if (region == TouchRegion.MENU) {
			toggleMenu();
			return 0;
		}
		int state = region == TouchRegion.NEXT_PAGE ? NEXT : PREV;
		// Returns the state to animate, or 0 when nothing turns (menu tap or blocked turn).
		return onTurnStart(state) ? 0 : state;
	}

	@Override
	public void onTurn(int state, boolean reversed) {
		// E.g. a reversed NEXT from page 5, already set to 6 by onTurnStart, goes back to 5.
		if (reversed) {
			// 翻页撤回：回到原来的页，两张位图对调，动画结束时显示原来的页
			setPage(page + (state == NEXT ? -1 : 1));
			contentView.setPages(nextBitmap, currentBitmap);
			Bitmap bitmap = currentBitmap;
			currentBitmap = nextBitmap;
			nextBitmap = bitmap;
		}
	}

	@Override
	public int getPageIndex() {
		return page;
	}

	public final void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
		// Flipping stays off while the menu shows, even with touch enabled.
		contentView.setFlipEnabled(enabled && !isMenuShowing());
	}

	/** 音量键翻页，带动画 */
	public final void pageUp() {
		contentView.flipPrevPage();
	}

	public final void pageDown() {
		contentView.flipNextPage();
	}

	/** 不带动画翻页 */
	public final void prevPage() {
		// onTurnStart has already moved page, so showPage just draws it without animation.
		if (!onTurnStart(PREV)) {
			showPage();
		}
	}

	public final void nextPage() {
		if (!onTurnStart(NEXT)) {
			showPage();
		}
	}

	/** 下一章（在工作线程调用） */
	public final void nextChapter() {
		switchChapter(true);
	}

	/** 上一章（在工作线程调用） */
	public final void prevChapter() {
		switchChapter(false);
	}

	private void switchChapter(boolean next) {
		if (!isLocal()) {
			String chapterId = next ? nextChapterId : prevChapterId;
			if (chapterId != null) {
				// Loads on the calling worker thread and starts at the chapter's first page.
				loadChapter(chapterId, false);
			} else {
				listener.showMessage(next ? "已经是最后一章" : "已经是第一章");
			}
			return;
		}
		final List<BookParams> chapters = localChapters();
		// TXT chapters exist only after background splitting, so switching waits until then.
		if (chapters == null || chapters.isEmpty() || pages.isEmpty()) {
			listener.showMessage("目录分析中，请稍候...");
			return;
		}
		int offset = pages.get(page).getStartOffset();
		int index = 0;
		// Finds the chapter holding the current page start, by index so its neighbours can be
		// addressed.
		while (index + 1 < chapters.size() && chapters.get(index + 1).getOffset() <= offset) {
			index++;
		}
		final int target = next ? index + 1 : index - 1;
		if (target < 0 || target >= chapters.size()) {
			listener.showMessage(next ? "已经是最后一章" : "已经是第一章");
			return;
		}
		// The jump touches pages and views, so it is posted to the UI thread.
		listener.runOnUi(new Runnable() {
			@Override
			public void run() {
				jumpToOffset(chapters.get(target).getOffset());
			}
		});
	}

	/** 跳到阅读进度 0..1（在工作线程调用）；在线书按目录跳到相应的章 */
	public final void jumpTo(float progress) {
		if (!isLocal() && catalog != null && !catalog.isEmpty()) {
			// Clamped so 1.0 gives the last chapter; e.g. 0.57 of 20 chapters gives index 11.
			int index = Math.min((int) (progress * catalog.size()), catalog.size() - 1);
			// A different chapter loads from its start, dropping the fraction.
			if (index != chapterIndex()) {
				loadChapter(catalog.get(index).getChapterId(), false);
				return;
			}
			// Within the current chapter the fraction inside it is kept: 0.57 * 20 - 11 is about
			// 0.4 of its text.
			progress = progress * catalog.size() - index;
		}
		final float inText = progress;
		listener.runOnUi(new Runnable() {
			@Override
			public void run() {
				// The offset is a fraction of the whole text, so for local books it is a fraction
				// of the book.
				jumpToOffset((int) (inText * text.length()));
			}
		});
	}

	/** 阅读进度 0..1；在线书按当前章在目录中的位置 */
	public final float getReadProgress() {
		if (pages.isEmpty() || text.length() == 0) {
			return 0f;
		}
		// The last page counts as 1 so a finished book or chapter reads as complete.
		float inText = page == pages.size() - 1 ? 1f : (float) pages.get(page).getStartOffset() / text.length();
		int index = isLocal() ? -1 : chapterIndex();
		// E.g. online chapter index 3 of 10 at 0.5 inside gives (3 + 0.5) / 10 = 0.35; an unknown
		// chapter gives the in-chapter fraction alone.
		return index < 0 ? inText : (index + inText) / catalog.size();
	}

	public final float getFontSize() {
		return engine.getTextSize();
	}

	public final void changeFontSize(float fontSize) {
		// Repaginates with the engine's current text size, keeping the reading position.
		relayout();
	}

	public final void switchLayout() {
		relayout();
	}

	public final void changeTheme(int theme) {
		int index = ThemeUtils.getThemeIndex(activity);
		// The night theme takes mode color 0, every other theme 1.
		engine.setModeColor(ThemeColors.MODE_COLORS[index == ThemeUtils.NIGHT ? 0 : 1]);
		contentView.setPageBackground(ThemeColors.PAGE_BG[index]);
		contentView.setShadowColors(ThemeColors.shadowColorSets[index]);
		// Redraws the current page so the new colors show at once.
		showPage();
		bottomView.invalidate();
	}

	public final boolean isMenuShowing() {
		return menuView != null && menuView.getMenuVisible();
	}

	public final void toggleMenu() {
		listener.setMenuVisible(!isMenuShowing());
	}

	/** 返回键：先收起目录，再收起菜单 */
	public final boolean handleBack() {
		// The catalog closes first, so one back press closes only one layer.
		if (catalogLayout.closeSliderIfOpen()) {
			return true;
		}
		if (isMenuShowing()) {
			toggleMenu();
			return true;
		}
		return false;
	}

	public final void showCatalog() {
		int format = getBookFormat();
		// TXT needs splitting done first, and that flag is kept per file path.
		if (format == 3 && !ReaderSettings.isChapterSplitDone(activity, getBookId())) {
			listener.showMessage("目录分析中，请稍候...");
			return;
		}
		catalogLayout.loadCataLog(format, getBookId(), params.getBookId(), params.getChapterId(), params.getUserId(),
				params.getSourceId(), this);
		// For TXT onLoaded is not called here; the layout received this controller as its listener
		// instead.
		if (format != 3) {
			onLoaded();
		}
	}

	@Override
	public void onLoaded() {
		// Local chapters are null for online books.
		catalogLayout.updateCataLog(getBookFormat(), params.getBookName(), pages, page, params.getChapterId(), localChapters());
		catalogLayout.setChapterId(params.getChapterId());
	}

	/** 点击目录中的章节 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		catalogLayout.closeSliderIfOpen();
		// Local books jump within the loaded text; online books load the clicked chapter on a new
		// thread.
		if (isLocal()) {
			jumpToOffset(catalogLayout.getChapterOffset(position));
		} else {
			String chapterId = catalogLayout.getCataLog(position).getChapterId();
			catalogLayout.setChapterId(chapterId);
			loadAsync(chapterId, false);
		}
	}

	/** 购买结果：成功时重新加载本章 */
	public final void onPayResult(PurchaseResult result, boolean reload) {
		listener.enableBuyButton();
		if (reload && "200".equals(result.getCode())) {
			// Drops every prefetched reply so neighbours are fetched again after the purchase.
			chapterCache.clear();
			reload();
		}
	}

	public final void afterCreate() {
		activity.setScreenBrightness(ReaderSettings.getBrightness());
	}

	/** 回到阅读页时应用设置页的改动：全屏（通告栏）、点击翻页、行距 */
	public final void resume() {
		bottomView.registerTimeReceiver();
		bottomView.registerBatteryReceiver();
		contentView.setTapNavigatesNext(ReaderSettings.isClickSideTurnPage());
		if (ReaderSettings.isFullScreen()) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Repaginates only when the line space changed since the last pagination.
		if (pagedLineSpace != engine.getLineSpace()) {
			relayout();
		}
	}

	public final void pause() {
		// Receivers are unregistered here and registered again in resume.
		bottomView.unregisterReceivers();
		saveBookMark();
	}

	/** 保存书签：章节、位置和进度；书架显示它，下次从这里打开 */
	private void saveBookMark() {
		// Skipped for unreadable books and before any page exists.
		if (unreadable || pages.isEmpty()) {
			return;
		}
		BookMarkDao dao = BookMarkDao.getInstance();
		// Book type 4 is looked up by file path, others by source, book, user and type.
		BookMarkInfo mark = params.getBookType() == 4 ? dao.findByFilePath(params.getFilePath())
				: dao.getBookMark(params.getSourceId(), params.getBookId(), params.getUserId(), params.getBookType());
		if (mark == null) {
			// A new mark copies the book's identity once; an existing mark only gets its position
			// fields updated.
			mark = new BookMarkInfo();
			mark.setUserId(params.getUserId());
			mark.setBookId(params.getBookId());
			mark.setSourceId(params.getSourceId());
			mark.setBookName(params.getBookName());
			mark.setBookType(params.getBookType());
			mark.setFilePath(params.getFilePath());
			mark.setPayMode(params.getPayMode());
		}
		mark.setChapterId(params.getChapterId());
		mark.setChapterName(params.getChapterName());
		// The current page start, set by setPage.
		mark.setBookReadByte(params.getOffset());
		// Stored as a percentage, e.g. progress 0.35 saves 35.
		mark.setPercent(getReadProgress() * 100);
		dao.saveBookMark(mark);
	}

	public final void release() {
		catalogLayout.cancelSourceLoad();
		// Detaches from the view so its callbacks stop reaching this controller.
		contentView.setPageListener(null);
	}
}
