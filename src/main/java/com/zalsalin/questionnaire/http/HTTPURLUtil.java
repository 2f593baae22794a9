/*
 * Sends form-encoded POST requests and parses XML replies with SAX. getHttpResponse and
 * transHttpXML share one lazily built HttpClient backed by a thread-safe connection pool, while
 * transHttp builds its own client on each call and shuts it down afterwards. transHttpXML fetches
 * the column XML and feeds it through parseOneLEVELColumnXML into the static prevuecache and
 * prevueColumns. Every parser comes from newParserFactory, which turns off external entity
 * loading.
 */
package com.zalsalin.questionnaire.http;

import com.zalsalin.questionnaire.bean.video.Channel;
import com.zalsalin.questionnaire.bean.video.ColumnEntity;
import com.zalsalin.questionnaire.utils.AppConstants;
import com.zalsalin.questionnaire.utils.json.ParseAlbumsHandler;
import com.zalsalin.questionnaire.utils.json.ResponseXMLParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HTTPURLUtil {
	private static HttpClient customerHttpClient;
	/**
	 * These hold the references taken from AppConstants when the class is loaded, so filling them
	 * fills AppConstants' collections too.
	 */
	private static ArrayList<ColumnEntity> prevueColumns = AppConstants.prevueColumns;
	private static HashMap<String, Channel> prevuecache = AppConstants.prevuecache;
	
	/**
	 * 获取HttpClient实例化对象
	 * @return HttpClient
	 */
	public static synchronized HttpClient getHttpClient() {

		// The synchronized method makes creation lazy and single: the first caller builds the
		// client and every later call gets the same instance, so all requests share one connection
		// pool.
		if (null == customerHttpClient) {
            BasicHttpParams params = new BasicHttpParams();
            // 设置基本参数
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpProtocolParams
                    .setUserAgent(
                            params,
                            "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
            // 超时设置
            ConnManagerParams.setTimeout(params, 2000);
            // Together with the 2000 ms wait for a pooled connection above, a connect gives up
            // after 30 s and a read after 180 s of silence.
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 180000);
            // 设置我们的HttpClient支持HTTP和HTTPS两种模式
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));
            // 使用线程安全的连接管理来创建HttpClient
            ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
                    params, schReg);
            customerHttpClient = new DefaultHttpClient(conMgr, params);
    	}
		return customerHttpClient;
	}
	/**
	 * getHttpResponse(发起POST请求)
	 * @param url 地址
	 * @param params 参数
	 * @return HttpResponse
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
    public static HttpResponse getHttpResponse(String url,
            List<NameValuePair> params) throws ClientProtocolException,
            IOException {
    // 发起请求
            HttpPost httpRequest = new HttpPost(url);
            // 添加请求参数到请求对象
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // 发送请求并等待响应
            return getHttpClient().execute(httpRequest);
    }

	/**
	 * Package-private so that LoadOneLevelDataTask, in the same package, can share it. External
	 * general and parameter entities are switched off, so a reply cannot make the parser fetch
	 * outside files.
	 */
	static SAXParserFactory newParserFactory() throws ParserConfigurationException, SAXException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Not every SAX parser knows this Apache feature, so an unsupported feature is ignored and
		// the factory is still returned.
		try {
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// feature not available on this parser
		}
		return spf;
	}

	/**
	 * Parses an album reply held wholly in memory. ParseAlbumsHandler receives the SAX events
	 * together with the target channel, and parse errors surface as the declared exceptions.
	 */
	public static void parseAlbums(String response, Channel channel) throws SAXException, IOException, ParserConfigurationException {
		// 1.取得解析器工厂
		SAXParserFactory spf = newParserFactory();
		// 2.得到解析器
		SAXParser parser = spf.newSAXParser();
		
		ParseAlbumsHandler parseAlbumsHandler = new ParseAlbumsHandler(channel);
		parser.parse(new InputSource(new StringReader(response)), parseAlbumsHandler);
	}
	
	/**
	 * ResponseXMLParser gets the SAX events along with the channel map and column list passed in,
	 * so the results land in the caller's collections.
	 */
	public static void parseOneLEVELColumnXML(String xmlString,
			HashMap<String, Channel> channels,
			ArrayList<ColumnEntity> prevueList) throws ParserConfigurationException,
			SAXException, IOException {

		// 1.取得解析器工厂
		SAXParserFactory spf = newParserFactory();
		// 2.得到解析器
		SAXParser parser = spf.newSAXParser();
		
		ResponseXMLParser responseXMLParser =  new ResponseXMLParser(channels, prevueList);
		parser.parse(new InputSource(new StringReader(xmlString)), responseXMLParser);
	}
	
	/**
	 * Posts request as the single form field requestapp to tUrl and returns the body as a string
	 * only on status 200; any other status, or any exception, yields null. A new client is created
	 * for each call and its connection manager is shut down in finally, so no connection is kept
	 * between calls.
	 */
	public static String transHttp(String request, String tUrl) {
		 DefaultHttpClient httpClient = new DefaultHttpClient();
		 try {  
				Map<String, String> nvps= new TreeMap<String, String>(); 
				nvps.put("requestapp", request);
				List <NameValuePair> nvparams = new ArrayList <NameValuePair>();
		        if(nvps==null){
		        	nvps= new TreeMap<String, String>();
		        }
		        Iterator<String> it = nvps.keySet().iterator();  
		        while (it.hasNext()){
		        	String key = it.next();  
		        	nvparams.add(new BasicNameValuePair(key, nvps.get(key)));
		        }  
		        HttpEntity reqEntity = new UrlEncodedFormEntity(nvparams, "UTF-8");
		        
		        // 指定请求的URL  
		        HttpPost httppost = new HttpPost(tUrl);   
		        // 指定请求的内容 
		        httppost.setEntity(reqEntity); 
		        // 执行请求操作，并拿到结果（同步阻塞） 
		        HttpResponse response = httpClient.execute(httppost);
		        // 判断网络连接状态码是否为200，是则获取结果实体
		        if (response.getStatusLine().getStatusCode() == 200) { 
			        String strResult = EntityUtils.toString(response.getEntity()); 
			        return strResult;
		        }
		    } catch (Exception e) {  
		        e.printStackTrace();  
		    } finally{
		    	//shut down the client  
		    	httpClient.getConnectionManager().shutdown();
		    }
		 
		 return null;
	}
	
    
    /**
     * Fetches the column XML with empty deviceid and areaid fields and parses it into the shared
     * cache and column list. On 200 it returns the raw body even if parsing then throws; on any
     * other status or a failed request it returns an empty string.
     */
    public static String transHttpXML(String url) {
    	ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
    	pairs.add(new BasicNameValuePair("deviceid", ""));
    	pairs.add(new BasicNameValuePair("areaid", ""));
    	String resultStr = "";
    	try {
    		HttpResponse httpResponse = HTTPURLUtil.getHttpResponse(url, pairs);
		// On any other status the entity is read off so the shared pool gets its connection back;
		// the success path frees the connection by reading the body.
		if(httpResponse.getStatusLine().getStatusCode() == 200){
	          resultStr = EntityUtils.toString(httpResponse.getEntity());
	          
	          parseOneLEVELColumnXML(resultStr, prevuecache, prevueColumns);
		} else if (httpResponse.getEntity() != null) {
			// frees the pooled connection
			httpResponse.getEntity().consumeContent();
		}
    }catch(Exception e){
    	e.printStackTrace();
    }
    	return resultStr;
    }
}
