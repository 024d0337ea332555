/*
 * Version information read from a JSON reply: currentVersion and downloadURL must both be present,
 * or the constructor throws JSONException and no object is made.
 */
package com.norvavel.ule.common.data;

import com.norvavel.ule.common.data.wrapper.ResultViewModle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Version implements Serializable, ResultViewModle{

	private static final long serialVersionUID = 1928711353899801114L;
	public String currentVersion;
	public String downloadURL;
	public Version(JSONObject jsn) throws JSONException{
		currentVersion=jsn.getString("currentVersion");
		downloadURL=jsn.getString("downloadURL");
	}
}
