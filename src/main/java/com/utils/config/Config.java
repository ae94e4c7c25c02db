/*
 * Compile-time constants, so any branches on them are fixed for the build.
 */
package com.utils.config;

/** Build flags of this version: the home tabs put the book store second; no debug logging. */
public class Config {

	public static final boolean isBookStoreMode = true;

	public static final boolean isDebug = false;
}
