package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Vault server, on loopback. POST /v1/auth/approle/login checks the role id and
 * secret id it was started with and answers a fresh client token; GET /v1/aws/sts/atl-ai-ZONE checks
 * X-Vault-Token and answers fresh AWS access key, secret key and security token. Anything else is
 * refused.
 * Usage: VaultServer PORT ROLE_ID SECRET_ID
 */
public final class VaultServer {
    private static final String STS_PREFIX = "/v1/aws/sts/atl-ai-";

    private final String roleId;
    private final String secretId;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private VaultServer(String roleId, String secretId) {
        this.roleId = roleId;
        this.secretId = secretId;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("Usage: VaultServer PORT ROLE_ID SECRET_ID");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Vault stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts the server; port 0 takes a free one, which the returned server's address tells.
     */
    public static HttpServer start(int port, String roleId, String secretId) throws IOException {
        VaultServer vault = new VaultServer(roleId, secretId);
        HttpServer server = JsonHttp.loopbackServer(port);
        server.createContext("/v1/auth/approle/login", vault::login);
        server.createContext(STS_PREFIX, vault::stsCredentials);
        server.start();
        return server;
    }

    private void login(HttpExchange exchange) throws IOException {
        JSONObject request;
        try {
            request = new JSONObject(JsonHttp.readBody(exchange));
        } catch (JSONException e) {
            JsonHttp.respond(exchange, 400, JsonHttp.error("invalid JSON body"));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())
                || !roleId.equals(request.optString("role_id")) || !secretId.equals(request.optString("secret_id"))) {
            JsonHttp.respond(exchange, 400, JsonHttp.error("invalid role or secret ID"));
            return;
        }
        // These tokens never expire, while Vault tokens lapse after their TTL.
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonHttp.respond(exchange, 200, new JSONObject().put("auth", new JSONObject().put("client_token", token)));
    }

    private void stsCredentials(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("X-Vault-Token");
        String zone = exchange.getRequestURI().getPath().substring(STS_PREFIX.length());
        // Any non-empty role name after the prefix is served, whereas Vault answers only for roles
        // configured in its AWS secrets engine.
        if (!"GET".equals(exchange.getRequestMethod()) || token == null || !tokens.contains(token) || zone.isEmpty()) {
            JsonHttp.respond(exchange, 403, JsonHttp.error("permission denied"));
            return;
        }
        JSONObject data = new JSONObject()
                .put("access_key", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase())
                .put("secret_key", UUID.randomUUID().toString())
                .put("security_token", UUID.randomUUID().toString());
        // Vault also returns lease_id and lease_duration beside data, but here only data comes
        // back.
        JsonHttp.respond(exchange, 200, new JSONObject().put("data", data));
    }
}
