/*
 * Shared static state: a map from URL keys to configitem entries, a map of debug strings, a
 * two-decimal price format and two result codes.
 */
package com.norvavel.ule.common.config;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 常业enum定义
 *
 */
public class ConstData {
	/**
	 * URL到Model类及转换类别件的Map 
	 */
	public static HashMap<String, configitem> URL2ViewModle_MAP = new HashMap<String, configitem>();
	/**
	 * 调试数据Map
	 */
	public static HashMap<String, String> URL2ViewModle_DebugData = new HashMap<String, String>();
	/**
	 * 价格为式为小数点后有2位。
	 */
	public static DecimalFormat priceformat = new DecimalFormat("0.00");
	
	/**
	 * HtmlPaser.returnCode turns SUC_0000 into the code for a non-null result and ERR_9999 into
	 * the code for a null one.
	 */
	public static int SUC_0000 = 0;
	public static int ERR_9999 = 9999;
}
