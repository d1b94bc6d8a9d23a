// Stand-in for the mail server's admin SOAP service (JSON form), a licence server: it hands out
// tokens on login and always refuses the licence. Run: java stubs/AdminService.java <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdminService {

  /**
   * Tokens are kept for the life of this process and never expire.
   */
  private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
  private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"");
  private static final Pattern TOKEN = Pattern.compile("ZM_ADMIN_AUTH_TOKEN=([^;\\s]+)");

  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    HttpServer server = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", AdminService::handle);
    server.start();
    System.out.println("Admin service stand-in on http://localhost:" + port);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Matcher name = NAME.matcher(body);
    // Only the account name is matched and any password is accepted, whereas a real admin login
    // rejects a wrong password.
    if (body.contains("AuthRequest") && name.find()) {
      String token = name.group(1) + "-" + UUID.randomUUID();
      TOKENS.add(token);
      reply(exchange, 200, "{\"Body\":{\"AuthResponse\":{\"authToken\":[{\"_content\":\""
          + token + "\"}]}}}");
    } else if (body.contains("GetLicenseRequest") && hasToken(exchange)) {
      String tree = "{\\\"ok\\\":true,\\\"response\\\":{\\\"expired\\\":true}}";
      reply(exchange, 200, "{\"Body\":{\"GetLicenseResponse\":{\"_content\":\"" + tree + "\"}}}");
    } else {
      reply(exchange, 401, "{\"Body\":{\"Fault\":{\"Reason\":{\"Text\":\"not allowed\"}}}}");
    }
  }

  private static boolean hasToken(HttpExchange exchange) {
    String cookie = exchange.getRequestHeaders().getFirst("Cookie");
    Matcher token = TOKEN.matcher(cookie == null ? "" : cookie);
    return token.find() && TOKENS.contains(token.group(1));
  }

  private static void reply(HttpExchange exchange, int status, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
