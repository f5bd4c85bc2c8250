/*
 * Turns an HTTP response into its body text for EeatRequestSender.httpGet, accepting only status
 * 200 and throwing for anything else.
 */
package jp.co.belvotor.eeatsdk;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

class StringResponseHandler implements ResponseHandler<String> {

	final EeatRequestSender owner;
	final String url;

	StringResponseHandler(EeatRequestSender owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	public String parseResponse(HttpResponse response) throws IOException {
		StatusLine status = response.getStatusLine();

		switch (status.getStatusCode()) {
			case 200:	// 200 オーケー
				EeatLogger.d("200 OK: " + url);
				return EntityUtils.toString(response.getEntity());
		}
		// Any other status, including other 2xx codes such as 204, throws a
		// ClientProtocolException carrying the reason phrase, which httpGet catches and turns into
		// null.
		throw new ClientProtocolException(status.getReasonPhrase());
	}

	@Override
	public String handleResponse(HttpResponse response) throws IOException {
		return parseResponse(response);
	}
}
