/*
 * Creates Apache HttpClient instances with fixed settings and builds request bodies that are
 * gzipped once they are large enough. newInstance fills one HttpParams object and shares it
 * between the connection manager and the client. As a result the timeouts and user agent apply to
 * every request made through that client. The thread-safe connection manager lets several threads
 * send requests through the same instance.
 */
package com.zalsalin.common.net;

import android.content.ContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpVersion;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpClient for one series of requests: plain http, 60 s timeouts, no redirects, the given
 * user agent. close() (from DefaultHttpClient) shuts its connections down.
 */
public final class AndroidHttpClient extends DefaultHttpClient {
	
	/**
	 * This value is used both for connecting and for waiting on socket reads, so a stalled server
	 * fails a request after 60 seconds.
	 */
	private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;
	
	/** 小于此长度的数据不压缩 */
	private static final int MIN_GZIP_BYTES = 256;
	
	private AndroidHttpClient(ThreadSafeClientConnManager conMgr, HttpParams params) {
		super(conMgr, params);
	}
	
	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(params, userAgent);
		HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
		// Redirect responses such as 302 are returned to the caller as they are, not followed.
		HttpClientParams.setRedirecting(params, false);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		return new AndroidHttpClient(new ThreadSafeClientConnManager(params, schReg), params);
	}
	
	/**
	 * 数据达到256字节时gzip压缩（Content-Encoding: gzip），否则原样。The entity carries no content
	 * type. The resolver is not read: the threshold is fixed.
	 */
	public static AbstractHttpEntity getCompressedEntity(byte[] data, ContentResolver resolver) throws IOException {
		AbstractHttpEntity entity;
		// For example, a 255-byte body is sent unchanged, while a 256-byte body is gzipped and
		// flagged with the gzip content encoding.
		if (data.length < MIN_GZIP_BYTES) {
			entity = new ByteArrayEntity(data);
		} else {
			ByteArrayOutputStream arr = new ByteArrayOutputStream();
			OutputStream zipper = new GZIPOutputStream(arr);
			zipper.write(data);
			// close finishes the gzip stream and writes its trailer; reading the array before this
			// would give incomplete data.
			zipper.close();
			entity = new ByteArrayEntity(arr.toByteArray());
			entity.setContentEncoding("gzip");
		}
		return entity;
	}
	
}
