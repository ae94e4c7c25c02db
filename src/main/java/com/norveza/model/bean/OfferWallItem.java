/*
 * Describes one recommended app for an offer wall: identity (item id, package name, name), display
 * data (icon, screenshots, brief, rating, size), release data (version name and code, update time,
 * system) and the download URL. Numeric-looking values such as version code, size, rating and
 * counts all stay strings, so callers must parse them. The class only reads its fields, so they
 * are filled from outside it.
 */
package com.norveza.model.bean;

import java.util.List;

/** 应用推荐项 */
public class OfferWallItem {
	private String itemId;
	private String packageName;
	private String name;
	private String iconUrl;
	private List<String> screenshotUrls;
	private String versionName;
	private String versionCode;
	private String size;
	private String rating;
	private String updateTime;
	private String system;
	private String brief;
	private String downloadUrl;
	/**
	 * These three counts sit on each item rather than on a list wrapper, so every item carries its
	 * own copy.
	 */
	private String totalCount;
	private String gridColumns;
	private String gridCount;

	public String getItemId() {
		return itemId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public List<String> getScreenshotUrls() {
		return screenshotUrls;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getSize() {
		return size;
	}

	public String getRating() {
		return rating;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getSystem() {
		return system;
	}

	public String getBrief() {
		return brief;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public String getGridColumns() {
		return gridColumns;
	}

	public String getGridCount() {
		return gridCount;
	}
}
