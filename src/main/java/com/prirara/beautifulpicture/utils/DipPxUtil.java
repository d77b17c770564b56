/*
 * Converts density-independent pixels to pixels, rounding half up: 10 dip at density 1.5 gives
 * 15.5 and truncates to 15.
 */
package com.prirara.beautifulpicture.utils;

import android.content.Context;

/**
 * dip 与 px 转换
 */
public class DipPxUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
