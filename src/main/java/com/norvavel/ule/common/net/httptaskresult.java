/*
 * Holds one HTTP response together with the configitem that ConstData.URL2ViewModle_MAP registers
 * for the original URL; construction fails when no such configuration exists. The configured
 * parser turns the raw Response into data lazily, and Success, returncode and returnmessage all
 * share that parsed data. Cast2VO builds a ResultViewModle from it by reflection. The creation
 * time drives expiry in runableBaseHttpTask's result cache.
 */
package com.norvavel.ule.common.net;

import com.norvavel.ule.common.config.ConstData;
import com.norvavel.ule.common.config.configitem;
import com.norvavel.ule.common.data.wrapper.ResultViewModle;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.util.Date;

public class httptaskresult
{

    /**
     * Thirty minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
     */
    public static long LIFETIME = 1000 * 60 * 30;

    public String OriginaleURL = "";

    public int responseCode = -1;

    public int contentLength = 0;

    public String contentType = "";

    public String contentEncode = "";

    public Object Response = "";

    public String SessionID = "";

    public String UserToken = "";

    public ResultViewModle ValueObject = null;

    public Object data;

    public boolean cacheAble = true;

    public String tag = "";

    /**
     * Key for runableBaseHttpTask's cache; the one-argument constructor uses the URL itself, and
     * the two-argument one takes an explicit key so requests sharing a URL can be cached apart.
     */
    public String cachekey = "";

    private Date created = new Date();

    public configitem configdata = null;

    public boolean fromcache = false;

    public httptaskresult(String OriginaleURL) throws Exception
    {
        this.OriginaleURL = OriginaleURL;
        this.cachekey = this.OriginaleURL;
        created = new Date();
        this.ValueObject = null;
        configdata = ConstData.URL2ViewModle_MAP.get(this.OriginaleURL);
        if (configdata == null) {
            throw new Exception("no configration for url:" + OriginaleURL, null);
        }
        // Cache eligibility comes from the URL's configuration, though the public field can still
        // be changed afterwards.
        cacheAble = configdata.cachable;
    }

    public httptaskresult(String OriginaleURL, String catchkey) throws Exception
    {
        this.OriginaleURL = OriginaleURL;
        this.cachekey = catchkey;
        created = new Date();
        this.ValueObject = null;
        configdata = ConstData.URL2ViewModle_MAP.get(this.OriginaleURL);
        if (configdata == null) {
            throw new Exception("no configration for url:" + OriginaleURL, null);
        }
        cacheAble = configdata.cachable;
    }

    public Date getCreated() {
        return created;
    }

    public boolean expired() {
        Date crd = new Date();
        long span = crd.getTime() - created.getTime();
        // The comparison is strict, so a result exactly 30 minutes old still counts as fresh.
        return (span > LIFETIME);
    }

    public boolean RequestOk()
    {
        return HttpURLConnection.HTTP_OK == this.responseCode;
    }

    public boolean Success() {
        if (this.data == null) {
            parseData();
        }

        // Parses first if needed, so callers need not call parseData themselves; the configured
        // parser decides success from the parsed data.
        return configdata.paser.isSuccess(this.data);
    }

    public boolean parseData() {
        if (this.data == null) {
            // Parsing happens once; if the parser returns null, data stays null and every later
            // call parses again.
            this.data = configdata.paser.parse(Response);
        }
        return (this.data != null);
    }

    public String returncode() {
        if (this.data == null) {
            parseData();
        }
        return configdata.paser.returnCode(this.data);
    }

    public String returnmessage() {
        if (this.data == null) {
            parseData();
        }
        return configdata.paser.returnMessage(this.data);
    }

    @SuppressWarnings("unchecked")
    private Object GetObject() throws SecurityException, NoSuchMethodException, IllegalArgumentException,
            InstantiationException, IllegalAccessException, InvocationTargetException
    {
        Object data;
        // With no configured type, the parsed data itself is returned and Cast2VO casts it to
        // ResultViewModle. Otherwise, with CParamType set, the parsed data goes to the type's
        // one-argument constructor; without CParamType a no-arg constructor is used and the data
        // is not passed.
        if (configdata.type == null) {
            data = this.data;
        } else {            
            Constructor ctor = null;
            if (configdata.CParamType != null) {
                ctor = configdata.type.getConstructor(configdata.CParamType);

                data = ctor.newInstance(new Object[] {this.data});// 类型装换


            } else {
                ctor = configdata.type.getConstructor();
                data = ctor.newInstance();// 类型装换
            }
        }
        return data;
    }

    public boolean Cast2VO()
    {
        // Built once; any reflection failure leaves ValueObject null, so the method returns false
        // and a later call tries again.
        if (this.ValueObject == null) {
            try {
                this.ValueObject = (ResultViewModle) GetObject();
            } catch (SecurityException e1) {
                this.ValueObject = null;
                e1.printStackTrace();
            } catch (NoSuchMethodException e1) {
                this.ValueObject = null;
                e1.printStackTrace();
            } catch (IllegalArgumentException e) {
                this.ValueObject = null;
                e.printStackTrace();
            } catch (InstantiationException e) {
                this.ValueObject = null;
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                this.ValueObject = null;
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                this.ValueObject = null;
                e.printStackTrace();
            }
        }
        return this.ValueObject != null;
    }
}
