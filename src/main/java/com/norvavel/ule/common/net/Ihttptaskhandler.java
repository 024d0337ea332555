/*
 * Callback contract for an object that receives httptaskresult outcomes over a request's life,
 * from start through success or failure to completion, and that supplies the Handler on which task
 * messages arrive.
 */
package com.norvavel.ule.common.net;

import android.os.Handler;
import android.os.Message;

public interface Ihttptaskhandler {

	public abstract void OnHttpTaskSuccess(httptaskresult result);

	public abstract void OnHttpTaskfailed(httptaskresult result);

	public abstract boolean ServerError(httptaskresult result);

	public abstract void OnhttpStart();

	public abstract boolean ErroCodeFilter(httptaskresult result);

	public abstract boolean OnRawHtml(httptaskresult result);

	public abstract void OnHttpTaskComplete(Message result);

	public abstract Handler GetHttpTaskHandler();

}
