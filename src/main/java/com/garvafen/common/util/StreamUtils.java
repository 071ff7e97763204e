/*
 * Reads a whole stream as text in the platform default charset and joins its lines with nothing
 * between them, so line breaks are lost.
 */
package com.garvafen.common.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

	public static String readStream(InputStream is) {
		StringBuffer sb = new StringBuffer();
		try {
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			String line;
			// readLine strips each line terminator, so the lines "a" and "b" come back as "ab".
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception ex) {
			// On a read error the exception is logged and the text read so far is returned.
			Log.e("Tools", "Error: " + ex.getMessage() + "," + ex.toString());
		} finally {
			try {
				// The stream is closed here even after an error, and a failure to close is
				// ignored.
				is.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

}
