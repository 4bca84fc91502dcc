package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the book backend (the endpoints of the app's api/BackendApi under /book/): the
 * catalog (book/all), shelves (rack/all), book files (GetEncryptedBook), the user id of a
 * signed-in operator token (auth_token) and reading statistics (user/{id}/book/{id}/read).
 * Not the real backend: a plain stand-in that answers from stubs/server/data and the request.
 *
 * <p>Every request must carry the app's signature: Authorization
 * {@code Signature client_id="..",algorithm="hmac-sha256",timestamp="..",signature=".."}, where
 * the signature is the lowercase hex HMAC-SHA256, keyed with the client secret, of the app name,
 * method, timestamp, path with query, query (names once, first decoded value) and form data
 * ({@code data=} + JSON of the encoded fields), joined by line breaks.
 */
class BackendService {
    /** The name the app signs with (its ApiHelperCommon.appName). */
    private static final String APP_NAME = "BeebooksAndroid";
    private static final Pattern AUTH_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern READ_PATH = Pattern.compile("/book/user/(\\d+)/book/(\\d+)/read");

    private final File dataDir;
    private final OperatorService operator;
    /** Catalog books by id, in catalog order. */
    private final Map<Long, JsonObject> books = new LinkedHashMap<>();
    private final JsonObject racks;
    /** Backend user ids by operator number. */
    private final Map<String, Long> userIds = new ConcurrentHashMap<>();
    /** Reading statistics received, one JSON text each, with the user and book. */
    final List<String> readStats = Collections.synchronizedList(new ArrayList<>());

    BackendService(File dataDir, OperatorService operator) throws IOException {
        this.dataDir = dataDir;
        this.operator = operator;
        for (JsonElement book : readJson("catalog.json").getAsJsonArray()) {
            books.put(book.getAsJsonObject().get("ID").getAsLong(), book.getAsJsonObject());
        }
        racks = readJson("shelves.json").getAsJsonObject();
    }

    private JsonElement readJson(String name) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        StandInServer.guarded(exchange, () -> {
            String path = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = StandInServer.query(exchange);
            String method = exchange.getRequestMethod();
            Map<String, String> form = StandInServer.pairs("POST".equals(method) ? StandInServer.body(exchange) : "", false);
            // The app puts the encoded fields into a HashMap (default capacity) before it signs them.
            Map<String, String> fields = new HashMap<>();
            for (Map.Entry<String, String> field : form.entrySet()) {
                fields.put(field.getKey(), field.getValue());
            }
            String signedData = "POST".equals(method) ? "data=" + StandInServer.GSON.toJson(fields) : "";
            String signedQuery = joinQuery(query);
            if (!isSigned(exchange.getRequestHeaders().getFirst("Authorization"), method,
                    path + (rawQuery != null ? "?" + rawQuery : ""), signedQuery, signedData)) {
                StandInServer.sendJson(exchange, 401, StandInServer.answer("wrong signature"));
                return;
            }
            String data = form.containsKey("data") ? StandInServer.decode(form.get("data")) : null;
            Matcher read = READ_PATH.matcher(path);
            if ("/book/book/all".equals(path) && "POST".equals(method)) {
                bookList(exchange, query, data);
            } else if ("/book/rack/all".equals(path) && "POST".equals(method)) {
                shelves(exchange, query, data);
            } else if ("/book/GetEncryptedBook".equals(path) && "GET".equals(method)) {
                bookFile(exchange, query);
            } else if ("/book/auth_token".equals(path) && "POST".equals(method)) {
                JsonObject info = JsonParser.parseString(data).getAsJsonObject();
                String msisdn = info.has("msisdn") ? info.get("msisdn").getAsString() : null;
                String owner = operator.msisdnOf(info.has("token") ? info.get("token").getAsString() : null);
                if (owner == null || !owner.equals(msisdn)) {
                    StandInServer.sendJson(exchange, 200, StandInServer.answer("wrong token"));
                } else {
                    StandInServer.sendJson(exchange, 200, StandInServer.answer("success", "data", id(userId(owner))));
                }
            } else if (read.matches() && "POST".equals(method)) {
                String owner = operator.msisdnOf(query.get("token"));
                if (owner == null || userId(owner) != Long.parseLong(read.group(1))) {
                    StandInServer.sendJson(exchange, 200, StandInServer.answer("wrong token"));
                } else if (!books.containsKey(Long.parseLong(read.group(2)))) {
                    StandInServer.sendJson(exchange, 200, StandInServer.answer("book not found"));
                } else {
                    JsonObject stats = JsonParser.parseString(data).getAsJsonObject();
                    stats.addProperty("USER_ID", Long.parseLong(read.group(1)));
                    stats.addProperty("BOOK_ID", Long.parseLong(read.group(2)));
                    readStats.add(stats.toString());
                    System.out.println("stand-in server: reading statistics " + stats);
                    StandInServer.sendJson(exchange, 200, StandInServer.answer("success", "data", id(readStats.size())));
                }
            } else {
                StandInServer.sendJson(exchange, 404, StandInServer.answer("not found"));
            }
        });
    }

    /** Bestsellers (all books) or, with FILTER in the data, the books whose title or author holds the text. */
    private void bookList(HttpExchange exchange, Map<String, String> query, String data) throws IOException {
        String title = null;
        String author = null;
        if (data != null) {
            JsonObject filter = JsonParser.parseString(data).getAsJsonObject().getAsJsonObject("FILTER");
            title = filter.has("TITLE") ? filter.get("TITLE").getAsString().toLowerCase(Locale.ROOT) : null;
            author = filter.has("AUTHOR") ? filter.get("AUTHOR").getAsString().toLowerCase(Locale.ROOT) : null;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject book : books.values()) {
            boolean byTitle = title != null && book.get("TITLE").getAsString().toLowerCase(Locale.ROOT).contains(title);
            boolean byAuthor = author != null && authorNames(book).contains(author);
            if (data == null || byTitle || byAuthor) {
                found.add(item(exchange, book));
            }
        }
        StandInServer.sendJson(exchange, 200, StandInServer.answer("success", "data", page(found, query)));
    }

    private static String authorNames(JsonObject book) {
        StringBuilder names = new StringBuilder();
        for (JsonElement author : book.getAsJsonArray("AUTHORS")) {
            for (String part : new String[]{"FIRST_NAME", "MIDDLE_NAME", "LAST_NAME"}) {
                if (author.getAsJsonObject().has(part)) {
                    names.append(author.getAsJsonObject().get(part).getAsString()).append(' ');
                }
            }
            names.append('\n');
        }
        return names.toString().toLowerCase(Locale.ROOT);
    }

    /** The shelves of the rack named by TYPE in the data, each with its books. */
    private void shelves(HttpExchange exchange, Map<String, String> query, String data) throws IOException {
        JsonObject request = data == null ? new JsonObject() : JsonParser.parseString(data).getAsJsonObject();
        String type = request.has("TYPE") && !request.get("TYPE").isJsonNull() ? request.get("TYPE").getAsString() : "";
        // The "token" query parameter is not checked: the app sends its (empty) sort value there.
        if (!racks.has(type)) {
            StandInServer.sendJson(exchange, 200, StandInServer.answer("rack not found"));
            return;
        }
        List<JsonObject> shelves = new ArrayList<>();
        for (JsonElement element : racks.getAsJsonArray(type)) {
            JsonObject shelf = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("ID", shelf.get("ID"));
            item.add("TITLE", shelf.get("TITLE"));
            JsonArray shelfBooks = new JsonArray();
            for (JsonElement id : shelf.getAsJsonArray("BOOKS")) {
                shelfBooks.add(item(exchange, books.get(id.getAsLong())));
            }
            item.addProperty("PICTURE", shelfBooks.size() > 0 ? shelfBooks.get(0).getAsJsonObject().get("COVER").getAsString() : null);
            item.add("BOOKS", shelfBooks);
            shelves.add(item);
        }
        StandInServer.sendJson(exchange, 200, StandInServer.answer("success", "data", page(shelves, query)));
    }

    /** The book file (plain, as the stand-in for bee-native reads it as it is) by id and format. */
    private void bookFile(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject book = books.get(parseLong(query.get("book_id")));
        String extension = query.get("extension") == null ? "" : query.get("extension");
        File file = new File(dataDir, "books/" + parseLong(query.get("book_id")) + "." + extension.toLowerCase(Locale.ROOT));
        boolean offered = false;
        if (book != null) {
            for (JsonElement format : book.getAsJsonArray("AVALIABLE_FORMATS")) {
                offered |= format.getAsString().equalsIgnoreCase(extension);
            }
        }
        if (!offered || !file.isFile()) {
            StandInServer.sendJson(exchange, 404, StandInServer.answer("book not found"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        StandInServer.send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    void handleCover(HttpExchange exchange) throws IOException {
        StandInServer.guarded(exchange, () -> {
            String name = exchange.getRequestURI().getPath().substring("/covers/".length());
            File file = new File(dataDir, "covers/" + name);
            if (!name.matches("\\d+\\.png") || !file.isFile()) {
                StandInServer.sendJson(exchange, 404, StandInServer.answer("not found"));
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            StandInServer.send(exchange, 200, Files.readAllBytes(file.toPath()));
        });
    }

    /** A catalog book as the API sends it, with cover URLs on this server. */
    private static JsonObject item(HttpExchange exchange, JsonObject book) {
        JsonObject item = book.deepCopy();
        String cover = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/covers/" + book.get("ID").getAsLong() + ".png";
        item.addProperty("COVER", cover);
        item.addProperty("COVER200", cover);
        return item;
    }

    /** The items from the 1-based offset (0 counts as 1), at most limit of them. */
    private static <T> List<T> page(List<T> items, Map<String, String> query) {
        int from = Math.max(Integer.parseInt(query.get("offset")), 1) - 1;
        int limit = Integer.parseInt(query.get("limit"));
        return new ArrayList<>(items.subList(Math.min(from, items.size()), Math.min(from + Math.max(limit, 0), items.size())));
    }

    private long userId(String msisdn) {
        return userIds.computeIfAbsent(msisdn, m -> 1000L + userIds.size() + 1);
    }

    private static Map<String, Object> id(long id) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ID", id);
        return data;
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String joinQuery(Map<String, String> query) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            joined.append(joined.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return joined.toString();
    }

    private static boolean isSigned(String authorization, String method, String path, String query, String data) {
        String secret = System.getProperty("bee.clientSecret");
        if (authorization == null || !authorization.startsWith("Signature ") || secret == null) {
            return false;
        }
        Map<String, String> fields = new HashMap<>();
        Matcher matcher = AUTH_FIELD.matcher(authorization);
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2));
        }
        if (!StandInServer.CLIENT_ID.equals(fields.get("client_id")) || fields.get("timestamp") == null) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String text = String.join("\n", APP_NAME, method, fields.get("timestamp"), path, query, data);
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(fields.get("signature"));
        } catch (java.security.GeneralSecurityException e) {
            return false;
        }
    }
}
