// Stand-in for the app's gateway server: answers GETLISTITEMS, GETTRACKWITHGRID and GETNOTIFICATIONS
// from stubs/songs.txt (type|programId|grid|title|url), other RIds 500. Alone: java stubs/Gateway.java <port>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

public class Gateway {

	public static HttpServer start(int port) throws IOException {
		final List<String> rows = Files.readAllLines(Paths.get("stubs/songs.txt"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Gateway/GatewayServlet", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				HashMap<String, String> query = new HashMap<>();
				for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
					query.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], "UTF-8"));
				}
				String rid = query.get("RId");
				StringBuilder reply = new StringBuilder();
				for (String line : rows) {
					String[] row = line.split("\\|");
					if ("GETLISTITEMS".equals(rid) ? row[0].equals(query.get("m::p1")) && row[1].equals(query.get("m::p2"))
							: "GETTRACKWITHGRID".equals(rid) ? row[2].equals(query.get("m::p3")) : row[0].equals("notification")) {
						reply.append(row[3] + "|" + row[4] + "\n");
					}
				}
				byte[] body = reply.toString().getBytes("UTF-8");
				boolean known = rid != null && rid.matches("GETLISTITEMS|GETTRACKWITHGRID|GETNOTIFICATIONS");
				exchange.sendResponseHeaders(known ? 200 : 500, known ? body.length : -1);
				exchange.getResponseBody().write(known ? body : new byte[0]);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Gateway on port " + start(Integer.parseInt(args[0])).getAddress().getPort());
	}
}
