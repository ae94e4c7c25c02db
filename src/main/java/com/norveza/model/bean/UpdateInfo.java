/*
 * New-version info: version, message and download URL. It is Serializable with serialVersionUID
 * fixed at 1, so stored copies stay readable as long as that id is unchanged.
 */
package com.norveza.model.bean;

import java.io.Serializable;

/** 新版本信息(app/update, user/init) */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String version;
	private String message;
	private String downloadUrl;

	public String getVersion() {
		return version;
	}

	public String getMessage() {
		return message;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
