package com.selbedor.whitewayweb.free.sms.register;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class AllWebservice {

	/**
	 * GETs url and parses the reply as a JSON array. A reply that can't be read, or that isn't an
	 * array, throws JSONException, which is every caller's error path.
	 */
	public static JSONArray getJSONfromURL(String url) throws JSONException {
		StringBuilder reply = new StringBuilder();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null)
				reply.append(line).append('\n');
			in.close();
		} catch (IOException e) {
			throw new JSONException("No reply from " + url + ": " + e);
		}
		return new JSONArray(reply.toString());
	}
}
