/*
 * Reloads the first-level column data in the background and reports the outcome to a Handler
 * passed as the first argument to execute. doInBackground posts to the URL given at construction
 * and parses the reply into the channel map and column list supplied there; the no-arg constructor
 * leaves all three null. On failure the Handler gets FAIL at once and null is returned, so
 * onPostExecute sends nothing. On success onPostExecute sends message 20000 from the UI thread.
 */
package com.zalsalin.questionnaire.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zalsalin.questionnaire.bean.video.Channel;
import com.zalsalin.questionnaire.bean.video.ColumnEntity;
import com.zalsalin.questionnaire.utils.json.ResponseXMLParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LoadOneLevelDataTask extends AsyncTask<Object, Void, Handler> {
	
	public static final int FAIL = 500;    //reload failed
	
	/*正片标题集*/
	private ArrayList<ColumnEntity> prevueColumns;  /*一级栏目列表*/
	private HashMap<String, Channel> prevuecache;  /*二级目录列表*/
	private String urlPrevue;  /*正片链接*/
	public LoadOneLevelDataTask() {
		super();
	}
	public LoadOneLevelDataTask(HashMap<String, Channel> prevuecache, ArrayList<ColumnEntity> prevueColumns,String urlPrevue) {
		this.prevuecache = prevuecache;
		this.prevueColumns = prevueColumns;
		this.urlPrevue = urlPrevue;
	}
	
	/**
	 * Does the same parsing as HTTPURLUtil.parseOneLEVELColumnXML, using the factory from
	 * HTTPURLUtil.newParserFactory.
	 */
	public static void parseOneLEVELColumnXML(String xmlString,
			HashMap<String, Channel> channels,
			ArrayList<ColumnEntity> prevueList) throws ParserConfigurationException,
			SAXException, IOException {

		// 1.取得解析器工厂
		SAXParserFactory spf = HTTPURLUtil.newParserFactory();
		// 2.得到解析器
		SAXParser parser = spf.newSAXParser();
		ResponseXMLParser responseXMLParser =  new ResponseXMLParser(channels, prevueList);
		parser.parse(new InputSource(new StringReader(xmlString)), responseXMLParser);
	}

	@Override
	protected Handler doInBackground(Object... params) {
		try{
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("deviceid", ""));
			pairs.add(new BasicNameValuePair("areaid", ""));
			HttpResponse httpResponse = HTTPURLUtil.getHttpResponse(urlPrevue, pairs);
			// Only a 200 reply is parsed. The else branch turns any other status into an
			// IOException, so the catch below treats it like a network or parse failure.
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				String result = EntityUtils.toString(httpResponse.getEntity());
				parseOneLEVELColumnXML(result, prevuecache, prevueColumns);
			} else {
				// nothing was loaded: the body is read off so the pooled connection is freed, and the
				// handler is told of the failure
				if (httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}
				throw new IOException("status " + httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			// Message.obtain reuses a pooled message. sendMessage may be called from this
			// background thread, and the message is then handled on the Handler's own looper.
			Message msg = Message.obtain();
			msg.what = FAIL;
			((Handler) params[0]).sendMessage(msg);
			return null;
		}
		
		return (Handler)params[0];
	}
	@Override
	protected void onPostExecute(Handler handler) {
		Message msg = Message.obtain();
		// 一级栏目重新加载完成
		msg.what = 20000;
		if (handler != null) {
			handler.sendMessage(msg);
		}
		super.onPostExecute(handler);
	}
}
