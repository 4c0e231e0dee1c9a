// Stand-in for the Amaroid server, which can't be had here: it prints the body of each POST and answers 200.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class AmaroidServer {
	public static void main(String[] args) throws Exception {
		int port = 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			if(exchange.getRequestMethod().equals("POST")) {
				System.out.println(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.out.println("AmaroidServer listening on 127.0.0.1:" + port);
	}
}
