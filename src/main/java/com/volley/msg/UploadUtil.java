/*
 * One shared instance holds one listener, so setting it replaces the previous one. Each uploadFile
 * call runs on a new thread. It writes every text field, then each file as its own part under
 * fileKey, then the closing boundary, and reads the whole answer. initUpload and onUploadProcess
 * are called on that worker thread, while onUploadDone is posted through Utils.h.
 */
package com.volley.msg;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import com.tellevan.loadimage.Utils;

/**
 * Posts files and text fields as multipart/form-data and hands the answer to its listener, on the
 * main thread.
 */
public class UploadUtil {

	/**
	 * One boundary per process, fixed when the class loads.
	 */
	private static final String BOUNDARY = "----panzhongcan" + System.currentTimeMillis();
	private static UploadUtil uploadUtil;
	/**
	 * Must be set before uploadFile; the worker calls it without a null check.
	 */
	private OnUploadProcessListener listener;

	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}

	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.listener = listener;
	}

	public void uploadFile(final List<String> files, final String fileKey, final String url, final Map<String, String> params) {
		new Thread() {
			public void run() {
				int code = -1;
				String body;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					for (Map.Entry<String, String> e : params.entrySet()) {
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
								+ e.getValue() + "\r\n").getBytes("UTF-8"));
					}
					for (String path : files) {
						File file = new File(path);
						// The size is reported per file, cast to int, and progress starts again
						// from zero for each file.
						listener.initUpload((int) file.length());
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
								+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						InputStream in = new FileInputStream(file);
						byte[] buf = new byte[8192];
						int sent = 0;
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
							sent += n;
							// Called after every buffer of up to 8 KB, with the running count for
							// this file only.
							listener.onUploadProcess(sent);
						}
						in.close();
						// Each part's content must end with CRLF before the next boundary line.
						out.write("\r\n".getBytes("UTF-8"));
					}
					// The boundary followed by -- ends the multipart body.
					out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
					out.close();
					code = conn.getResponseCode();
					// Responses of 400 and above carry their body on the error stream;
					// getInputStream would throw for them.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream answer = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) != -1;) {
						answer.write(buf, 0, n);
					}
					in.close();
					body = answer.toString("UTF-8");
				} catch (Exception e) {
					// The code stays -1 unless a response code was already read. The message is
					// the exception text, or "null" when there is none.
					body = String.valueOf(e.getMessage());
				}
				final int responseCode = code;
				final String message = body;
				// Posted to the main looper, so the listener can touch views.
				Utils.h.post(new Runnable() {
					public void run() {
						listener.onUploadDone(responseCode, message);
					}
				});
			}
		}.start();
	}
}
