/*
 * Checks network state and loads images over HTTP, with a disk cache on external storage. Each
 * cached file is named by the lowercase MD5 hex of its full image URL. getBitmap builds that URL
 * from an image parameter, while getBitmapTrailer takes a complete URL. Both return a cache hit at
 * once; otherwise they download, write to the cache when storage is mounted, and decode from the
 * written file. getConnType and getApnType are instance methods on a lazily created shared
 * instance, and they store the connectivity manager and last APN result in its fields.
 */
package com.zalsalin.questionnaire.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NetworkHandler {
	private static NetworkHandler instance;
	public static String CMWAP="cmwap";
	public static String CMNET="cmnet";
	public static String WIFI="WIFI";
	public static String G3="3gnet";
	public static String CTNET="ctnet";
	public static String CTWAP="ctwap";
	public static String TELECOMAP="#777";
	private static Bitmap bitmap=null;
	ConnectivityManager connectivity = null;
	private String apnType = null;
	Context activityInstance = null;
	/**
	 * Returns true only when an active network exists, reports itself connected and is in the
	 * CONNECTED state; any exception raised while querying also yields false.
	 */
	public static boolean checkNet(Context context){
			try {
				ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivity != null) {
					NetworkInfo info = connectivity.getActiveNetworkInfo();
					if (info != null && info.isConnected()) {
						if (info.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			} catch (Exception e) {
				return false;
			}
		return false;
	}

	public static Bitmap getBitmap(String img)
	{  
	  // Five characters or fewer count as no image and return null without touching disk or
	  // network, e.g. "a.jpg" (5) gives null while "ab.jpg" (6) goes on.
	  if(img.length()<=5){
		  return null;
	  }
	  Bitmap networkImg=null;
	    // The whole URL is the cache key, so the same img value always maps to the same cache
	    // file.
	    String imagePath="http://pictures.example:18282/filmMaster/activity/loadPic?img="+img;
		MyLog.i("imagePath",imagePath);
        
		// The cache folder is built the same way here, in the download branch and in
		// getBitmapCache, so all three must stay in step or hits will be missed.
		File file = new File(android.os.Environment.getExternalStorageDirectory(),"\u7535\u5f71\u8fbe\u4eba");
		file = new File(file, "cachebitmap");
		
		File myCaptureFile = new File(file, getMD5(imagePath));
		// A hit decodes the stored file and returns without any network access.
		if(myCaptureFile != null && myCaptureFile.exists()){
			String cachePath = getBitmapCache(imagePath);
			networkImg = BitmapFactory.decodeFile(cachePath);
			return networkImg;
		}
	    try {
	    	URL myFileUrl =new URL(imagePath);
			HttpURLConnection conn=(HttpURLConnection)myFileUrl.openConnection();
			// The 5000 ms limit applies to establishing the connection.
			conn.setConnectTimeout(5000);
			
			// Any response other than 200 skips both branches and returns null.
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				InputStream is = conn.getInputStream();
				//如果有SD卡就将其保存至SD卡  
			    if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){  
			    	File sdDir = new File(android.os.Environment.getExternalStorageDirectory(),"\u7535\u5f71\u8fbe\u4eba");
			    	sdDir = new File(sdDir, "cachebitmap");
			    	// The folder chain is created on the first download.
			    	if(!sdDir.exists()){
			    		sdDir.mkdirs();
			    	}
					myCaptureFile = new File(sdDir, getMD5(imagePath));
					FileOutputStream fos = new FileOutputStream(myCaptureFile);
						
					// Copies in 1024-byte chunks and writes only the ch bytes actually read, so a
					// short final chunk is not padded.
					byte[] buf = new byte[1024];  
				    int ch = -1;  
				    while((ch = is.read(buf)) != -1)
				    {  
				            fos.write(buf, 0, ch);  
				    }  
				    // Closing the output stream before decoding ensures the whole file is on disk
				    // when it is read back.
				    fos.close();  
				    is.close(); 
				    
					String cachePath2 = getBitmapCache(imagePath);
					networkImg = BitmapFactory.decodeFile(cachePath2);
			    }else{
			    	// With no mounted storage, the image is decoded straight from the stream and
			    	// nothing is cached, so every call downloads again.
			    	networkImg = BitmapFactory.decodeStream(is);
			    }
				
			}
			
	     } catch(Exception e) {  
	         // Any exception is printed and leaves networkImg null. A cache file cut short is
	         // removed, so the next call downloads the image again.
	         e.printStackTrace();  
	         myCaptureFile.delete();
	     } 
		return networkImg;
	}
	/**
	 * Rebuilds the cache path for a URL and returns its absolute path when the file exists, or
	 * null otherwise.
	 */
	private static String getBitmapCache(String url) {
		File file = new File(android.os.Environment.getExternalStorageDirectory(),"\u7535\u5f71\u8fbe\u4eba");
		file = new File(file, "cachebitmap");
		File myCaptureFile = new File(file, getMD5(url));
		if (myCaptureFile != null && myCaptureFile.exists()) {
			return myCaptureFile.getAbsolutePath();
		} else {
			return null;
		}

	}
	
	/**
	 * Works like getBitmap, but the argument is the full URL and is itself the cache key. It
	 * applies the same five-character cutoff.
	 */
	public static Bitmap getBitmapTrailer(String url){
		if(url.length()<=5){
			  return null;
		  }
		  Bitmap networkImg=null;    
		    File cachedFile = new File(android.os.Environment.getExternalStorageDirectory(),"\u7535\u5f71\u8fbe\u4eba");
		    cachedFile= new File(cachedFile, "cachebitmap");
			File myCaptureFile = new File(cachedFile,getMD5(url));
			if(myCaptureFile != null && myCaptureFile.exists())
			{
				String cachePath = getBitmapCache(url);
				networkImg = BitmapFactory.decodeFile(cachePath);
			   return networkImg;
			}
		    try { 
		    	URL myFileUrl =new URL(url);
				HttpURLConnection conn=(HttpURLConnection)myFileUrl.openConnection();
				conn.setConnectTimeout(5000);
				
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
					InputStream is = conn.getInputStream();
					//如果有SD卡就将其保存至SD卡  
				    if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){  
				    	 File sdDir = new File(android.os.Environment.getExternalStorageDirectory(),"\u7535\u5f71\u8fbe\u4eba");
				    	 sdDir= new File(sdDir, "cachebitmap");
				    	if(!sdDir.exists()){
				    	sdDir.mkdirs();
				    	}
						myCaptureFile = new File(sdDir, getMD5(url));
						FileOutputStream fos = new FileOutputStream(myCaptureFile);
							
						byte[] buf = new byte[1024];  
					    int ch = -1;  
					    while((ch = is.read(buf)) != -1)
					    {  
					            fos.write(buf, 0, ch);  
					    }  
					    fos.close();  
					    is.close(); 
					    
						String cachePath = getBitmapCache(url);
						networkImg = BitmapFactory.decodeFile(cachePath);
				    }else{
				    	networkImg = BitmapFactory.decodeStream(is);
				    }
					
				}
				
		     } catch(Exception e) {  
		         // Any exception leaves the result null and removes the cache file, so a partly
		         // written file is downloaded again on the next call.
		         e.printStackTrace();  
		         myCaptureFile.delete();
		     } 
		
		return networkImg;
	}
	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters, or null if MD5 is unavailable.
	 */
	private static String getMD5(String url) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(url.getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		return getHashString(digest);

	}
	private static String getHashString(MessageDigest digest) {
		StringBuilder builder = new StringBuilder();
		for (byte b : digest.digest()) {
			// Each byte gives two hex digits, high nibble first; masking after the shift drops
			// sign extension. For example, byte -1 gives "f" then "f", and byte 10 gives "0a",
			// keeping the leading zero that Integer.toHexString(b) alone would drop.
			builder.append(Integer.toHexString((b >> 4) & 0xf));
			builder.append(Integer.toHexString((b >> 0) & 0xf));
		}
		return builder.toString();
	}

	public NetworkHandler(){}
	/**
	 * Lazily creates one shared instance under the class lock; the public constructor still allows
	 * other instances.
	 */
	public static synchronized NetworkHandler getInstance(){
		if(instance == null){
			instance = new NetworkHandler();
		}
		return instance;
	}
	/**
	 * 当前网络：0 没有网络，1 WIFI，2 其他（手机网络）
	 */
	public int getConnType(Context context){
		// The connectivity field is overwritten on every call and shared with getApnType.
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
	/**
	 * Returns "WIFI" when Wi-Fi is connected, otherwise the active network's extra info. With no
	 * active network, the value stored by an earlier call on this instance is returned unchanged.
	 */
	public String getApnType(Context context){
		activityInstance = context;
		connectivity = (ConnectivityManager) activityInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
        	apnType = "WIFI";
        }else{
        	NetworkInfo info = connectivity.getActiveNetworkInfo();
        	if(info!= null){
        		apnType = info.getExtraInfo();
        		
        	}
		}
		return apnType;
	}
}
