/*
 * Contract for turning a raw reply into a value and judging its outcome.
 */
package com.norvavel.ule.common.data;

public interface IDataParser {
	Object parse(Object rawdata);
	String returnCode(Object vo);
	String returnMessage(Object vo);
	boolean isSuccess(Object vo) ;
	boolean needcache(Object vo);
	
}
