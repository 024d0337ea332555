/*
 * Base Activity that takes http task results from a Handler, sends each one to a success or a
 * failure callback and shows error toasts; it also logs lifecycle events. Each Handler from
 * GetHttpTaskHandler forwards its messages to OnHttpTaskComplete, which treats message.obj as an
 * httptaskresult or null. Subclasses override the hooks ServerError, OnRawHtml, ErroCodeFilter,
 * OnHttpTaskSuccess and OnHttpTaskfailed.
 */
package com.norvavel.ule.common.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.norvavel.ule.common.net.Ihttptaskhandler;
import com.norvavel.ule.common.net.httptaskresult;

public abstract class BaseView extends Activity implements Ihttptaskhandler {

	// ==================发送通知框架相关======================//
	@Override
	public void OnhttpStart() {
		Log.e(this.toString(), "start OnhttpStart~~~");
	}

	@Override
	public Handler GetHttpTaskHandler() {
		// A new Handler on each call; the no-argument constructor binds it to the calling thread's
		// Looper, so that thread needs one.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				OnHttpTaskComplete(msg);

			}
		};
	}

	// =========end发送通知框架相关======================//
	// 扩展供dubug 使用
	@Override
	public boolean OnRawHtml(httptaskresult htres) {
		return false;
	}

	@Override
	public boolean ServerError(httptaskresult htres){
		return false;
		
	}
	/**
	 * Success requires RequestOk and then either OnRawHtml returning true, which skips parsing, or
	 * parseData, Success and Cast2VO all holding. ServerError or ErroCodeFilter returning true
	 * suppresses the toast. A failed parseData shows no toast but still reaches OnHttpTaskfailed.
	 */
	@Override
	public void OnHttpTaskComplete(Message message) {

		// =================获取数据=============================//
		httptaskresult htres = (httptaskresult) message.obj;
		if (htres == null || !htres.RequestOk()) {
			if(ServerError(htres)){}else
			{
			//app统一错误提示框架
			Toast.makeText(this, "错误!连接失败，请检查网络!", Toast.LENGTH_LONG).show();
			}
		} else {// request ok

			// =================解析数据=============================//
			if (OnRawHtml(htres)) {
				OnHttpTaskSuccess(htres);
				return;
			} else {
				if (htres.parseData()) {// Json 解析成功

					// 判断 请求是否成功
					if (!htres.Success()) {
						// ++++++++++++++如果失败+++++++++++++++++++++++++++
						if (!ErroCodeFilter(htres)) {
							Toast.makeText(this, "错误!" + htres.returnmessage(),
									Toast.LENGTH_LONG).show();
						}
					} else {
						if (htres.Cast2VO()) {
							// ++++++++++++++如果成功+++++++++++++++++++++++++++
							OnHttpTaskSuccess(htres);
							return;
						} else {
							// ++++++++++++++如果失败+++++++++++++++++++++++++++
							if (!ErroCodeFilter(htres)) {
								Toast.makeText(this,
										"错误!" + htres.returnmessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					}

				}
			}
		}

		// Every path that does not return early reaches here, and htres may be null.
		OnHttpTaskfailed(htres);

	}

	// 作为第一个业务过滤器，对从httptaskresult 解析的进行错误代码翻译
	@Override
	public boolean ErroCodeFilter(httptaskresult htres) {
		return false;

	}

	@Override
	public void OnHttpTaskSuccess(httptaskresult message) {
	}

	@Override
	public void OnHttpTaskfailed(httptaskresult message) {

	}

	// ==============打印类日志===========================================
	@Override
	protected void onStart() {
		super.onStart();
		Log.e(this.toString(), "start onStart~~~");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e(this.toString(), "start onRestart~~~");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(this.toString(), "start onResume~~~");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(this.toString(), "start onPause~~~");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(this.toString(), "start onStop~~~");
	}

	// ==============end 打印类日志===========================================

}
