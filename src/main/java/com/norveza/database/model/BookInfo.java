/*
 * ORMLite entity for table book_info that is also Serializable. It holds a user's copy of a book's
 * metadata along with its price, payment, visibility, history, catalog-update and source fields.
 * Many int fields and the float price start at ILLEGAL_VALUE so that never-assigned values stand
 * apart from real ones, and public constants give named values for the state fields. Getters and
 * setters store and return values unchanged; discount is the one field kept only in the object.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norveza.database.dao.BaseDbModel;

import java.io.Serializable;

/**
 * 书籍的信息
 * 
 */
@DatabaseTable(tableName = "book_info")
public class BookInfo extends BaseDbModel implements Serializable{
    
    /**
     * Values 1 and 2 for sourceType, whose default in a new object is -1.
     */
    public static final int SOURCE_TYPE_NORVEZA = 1;
    public static final int SOURCE_TYPE_SHEENME = 2;
    /**
	 * 遵守serialVersionUID规则
	 */
	private static final long serialVersionUID = 6414730751138068295L;

	/**
	 * Generated key; as a non-transient field it is also written when the object is serialized.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	
	@DatabaseField(columnName = "user_id")
	private String userId;

	@DatabaseField(columnName = "book_id")
	private String bookId;
	
	@DatabaseField(columnName = "book_name")
    private String bookName;

	@DatabaseField(columnName = "book_type")
	private String bookType;

	@DatabaseField(columnName = "book_cover_img_url")
	private String bookCoverImgUrl;

	/**
	 * Word count and status are Strings here, while BookCataLog keeps its word count as a long.
	 */
	@DatabaseField(columnName = "book_word_count")
	private String bookWordCount;

	@DatabaseField(columnName = "book_intro")
	private String bookIntro;

	@DatabaseField(columnName = "book_author_name")
	private String bookAuthorName;

	@DatabaseField(columnName = "book_update_time")
	private long bookUpdateTime;

	@DatabaseField(columnName = "book_status")
	private String bookStatus;

	/**
	 * Book hide state is a String column, while the cover and read hide states below are ints; the
	 * class defines Y/N string constants and 0/1 int constants for these two kinds.
	 */
	@DatabaseField(columnName = "book_hide_state")
	private String bookHideState;

	// 价格
	@DatabaseField(columnName = "book_price")
	private float bookPrice=ILLEGAL_VALUE;

	// 是否购买
	@DatabaseField(columnName = "book_pay_state")
	private int bookPayState=ILLEGAL_VALUE;

	/**
	 * Initializers can use ILLEGAL_VALUE before its declaration because it is a static
	 * compile-time constant; bookPrice becomes -1.0f.
	 */
	@DatabaseField(columnName = "book_down_count")
	private int bookDownCount=ILLEGAL_VALUE;

	@DatabaseField(columnName = "book_pay_mode")
	private int bookPayMode=ILLEGAL_VALUE;

	@DatabaseField(columnName = "cover_hide_state")
	private int coverHideState = ILLEGAL_VALUE;

	@DatabaseField(columnName = "read_hide_state")
	private int readHideState = ILLEGAL_VALUE;

	/**
	 * bookMaxOid and bookAutoBuyState have no initializer, so they start at 0; for auto-buy that
	 * equals DEFAULT_NO_AUTO_BUY, not NO_AUTO_BUY (2).
	 */
	@DatabaseField(columnName = "book_max_oid")
    private int bookMaxOid;

	@DatabaseField(columnName = "book_auto_buy_state")
	private int bookAutoBuyState;

	@DatabaseField(columnName = "book_history_state")
	private int bookHistoryState = ILLEGAL_VALUE;
	
	@DatabaseField(columnName = "source_id")
	private String sourceId;
	
	@DatabaseField(columnName = "update_catalog")
	private int updateCatalog = ILLEGAL_VALUE;
	
	private String discount;
	
	@DatabaseField(columnName = "source_type")
	private int sourceType = ILLEGAL_VALUE;
	
	/**
	 * ALL_BOOK, ALL_CHAPTER and ALL_BOOK_FREE take the values 1 to 3; nothing in this class ties
	 * them to a field.
	 */
	public static final int ALL_BOOK = 1;
	public static final int ALL_CHAPTER = 2;
	public static final int ALL_BOOK_FREE = 3;
	
	// 不自动购买
	public static final int NO_AUTO_BUY = 2;

	// 自动购买
	public static final int AUTO_BUY = 1;
	
	public static final int UPDATE_CATALOG_NO = 0 ;
	
    public static final int UPDATE_CATALOG_YES = 1 ;
	
	public static final int DEFAULT_NO_AUTO_BUY = 0;
	
	// 无效值ILLEGAL_VALUE=-1，代表字段没赋过值
	public static final int ILLEGAL_VALUE = -1;
	
	// 免费
	public static final int FREE = 0;

	// 不免费
	public static final int HAS_PAY = 1;

	/**
	 * UN_PAY shares the value 0 with FREE, so an int alone cannot tell the two apart.
	 */
	public static final int UN_PAY = 0;

	public static final int HIDEN = 0;

	public static final int OPEN = 1;

	// 隐藏
	public static final String BOOK_HIDEN = "Y";

	public static final String BOOK_OPEN = "N";
	
	/**
	 * UNIN_HISTORY is 0 and IN_HISTORY is 1, while bookHistoryState starts at -1, so a fresh
	 * object matches neither.
	 */
	public static final int UNIN_HISTORY = 0;

	public static final int IN_HISTORY = 1;

	/**
	 * These defaults apply to objects built in code; when ORMLite loads a row it calls this
	 * constructor and then overwrites each mapped field with the column value.
	 */
	public BookInfo() {
	}

	public String getBookAuthorName() {
		return bookAuthorName;
	}

	public int getBookAutoBuyState() {
		return bookAutoBuyState;
	}

	public String getBookCoverImgUrl() {
		return bookCoverImgUrl;
	}

	public int getBookDownCount() {
		return bookDownCount;
	}

	public String getBookHideState() {
		return bookHideState;
	}

	public int getBookHistoryState() {
		return bookHistoryState;
	}

	public String getBookId() {
		return bookId;
	}

	public String getBookIntro() {
		return bookIntro;
	}

	public int getBookMaxOid() {
		return bookMaxOid;
	}

	public String getBookName() {
		return bookName;
	}

	public int getBookPayMode() {
		return bookPayMode;
	}

	public int getBookPayState() {
		return bookPayState;
	}

	/**
	 * Returns -1.0f until a price is set or loaded.
	 */
	public float getBookPrice() {
		return bookPrice;
	}

	public String getBookStatus() {
		return bookStatus;
	}

	public String getBookType() {
		return bookType;
	}

	public long getBookUpdateTime() {
		return bookUpdateTime;
	}

	public String getBookWordCount() {
		return bookWordCount;
	}

	public int getCoverHideState() {
		return coverHideState;
	}

	/**
	 * A load from the database leaves this null, since discount has no column.
	 */
	public String getDiscount() {
		return discount;
	}

	public int getReadHideState() {
		return readHideState;
	}

	public String getSourceId() {
		return sourceId;
	}
	
	public int getSourceType() {
        return sourceType;
    }
	
	public int getUpdateCatalog() {
        return updateCatalog;
    }
	
	public String getUserId() {
		return userId;
	}

	public void setBookAuthorName(String bookAuthorName) {
		this.bookAuthorName = bookAuthorName;
	}

	public void setBookAutoBuyState(int bookAutoBuyState) {
		this.bookAutoBuyState = bookAutoBuyState;
	}

	public void setBookCoverImgUrl(String bookCoverImgUrl) {
		this.bookCoverImgUrl = bookCoverImgUrl;
	}

	public void setBookDownCount(int bookDownCount) {
		this.bookDownCount = bookDownCount;
	}

	public void setBookHideState(String bookHideState) {
		this.bookHideState = bookHideState;
	}

	public void setBookHistoryState(int bookHistoryState) {
		this.bookHistoryState = bookHistoryState;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setBookIntro(String bookIntro) {
		this.bookIntro = bookIntro;
	}

	public void setBookMaxOid(int bookMaxOid) {
		this.bookMaxOid = bookMaxOid;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setBookPayMode(int bookPayMode) {
		this.bookPayMode = bookPayMode;
	}

	public void setBookPayState(int bookPayState) {
		this.bookPayState = bookPayState;
	}

	public void setBookPrice(float bookPrice) {
		this.bookPrice = bookPrice;
	}

	public void setBookStatus(String bookStatus) {
		this.bookStatus = bookStatus;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public void setBookUpdateTime(long bookUpdateTime) {
		this.bookUpdateTime = bookUpdateTime;
	}

	public void setBookWordCount(String bookWordCount) {
		this.bookWordCount = bookWordCount;
	}

	public void setCoverHideState(int coverHideState) {
		this.coverHideState = coverHideState;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setReadHideState(int readHideState) {
		this.readHideState = readHideState;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	
	public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
	
	/**
	 * Any int is accepted; -1 is what a new object holds before this is called.
	 */
	public void setUpdateCatalog(int updateCatalog) {
        this.updateCatalog = updateCatalog;
    }
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	
}
