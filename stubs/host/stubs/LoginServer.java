/*
 * Stand-in for the vendor's login server, a sign-in service that is not rebuilt here. It answers
 * Login's POST to /login/xml.html/ over HTTPS on 127.0.0.1: the form's id and passwd (EUC-KR) are
 * checked against the accounts that its caller gives, and the answer is <result>X</result>. Its key
 * is the JVM's default key store (javax.net.ssl.keyStore, which pom.xml makes with keytool).
 * By hand: see README.md.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class LoginServer {
	private final HttpsServer server;
	private final Map<String, String> accounts;

	public LoginServer(int port, Map<String, String> accounts) throws IOException, GeneralSecurityException {
		this.accounts = accounts;
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/login/xml.html/", this::answer);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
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
		String result = result(form.getOrDefault("id", ""), form.getOrDefault("passwd", ""));
		byte[] xml = ("<result>" + result + "</result>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, xml.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(xml);
		}
	}

	/** The text of the answer for this sign-in. */
	protected String result(String id, String passwd) {
		if (id.isEmpty()) {
			return "Please, enter your ID.";
		} else if (passwd.isEmpty()) {
			return "Please, enter your password.";
		} else if (!accounts.containsKey(id)) {
			return "fail";
		} else if (!accounts.get(id).equals(passwd)) {
			return "wrong";
		}
		return "success";
	}

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		Map<String, String> accounts = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			String[] account = args[i].split(":", 2);
			accounts.put(account[0], account[1]);
		}
		new LoginServer(Integer.parseInt(args[0]), accounts);
		System.out.println("Login server stand-in on 127.0.0.1:" + args[0]);
	}
}
