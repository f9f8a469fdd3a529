package stubs;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the package-repository tokenator, on loopback. POST /token?compliant=BOOLEAN with
 * "Authorization: Bearer JWT": the JWT must be RS256, signed by the key whose public half (PEM,
 * "PUBLIC KEY") the server was started with, and within its nbf and exp times. It answers fresh
 * credentials for the token's planKey claim; a bad token is refused with 401.
 * Usage: TokenatorServer PORT PUBLIC_KEY_FILE
 */
public final class TokenatorServer {
    private final RSAPublicKey publicKey;

    private TokenatorServer(RSAPublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        if (args.length != 2) {
            System.err.println("Usage: TokenatorServer PORT PUBLIC_KEY_FILE");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.US_ASCII));
        System.out.println("Tokenator stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts the server; port 0 takes a free one, which the returned server's address tells.
     */
    public static HttpServer start(int port, String publicKeyPem) throws IOException, GeneralSecurityException {
        String base64 = publicKeyPem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        TokenatorServer tokenator = new TokenatorServer((RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64))));
        HttpServer server = JsonHttp.loopbackServer(port);
        server.createContext("/token", tokenator::token);
        server.start();
        return server;
    }

    private void token(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String query = exchange.getRequestURI().getQuery();
        if (!"POST".equals(exchange.getRequestMethod()) || authorization == null || !authorization.startsWith("Bearer ")) {
            JsonHttp.respond(exchange, 401, JsonHttp.error("a bearer token is required"));
            return;
        }
        String planKey;
        try {
            planKey = verifiedPlanKey(authorization.substring("Bearer ".length()));
        } catch (ParseException | JOSEException | IllegalArgumentException e) {
            JsonHttp.respond(exchange, 401, JsonHttp.error("invalid token: " + e.getMessage()));
            return;
        }
        // Only a query of exactly compliant=true picks the compliant kind; compliant=false, no
        // query, or any extra parameter gives the ordinary kind.
        String kind = "compliant=true".equals(query) ? "compliant-" : "";
        // For a planKey claim of PROJ-PLAN the username is compliant-proj-plan or proj-plan, and
        // each call makes a new random password.
        JsonHttp.respond(exchange, 200, new JSONObject()
                .put("username", kind + planKey.toLowerCase())
                .put("password", "AKC" + UUID.randomUUID().toString().replace("-", "")));
    }

    private String verifiedPlanKey(String jwt) throws ParseException, JOSEException {
        SignedJWT signed = SignedJWT.parse(jwt);
        if (!JWSAlgorithm.RS256.equals(signed.getHeader().getAlgorithm()) || !signed.verify(new RSASSAVerifier(publicKey))) {
            throw new IllegalArgumentException("bad signature");
        }
        JWTClaimsSet claims = signed.getJWTClaimsSet();
        Date now = new Date();
        // A token without exp is refused, and so is one whose exp is not yet past; nbf is
        // optional.
        if (claims.getExpirationTime() == null || !now.before(claims.getExpirationTime())
                || (claims.getNotBeforeTime() != null && now.before(claims.getNotBeforeTime()))) {
            throw new IllegalArgumentException("expired or not yet valid");
        }
        String planKey = claims.getStringClaim("planKey");
        if (planKey == null) {
            throw new IllegalArgumentException("no planKey claim");
        }
        return planKey;
    }
}
