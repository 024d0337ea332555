/*
 * Base for runnable HTTP tasks. Each task takes its timeouts and retry limit from the configitem
 * registered for its URL and checks a shared result cache under a subclass-generated key. On a
 * miss it calls DoRequestCore, retrying failures. Whatever result is reached, including null after
 * the last try, goes to sendMessagecore. The cache holds soft references, drops expired entries
 * when they are read, and admits only results that are cacheable, came from the network and pass
 * every validity check.
 */
package com.norvavel.ule.common.net;

import android.os.Handler;
import android.util.Log;

import com.norvavel.ule.common.config.ConstData;
import com.norvavel.ule.common.config.configitem;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public abstract class runableBaseHttpTask implements Ihttptask {

    /**
     * Values are SoftReferences, so the garbage collector may clear them under memory pressure; a
     * cleared entry reads as a cache miss.
     */
    private static HashMap<String, SoftReference<httptaskresult>> resultCache = new HashMap<String, SoftReference<httptaskresult>>();

    public int ctimeout = 500;

    public int rtimeout = 500;

    public int trycount = 0;

    public int afterrequest = 50;

    protected String OrgURL = "";

    protected String mapedurl = "";

    protected String querystring = "";

    protected String poststring = "";

    protected int responseCode = -1;

    protected String contentType;

    protected int contentLength;

    protected String contentEncode;

    protected String Response = null;

    protected String SessionID;

    protected String UserToken;

    public boolean isCompressStream = false;

    protected Date requeststarttime = null;

    protected Date requestendtime = null;

    protected Handler handler = null;

    protected configitem config = null;

    protected String API_GATEWAY_version_no = "";

    public runableBaseHttpTask(String orgURL) {
        this.OrgURL = orgURL;
        this.config = ConstData.URL2ViewModle_MAP.get(OrgURL);
        // These replace the 500 defaults with the URL's configured timeouts.
        this.ctimeout = config.C_TIMEOUT;
        this.rtimeout = config.R_TIMEOUT;
        trycount = 0;
    }

    public static synchronized httptaskresult getfromcache(String key) {
        httptaskresult cachedata = null;

        try {
            SoftReference<httptaskresult> obj = resultCache.get(key);

            if (obj == null) {
                cachedata = null;
            } else {
                cachedata = obj.get();

                if (cachedata != null) {
                    Log.i(runableBaseHttpTask.class.toString(), "**************loade httptaskresult from cache,is expired:" + String.valueOf(cachedata.expired()));
                    // Expired entries are removed only when read, so an entry whose key is never
                    // looked up again stays in the map.
                    if (cachedata.expired()) {
                        resultCache.remove(key);
                        cachedata = null;
                    } else {
                        // The flag is set on the shared cached object, and addcache checks it so
                        // that object is not added again.
                        cachedata.fromcache = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            cachedata = null;
        }

        return cachedata;
    }

    public static synchronized void addcache(httptaskresult data) {
        try {
            if (checkisvaliddata(data)) {
                if (data.cacheAble && !data.fromcache) {
                    resultCache.put(data.cachekey, new SoftReference<httptaskresult>(data));
                    SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");
                    Log.i(runableBaseHttpTask.class.toString(), "*************add httptaskresult into cache,creattime:" + dft.format(data.getCreated()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean checkisvaliddata(httptaskresult result) {
        // Each check runs only if the previous one passed, and Success and Cast2VO reuse the data
        // that parseData produced.
        return (result != null && result.RequestOk() && result.parseData() && result.Success() && result.Cast2VO());
    }

    @Override
    public void DoRequest() throws InterruptedException {
        // trycount starts at 0, so with config.TRY_OUT_http of 3 the core request runs at most
        // three times (counts 1, 2 and 3), each retry recursing on the same thread.
        trycount++;
        this.result = getfromcache(generatecachekey());
        if (result == null) {
            result = DoRequestCore();
            if (result != null) {
                sendMessage();
            } else {
                if (trycount < config.TRY_OUT_http) {
                    DoRequest();
                } else {
                    sendMessage();
                }
            }
        } else {
            sendMessage();
        }
    }

    @Override
    public void sendMessage() {
        sendMessagecore(result);
    }

    private httptaskresult result = null;

    @Override
    public void run() {
        try {
            this.DoRequest();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected abstract httptaskresult DoRequestCore() throws InterruptedException;

    protected abstract void sendMessagecore(httptaskresult result);

    protected abstract String generatecachekey();

    protected abstract httptaskresult gethttptaskresult() throws Exception;

}
