/*
 * Describes how one request is sent and how its reply is read: the server path, HTTP method,
 * timeouts, retry counts, proxy, parser, result class, parameter type and caching flag. The static
 * HTTP_* values seed the matching per-instance fields when an instance is created, so a later
 * change to a static reaches only instances made after it. Each constructor sets a different
 * subset of fields, and the rest keep their defaults, so paser and CParamType can stay null.
 */
package com.norvavel.ule.common.config;

import com.norvavel.ule.common.data.IDataParser;
import com.norvavel.ule.common.data.defaultJsonPaser;

import org.json.JSONObject;

/**
 * URL到Model类及转换类别件的Map 
 */
public class configitem {
	
	public static final String HTTP_METHOD_POST="POST";
	public static final String HTTP_METHOD_GET="GET";
	public static int HTTP_BUFFER_IO_SIZE=2048;//数据读取大小
	public static int HTTP_C_TIMEOUT=5000;//链接超时时间
	public static int HTTP_R_TIMEOUT=5000;//读取超时时间
	public static int HTTP_TRY_OUT=0;//出错重试次数
	/**
	 * Copied from the static value when the instance is created; later changes to
	 * HTTP_BUFFER_IO_SIZE do not reach existing instances.
	 */
	public int BUFFER_IO_SIZE=HTTP_BUFFER_IO_SIZE;
	public int C_TIMEOUT=HTTP_C_TIMEOUT;
	public int R_TIMEOUT=HTTP_R_TIMEOUT;
	public int TRY_OUT=HTTP_TRY_OUT;
	/**
	 * Defaults to 2 and is the field the gateway and plain HTTP constructors fill from their
	 * TRY_OUT argument, while the TRY_OUT field keeps its HTTP_TRY_OUT value.
	 */
	public int TRY_OUT_http=2;
	public String PROTOCOL="http://";
	public String PROXY = "10.0.0.172";
	public Class CParamType=null;//Map,JSONObject
	public Class type=null;//类名
	public String Server="";//url路径
	public String method=HTTP_METHOD_POST;
	public boolean cachable=false;
	public IDataParser paser;
	
	public String appkey;//gateway的应用键值
	public String API_GATEWAY_version_no=null;//gateway的API VERSION
	//带gateway需口调用
	public configitem(String appkey,
		String API_GATEWAY_version_no,
		String Server, IDataParser paser, Class type,String method,int TRY_OUT) {
		this.appkey=appkey;
		this.API_GATEWAY_version_no=API_GATEWAY_version_no;
		this.Server = Server;;
		this.type = type;
		this.paser = paser;
		this.method=method;	
		this.TRY_OUT_http=TRY_OUT;
		// Gateway entries always take JSONObject parameters, whatever parser is passed in.
		this.CParamType=JSONObject.class;
	}
	//HTTP请求使用
	public configitem(String Server, IDataParser paser
		,String method,int TRY_OUT) {
		this.Server = Server;;
		this.paser = paser;
		this.method=method;	
		this.TRY_OUT_http=TRY_OUT;
	}
	
	
	
	
	public configitem() {
	}

	public configitem(Class type, Class CParamType, String Server,
			IDataParser paser) {
		this.type = type;
		this.Server = Server;;
		this.paser = paser;
		this.CParamType = CParamType;
	}
	public configitem(Class type, Class CParamType, String Server,
			IDataParser paser,boolean cachable) {
		this.type = type;
		this.Server = Server;
		this.paser = paser;
		this.CParamType=CParamType;
		this.cachable =cachable;

	}

	public configitem(Class type, String Server) {
		this.type = type;
		this.Server = Server;
		// The two-argument form supplies defaultJsonPaser and JSONObject parameters, so callers
		// get a parsed JSONObject without naming a parser.
		this.paser = new defaultJsonPaser();
		this.CParamType=JSONObject.class;
	}

	/**
	 * Unlike the (type, Server) form, this one leaves CParamType null and cachable false.
	 */
	public configitem(Class type, String Server, IDataParser paser) {
		this.type = type;
		this.Server = Server;
		this.paser = paser;

	}

	public configitem(Class type, String Server, IDataParser paser,
			boolean cachable) {
		this.type = type;
		this.Server = Server;
		this.paser = paser;
	
		this.cachable = cachable;

	}

	public configitem(Class type, String Server, boolean cachable) {
		this.type = type;
		this.Server = Server;
		this.paser = new defaultJsonPaser();
		this.CParamType=JSONObject.class;
		this.cachable = cachable;

	}

	public configitem(String Server, IDataParser paser, boolean cachable) {
		this.Server = Server;;
		this.paser = paser;
		this.cachable =cachable;
	}
}
