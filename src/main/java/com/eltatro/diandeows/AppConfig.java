package com.eltatro.diandeows;

/**
 * 全局配置
 */
public final class AppConfig {
	/** 使用广告的应用包名，随每次请求发送 */
	public static String packageName = "";
	/** 广告服务器地址，默认指向本机的替身服务器 */
	public static String serverUrl = "http://localhost:8080/";
}
