/*
 * A single-method callback through which controllers report a result code with its data.
 */
package com.norveza.callback;

/**
 * 控制器结果回调: code -1 表示解析成功(data 为结果), -2 无网络, -3 服务端拒绝(data 为提示),
 * -102 网络错误, -200 解析错误. 在工作线程回调.
 */
public interface DataCallback {
	void onEvent(int code, Object data);
}
