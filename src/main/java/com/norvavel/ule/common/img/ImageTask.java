/*
 * Downloads one image per task over HttpURLConnection, either directly or through a configured
 * proxy, and reports the result to a caller's Handler. AddImagTask builds each task through a
 * private factory that demands a Handler and registers it under the mapped URL with
 * imagataskbase.addHandler. A task is pushed to HttpCommunicationEx only when that registration
 * succeeds. dorequestcore runs Connect, which chooses the request URL and calls Read to decode the
 * response, plain or gzip, into drawable.
 */
package com.norvavel.ule.common.img;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.norvavel.ule.common.device.deviceManager;
import com.norvavel.ule.common.net.HttpCommunicationEx;
import com.norvavel.ule.common.utl.UtilTools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class ImageTask extends imagataskbase {

	/**
	 * Holds the URL actually requested, which differs from MapedimageURL behind a proxy; Connect
	 * clears it first.
	 */
	private  String  lastimageURL = "";
	/**
	 * Holds the Content-Length header, which HttpURLConnection reports as -1 when the length is
	 * unknown.
	 */
	private int  attamptsize = 0;
	private   String laststate = "ready to load",
			
			
			contentEncode="",
			contentType= "";
	private int contentLength=0;
	
	public   int position ;
	public  ImageView imageview;
    private static ImageTaskFactory defaultfactory = new ImageTaskFactory();
	private ImageTask( String orgImageURL ,int ImageType,ImageView imageview){
		super(orgImageURL,ImageType);
		this.imageview = imageview;
	}
	private ImageTask( String orgImageURL , int ImageType,ImageView imageview,Handler hd) 
	{
		super(orgImageURL,ImageType);
		this.imageview = imageview;
		this.handler= hd;
		 // Off Wi-Fi the try limit becomes 2; on Wi-Fi it keeps its current value.
		 config.TRY_OUT = !deviceManager.isWifiNet()?2:config.TRY_OUT;
	}


	/*
	 * Factory
	 */
	private static class ImageTaskFactory {
		public  ImageTask getTask(String OrgImageURL,int ImageType,ImageView imageview,int position,Handler hd) throws Exception  {
			if(hd==null)
				throw new Exception("You must specifay a Handler to futher deal with the request after task completed");
			ImageTask result = new ImageTask(OrgImageURL, ImageType,imageview, hd);
			// When addHandler returns false, no task is returned, so AddImagTask pushes nothing
			// for this URL.
			if(!imagataskbase.addHandler(result.MapedimageURL, hd))
			{
				result = null;
			}
			return result;
		}
	}
	/**
	 * Synchronized on the class, so concurrent calls register handlers and push tasks one at a
	 * time.
	 */
	public static synchronized void AddImagTask(String OrgImageURL,int ImageType,ImageView imageview,int position,Handler hd) throws Exception
	{
		ImageTask  task = defaultfactory.getTask(OrgImageURL, ImageType,imageview, position,hd);
		if(task!=null)
		 HttpCommunicationEx.push(task);
	}
 
 
	private boolean Connect() {
		lastimageURL = "";
		boolean ret = false;
		HttpURLConnection conn = null;
		try {
			 
			// Behind a proxy, the request goes to config's proxy address with the image path, and
			// the real host is sent in X-Online-Host.
			if(HttpCommunicationEx.isProxy){
				lastimageURL = config.PROTOCOL + config.PROXY + UtilTools.getImageActionName(MapedimageURL);
				URL url = new URL(lastimageURL);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("X-Online-Host", UtilTools.getImageServerName(MapedimageURL));
			}
			else{
				lastimageURL = MapedimageURL;
				URL url = new URL(lastimageURL);
				conn = (HttpURLConnection) url.openConnection();
			}
			
	
			 
			ret = Read(conn);
			 
		} catch (MalformedURLException e) {
			// A malformed URL cannot succeed on another try, so trycount jumps to the limit;
			// IOException and other exceptions leave trycount unchanged.
			trycount = config.TRY_OUT;
			e.printStackTrace();
			ret =false;
			laststate="Error,invialed URL,"+e.getMessage()+lastimageURL; 
		}
		catch(OutOfMemoryError e)
		{
			trycount = config.TRY_OUT;
			e.printStackTrace();
			laststate ="Error,"+e.getMessage()+","+lastimageURL;
			ret= false;
		}
		catch (IOException e) {
	 
			e.printStackTrace();
			laststate="Error,"+e.getMessage()+","+lastimageURL;   
			ret =false;
		} catch (final Exception e) {
			 
			e.printStackTrace();
			laststate ="Error,"+e.getMessage()+","+lastimageURL;    
			ret =false;
		 
		} finally {
			// Disconnecting in finally releases the connection on every outcome, including
			// exceptions thrown by Read.
			if (conn != null)
				conn.disconnect();
		}
		return ret;
	}

	private boolean Read(HttpURLConnection con) throws Exception{		
		InputStream is=null   ;
		GZIPInputStream cis = null;
		try{
			drawable = null;
			// Timeouts come from fields of the base class, so a ctimeout raised by an earlier
			// timeout applies to this attempt.
			con.setReadTimeout(rtimeout);
			con.setConnectTimeout(ctimeout);
			
			try {
				con.connect();
				// Waits half a second after connecting before reading headers, which adds that
				// delay to every download.
				Thread.sleep(500);
				attamptsize = con.getContentLength();
				contentType = con.getContentType();
				contentEncode = con.getContentEncoding();
				is =con.getInputStream(); 
				// Only the exact value "gzip" turns on decompression; any other or missing
				// encoding is decoded as plain image data.
				if(contentEncode==null||!contentEncode.equals("gzip")){
					Log.i(ImageTask.class.toString(),"\ncontentEncode null\n");
					drawable = Drawable.createFromStream(is,"src");
				}
				else{
					Log.i(ImageTask.class.toString(),"\ncontentEncode,gzip\n");
					cis = new GZIPInputStream(new BufferedInputStream(is,config.BUFFER_IO_SIZE));
					drawable = Drawable.createFromStream(cis,"src");
				}
				
	 
				// createFromStream can return null without throwing, which is recorded here as a
				// failed load.
				laststate = drawable!=null?"loaded,cached!":"loading failed";
			}  catch(SocketTimeoutException e){
				Log.d(getClass().toString(),"MapedURL:"+MapedimageURL+"\nMessage:"+e.getMessage());
				e.printStackTrace();
				// Each timeout adds the read timeout to the connect timeout; for example, ctimeout
				// 5000 and rtimeout 10000 give 15000 on the next attempt.
				ctimeout+= rtimeout;  
				drawable 	=null;
				laststate  ="Error,connect timeout";
			 
			}
			 catch (MalformedURLException e) {
				 Log.d(getClass().toString(),"MapedURL:"+MapedimageURL+"\nMessage:"+e.getMessage());
					trycount = config.TRY_OUT;
					e.printStackTrace();
					drawable =null;
					laststate ="Error,invialed URL"+lastimageURL; 
			}
			catch (OutOfMemoryError  e) {
				Log.d(getClass().toString(),"MapedURL:"+MapedimageURL+"\nMessage:"+e.getMessage());
				trycount = config.TRY_OUT;
				e.printStackTrace();
				drawable =null;
				laststate ="Error,"+e.getMessage()+","+lastimageURL;   
			}
			catch (Exception e) {
				Log.d(getClass().toString(),"MapedURL:"+MapedimageURL+"\nMessage:"+e.getMessage());
				e.printStackTrace();
				drawable =null;
				laststate ="Error,Unkown,"+lastimageURL;   
			}
	       
			
			// Success means a Drawable was decoded; exceptions from the inner try are handled
			// above, so the caller sees false instead.
			return drawable!=null; 
		}
		finally{
			try{
				// The gzip wrapper is closed before the raw stream beneath it, and errors from
				// close are ignored.
				if(cis!=null)
					cis.close();
				if(is!=null)
					is.close();
			}catch(IOException e){
				
			}
		}
	}





	@Override
	protected boolean dorequestcore() {
		 
		// The boolean tells imagataskbase whether this attempt produced a drawable.
		return Connect();
	}
	public void sendMessageCore(Handler handler) {
		Log.i(getClass().toString(),toString());
		if (handler != null) {
			// The message carries what 0 and this whole task as its object; with a null handler,
			// only the log line is written.
			Message message = handler.obtainMessage(0, this);
			handler.sendMessage(message);
		}
	}
	public String toString()
	{
		// The retry line reads true once trycount is above 1.
		return  "\n"+
				"=========================\n"+
				"Image Task Info\n"+
				"OrgImageURL:"+OrgImageURL+"\n"+
				
				"MapedimageURL:"+MapedimageURL+"\n"+
				"ImageType:"+imageType+"\n"+
				"Drawable:"+(drawable==null?"null":drawable.toString())+"\n"+
				"attamptsize:"+attamptsize+"\n"+
				"contentlength:"+contentLength+"\n"+
				"contentType:"+contentType+"\n"+
				"contentEncode:"+contentEncode+"\n"+
				"trycount:"+trycount+"\n"+
				"ctimeout:"+ctimeout+"\n"+
				"rtimeout:"+rtimeout+"\n"+
				"from:"+(fromcache?"cached":"net")+"\n"+
				"State:"+laststate+"\n"+
				"retry:"+(trycount>1?"true":"false")+"\n"+
				"===============================\n";
	}

}
