package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the tracking SDK's server (an ad service, not rebuilt here), on a loopback port.
 * It answers the first request (/qsdk_cp) with the status, flag and debug values it was started
 * with, and 200 to every tracking path; it prints each request's path and query and keeps them
 * in requests.
 *
 * Run: java -cp target/classes trackingserver.TrackingServer PORT STATUS FLAG DEBUG
 */
public class TrackingServer {

	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;

	public TrackingServer(int port, String status, String flag, String debug) throws IOException {
		final String firstAnswer = "{\"status\":\"" + status + "\",\"flag\":\"" + flag + "\",\"debug\":\"" + debug + "\"}";

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				URI uri = exchange.getRequestURI();
				String request = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
				System.out.println(request);
				requests.add(request);

				byte[] body = (uri.getPath().equals("/qsdk_cp") ? firstAnswer : "OK").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new TrackingServer(Integer.parseInt(args[0]), args[1], args[2], args[3]);
	}
}
