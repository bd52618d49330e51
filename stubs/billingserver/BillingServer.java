/*
 * Stand-in for the billing server, which can't be had: a small HTTP server on loopback. A posted
 * protocol request names its pay point (pbid) and session key (sk); the answer is the protocol
 * text for that pay point from paypoints.properties beside this file, its price encrypted with the
 * session key. An unknown pay point gets 404. It takes no payment and never reports one as made.
 *
 * Start it for a run as the README says; it listens on 127.0.0.1 at the port given (8080 unless told).
 */
package billingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import tools.android.secret.DK_CreateSecret;

public class BillingServer implements HttpHandler {
	public static final File PAY_POINTS = new File("stubs/billingserver/paypoints.properties");

	private final Properties payPoints = new Properties();
	private final HttpServer server;
	private final AtomicLong orders = new AtomicLong();

	/** Binds loopback at port; 0 takes a free port. */
	public BillingServer(int port) throws IOException {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(PAY_POINTS), "UTF-8")) {
			payPoints.load(in);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/protocol", this);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
		String pbid = form.get("pbid");
		String key = form.get("sk");
		String payPoint = pbid == null ? null : payPoints.getProperty(pbid);
		String answer;
		int code = 200;
		if (payPoint == null || key == null) {
			code = 404;
			answer = "status: 1\nCUE: unknown pay point " + pbid + "\n";
		} else {
			answer = protocol(pbid, payPoint.split("\\|"), key);
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	// One mobile option sending one SMS; SSID is a new order id for each request.
	private String protocol(String pbid, String[] p, String key) {
		String ssid = String.format("%018d", System.currentTimeMillis() * 100 + orders.incrementAndGet() % 100);
		return "status: 0\n"
				+ "PBNAME: " + p[0] + "\n"
				+ "PRICE: " + DK_CreateSecret.EncryptByDESFromStringKey(p[1], key) + "\n"
				+ "SSID: " + ssid + "\n"
				+ "CHARG_TYPE: mobile(1)\n"
				+ "MOBILE_CUE_0: SMS " + p[2] + "\n"
				+ "MOBILE_TITLE_0: " + p[0] + "\n"
				+ "SMS_SPC_0: " + p[2] + "\n"
				+ "SMS_MSG_0: " + p[3] + ssid + "\n"
				+ "SMS_CUE_0: " + p[0] + ", " + p[1] + " yuan\n"
				+ "SMS_IMG_0: \n"
				+ "SMS_NUM_0: 1\n"
				+ "SMS_SYNOK_0: 0\n"
				+ "SMS_BILLING_ID_0: " + pbid + "\n"
				+ "SMS_SHIELD_SPC_0: " + p[2] + "\n"
				+ "SMS_TIP_0: " + p[0] + "\n";
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	public static void main(String[] args) throws IOException {
		BillingServer server = new BillingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("billing stand-in on http://127.0.0.1:" + server.getPort() + "/protocol");
	}
}
