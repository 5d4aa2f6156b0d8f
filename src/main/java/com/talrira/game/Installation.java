package com.talrira.game;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * An id for this installation: a UUID made at the first call and kept in a file of the app.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	public synchronized static String id(Context context) {
		// The file is read once per process. Later calls return the cached id.
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				// The file is written only on the first call, so the id lasts across restarts
				// until the app's data is cleared.
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
					out.close();
				}
				FileInputStream in = new FileInputStream(installation);
				// A UUID string is 36 ASCII bytes, so the length fits an int with room to spare.
				byte[] bytes = new byte[(int) installation.length()];
				in.read(bytes);
				in.close();
				sID = new String(bytes, "UTF-8");
			} catch (IOException e) {
				// A file that can't be read or written fails every caller instead of handing out a
				// fresh id.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
