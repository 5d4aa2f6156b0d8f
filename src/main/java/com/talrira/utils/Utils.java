/*
 * Static helpers for the game: turn any Drawable into a Bitmap, read the clock, hash text to SHA-1
 * hex, test whether a path exists, and compress or decompress UTF-8 text with GZIP.
 */
package com.talrira.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable hands back the Bitmap it already holds; any other drawable is drawn
		// into a new bitmap below.
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Shape and color drawables report -1 as their intrinsic size, and createBitmap refuses
		// sizes below 1, so such a drawable becomes a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static long getUnixTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * SHA-1 of the text's UTF-8 bytes as lower-case hex.
	 */
	public static String sha1Hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			// The 20 digest bytes become 40 hex digits; %02x keeps leading zeros (byte 10 gives
			// "0a") and prints a negative byte unsigned (-1 gives "ff").
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null, not an exception, if the digest cannot be computed.
			return null;
		}
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * GZIP of the text's UTF-8 bytes.
	 */
	public static byte[] compress(String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(text.getBytes("UTF-8"));
		// Closing finishes the stream and writes the GZIP trailer, so the bytes are only complete
		// after this call.
		gzip.close();
		return out.toByteArray();
	}

	public static String decompress(byte[] data) throws IOException {
		// Data without a GZIP header makes this constructor throw an IOException.
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
