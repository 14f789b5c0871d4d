package com.eltatro.diandeows.callback;

/**
 * 请求广告位状态、提交数据后的反馈
 */
public interface AdRequestCallback {
	/**
	 * 服务器已应答
	 */
	public void onSuccess(boolean result, String msg);

	/**
	 * 请求失败
	 */
	public void onFailure(String errorCode);
}
