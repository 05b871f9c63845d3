/*
 * Stand-in for the ad-check server (not the real one): answers 200 on /ad, on this machine only.
 * WebViewAdChecker is pointed at it with the system property adcheck.url.
 */
package adcheck;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class AdCheckServer {
	private final HttpServer server;

	/**
	 * Port 0 takes a free port.
	 */
	public AdCheckServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ad", exchange -> {
			byte[] body = "ok".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	/**
	 * The address to put in adcheck.url.
	 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ad";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		AdCheckServer s = new AdCheckServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.url());
	}
}
