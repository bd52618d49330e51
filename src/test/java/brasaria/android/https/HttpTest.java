/*
 * Tests the HTTP client and the billing-request wrapper against a JDK HttpServer on the loopback
 * address. Its handlers record what they receive in seen and reply with fixed bodies. The tests
 * cover posting, following redirects with cookies, empty replies, proxying with X-Online-Host,
 * retries and DES-encrypted posts.
 */
package brasaria.android.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tools.android.secret.DK_CreateSecret;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	private HttpServer peer;
	private String base;
	// what the peer saw, by path: the request's header or body
	private final Map<String, String> seen = new ConcurrentHashMap<String, String>();
	/**
	 * volatile because the server's handler thread increments it while the test thread reads it.
	 */
	private volatile int failures;

	private static void answer(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = body.getBytes("UTF-8");
		// For HttpServer, -1 means no body follows, whereas 0 would mean a chunked body of unknown
		// length.
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	@Before
	public void startPeer() throws IOException {
		peer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		peer.createContext("/post", ex -> {
			seen.put("body", new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			seen.put("length", ex.getRequestHeaders().getFirst("Content-length"));
			answer(ex, 200, "posted");
		});
		peer.createContext("/moved", ex -> {
			// The cookie set on the redirect must come back on the follow-up request to /final.
			ex.getResponseHeaders().add("Set-Cookie", "sid=2");
			ex.getResponseHeaders().add("Location", base + "/final");
			answer(ex, 302, "");
		});
		peer.createContext("/relative", ex -> {
			// A path-only Location must be resolved against the host of the first request.
			ex.getResponseHeaders().add("Location", "/final");
			answer(ex, 302, "");
		});
		// 204 goes out with no Content-Length and no body
		peer.createContext("/empty", ex -> answer(ex, 204, ""));
		peer.createContext("/final", ex -> {
			seen.put("cookie", String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
			seen.put("online-host", String.valueOf(ex.getRequestHeaders().getFirst("X-Online-Host")));
			answer(ex, 200, "final");
		});
		peer.createContext("/fail", ex -> {
			failures++;
			answer(ex, 500, "down");
		});
		peer.start();
		base = "http://127.0.0.1:" + peer.getAddress().getPort();
	}

	@After
	public void stopPeer() {
		peer.stop(0);
	}

	@Test
	public void postCarriesItsBodyAndLength() throws Exception {
		Brasaria_ClientProxy_Dk client = new Brasaria_ClientProxy_Dk();
		client.update(base + "/post");
		client.setPostValue("a=1&b=2".getBytes());
		assertEquals("posted", new String(client.call()));
		assertEquals("a=1&b=2", seen.get("body"));
		// Content-length must be the byte count, 7 for "a=1&b=2".
		assertEquals("7", seen.get("length"));
	}

	@Test
	public void redirectIsFollowedWithTheCookie() throws Exception {
		Brasaria_ClientProxy_Dk client = new Brasaria_ClientProxy_Dk();
		client.update(base + "/moved");
		assertEquals("final", new String(client.call()));
		assertEquals("sid=2", seen.get("cookie"));
		// GetState reports the status of the final reply, 200, not the 302.
		assertEquals("200", client.GetState()[0]);

		client = new Brasaria_ClientProxy_Dk();
		client.update(base + "/relative");
		assertEquals("final", new String(client.call()));
	}

	@Test
	public void answerWithoutLengthOrBodyGivesNoBytes() throws Exception {
		Brasaria_ClientProxy_Dk client = new Brasaria_ClientProxy_Dk();
		client.update(base + "/empty");
		// A reply with neither length nor body gives null rather than an empty array.
		assertNull(client.call());
		assertEquals("204", client.GetState()[0]);
	}

	@Test
	public void proxyGetsTheRequestAndTheOnlineHost() throws Exception {
		Brasaria_ClientProxy_Dk client = new Brasaria_ClientProxy_Dk();
		// With a proxy set, the request goes to the peer at the proxy address and the real host
		// travels in X-Online-Host. This is why billing.example never has to resolve.
		client.setProxy("127.0.0.1", peer.getAddress().getPort());
		client.update("http://billing.example/final");
		assertEquals("final", new String(client.call()));
		assertEquals("billing.example", seen.get("online-host"));
	}

	@Test
	public void getProtocolStopsAfterThreeTries() {
		// Three 500 replies make Get_Protocol give up and return null.
		assertNull(new Brasaria_Go_Cmwap(null).Get_Protocol(base + "/fail", "1000001", "pbid=1".getBytes()));
		assertEquals(3, failures);
	}

	@Test
	public void encryptedPostDecryptsWithTheKey() {
		Brasaria_Go_Cmwap cmwap = new Brasaria_Go_Cmwap(null);
		assertEquals("posted", cmwap.Go_HttpConnect(base + "/post", "order=7", "1000001", true, "s3cret#k"));
		// The posted body is Base64 DES text that decrypts to the plain order with the same key.
		assertEquals("order=7", DK_CreateSecret.DecryptByDESFromStringKey(seen.get("body"), "s3cret#k"));
		// GetHost keeps host and port and drops the scheme and the path.
		assertEquals("billing.example:8080", cmwap.GetHost("http://billing.example:8080/a/b"));
	}
}
