/*
 * Android activity built on PhoneGap's DroidGap that runs the standard start-up and then calls
 * clearHistory and clearCache. Every HTTP task callback it has to provide does nothing: the void
 * ones are empty, the handler getter returns null and the boolean ones return false.
 */
package com.norvavel.ule.ott.ui.phonegap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.phonegap.DroidGap;
import com.norvavel.ule.common.net.Ihttptaskhandler;
import com.norvavel.ule.common.net.httptaskresult;

public class baseView extends DroidGap implements Ihttptaskhandler {
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		// init runs only after the parent's onCreate has finished. History and cache are cleared
		// last, so they act on whatever init and myinit have set up.
		super.init();	
		myinit();
	    clearHistory();
	    clearCache();
	}

	private void myinit() {
		
	}

	@Override
	public void OnhttpStart() {
		
	}

	@Override
	public Handler GetHttpTaskHandler() {
		return null;
	}

	@Override
	public boolean OnRawHtml(httptaskresult result) {
		return false;
	}

	@Override
	public boolean ServerError(httptaskresult result) {
		return false;
	}

	@Override
	public void OnHttpTaskComplete(Message msg) {
		
	}

	@Override
	public boolean ErroCodeFilter(httptaskresult result) {
		return false;
	}

	@Override
	public void OnHttpTaskSuccess(httptaskresult result) {
		
	}

	@Override
	public void OnHttpTaskfailed(httptaskresult result) {
		
	}

	

}
