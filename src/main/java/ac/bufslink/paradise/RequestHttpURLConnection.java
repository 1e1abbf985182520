/*
 * Sends form parameters to a URL by HTTP POST and returns the response body as one string. The
 * entries of a ContentValues are URL-encoded as UTF-8 into an "&"-joined key=value body, written
 * to the connection, and then the response lines are read back and concatenated. A failure during
 * the request is printed and turns into a null result. A null value inside the parameters is not
 * caught, because the parameters are built before the try block.
 */
package ac.bufslink.paradise;

import android.content.ContentValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class RequestHttpURLConnection {

	/**
	 * Sends _params as a URL-encoded "key=value" body joined by "&" and returns the response body only for
	 * HTTP 200. Any other status, a bad URL or an I/O failure returns null.
	 */
	public String request(String _url, ContentValues _params) {

		StringBuffer sbParams = new StringBuffer();

		if (_params == null)
			sbParams.append("");
		else {
			// isAnd starts false so the first pair gets no leading "&", and it turns true after
			// that pair once there are at least two entries; entries a=1 and b=2 give "a=1&b=2".
			boolean isAnd = false;
			String key;
			String value;

			for (Map.Entry<String, Object> parameter : _params.valueSet()) {
				key = parameter.getKey();
				// Every value must be non-null, since toString on a null value throws
				// NullPointerException outside any catch.
				value = parameter.getValue().toString();

				if (isAnd)
					sbParams.append("&");
				try {
					sbParams.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if (!isAnd) {
					if (_params.size() >= 2)
						isAnd = true;
				}
			}
		}
		HttpURLConnection conn = null;
		OutputStream os;

		try {
			URL url = new URL(_url);
			conn = (HttpURLConnection) url.openConnection();
			// setDoOutput(true) is what lets getOutputStream send the encoded pairs as the POST
			// body.
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.setRequestProperty("Context_Type",
					"application/x-www-form-urlencoded;cahrset=UTF-8");

			String strParams = sbParams.toString();
			os = conn.getOutputStream();
			os.write(strParams.getBytes("UTF-8"));
			os.flush();
			os.close();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream(), "UTF-8"));

				String line;
				String page = "";

				// readLine drops line terminators, so a multi-line response comes back as one
				// joined string with no separators.
				while ((line = reader.readLine()) != null) {
					page += line;
				}
				return page;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This runs on every path, including the early return of the page, so the connection
			// is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
