/*
 * Sends a form-encoded POST to a URL built from config.Server (or a proxy), OrgURL and an optional
 * query string, then packages the response body and selected headers as an httptaskresult. The
 * constructors encode the post string to UTF-8 bytes up front. DoRequestCore calls connect, which
 * opens the connection in getconn, sets headers, writes the body, waits afterrequest ms and reads
 * the reply in getresponse. That reply is held in shared fields (responseCode, Response, content
 * info, SessionID, UserToken), which gethttptaskresult copies into a cached result.
 * sendMessagecore then posts that result to the handler, if one was given.
 */
package com.norvavel.ule.common.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvavel.ule.common.config.ConstData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

//==============================require explain：=============================================
//1, 发送 POST 请求。
//2，拉取请求返回值，并预处理 放入返回包业务对象
//===============================end explain==================================================/

public class runablehttptask4ule   extends runableBaseHttpTask{

	/**
	 * UTF-8 bytes of poststring, used as the request body; when null or empty, sendRequest writes
	 * no body.
	 */
	private byte[] btDataOut = null;

	/**
	 * Lives only for one attempt: connect() sets it to null at the start and disconnects and
	 * clears it in its finally block.
	 */
	private HttpURLConnection conn = null;


	

	/**
	 * A null handler is rejected with httptaskException; null session id and token become empty
	 * strings before they are sent as header values.
	 */
	public runablehttptask4ule(Handler handler, String postParams,
			String queryString, String URL, String SessionID, String UserToken)
			throws httptaskException {
		super(URL);

		if (handler == null) {
			throw new httptaskException(
					"Create httptask failed,BaseView, handler can't be null!!");
		}
		this.handler = handler;
		this.SessionID = SessionID == null ? "" : SessionID;
		this.UserToken = UserToken == null ? "" : UserToken;
		this.querystring = queryString;
		this.poststring = postParams;

		setPostParams();

	}

	/**
	 * Handler-less variant: with handler null, sendMessagecore logs but posts nothing.
	 */
	public runablehttptask4ule(String postParams, String querystring,
			String URL, String SessionID, String UserToken)
			throws httptaskException {
		super(URL);
		this.handler = null;
		this.SessionID = SessionID == null ? "" : SessionID;
		this.UserToken = UserToken == null ? "" : UserToken;
		this.querystring = querystring;
		this.poststring = postParams;

		setPostParams();

	}

	@Override
	protected String generatecachekey() {
		// OrgURL "/a" with querystring "q=1" and poststring "b=1" gives "/a?q=1\nb=1".
		return OrgURL + "?" + querystring + "\n" + poststring;
	}

	/**
	 * If encoding fails, btDataOut stays null, so sendRequest skips writing a body.
	 */
	private void setPostParams() {
		try {
			btDataOut = poststring.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			btDataOut = null;
			Log.d(getClass().toString(), this.toString());
			e.printStackTrace();
		}
	}

	private void sendRequest() throws IOException {
		if (btDataOut != null && btDataOut.length > 0) {
			OutputStream os = conn.getOutputStream();
			os.write(btDataOut);
			os.flush();
			os.close();
		}
	}

	/**
	 * Returns true when the body had content or reading it threw an IOException, and false when
	 * the body was empty or used an unsupported encoding.
	 */
	private boolean getresponse() throws httptaskException, IOException {

		try {
			// A failure here goes on to connect(), which counts the attempt as failed.
			responseCode = conn.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		contentLength = conn.getContentLength();

		contentType = conn.getContentType();

		contentEncode = conn.getContentEncoding();

		// A null or blank header such as " " becomes "UTF-8"; the body below is decoded as UTF-8
		// whatever this value is.
		contentEncode = contentEncode == null
				|| contentEncode.trim().length() <= 0 ? "UTF-8" : contentEncode;

		API_GATEWAY_version_no = conn.getHeaderField("version_no");
		// These overwrite the values that were sent, so later attempts on this object send what
		// the server returned; null headers are turned into "" only in gethttptaskresult.
		SessionID = conn.getHeaderField("session_id");
		UserToken = conn.getHeaderField("user_token");

		// 读取正常且有内容，或读取出现IO异常时，视为有返回
		boolean result = false;
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "utf-8"), config.BUFFER_IO_SIZE);
			String str = null;
			// readLine drops line terminators and each line gets "\n" back, so "a\r\nb" becomes
			// "a\nb\n".
			while ((str = reader.readLine()) != null) {
				sb.append(str).append("\n");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Response = "UnsupportedEncodingException";
			trycount = config.TRY_OUT_http;

		} catch (IOException e) {
			e.printStackTrace();
			result = true;

		} finally {
			if (reader != null) {
				reader.close();
				reader = null;
			}

			// With an empty body, Response is "IOException", even when no exception occurred.
			if (!sb.toString().equals("")) {
				Response = sb.toString();
				result = true;
			} else
				Response = "IOException";
		}

		return result;
	}

	/**
	 * Each failure returns false and records its cause: a socket timeout doubles ctimeout (5000
	 * becomes 10000) and sets responseCode 408, and an unknown host sets 404 and trycount to
	 * config.TRY_OUT_http.
	 */
	private boolean connect() throws InterruptedException {
		conn = null;
		requeststarttime = new Date();
		try {
			getconn();
			sethttpheaderparams(conn);
			conn.connect();
			sendRequest();
			// Pauses afterrequest ms between writing the body and reading the status.
			Thread.sleep(afterrequest);
			return getresponse();
		} catch (MalformedURLException e) {
			trycount = config.TRY_OUT_http;
			e.printStackTrace();
			return false;
		} catch (SocketTimeoutException e) {
			ctimeout += ctimeout;
			responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			e.printStackTrace();
			return false;
		} catch (UnknownHostException e) {
			responseCode = HttpURLConnection.HTTP_NOT_FOUND;
			trycount = config.TRY_OUT_http;
			e.printStackTrace();
			return false;
		} catch (httptaskException e) {
			ctimeout += ctimeout;
			e.printStackTrace();
			return false;
		} catch (ProtocolException e) {
			trycount = config.TRY_OUT_http;
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {

			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}

	}

	private void getconn() throws MalformedURLException, IOException {

		String server = config.Server;
		String querypart = "";
		if (querystring != null && querystring.trim().length() > 0) {
			querypart = "?" + querystring;
		}

		if (HttpCommunicationEx.isProxy) {
			// 构造外部环境代理址的连接
			mapedurl = config.PROTOCOL + config.PROXY + OrgURL + querypart;
			URL url = new URL(mapedurl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("X-Online-Host", server);
		} else {
			mapedurl = config.PROTOCOL + server + OrgURL + querypart;
			URL url = new URL(mapedurl);
			conn = (HttpURLConnection) url.openConnection();
		}

	}

	/**
	 * 设置http header参数
	 * 
	 * @param conn
	 *            链接
	 * @throws ProtocolException
	 * 
	 */
	private void sethttpheaderparams(HttpURLConnection conn)
			throws ProtocolException {

		// Output must be enabled before sendRequest calls getOutputStream.
		conn.setDoOutput(true);
		// 打开输入流，以便从服务器获取数据
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("Accept", "*/* ");
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", String
				.valueOf(btDataOut.length));
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("appkey", config.appkey);
	    conn.setRequestProperty("version_no",
	    		   config.API_GATEWAY_version_no);
		conn.setRequestProperty("session_id", SessionID);
		conn.setRequestProperty("user_token", UserToken);

		// Timeouts are read on every attempt, so a ctimeout doubled after a timeout applies to the
		// next connect.
		conn.setReadTimeout(rtimeout);
		conn.setConnectTimeout(ctimeout);

	}

	/**
	 * Returns null when connect fails or building the result throws; otherwise the result has also
	 * been added to the cache.
	 */
	@Override
	public httptaskresult DoRequestCore() throws InterruptedException {
		httptaskresult taskResult = null;
		if (connect()) {
			try {
				taskResult = gethttptaskresult();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return taskResult;

	}

	/**
	 * Records the end time and logs toString(), which masks session and token; the message uses
	 * what 1 and carries data as obj, which may be null.
	 */
	@Override
	public void sendMessagecore(httptaskresult data) {
		requestendtime = new Date();
		Log.i(getClass().toString(), this.toString());
		if (handler != null) {
			// Send response message for job to handler.
			Message message = handler.obtainMessage(1, data);
			handler.sendMessage(message);
		}
	}

	/**
	 * Debug data registered for OrgURL replaces the network status and body with 200 and that
	 * text, while the other fields still come from the last attempt. Null strings become "" before
	 * the result is cached.
	 */
	@Override
	protected httptaskresult gethttptaskresult() throws Exception {
		httptaskresult obj = new httptaskresult(OrgURL);
		obj.cachekey = generatecachekey();
		String debugdata = ConstData.URL2ViewModle_DebugData.get(OrgURL);
		if(debugdata !=null && debugdata.length()>0)
		{
			obj.responseCode = HttpURLConnection.HTTP_OK;
			obj.Response = debugdata;
		}else{
		obj.responseCode = responseCode;
		obj.Response =  Response!=null? Response:"";}
		obj.contentEncode = contentEncode == null ? "" : contentEncode;
		obj.contentLength = contentLength;
		obj.contentType = contentType == null ? "" : contentType;
		obj.SessionID = SessionID != null ? SessionID : "";
		obj.UserToken = UserToken != null ? UserToken : "";
		addcache(obj);
		return obj;
	}

	@Override
	public String toString() {
		return "\n=========================\nHttp Task Info\n" + 
				"OrgURL:"
				+ OrgURL
				+ "\n"+
		        "MapedURL:" + mapedurl +"\n" +
				"Postparams:" +(poststring != null ? poststring : "null")+"\n"+ 
				"Response:" + (Response!=null?Response:"null" )+ "\n" +
				
				"Handler:" + (handler == null ? "null" : handler.toString())+"\n"+
		      
                "btDataOut:" + btDataOut+"\n" +
                "ctimeout:" + ctimeout +"\n" +
                "rtimeout:" + rtimeout +"\n" +
                "last request start at:" + (requeststarttime != null ? requeststarttime.toString() : "null")+"\n" +
                "last request end at:" + (requestendtime != null ? requestendtime.toString() : "null")+"\n" +
				
				"responseCode:" + responseCode+"\n" +
				"contentlength:" + contentLength +"\n" + 
				"contentType:" + contentType+"\n" +
				"contentEncode:" + contentEncode+"\n" +
				"API_GATEWAY_version_no:" + API_GATEWAY_version_no+"\n" +
				// 会话与令牌不输出明文
				"SessionID:" + (SessionID != null ? "***" : "null")+"\n" +
				"usertoken:" + (UserToken != null ? "***" : "null")+"\n" +
				"trycount:" + trycount+"\n" +
				"retry:" + (trycount>1?"true":"false")+"\n" +
				"===============================\n";

	}

}
