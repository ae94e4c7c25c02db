/*
 * These constants only name the flags and store no value; how each flag is kept lies with the code
 * that uses it.
 */
package com.norveza.database.dao.impl;

/**
 * 一次性标志的键: red dots on new entries and the help overlays shown once.
 */
public enum ConfigKey {
	localbook_red_dot,
	my_book_bag_red_dot,
	personal_center_red_dot,
	bookshelf_more_red_dot,
	my_favorite_red_dot,
	view_help_bookshelf,
	view_help_bookshelf_more,
	view_help_shenma_search
}
