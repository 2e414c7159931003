/*
 * Stand-in for the activation (licence) server, which is outside this project.
 * A tiny HTTP server on 127.0.0.1 (com.sun.net.httpserver): it answers every request with a refusal
 * (HTTP 403, body "false"). It never grants an activation, holds no keys and checks no codes.
 * Tests and runs start it and point AppConfig.activationUrl at url().
 */
package licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenceServer {
	public HttpServer server;
	public int port;

	/** Starts on 127.0.0.1:port (0 = any free port); returns the port it listens on. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::refuse);
		server.start();
		this.port = server.getAddress().getPort();
		return this.port;
	}

	/** The address to put in AppConfig.activationUrl. */
	public String url() {
		return "http://127.0.0.1:" + port + "/";
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void refuse(HttpExchange exchange) throws IOException {
		byte[] body = "false".getBytes(StandardCharsets.UTF_8);
		exchange.getRequestBody().close();
		exchange.sendResponseHeaders(403, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
