/*
 * Blocking HTTP helpers on HttpURLConnection, plus one shared AsyncHttpClient for callback-based
 * posts. getinfo and getinfo_Get open a connection with fixed timeouts and hand it to read, which
 * returns the body as UTF-8 text or throws for error statuses. The blocking calls must run off the
 * main thread.
 */
package com.tellevan.dao;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The app's HTTP calls: blocking form posts and gets, and posts through AsyncHttpClient.
 */
public class MySSLSocketFactory {

	private static AsyncHttpClient client;

	/**
	 * Posts the pairs as a UTF-8 form and returns the answer's body.
	 */
	public static String getinfo(String url, List<NameValuePair> params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Names and values are URL-encoded, and a null value is sent empty: the pairs (a, 1) and
		// (b, null) give "a=1&b=".
		if (params != null) {
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	public static String getinfo_Get(String url) throws Exception {
		return read(open(url));
	}

	public static void http_post_json(String url, RequestParams params, ResponseHandlerInterface handler) {
		// Created on first use and reused for each later post.
		if (client == null) {
			client = new AsyncHttpClient();
		}
		client.post(url, params, handler);
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 seconds to connect and 30 seconds between reads; either timeout throws.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// Statuses of 400 and above are read from the error stream, which may be null; the loop
		// and the close then skip it.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		if (in != null) {
			in.close();
		}
		if (conn.getResponseCode() >= 400) {
			// Error statuses throw with the code and the body, as in "HTTP 500: " followed by the
			// server's text.
			throw new Exception("HTTP " + conn.getResponseCode() + ": " + body.toString("UTF-8"));
		}
		return body.toString("UTF-8");
	}
}
