/*
 * Performs a blocking HTTP GET and returns the whole response body as a string, or null on a
 * non-200 status or a network or read error; both getJsonString overloads end in the same path.
 */
package com.elrinor.utils;

import android.content.Context;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.ByteArrayBuffer;

public class RequestHelper {	
	
	public static String getJsonString(Context context, String url) {
		return getJsonString(context, url, null);
	}
		
	public static String getJsonString(Context context, String url, String userAgent) {
		return readInputStream(getInputStream(url, userAgent));
	}

	private static InputStream getInputStream(String url, String userAgent) {
		InputStream in = null;
		HttpClient httpclient = new DefaultHttpClient();
		// Both the connect timeout and the socket read timeout are 5000 ms.
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
		HttpGet httpget = new HttpGet(url);
		// Without a user agent the header becomes the device model, then "/Android_", then the OS
		// release.
		httpget.addHeader("User-Agent", (userAgent == null) ? Build.MODEL + "/Android_" + Build.VERSION.RELEASE : userAgent);
		HttpResponse response;
		try {
			response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				in = response.getEntity().getContent();
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return in;
	}

	private static String readInputStream(InputStream in) {
		String inputStreamString = null;
		if (in == null)
			return null;
		BufferedInputStream bis = new BufferedInputStream(in);
		ByteArrayBuffer baf = new ByteArrayBuffer(32);
		// Read until stream runs out
		try {
			int current;
			// Reads one byte at a time into a buffer that starts at 32 bytes and grows.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			// Convert ByteArrayBuffer to a String
			inputStreamString = new String(baf.toByteArray());
		} catch (IOException e) {
		} finally {
			try {
				// Closing the buffered stream also closes the response stream under it.
				bis.close();
			} catch (IOException e) {
			}
		}

		return inputStreamString;
	}

}
