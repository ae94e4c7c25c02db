/*
 * Turns local book files into chapter lists. TXT files are decoded by readText and scanned with
 * CHAPTER_TITLE on a worker thread started by load. load reports progress through
 * SourceLoadCallback, then stores the chapters with ChapterDao and marks the book as split in
 * ReaderSettings. EPUB, UMD and book-bag files go through readBook instead. It reads them
 * synchronously into one text, and addChapter appends each chapter and records its start offset.
 * The shared state is the loaded set and the single cancelled flag.
 */
package com.norveza.common.utils;

import android.content.Context;

import com.norveza.activity.viewport.SourceLoadCallback;
import com.norveza.common.util.ReaderSettings;
import com.norveza.database.dao.impl.ChapterDao;
import com.norveza.reader.bean.BookParams;

import com.norveza.activity.BookBagItem;
import com.norveza.common.BookBagConfig;
import com.norveza.model.parser.xml.ChapterListHandler;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

/**
 * 本地书的读取：TXT 在工作线程中按章节标题断章，结果存入章节表；EPUB、UMD 和书包整本读出，章节随之得到
 */
public class BookSourceManager {

	/**
	 * Single shared instance, so the loaded set and the cancel flag are common to all callers.
	 */
	private static final BookSourceManager instance = new BookSourceManager();
	/** 章的标题：正文中第一个 h1-h3，没有时用 title */
	private static final Pattern HEADING = Pattern.compile("(?is)<(h[1-3]|title)[^>]*>(.*?)</\\1>");
	/** 章节标题行，例如 "第十二章 风起" */
	private static final Pattern CHAPTER_TITLE = Pattern.compile(
			"^[ \\t　]*((第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇])|序章|楔子|引子|尾声|番外)[^\\r\\n]{0,30}$",
			Pattern.MULTILINE);

	/**
	 * Synchronized, because load adds keys on the calling thread while the worker removes them on
	 * cancel or failure.
	 */
	private final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * One flag for the whole manager: cancel stops whichever TXT split is running, and each load
	 * clears it again at its start.
	 */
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
	 * Reads the whole stream into memory and always closes it, even when the copy throws.
	 */
	private static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			com.cc.cache.utils.FileUtils.copyStream(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * 读出文本文件：有 BOM 或能按 UTF-8 解码的按 UTF-8（或 UTF-16），否则按 GBK
	 */
	public static String readText(File file) throws IOException {
		// The byte-order-mark checks come first, because UTF-16 text would otherwise be tried as
		// UTF-8 and GBK.
		byte[] data = readBytes(new FileInputStream(file));
		if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
			return new String(data, 2, data.length - 2, "UTF-16LE");
		}
		if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
			return new String(data, 2, data.length - 2, "UTF-16BE");
		}
		// The decoder is strict (REPORT), so any byte sequence that is not valid UTF-8 throws, and
		// the file falls back to GBK instead of being decoded with replacement characters.
		try {
			String text = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
			// A UTF-8 BOM survives decoding as U+FEFF, so it is cut off here.
			return text.startsWith("\uFEFF") ? text.substring(1) : text;
		} catch (CharacterCodingException e) {
			return new String(data, "GBK");
		}
	}

	/**
	 * 读出整本的 EPUB、UMD 或书包（目录或 .sqb.zip/.sqd.zip，章节列在 chapters/chapterinfo.xml）：
	 * 各章以标题行开头连成一篇正文，chapters 收到每章的名称和起始位置
	 */
	public static String readBook(File file, List<BookParams> chapters) throws IOException {
		// Chapter offsets are character positions in the returned text, because every reader below
		// appends through addChapter.
		StringBuilder text = new StringBuilder();
		// Lower-cased so ".UMD" or ".Epub" take the same branch.
		String name = file.getName().toLowerCase();
		if (name.endsWith(".umd")) {
			readUmd(file, text, chapters);
		} else {
			// A directory-form book bag has no zip, and open then reads entries as files under
			// that directory.
			ZipFile zip = file.isDirectory() ? null : new ZipFile(file);
			try {
				if (name.endsWith(".epub")) {
					readEpub(file, zip, text, chapters);
				} else {
					ChapterListHandler handler = new ChapterListHandler();
					String folder = BookBagConfig.CHAPTER_FOLDER + "/";
					// The chapter list comes from chapterinfo.xml in the bag's chapter folder.
					// Each listed item keeps its own chapterId, and its file is read as UTF-8.
					parseXml(open(file, zip, folder + "chapterinfo.xml"), handler);
					for (BookBagItem item : handler.getList()) {
						addChapter(text, chapters, item.chapterId, item.chapterName,
								new String(readBytes(open(file, zip, folder + item.filePath)), "UTF-8"));
					}
				}
			} finally {
				if (zip != null) {
					zip.close();
				}
			}
		}
		// An IOException here means callers never get a text with an empty chapter list.
		if (chapters.isEmpty()) {
			throw new IOException("no chapters: " + file);
		}
		return text.toString();
	}

	/**
	 * The offset is the text length before appending. For example, title "A" with body "xyz" is
	 * stored at 0 and appends "A\nxyz\n\n" (7 chars), so the next chapter starts at 7. The id is
	 * the chapter's index unless an id is given.
	 */
	private static void addChapter(StringBuilder text, List<BookParams> chapters, String id, String title, String body) {
		BookParams chapter = chapter(null, chapters.size(), title, text.length());
		if (id != null) {
			chapter.setChapterId(id);
		}
		chapters.add(chapter);
		text.append(title).append('\n').append(body.trim()).append("\n\n");
	}

	/** 目录或 zip 中的一个文件 */
	private static InputStream open(File file, ZipFile zip, String name) throws IOException {
		// With no zip, name is a path relative to the book directory.
		if (zip == null) {
			return new FileInputStream(new File(file, name));
		}
		ZipEntry entry = zip.getEntry(name);
		// A missing entry is reported like a missing file, so both forms fail the same way.
		if (entry == null) {
			throw new FileNotFoundException(name);
		}
		return zip.getInputStream(entry);
	}

	/**
	 * Every parser or SAX failure becomes an IOException, and the stream is closed in every case.
	 */
	private static void parseXml(InputStream in, DefaultHandler handler) throws IOException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		} catch (Exception e) {
			throw new IOException(e.toString());
		} finally {
			in.close();
		}
	}

	/** EPUB：META-INF/container.xml 指向 OPF，按 OPF 的 spine 顺序读出各章 XHTML 的文字 */
	private static void readEpub(File file, ZipFile zip, StringBuilder text, List<BookParams> chapters) throws IOException {
		// A one-element array, so the anonymous handler can record the rootfile path.
		final String[] opf = new String[1];
		final Map<String, String> items = new HashMap<String, String>();
		final List<String> spine = new ArrayList<String>();
		// The same handler serves both parses. container.xml supplies the rootfile, and the OPF
		// supplies its manifest items (id to href) and spine itemrefs in reading order.
		DefaultHandler handler = new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// The namespace prefix is dropped, so "opf:item" and "item" are both recognised.
				String tag = qName.substring(qName.indexOf(':') + 1);
				if (tag.equals("rootfile")) {
					opf[0] = attributes.getValue("full-path");
				} else if (tag.equals("item")) {
					items.put(attributes.getValue("id"), attributes.getValue("href"));
				} else if (tag.equals("itemref")) {
					spine.add(attributes.getValue("idref"));
				}
			}
		};
		parseXml(open(file, zip, "META-INF/container.xml"), handler);
		// Without a rootfile there is no OPF to read, so the book is rejected.
		if (opf[0] == null) {
			throw new IOException("no rootfile: " + file);
		}
		parseXml(open(file, zip, opf[0]), handler);
		// The OPF's folder, which hrefs are resolved against. "OEBPS/content.opf" gives "OEBPS/",
		// and a path without '/' gives "" because lastIndexOf returns -1.
		String base = opf[0].substring(0, opf[0].lastIndexOf('/') + 1);
		for (String id : spine) {
			// Spine entries with no matching manifest item are skipped, not failed.
			if (items.get(id) == null) {
				continue;
			}
			// Hrefs are URL-encoded in the OPF, so "%20" must become a space before the zip entry
			// is looked up.
			String html = new String(readBytes(open(file, zip, base + URLDecoder.decode(items.get(id), "UTF-8"))), "UTF-8");
			// Keeps only what lies between the body tags. If there is no body tag, neither pattern
			// matches and the html is kept whole.
			String bodyHtml = html.replaceAll("(?is)^.*?<body[^>]*>|</body>.*$", "");
			// The heading is taken from the body first. Failing that, the whole document is
			// searched, which can find the title element in the head.
			Matcher heading = HEADING.matcher(bodyHtml);
			if (!heading.find()) {
				heading = HEADING.matcher(html);
			}
			// find(0) resets the matcher and takes the first match from the start, for either
			// matcher chosen above.
			String title = heading.find(0) ? htmlToText(heading.group(2)) : "";
			String body = htmlToText(bodyHtml);
			if (title.length() == 0) {
				// Untitled chapters are named by position. The fourth chapter added, with three
				// already in the list, becomes "第4章".
				title = "第" + (chapters.size() + 1) + "章";
			} else if (body.startsWith(title)) {
				body = body.substring(title.length());
			}
			addChapter(text, chapters, null, title, body);
		}
	}

	/** XHTML 的文字：块元素和 br 换行，去掉标签，还原字符实体 */
	private static String htmlToText(String html) {
		// Head, script and style are removed with their content first. Line breaks go in for br
		// and closing block tags before all other tags are stripped, so paragraph breaks survive.
		String text = html.replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", "")
				.replaceAll("(?i)<br[^>]*>|</(p|div|h[1-6]|li|tr)>", "\n").replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'");
		// Numeric character references, in decimal or hex: "&#65;" and "&#x41;" both become "A".
		// quoteReplacement stops '$' or '\' in the decoded character from being read as group
		// references.
		Matcher entity = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(text);
		StringBuffer out = new StringBuffer();
		while (entity.find()) {
			int code = Integer.parseInt(entity.group(2), entity.group(1).length() > 0 ? 16 : 10);
			entity.appendReplacement(out, Matcher.quoteReplacement(new String(Character.toChars(code))));
		}
		entity.appendTail(out);
		// "&amp;" is replaced last, so "&amp;lt;" stays the literal text "&lt;" instead of
		// becoming "<". Spaces before a newline and any whitespace after it collapse into one
		// newline, which removes blank lines and indentation.
		return out.toString().replace("&amp;", "&").replaceAll("[ \t]*\n\\s*", "\n").trim();
	}

	/**
	 * UMD：文件头 0xde9a9b89 之后是 '#' 功能块（2 字节编号、1 字节标志、1 字节块长）和 '$' 数据块
	 * （4 字节编号、4 字节块长）。功能 0x83 之后的数据块是各章在正文中的字节位置，0x84 之后的是各章标题
	 * （1 字节长度加 UTF-16LE），其余的数据块是 zlib 压缩的正文（UTF-16LE，段落分隔符 U+2029）
	 */
	private static void readUmd(File file, StringBuilder text, List<BookParams> chapters) throws IOException {
		// All multi-byte numbers in the file are read little-endian.
		ByteBuffer in = ByteBuffer.wrap(readBytes(new FileInputStream(file))).order(ByteOrder.LITTLE_ENDIAN);
		// The first four bytes must be the UMD header value, otherwise the file is rejected.
		if (in.remaining() < 4 || in.getInt() != 0xde9a9b89) {
			throw new IOException("not umd: " + file);
		}
		List<Integer> offsets = new ArrayList<Integer>();
		List<String> titles = new ArrayList<String>();
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// The most recent '#' block's number. It decides how every following '$' block is read.
		int function = 0;
		try {
			while (in.hasRemaining()) {
				byte tag = in.get();
				if (tag == '#') {
					// A '#' block is 5 header bytes (tag, 2-byte number, flag, length) plus data.
					// The length byte counts the whole block, so a length of 9 skips the remaining
					// 4 bytes.
					function = in.getShort() & 0xffff;
					in.get();
					int length = in.get() & 0xff;
					in.position(in.position() + length - 5);
				} else if (tag == '$') {
					// A '$' block's length includes its own 9 header bytes (tag, 4-byte id, 4-byte
					// length), so only the rest is data.
					in.getInt();
					byte[] data = new byte[in.getInt() - 9];
					in.get(data);
					if (function == 0x83) {
						ByteBuffer list = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
						while (list.remaining() >= 4) {
							offsets.add(list.getInt());
						}
					} else if (function == 0x84) {
						// Each title is one length byte followed by that many UTF-16LE bytes. For
						// example, [4, b1, b2, b3, b4] gives a two-character title, and the next
						// title starts at 5.
						for (int p = 0; p < data.length; p += 1 + (data[p] & 0xff)) {
							titles.add(new String(data, p + 1, data[p] & 0xff, "UTF-16LE"));
						}
					} else if (function != 0x81 && function != 0x82 && function != 0x87) {
						Inflater inflater = new Inflater();
						inflater.setInput(data);
						byte[] buffer = new byte[32768];
						while (!inflater.finished()) {
							int n = inflater.inflate(buffer);
							// No output while the inflater needs input or a dictionary means the
							// block is used up without finishing, so the loop stops instead of
							// spinning.
							if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
								break;
							}
							content.write(buffer, 0, n);
						}
						inflater.end();
					}
				} else {
					throw new IOException("bad umd block");
				}
			}
		} catch (RuntimeException e) {
			throw new IOException(e.toString());
		} catch (DataFormatException e) {
			throw new IOException(e.toString());
		}
		// Chapter offsets count bytes of this UTF-16LE content, so they are converted after
		// decoding.
		String all = new String(content.toByteArray(), "UTF-16LE").replace('\u2029', '\n');
		// Offsets and titles are paired only up to the shorter list. A byte offset divided by 2
		// gives a character index, so offsets [0, 200] make chapter 0 chars 0 to 100. The end is
		// clamped to the text length and the start to the end, so substring never throws.
		for (int i = 0; i < offsets.size() && i < titles.size(); i++) {
			int end = Math.min(i + 1 < offsets.size() ? offsets.get(i + 1) / 2 : all.length(), all.length());
			addChapter(text, chapters, null, titles.get(i), all.substring(Math.min(offsets.get(i) / 2, end), end));
		}
	}

	/**
	 * 断章：bookKey 为文件路径。进度和已分出的章节通过 callback 报告
	 */
	public final void load(final String bookKey, final Context context, final SourceLoadCallback callback) {
		// Cleared on the calling thread before the worker starts, so an earlier cancel does not
		// stop this load.
		cancelled = false;
		// Added before the thread starts, so isLoaded is true at once. It is removed again on
		// cancel or failure so a later load can retry.
		loaded.add(bookKey);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BookParams> chapters = new ArrayList<BookParams>();
				try {
					File file = new File(bookKey);
					String text = readText(file);
					// MULTILINE makes ^ and $ match at each line. A match is a whole line of at
					// most 30 characters after a marker such as "第十二章" or "楔子".
					Matcher matcher = CHAPTER_TITLE.matcher(text);
					int lastProgress = 0;
					while (!cancelled && matcher.find()) {
						// Starting at group 1 drops the leading spaces, tabs and full-width
						// spaces. The offset below uses the line start, indentation included.
						String title = text.substring(matcher.start(1), matcher.end()).trim();
						chapters.add(chapter(bookKey, chapters.size(), title, matcher.start()));
						// Progress is the share of the text scanned. A match ending at 250 of 1000
						// characters gives 25, and a report goes out only once progress is 10 or
						// more above the last one reported. Each report gets a copy, so later
						// additions on this thread do not change lists the callback already holds.
						int progress = (int) (100L * matcher.end() / text.length());
						if (progress - lastProgress >= 10) {
							lastProgress = progress;
							callback.onProgress(new ArrayList<BookParams>(chapters), progress);
						}
					}
					// A cancelled split saves nothing, sends no callback, and leaves the book
					// unmarked so it can be loaded again.
					if (cancelled) {
						loaded.remove(bookKey);
						return;
					}
					// Text before the first title gets a chapter of its own at offset 0. That
					// chapter is "前言" if titles were found, otherwise the file name without its
					// extension, so "a.txt" gives "a".
					if (chapters.isEmpty() || text.substring(0, chapters.get(0).getOffset()).trim().length() > 0) {
						// 第一个标题之前的内容（或整本无标题）作为一章
						String name = chapters.isEmpty() ? file.getName().replaceFirst("\\.[^.]*$", "") : "前言";
						chapters.add(0, chapter(bookKey, 0, name, 0));
						// The insert at index 0 shifted every chapter, so ids are renumbered
						// 0..n-1 to match list positions again.
						for (int i = 0; i < chapters.size(); i++) {
							chapters.get(i).setChapterId(String.valueOf(i));
						}
					}
					ChapterDao.getInstance().saveChapters(bookKey, chapters);
					ReaderSettings.setChapterSplitDone(context, bookKey);
				} catch (IOException e) {
					loaded.remove(bookKey);
					Logger.e("BookSourceManager", e.toString());
				}
				// Reached after success, and also after an IOException. In the failure case the
				// list holds whatever was found before the error, possibly nothing.
				callback.onProgress(chapters, 100);
				callback.onFinished();
			}
		}).start();
	}

	/**
	 * TXT chapters carry the file path. readBook passes null, since its chapters point into the
	 * returned text.
	 */
	private static BookParams chapter(String bookKey, int index, String name, int offset) {
		BookParams chapter = new BookParams();
		chapter.setFilePath(bookKey);
		chapter.setChapterId(String.valueOf(index));
		chapter.setChapterName(name);
		chapter.setOffset(offset);
		return chapter;
	}
}
