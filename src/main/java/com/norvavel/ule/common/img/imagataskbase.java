/*
 * Base for image download tasks run on the HttpCommunicationEx pool. Each task maps the original
 * URL to a size-specific URL and checks the memory cache, plus the permanent cache when
 * deviceManager.cachelocal is set. On a miss it calls the subclass's dorequestcore, retrying on
 * failure. Handlers waiting on the same mapped URL are grouped in a static table, so one download
 * can notify every waiting view. sendMessage caches a fetched drawable, then removes that handler
 * group and passes each handler to sendMessageCore; it falls back to the task's own handler when
 * no group exists.
 */
package com.norvavel.ule.common.img;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.norvavel.ule.common.config.configitem;
import com.norvavel.ule.common.device.deviceManager;
import com.norvavel.ule.common.net.Ihttptask;
import com.norvavel.ule.common.utl.UtilTools;

import java.util.HashMap;
import java.util.Hashtable;

public abstract class imagataskbase implements Ihttptask {

    /**
     * Shared by all tasks; every access goes through the static synchronized helpers, which
     * serialize it on the class.
     */
    private static IImageCache defaultimagecachprovider = new ImageMemoryCacheProvider();

    private static IImageCache permanentimagecachprovider = new ImagePermanentCacheProvider();

    /**
     * Maps the mapped URL's hashCode to handlers keyed by their own hashCode; an entry lives from
     * the first addHandler until GetHandler removes it when a result is sent.
     */
    private static Hashtable<Integer, HashMap<Integer, Handler>> handlergroup = new Hashtable<Integer, HashMap<Integer, Handler>>();

    /**
     * In GetImageURL, 0 keeps the URL unchanged and 1 to 3 select the small, middle and large
     * variants.
     */
    public static int[] Type = new int[]{0, 1, 2, 3};

    protected int ctimeout = configitem.HTTP_C_TIMEOUT;

    protected int rtimeout = configitem.HTTP_R_TIMEOUT;

    protected int trycount = configitem.HTTP_TRY_OUT;

    protected configitem config = new configitem();

    public String OrgImageURL = null;

    public String MapedimageURL = null;

    public Drawable drawable = null;

    public Handler handler = null;

    public int imageType;

    protected boolean fromcache = false;

    private static synchronized Drawable LoadCatche(String mapedimageURL) {
        Drawable pic = defaultimagecachprovider.get(mapedimageURL);
        if (pic == null) {
            if (deviceManager.cachelocal)
                pic = permanentimagecachprovider.get(mapedimageURL);
        }
        return pic;
    }

    private static synchronized void addCatche(String mapedimageURL, Drawable pic) {
        defaultimagecachprovider.put(mapedimageURL, pic);
        if (deviceManager.cachelocal)
            permanentimagecachprovider.put(mapedimageURL, pic);
    }

    protected static synchronized HashMap<Integer, Handler> GetHandler(String mapedimageURL) {
        HashMap<Integer, Handler> handlers = null;
        int hc = mapedimageURL.hashCode();
        if (handlergroup.containsKey(hc)) {

            // Removing the group hands its handlers to exactly one sender; a later task for the
            // same URL finds none until new handlers are added.
            handlers = handlergroup.remove(Integer.valueOf(hc));
        }
        return handlers;
    }

    protected static synchronized boolean addHandler(String mapedimageURL, Handler hd) {
        int hdgpkey = mapedimageURL.hashCode();
        // Returns false when this handler already waits on the URL, so a caller can avoid a
        // duplicate request; returns true when it was newly registered.
        boolean ins = true;
        if (handlergroup.containsKey(hdgpkey)) {
            int hdkey = hd.hashCode();
            if (handlergroup.get(hdgpkey).get(hdkey) == null) {
                Log.d(imagataskbase.class.toString(), "new loading," + "Maped image url:" + mapedimageURL + ",key:" + hdgpkey + "->" + hdkey);
                handlergroup.get(hdgpkey).put(hdkey, hd);
            } else {
                ins = false;
                Log.d(imagataskbase.class.toString(), "already in loading, " + "Maped image url:" + mapedimageURL + ",key:" + hdgpkey + "->" + hdkey);
            }
        } else {
            int hdkey = hd.hashCode();
            Log.d(imagataskbase.class.toString(), "new loading," + "Maped image url:" + mapedimageURL + ",key:" + hdgpkey + "->" + hdkey);
            HashMap<Integer, Handler> handlers = new HashMap<Integer, Handler>();
            handlers.put(hdkey, hd);
            handlergroup.put(hdgpkey, handlers);
        }
        return ins;
    }

    protected imagataskbase(String orgURL, int type) {
        this.OrgImageURL = orgURL;
        this.MapedimageURL = GetImageURL(orgURL, type);
        this.drawable = null;
        this.imageType = type;
    }

    public synchronized static String GetImageURL(String imageURL, int imageType) {
        // A type outside 0 to 3 leaves this empty string as the result.
        String imageLoadURL = "";
        if (Type[0] == imageType) {
            imageLoadURL = imageURL;
        } else if (Type[1] == imageType) {
            imageLoadURL = UtilTools.smallPicURL(imageURL);
        } else if (Type[2] == imageType) {
            imageLoadURL = UtilTools.middlePicURL(imageURL);
        } else if (Type[3] == imageType) {
            imageLoadURL = UtilTools.largePicURL(imageURL);
        }
        return imageLoadURL;
    }

    @Override
    public void run() {
        try {
            this.DoRequest();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void DoRequest() throws InterruptedException {
        // Counts this attempt; a failed download recurses while trycount stays below
        // config.TRY_OUT, then still calls sendMessage with a null drawable so waiting handlers
        // are notified.
        trycount++;
        this.drawable = LoadCatche(MapedimageURL);
        if (this.drawable == null) {
            this.fromcache = false;
            if (dorequestcore()) {
                sendMessage();
            } else {
                if (trycount < config.TRY_OUT) {
                    DoRequest();
                } else {
                    sendMessage();
                }
            }
        } else {
            // Records that the drawable came from a cache rather than from dorequestcore.
            this.fromcache = true;
            sendMessage();
        }
    }

    @Override
    public void sendMessage() {
        // Only non-null results are cached, so a failed download leaves nothing cached and the
        // next task tries the network again.
        if (this.drawable != null) {
            addCatche(MapedimageURL, this.drawable);
        }

        HashMap<Integer, Handler> handlers = GetHandler(this.MapedimageURL);
        if (handlers != null && handlers.size() > 0) {
            Object[] h = handlers.values().toArray();
            Log.d(this.toString(), "task's handler count:" + handlers.size());
            for (int i = 0; i < h.length; i++) {
                sendMessageCore((Handler) h[i]);
            }
        } else if (this.handler != null) {
            sendMessageCore(handler);
        }
    }

    protected abstract boolean dorequestcore();

    protected abstract void sendMessageCore(Handler hd);
}
