package com.talrira.fsadsdk.advertising.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class HttpUtils {
	/**
	 * Fires a GET in the background for its side effect on the server.
	 */
	public static void callUrl(String url) {
		// Returns at once with no result, so the caller never learns whether the call reached the
		// server.
		new UrlOpener().execute(url);
	}

	/**
	 * GETs the url and returns the body as text; blocks, so it runs off the main thread.
	 */
	public static String sendJsonRequest(String url) throws Exception {
		// An unreachable host, or an error status over HTTP, throws out of this method.
		InputStream is = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read may fill less than the buffer, so only the n bytes it read are written. -1 means
		// end of stream.
		while ((n = is.read(buffer)) != -1)
			out.write(buffer, 0, n);
		is.close();
		// Always decoded as UTF-8, whatever charset the server declares.
		return out.toString("UTF-8");
	}
}
