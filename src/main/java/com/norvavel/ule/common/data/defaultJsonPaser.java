/*
 * Default parser for JSON replies: parse turns the reply string into a JSONObject, and returnCode,
 * returnMessage and isSuccess read its returnCode and returnMessage fields.
 */
package com.norvavel.ule.common.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP结果解析缺省实现类
 * 
 */
public class defaultJsonPaser implements IDataParser {

	/**
	 * 取得HTTP返回JSON格式数据，转JSONObject
	 */
	public JSONObject parse(Object jsonstr) {

		JSONObject jsn = null;
		try {
			// Null or empty input yields null without an exception, and malformed text is logged
			// and also yields null.
			if (jsonstr != null && !"".equals(jsonstr))
				jsn = new JSONObject((String) jsonstr);
		} catch (JSONException e) {
			jsn = null;

			Log.d(defaultJsonPaser.class.toString(), this.toString());
			e.printStackTrace();
		}
		return jsn;
	}

	public String returnCode(Object vo) {
		try {
			// If the key is missing, getString throws JSONException, which is caught here, so an
			// empty string is returned.
			return vo != null ? ((JSONObject) vo).getString("returnCode") : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String returnMessage(Object vo) {
		try {
			return vo != null ? ((JSONObject) vo).getString("returnMessage")
					: "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public boolean isSuccess(Object vo) {
		// Success means the code equals the first entry of BaseException.returnCodes.
		return (returnCode(vo).equals(BaseException.returnCodes[0]));
	}

	public boolean needcache(Object vo) {
		return true;
	}

}
