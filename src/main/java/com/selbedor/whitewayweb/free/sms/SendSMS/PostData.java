/*
 * Sends one form-encoded POST and returns the reply body as text. The body is written and its
 * stream closed before getInputStream, which completes the exchange.
 */
package com.selbedor.whitewayweb.free.sms.SendSMS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostData {

	/** POSTs params, already form-encoded, to url and returns the reply's body. */
	public static String getPOSTDataFromURL(String url, String params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		// params go out as UTF-8 exactly as given, so they must already be encoded, e.g.
		// "to=a%20b&n=1".
		out.write(params.getBytes("UTF-8"));
		out.close();

		StringBuilder reply = new StringBuilder();
		// A 4xx or 5xx status makes this throw IOException to the caller. On success each line
		// gets its '\n' back.
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null)
			reply.append(line).append('\n');
		in.close();
		return reply.toString();
	}
}
