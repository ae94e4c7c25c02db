/*
 * Ways a decoded image's size may be scaled.
 */
package com.cc.cache.core;

/**
 * <pre>
 *     解析后图片的大小缩放类型。
 * </pre>
 */
public enum ImageScaleType {
    IN_SAMPLE_POWER_OF_2,
    IN_SAMPLE_INT,
    EXACTLY,
    EXACTLY_STRETCHED
}
