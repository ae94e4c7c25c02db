package com.norveza.common.utils;

import android.content.Context;

import com.norveza.activity.viewport.SourceLoadCallback;
import com.norveza.common.util.ConnectivityUtil;
import com.norveza.database.dao.impl.ChapterDao;
import com.norveza.reader.bean.BookParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地 TXT 书的读取和断章：在工作线程中按章节标题切分，结果存入章节表
 */
public class BookSourceManager {

	private static final BookSourceManager instance = new BookSourceManager();
	/** 章节标题行，例如 "第十二章 风起" */
	private static final Pattern CHAPTER_TITLE = Pattern.compile(
			"^[ \\t　]*((第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇])|序章|楔子|引子|尾声|番外)[^\\r\\n]{0,30}$",
			Pattern.MULTILINE);

	private final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());
	private volatile boolean cancelled;

	public static BookSourceManager getInstance() {
		return instance;
	}

	/** 本次运行中已断章或正在断章 */
	public final boolean isLoaded(String bookKey) {
		return loaded.contains(bookKey);
	}

	public final void cancel() {
		cancelled = true;
	}

	/**
	 * 读出文本文件：有 BOM 或能按 UTF-8 解码的按 UTF-8（或 UTF-16），否则按 GBK
	 */
	public static String readText(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
			return new String(data, 2, data.length - 2, "UTF-16LE");
		}
		if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
			return new String(data, 2, data.length - 2, "UTF-16BE");
		}
		try {
			String text = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
			return text.startsWith("\uFEFF") ? text.substring(1) : text;
		} catch (CharacterCodingException e) {
			return new String(data, "GBK");
		}
	}

	/**
	 * 断章：bookKey 为文件路径。进度和已分出的章节通过 callback 报告
	 */
	public final void load(final String bookKey, final Context context, final SourceLoadCallback callback) {
		cancelled = false;
		loaded.add(bookKey);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BookParams> chapters = new ArrayList<BookParams>();
				try {
					File file = new File(bookKey);
					String text = readText(file);
					Matcher matcher = CHAPTER_TITLE.matcher(text);
					int lastProgress = 0;
					while (!cancelled && matcher.find()) {
						String title = text.substring(matcher.start(1), matcher.end()).trim();
						chapters.add(chapter(bookKey, chapters.size(), title, matcher.start()));
						int progress = (int) (100L * matcher.end() / text.length());
						if (progress - lastProgress >= 10) {
							lastProgress = progress;
							callback.onProgress(new ArrayList<BookParams>(chapters), progress);
						}
					}
					if (cancelled) {
						loaded.remove(bookKey);
						return;
					}
					if (chapters.isEmpty() || text.substring(0, chapters.get(0).getOffset()).trim().length() > 0) {
						// 第一个标题之前的内容（或整本无标题）作为一章
						String name = chapters.isEmpty() ? file.getName().replaceFirst("\\.[^.]*$", "") : "前言";
						chapters.add(0, chapter(bookKey, 0, name, 0));
						for (int i = 0; i < chapters.size(); i++) {
							chapters.get(i).setChapterId(String.valueOf(i));
						}
					}
					ChapterDao.getInstance().saveChapters(bookKey, chapters);
					ConnectivityUtil.setChapterSplitDone(context, bookKey);
				} catch (IOException e) {
					loaded.remove(bookKey);
					Logger.e("BookSourceManager", e.toString());
				}
				callback.onProgress(chapters, 100);
				callback.onFinished();
			}
		}).start();
	}

	private static BookParams chapter(String bookKey, int index, String name, int offset) {
		BookParams chapter = new BookParams();
		chapter.setFilePath(bookKey);
		chapter.setChapterId(String.valueOf(index));
		chapter.setChapterName(name);
		chapter.setOffset(offset);
		return chapter;
	}
}
