package com.eltatro.diandeows.callback;

/**
 * 提交impression后的反馈（内部使用）
 */
public interface ImpressionCallback {
	/**
	 * 提交成功
	 */
	public void onImpressionSuccess();
	
	/**
	 * 提交失败
	 */
	public void onImpressionFailure();
}
