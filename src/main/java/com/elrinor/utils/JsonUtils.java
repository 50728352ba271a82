/*
 * Fetches JSON over HTTP and parses it with org.json, either as a paged feed or from a stream the
 * caller passes in. getData runs downloadPage, getInputStream and readJsonData in turn, and keeps
 * the page's "next_page" value in an instance field that hasNext and getNextPage read, so call
 * getData first. The static getJsonObject and getJsonArray share parseInputStream. Failures print
 * a stack trace and give null instead of throwing.
 */
package com.elrinor.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {

	protected static final String TAG = "JsonUtils";

	private String nextPage = null;

	/**
	 * Returns null when the download or parse fails or the object has no itemsTag entry; a failed
	 * download leaves nextPage as it was.
	 */
	public JSONArray getData(String pageUrl, String itemsTag) {
		JSONArray items = null;
		JSONObject jobject = downloadPage(pageUrl);
		if (jobject != null) {
			nextPage = jobject.optString("next_page", null);
			items = jobject.optJSONArray(itemsTag);
		}
		return items;
	}

	private JSONObject downloadPage(String pageUrl) {
		JSONObject obj = null;
		InputStream ins = getInputStream(pageUrl);
		JSONTokener jparser = readJsonData(ins);
		try {
			if (jparser == null)
				throw (new JSONException("JSON data null"));
			// more() is false for a zero-length body, so an empty response gets its own message
			// apart from bad syntax.
			if (!jparser.more())
				throw (new JSONException("JSON data empty"));
			Object parsed = jparser.nextValue();
			if (parsed instanceof JSONObject) {
				obj = (JSONObject) parsed;
			} else if (parsed instanceof JSONArray) {
				JSONArray arr = (JSONArray) parsed;
				// For a top-level array only the first element is used; optJSONObject gives null
				// when it is not an object, so the method returns null without an exception.
				if (arr.length() > 0) {
					obj = arr.optJSONObject(0);
				} else
					throw (new JSONException("Empty JSONArray"));
			} else
				throw (new JSONException("Unknown json data"));
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

	private InputStream getInputStream(String aURL) {
		InputStream in = null;
		try {
			URL url = new URL(aURL);
			URLConnection conn = url.openConnection();
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			// Any status other than 200 leaves the stream null, which the caller treats the same
			// as a network error.
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}

	private JSONTokener readJsonData(InputStream in) {
		JSONTokener jparser = null;
		if (in == null)
			return null;
		ByteArrayBuffer baf = new ByteArrayBuffer(64);
		BufferedInputStream bis = new BufferedInputStream(in);
		int current = 0;
		try {
			// If a read fails partway, the bytes read so far are still parsed below.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bis.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String jdata = new String(baf.toByteArray());
		jparser = new JSONTokener(jdata);
		return jparser;
	}

	public boolean hasNext() {
		return (nextPage != null && nextPage != "null" && nextPage.length() != 0);
	}

	public String getNextPage() {
		return (nextPage != null && nextPage != "null" && nextPage.length() > 0) ? nextPage
				: null;
	}

	/**
	 * Unlike readJsonData this leaves the caller's stream open, and it returns null rather than
	 * partial text when a read fails.
	 */
	private static String parseInputStream(InputStream ins) {
		String response = null;
		if (ins == null)
			return null;
		BufferedInputStream bis = new BufferedInputStream(ins);
		ByteArrayBuffer baf = new ByteArrayBuffer(32);
		// Read until stream runs out
		try {
			int current;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			// Convert ByteArrayBuffer to a String
			response = new String(baf.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	public static JSONObject getJsonObject(InputStream ins) {
		String line = parseInputStream(ins);
		JSONObject json = null;
		try {
			json = new JSONObject(line);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONArray getJsonArray(InputStream aIns) {
		String line = parseInputStream(aIns);
		JSONArray json = null;
		try {
			json = new JSONArray(line);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
