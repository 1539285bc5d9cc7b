/*
 * Downloads the text at a URL through a URLConnection and returns it as one string with line
 * breaks and tabs removed, or an empty string when opening or reading fails.
 */
package net.gartavo.sharedLib.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import net.gartavo.sharedLib.Constants;

public class JsonParserAndDownloader {

    private static String retrieveJsonFromServer(final String loaddress) {
		String output = "";
		try {

            URL url = new URL(loaddress);
            URLConnection uc = url.openConnection();

			// URLConnection timeouts are in milliseconds, so the constant, given in seconds, is
			// multiplied by 1000.
			uc.setConnectTimeout(Constants.DOWNLOAD_TIMEOUT_VALUE * 1000); /* 120 secs */

	        uc.setReadTimeout(Constants.DOWNLOAD_TIMEOUT_VALUE * 1000);

			// The reader, and with it the connection's stream, is closed on the error path too.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(uc
					.getInputStream()))) {

				String line = null;

				while ((line = br.readLine()) != null) {
					output += line;
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Any partial text read before the failure is dropped, so callers see only a complete
			// body or "".
			output = "";
		} catch (IOException e2) {
			e2.printStackTrace();
			output = "";
		}
		if (output.contains("\t")) {
			output = output.replaceAll("\t", "");
		}
		return output;
	}

}
