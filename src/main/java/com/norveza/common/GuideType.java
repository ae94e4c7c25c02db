/*
 * A single-value enum naming the guide form passed to HelpGuideManager.showGuide.
 */
package com.norveza.common;

/**
 * 帮助引导的形式: layout = a full-screen layout laid over the screen.
 */
public enum GuideType {
	layout
}
