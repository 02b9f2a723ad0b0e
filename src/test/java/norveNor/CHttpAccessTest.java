/*
 * Runs a local JDK HttpServer and checks that the activity's HTTP calls reach it and that the
 * engine gets the id, status and body through onHttpResponse. The server records the method, URI
 * and body of each request. It answers "answer to " plus the path, with 404 for /missing and 200
 * for every other path.
 */
package norveNor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class CHttpAccessTest extends AppHost {
	@Test
	public void requestsReachTheServerAndTheEngineGetsIdStatusAndBody() throws Exception {
		final List<String> received = new CopyOnWriteArrayList<String>();
		// Port 0 lets the OS pick a free port, which is read back from getAddress.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			final byte[] answer = ("answer to " + exchange.getRequestURI().getPath()).getBytes(UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			final String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// The query string reaches the server, but the answer uses only the path, so the
			// engine sees "answer to /ranking".
			act.BeginHttpConnection_GET(1, base + "/ranking?page=2");
			assertEquals("onHttpResponse(1, 200, answer to /ranking)", awaitEngine("onHttpResponse(1,"));
			act.BeginHttpConnection_POST(2, base + "/score", "score=120");
			assertEquals("onHttpResponse(2, 200, answer to /score)", awaitEngine("onHttpResponse(2,"));
			// An error status still hands its body on.
			act.BeginHttpConnection(3, base + "/missing");
			assertEquals("onHttpResponse(3, 404, answer to /missing)", awaitEngine("onHttpResponse(3,"));
			assertEquals(asList("GET /ranking?page=2 ", "POST /score score=120", "GET /missing "), received);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unreachableServerEndsInTheFailurePath() throws Exception {
		// Nothing listens on loopback port 1, so the connection fails and the engine gets status
		// -1 and a null body.
		act.BeginHttpConnection_GET(4, "http://127.0.0.1:1/");
		assertEquals("onHttpResponse(4, -1, null)", awaitEngine("onHttpResponse(4,"));
	}
}
