/*
 * Two width ratios for the cover's buttons, each named by the ratio it applies.
 */
package com.norveza.activity;

/** 封面页收藏按钮与阅读按钮的宽度比例 */
enum ButtonWeightMode {
	_1to1, _2to1
}
