package com.norveza.common;

import com.norveza.cont2.R;

import java.text.DecimalFormat;

/**
 * 阅读主题的颜色表，下标为主题序号（4 为夜间）
 */
public class ThemeColors {

	/** 正文文字颜色 */
	public static final int[] TEXT_COLORS = { 0xff333333, 0xff3a3124, 0xff2e3b2a, 0xff2b3340, 0xff5c5f5e };
	/** 目录、加载页的背景色 */
	public static final int[] BG_COLORS = { 0xfff5f5f5, 0xfff3e9d2, 0xffd9ecd3, 0xffdde6f0, 0xff1c1d1d };
	/** 书页背景色 */
	public static final int[] PAGE_BG = { 0xfffafafa, 0xfff6edd6, 0xffcfe8c8, 0xffd5e0ee, 0xff121313 };
	/** 章节标题等辅助文字颜色：0 夜间，1 白天 */
	public static final int[] MODE_COLORS = { 0xff3c3f3e, 0xff8a8a8a };
	/** 翻页阴影的渐变色 */
	public static final int[][] shadowColorSets = { { 0x66000000, 0x00000000 }, { 0x66000000, 0x00000000 },
			{ 0x66000000, 0x00000000 }, { 0x66000000, 0x00000000 }, { 0xaa000000, 0x00000000 } };
	/** 目录分割线 */
	public static final int[] dividerDrawables = { R.drawable.reader_divider, R.drawable.reader_divider,
			R.drawable.reader_divider, R.drawable.reader_divider, R.drawable.reader_divider_night };
	/** 空目录图标：0 夜间，1 白天 */
	public static final int[] emptyIcons = { R.drawable.reader_catalog_empty_night, R.drawable.reader_catalog_empty };
	/** 快速滚动条滑块：0 夜间，1 白天 */
	public static final int[] scrollThumbDrawables = { R.drawable.reader_scroll_thumb_night, R.drawable.reader_scroll_thumb };
	/** 百分比格式，例如 85.0 */
	public static final DecimalFormat percentFormat = new DecimalFormat("0.0");
}
