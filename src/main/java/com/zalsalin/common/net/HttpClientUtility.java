/*
 * Sends HTTP GET or form POST requests and returns the body of a 200 response, either as a string
 * or as an in-memory stream. Each public fetch checks for a url and an active network, then
 * creates a fresh AndroidHttpClient. buildRequest sets a mobile proxy and builds the request, and
 * getHttpResponse executes it. A finally block aborts the request and closes the client, so no
 * connection state is shared between calls. Exceptions raised while building, sending or reading
 * are logged and become an empty string or null instead of propagating. getUrlWithParams and
 * handlerURLParams build encoded query strings for GET, and getUA gathers device, app-version and
 * network details into a map.
 */
package com.zalsalin.common.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.ZalsalinTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientUtility {
	/**
	 * Returns the whole body as text only for status 200. An empty url, no active network, another
	 * status, or an exception caught in the try block all give an empty string, so callers cannot
	 * tell these cases apart.
	 */
	public static String getResponseStr(Context context,String url,HashMap<String, String> params,String method) throws Exception{
		String result = "";
		if(TextUtils.isEmpty(url)){
			return result;
		}
		if(!isNetActive(context)){
			return result;
		}
		AndroidHttpClient hc = getHttpClient();
		HttpRequestBase httpRequest = null; 
		try{
			httpRequest = buildRequest(hc, context, url, params, method,false);
			// A null response means getHttpResponse already logged the failure and aborted the
			// request, and the null check sends that case to the empty result.
			HttpResponse httpResponse = getHttpResponse(hc,httpRequest,method);    
		    if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {    
		    	result = EntityUtils.toString(httpResponse.getEntity());
		    	AppLogger.i("host result = " + result);
		    } else{
		    	result = "";
		    }
		}catch(Exception e){
			AppLogger.e(e.getMessage());
		}finally{
			if (httpRequest!=null) {
				if (!httpRequest.isAborted()) {
					httpRequest.abort();
				}
			}
			hc.close();
		}
		return result;
	}
	
	/**
	 * Follows the same flow as getResponseStr, but passes isGzip true, so a POST form body is
	 * compressed before sending. A GET is built the same way as there.
	 */
	public static String getGzipResponseStr(Context context,String url,HashMap<String, String> params,String method) throws Exception{
		String result = "";
		if(TextUtils.isEmpty(url)){
			return result;
		}
		if(!isNetActive(context)){
			return result;
		}
		AndroidHttpClient hc = getHttpClient();
		HttpRequestBase httpRequest = null; 
		try{
			httpRequest = buildRequest(hc, context, url, params, method,true);
			HttpResponse httpResponse = getHttpResponse(hc,httpRequest,method);    
		    if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {    
		    	result = EntityUtils.toString(httpResponse.getEntity());
		    	AppLogger.i("host result = " + result);
		    } else{
		    	result = "";
		    }
		}catch(Exception e){
			AppLogger.e(e.getMessage());
		}finally{
			if (httpRequest!=null) {
				if (!httpRequest.isAborted()) {
					httpRequest.abort();
				}
			}
			hc.close();
		}
		return result;
	}
	
	/**
	 * Returns the content of a 200 response, read in full before the client is closed, as a
	 * stream. It returns null for an empty url, no active network, another status, or an error.
	 */
	public static InputStream getResponseStream(Context context,String url,HashMap<String, String> params,String method) throws Exception{
		InputStream in = null;
		if(TextUtils.isEmpty(url)){
			return in;
		}
		if(!isNetActive(context)){
			return in;
		}
		AndroidHttpClient hc = getHttpClient();
		HttpRequestBase httpRequest = null; 
		try{
			httpRequest = buildRequest(hc, context, url, params,method,false);
			HttpResponse httpResponse = getHttpResponse(hc,httpRequest,method);    
		    if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {    
		    	in = new ByteArrayInputStream(EntityUtils.toByteArray(httpResponse.getEntity()));
		    } 
		}catch(Exception e){
			AppLogger.e(e.getMessage());
		}finally{
			if (httpRequest!=null) {
				if (!httpRequest.isAborted()) {
					httpRequest.abort();
				}
			}
			hc.close();
		}
		return in;
	}
	
	/**
	 * Gives true only when an active network exists and reports itself available. With no active
	 * network, getActiveNetworkInfo returns null and this gives false.
	 */
	public static boolean isNetActive(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
		return networkinfo==null?false:networkinfo.isAvailable();
	}
	
	// 取http response
	private static HttpResponse getHttpResponse(HttpClient hc,
			HttpRequestBase httpRequest,String method) {
		// Protocol and I/O failures are logged, the request is aborted, and null is returned
		// instead of thrown, which the callers treat like a non-200 status.
		HttpResponse response = null;
		try {
			response = hc.execute(httpRequest);
		} catch (ClientProtocolException e) {
			AppLogger.e(e.getMessage());
			httpRequest.abort();
		} catch (IOException e) {
			AppLogger.e(e.getMessage());
			httpRequest.abort();
		}
		return response;
	}
	
	private static HttpRequestBase buildRequest(HttpClient hc,Context context, String url,HashMap<String, String> params,String method,boolean isGzip)
			throws UnsupportedEncodingException, URISyntaxException {
		// The proxy is set on the client before execute, so it applies to this call only, since
		// each call has its own client.
		setProxy(context, hc);
		HttpRequestBase request = null;
		
		// Only a case-insensitive "POST" builds a form post. Any other method, including null,
		// falls through to GET with params moved into the query string.
		if("POST".equalsIgnoreCase(method)){
			List<NameValuePair> nvps=new ArrayList<NameValuePair>();
			if(params!=null){
				Set<String> keys = params.keySet();
				for (String key : keys) {
					String value = params.get(key);
					// Null or empty values are sent as empty strings so the field still appears,
					// e.g. {a=null} gives the body a=. Null params give an empty body, but the
					// post is still sent.
					if(TextUtils.isEmpty(value)){
						value = "";
					}
					
					nvps.add(new BasicNameValuePair(key, value));
				}
			}
			
			AbstractHttpEntity entity = new UrlEncodedFormEntity(nvps,HTTP.UTF_8);
			if(isGzip){
				AppLogger.d("gzip start entity length = " + entity.getContentLength());
				try {
					// The encoded form bytes are read back and recompressed with a null resolver.
					// If reading throws IOException, the uncompressed entity is kept and sent.
					entity = AndroidHttpClient.getCompressedEntity(ZalsalinTools.inputStreamTobyte(entity.getContent()), null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				AppLogger.d("gzip end entity length = " + entity.getContentLength());
			}
			
			request = new HttpPost();   
			request.setURI(new URI(url));   
			((HttpPost)request).setEntity(entity);
			request.setHeader("Charset", HTTP.UTF_8);
		}else{
			url = getUrlWithParams(url, params);
			request = new HttpGet(url); 
			request.setHeader("Charset", HTTP.UTF_8);
		}
		return request;
	}
	
	/**
	 * Returns a new client on every call. Callers own it and must close it, as the three fetch
	 * methods do in finally.
	 */
	public static AndroidHttpClient getHttpClient(){
		return AndroidHttpClient.newInstance("iSEAL");
	}
	
	/**
	 * 设置网络代理
	 */
	private static void setProxy(Context context,HttpClient hc){
		if(!isNetActive(context)){
			return;
		}
		ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeInfo = cm.getActiveNetworkInfo();
		if (activeInfo == null) {
			return;
		}
		
		int type = activeInfo.getType();
		if (type == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = activeInfo.getExtraInfo();
			// Only mobile connections whose extra info contains "wap" get a proxy, and exactly
			// "3gwap" is excluded. "ctwap" in any case picks the second host and every other match
			// the first, both on port 80.
			if (extraInfo != null && extraInfo.contains("wap") && !"3gwap".equals(extraInfo)) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				if ("ctwap".equalsIgnoreCase(extraInfo)) {
					proxy = new HttpHost("10.0.0.200", 80);
				}
				hc.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		} 
	}
	
	public static HashMap<String,String> getUA(Context context){
		String verName="";
		try {
			// The version falls back to an empty string if the package lookup fails, and network
			// stays empty when there is no active connection.
			PackageInfo info=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			verName=info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String network="";
		ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo=cm.getActiveNetworkInfo();
		if(activeInfo!=null){
			String activeInfoName=activeInfo.getTypeName();
			if("wifi".equalsIgnoreCase(activeInfoName)){
				network="wifi";
			}else{
				// Non-wifi types join type name and extra info with an underscore, e.g. MOBILE and
				// X give MOBILE_X. A null extra info is concatenated as the text null.
				network=activeInfo.getTypeName()+"_"+activeInfo.getExtraInfo();
			}
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("os", "andr_"+Build.VERSION.RELEASE);
		params.put("brand", Build.BRAND);
		params.put("ver", verName);
		params.put("network", network);
		return params;
	}
	

	/**
	 * 组装url
	 */
	public static String getUrlWithParams(String url,HashMap<String, String> params) throws UnsupportedEncodingException{
		String handlerUrl = url;
		// Picks ? or & from what url already has: /list with {k=v} gives /list?k=v, /list?a=1
		// gives /list?a=1&k=v, and /list? gives /list?k=v. Null or empty params still append the
		// separator, so /list becomes /list?.
		if(handlerUrl.contains("?")){
			if(handlerUrl.endsWith("?")){
				handlerUrl += handlerURLParams(params);
			}else{
				handlerUrl += "&"+handlerURLParams(params);
			}
		}else {
			handlerUrl += "?"+handlerURLParams(params);
		}
		return handlerUrl;
	}
	
	/**
	 * Keys and values are URL-encoded as UTF-8. Their order follows HashMap iteration and is
	 * unspecified.
	 */
	private static String handlerURLParams(HashMap<String, String> parameters) throws UnsupportedEncodingException {
		if (parameters == null || parameters.size() == 0) {
			return "";
		}

		StringBuilder urls = new StringBuilder();

		Set<Entry<String, String>> set = parameters.entrySet();
		Iterator<Entry<String, String>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();

			if (TextUtils.isEmpty(value)) {
				value = "";
			}

			// URLEncoder turns spaces into + and escapes reserved characters, so {q=a b&c} yields
			// q=a+b%26c. Null or empty values become an empty value, as in q=.
			urls.append(URLEncoder.encode(key, HTTP.UTF_8) + "=" + URLEncoder.encode(value, HTTP.UTF_8)).append("&");
		}

		// Drops the & left after the last pair. The map is non-empty here, so at least one pair
		// exists.
		if (urls.length() > 0) {
			urls.deleteCharAt(urls.length() - 1);
		}

		return urls.toString();
	}
}
