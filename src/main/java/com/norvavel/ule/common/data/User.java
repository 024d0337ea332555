/*
 * User record that is serializable and can be built from a JSON reply.
 */
package com.norvavel.ule.common.data;

import com.norvavel.ule.common.data.wrapper.ResultViewModle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable, ResultViewModle{
	private static final long serialVersionUID = -8211203015266602777L;
	public String userID;
	public String userName;
	public String userMobile;
	public String userToken;
	public String userEmail;
	public String pwd;
	public String cpwd;
	public String mobileValidateCode;
	public String gender;
	
	/**
	 * Token, email and ID start as empty strings; every other field stays null.
	 */
	public User(){
		userToken="";
		userEmail="";
		userID="";
	}
	/**
	 * getString throws JSONException if userID, userName or userMobile is missing, so those fields
	 * are required, while userToken and userEmail fall back to an empty string; the password,
	 * gender and validation-code fields are never read from JSON.
	 */
	public User(JSONObject jsn) throws JSONException{
		userID=jsn.getString("userID");
		userName=jsn.getString("userName");
		userMobile=jsn.getString("userMobile");
		try{
			userToken=jsn.getString("userToken");
		}catch(Exception e){
			userToken="";
		}
		try{
			userEmail=jsn.getString("userEmail");
		}catch(Exception e){
			userEmail="";
		}
	}
	
}
