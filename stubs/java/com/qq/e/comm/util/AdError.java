/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e): the error its stand-ins hand to their listeners,
 * since they never have an ad to show.
 */
package com.qq.e.comm.util;

public class AdError {
}
