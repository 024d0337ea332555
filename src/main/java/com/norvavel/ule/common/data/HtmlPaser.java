/*
 * Parser for plain-text replies: parse returns the raw value if it is a String and null otherwise,
 * and code, message and success depend only on whether that result is non-null.
 */
package com.norvavel.ule.common.data;

import com.norvavel.ule.common.config.ConstData;

public class HtmlPaser implements IDataParser {

	public Object parse(Object rawdata) {
		String htmlstr=null;
		try {
			htmlstr =(String) rawdata;
		} catch (Exception e) {
			htmlstr=null;
		}
		return htmlstr;
	}

	public String returnCode(Object vo) {
		return vo!=null?String.valueOf(ConstData.SUC_0000):String.valueOf(ConstData.ERR_9999);
	}

	public String returnMessage(Object vo) {
		return vo!=null?"ok":"failed";
	}

	public boolean isSuccess(Object vo) {
		return vo==null?false:true;
	}
	private boolean htmlformatcheck(){
		return false;
	}

	/**
	 * Every result is marked cacheable, null ones included.
	 */
	public boolean needcache(Object vo) {
		return true;
	}

}
