/*
 * Posts one string as the single UTF-8 URL-encoded form field requestapp to the given URL and
 * returns the response body as text. Each call builds its own client and shuts its connection
 * manager down in the finally block, so nothing is reused between calls. A status other than 200,
 * or any exception (printed, not rethrown), yields null, so callers must treat null as failure.
 */
package com.zalsalin.questionnaire.download.resouse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HTTPURLUtil{
	public static String transHttp(String data,String url){
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try{  
			// A TreeMap keeps its keys sorted, so any further form fields would be sent in key
			// order.
			Map<String, String> params = new TreeMap<String, String>();
            params.put("requestapp", data);
            
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			if(params ==null){
				params = new TreeMap<String, String>();
			}
			Set<String> keySet = params.keySet();
			for(Iterator<String> it = keySet.iterator();it.hasNext();){
				String mapKey =  it.next();
				formparams.add(new BasicNameValuePair(mapKey, params.get(mapKey)));
			} 
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, HTTP.UTF_8);
              
            HttpPost httppost = new HttpPost(url);
            
            httppost.setEntity(entity);
            
            HttpResponse response = httpclient.execute(httppost);
            
            if(response.getStatusLine().getStatusCode()==200){
	            String res = EntityUtils.toString(response.getEntity());
	            return res;
            }
            	
		}catch(Exception e){
			e.printStackTrace();
		}finally{
		    	httpclient.getConnectionManager().shutdown(); 
		    }  
		return null;
	}

}
