/*
 * Maps a short side to {width, height}; 1080 gives {1080, 168}, because 54000 / 320 is truncated.
 */
package com.eltatro.diandeows;

/**
 * 计算广告尺寸（像素）：以屏幕短边为宽，按 320x50 的比例算出高
 */
public final class AdSizeCalculator {

	public static int[] calculateSize(int shortSide) {
		return new int[] { shortSide, shortSide * 50 / 320 };
	}
}
