/*
 * Ad kinds; ReportSender sends the constant's name as the type parameter, e.g. type=BANNER.
 */
package com.eltatro.diandeows;

/**
 * 广告类型
 */
public enum AdType {
	BANNER
}
