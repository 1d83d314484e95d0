/*
 * Static blank checks that pass a CharSequence straight to Hutool's StrUtil; the private
 * constructor keeps the class from being instantiated.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

public class StringUtil {
	private StringUtil(){}

	public static boolean isBlank(CharSequence str) {
		return StrUtil.isBlank(str);
	}

	public static boolean isNotBlank(CharSequence str) {
		return StrUtil.isNotBlank(str);
	}
}
