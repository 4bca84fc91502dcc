package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the operator's sign-in service (/auth/, the requests of authlib's NetTalker:
 * r=api/register, api/login, api/verifyCode, api/index) and its subscription billing
 * (/subscriptions/checkstatus, create, remove). Not the operator's service: a plain stand-in that
 * lets the app's own code run.
 *
 * <p>Sign-in: each register or login request issues a new random code for the number, which the
 * real service would send by SMS; this one writes it to its console. Only that code verifies.
 * Billing: it always answers unpaid (checkstatus NONE, create refused); nothing in it sets a
 * number to paid: only a test can, through {@link #paid}.
 */
class OperatorService {
    private final SecureRandom random = new SecureRandom();
    /** Registered numbers. */
    private final Set<String> users = ConcurrentHashMap.newKeySet();
    /** Number to the code last sent to it. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Issued token to its number. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Numbers with an active subscription; filled only by tests. */
    final Set<String> paid = ConcurrentHashMap.newKeySet();

    /** The number a token was issued to, or null when it was not issued here. */
    String msisdnOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The code last sent to a number (what its SMS would carry), or null. */
    String codeSentTo(String msisdn) {
        return codes.get(msisdn);
    }

    void handleAuth(HttpExchange exchange) throws IOException {
        StandInServer.guarded(exchange, () -> {
            Map<String, String> query = StandInServer.query(exchange);
            Map<String, String> form = StandInServer.pairs(StandInServer.body(exchange), true);
            StandInServer.sendJson(exchange, 200, auth(exchange, query.get("r"), query, form));
        });
    }

    private Map<String, Object> auth(HttpExchange exchange, String route, Map<String, String> query, Map<String, String> form) {
        if (!isClient(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return error(700, "wrong login or password");
        }
        String msisdn = form.get("msisdn");
        boolean byImsi = "imsi".equals(query.get("request_type")) || form.containsKey("imsi");
        if ("api/register".equals(route) || "api/login".equals(route)) {
            if (byImsi) {
                // The stand-in knows no SIM cards, so it finds no number for an IMSI.
                return error(1800, "no msisdn for this imsi");
            }
            if (msisdn == null || !msisdn.matches("7\\d{10}")) {
                return error(500, "wrong msisdn format");
            }
            if ("api/register".equals(route) ? !users.add(msisdn) : !users.contains(msisdn)) {
                return "api/register".equals(route) ? error(1000, "user exists") : error(200, "user not found");
            }
            String code = String.valueOf(1000 + random.nextInt(9000));
            codes.put(msisdn, code);
            System.out.println("stand-in server: sign-in code for " + msisdn + ": " + code);
            return StandInServer.answer("success");
        }
        if ("api/verifyCode".equals(route)) {
            String code = form.get("code");
            if (byImsi || msisdn == null || code == null || !code.equals(codes.get(msisdn))) {
                return error(1500, "wrong code");
            }
            codes.remove(msisdn);
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder token = new StringBuilder();
            for (byte b : bytes) {
                token.append(String.format("%02x", b));
            }
            tokens.put(token.toString(), msisdn);
            return StandInServer.answer("success", "data", data("TOKEN", token.toString()));
        }
        if ("api/index".equals(route)) {
            String token = query.get("token");
            String owner = msisdnOf(token);
            if (owner == null) {
                return error(1700, "wrong token");
            }
            Map<String, Object> data = data("TOKEN", token);
            data.put("MSISDN", owner);
            return StandInServer.answer("success", "data", data);
        }
        return error(1, "unknown request");
    }

    void handleSubscription(HttpExchange exchange) throws IOException {
        StandInServer.guarded(exchange, () -> {
            String type = exchange.getRequestURI().getPath().substring("/subscriptions/".length());
            Map<String, String> query = StandInServer.query(exchange);
            String msisdn = msisdnOf(query.get("access_token"));
            Map<String, Object> answer;
            if (!isClient(query.get("client_id"), query.get("client_secret"))) {
                answer = StandInServer.answer("error", "message", "wrong client");
            } else if (msisdn == null) {
                answer = StandInServer.answer("error", "message", "wrong access token");
            } else if ("checkstatus".equals(type)) {
                answer = StandInServer.answer("success", "data", data("status", paid.contains(msisdn) ? "ACTIVE" : "NONE"));
            } else if ("create".equals(type)) {
                answer = StandInServer.answer("error", "message", "Payment is not available");
            } else if ("remove".equals(type)) {
                answer = paid.remove(msisdn) ? StandInServer.answer("success")
                        : StandInServer.answer("error", "message", "no active subscription");
            } else {
                StandInServer.sendJson(exchange, 404, StandInServer.answer("not found"));
                return;
            }
            StandInServer.sendJson(exchange, 200, answer);
        });
    }

    /** Basic credentials of the app: its client id and client secret. */
    private static boolean isClient(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon > 0 && isClient(pair.substring(0, colon), pair.substring(colon + 1));
    }

    private static boolean isClient(String clientId, String clientSecret) {
        String secret = System.getProperty("bee.clientSecret");
        return StandInServer.CLIENT_ID.equals(clientId) && secret != null && secret.equals(clientSecret);
    }

    private static Map<String, Object> error(int code, String text) {
        return StandInServer.answer("error", "error_code", code, "error_text", text);
    }

    private static Map<String, Object> data(String name, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(name, value);
        return data;
    }
}
