package com.norveza.application;

/**
 * The native method needs the psProcess library, which NorvezaApplication.onCreate loads.
 */
public class PasswordProcess {
	
	// 由本地库实现
	public native static String getLgPassword(String context);

}
