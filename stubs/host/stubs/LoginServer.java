/*
 * Stand-in for the vendor's login server, a sign-in service that is not rebuilt here. It answers
 * Login's POST to /login/xml.html/ on 127.0.0.1: the form's id and passwd (EUC-KR) are checked
 * against the accounts that its caller gives, and the answer is <result>X</result>.
 * By hand: java -cp target/test-classes stubs.LoginServer PORT ID:PASSWORD [ID:PASSWORD ...]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class LoginServer {
	private final HttpServer server;

	public LoginServer(int port, Map<String, String> accounts) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/login/xml.html/", exchange -> answer(exchange, accounts));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, Map<String, String> accounts) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "EUC-KR"),
						URLDecoder.decode(pair.substring(eq + 1), "EUC-KR"));
			}
		}
		String id = form.getOrDefault("id", "");
		String passwd = form.getOrDefault("passwd", "");
		String result;
		if (id.isEmpty()) {
			result = "Please, enter your ID.";
		} else if (passwd.isEmpty()) {
			result = "Please, enter your password.";
		} else if (!accounts.containsKey(id)) {
			result = "fail";
		} else if (!accounts.get(id).equals(passwd)) {
			result = "wrong";
		} else {
			result = "success";
		}
		byte[] xml = ("<result>" + result + "</result>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, xml.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(xml);
		}
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> accounts = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			String[] account = args[i].split(":", 2);
			accounts.put(account[0], account[1]);
		}
		new LoginServer(Integer.parseInt(args[0]), accounts);
		System.out.println("Login server stand-in on 127.0.0.1:" + args[0]);
	}
}
