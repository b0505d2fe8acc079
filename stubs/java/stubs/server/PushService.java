/*
 * STAND-IN: the SmartPush service (the push part of StandInServer, under /push/). It keeps the
 * registered devices and, per device, the messages not yet fetched; the app registers, polls and
 * reports taps, a test or an operator sends messages. All bodies are JSON (UTF-8).
 *
 *   POST /push/register  {"devId", "deviceId"?, "keywords"?, "rodoKeyword"?}
 *                        -> {"deviceId"}: a new id, or the given one when it is known (its data updated)
 *   GET  /push/messages?deviceId=ID
 *                        -> [message, ...]: the device's pending messages, oldest first, then removed
 *   POST /push/send      {"message": {...}, "deviceId"?, "devId"?, "keyword"?}
 *                        -> {"queued": n}: queued for every device matching all the given filters;
 *                           a keyword matches one of the device's keywords (split at , ; or blanks)
 *                           or its rodoKeyword
 *   POST /push/click     {"campaignId", "action", "button"?} -> {}: a tapped message, kept
 *   GET  /push/clicks    -> [click, ...]: the taps reported so far
 *
 * A message is the app's NotificationData as JSON ("kind": "notification" or "shortcut", "category",
 * "title", "message", "type", "webUrl", ...). Missing required fields give 400, an unknown device
 * 404, an unknown path 404, a wrong method 405.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class PushService implements HttpHandler {

    private static final class Device {
        String devId;
        String keywords;
        String rodoKeyword;
        final Deque<JsonObject> pending = new ArrayDeque<>();
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final JsonArray clicks = new JsonArray();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/push/".length());
        String method = exchange.getRequestMethod();
        try {
            switch (path) {
                case "register":
                    if (!method.equals("POST")) {
                        send(exchange, 405, null);
                    } else {
                        register(exchange, body(exchange));
                    }
                    break;
                case "messages":
                    if (!method.equals("GET")) {
                        send(exchange, 405, null);
                    } else {
                        messages(exchange, query(exchange, "deviceId"));
                    }
                    break;
                case "send":
                    if (!method.equals("POST")) {
                        send(exchange, 405, null);
                    } else {
                        queue(exchange, body(exchange));
                    }
                    break;
                case "click":
                    if (!method.equals("POST")) {
                        send(exchange, 405, null);
                    } else {
                        click(exchange, body(exchange));
                    }
                    break;
                case "clicks":
                    if (!method.equals("GET")) {
                        send(exchange, 405, null);
                    } else {
                        synchronized (this) {
                            send(exchange, 200, clicks.deepCopy());
                        }
                    }
                    break;
                default:
                    send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            // a body that is not a JSON object
            send(exchange, 400, null);
        }
    }

    private synchronized void register(HttpExchange exchange, JsonObject body) throws IOException {
        String devId = string(body, "devId");
        if (devId == null || devId.isEmpty()) {
            send(exchange, 400, null);
            return;
        }
        String deviceId = string(body, "deviceId");
        Device device = deviceId == null ? null : devices.get(deviceId);
        if (device == null) {
            deviceId = UUID.randomUUID().toString();
            device = new Device();
            devices.put(deviceId, device);
        }
        device.devId = devId;
        device.keywords = string(body, "keywords");
        device.rodoKeyword = string(body, "rodoKeyword");
        JsonObject answer = new JsonObject();
        answer.addProperty("deviceId", deviceId);
        send(exchange, 200, answer);
    }

    private synchronized void messages(HttpExchange exchange, String deviceId) throws IOException {
        Device device = deviceId == null ? null : devices.get(deviceId);
        if (device == null) {
            send(exchange, 404, null);
            return;
        }
        JsonArray answer = new JsonArray();
        while (!device.pending.isEmpty()) {
            answer.add(device.pending.poll());
        }
        send(exchange, 200, answer);
    }

    private synchronized void queue(HttpExchange exchange, JsonObject body) throws IOException {
        if (!body.has("message") || !body.get("message").isJsonObject()) {
            send(exchange, 400, null);
            return;
        }
        JsonObject message = body.getAsJsonObject("message");
        String deviceId = string(body, "deviceId");
        String devId = string(body, "devId");
        String keyword = string(body, "keyword");
        int queued = 0;
        for (Map.Entry<String, Device> entry : devices.entrySet()) {
            Device device = entry.getValue();
            if ((deviceId == null || deviceId.equals(entry.getKey()))
                    && (devId == null || devId.equals(device.devId))
                    && (keyword == null || hasKeyword(device, keyword))) {
                device.pending.add(message.deepCopy());
                queued++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("queued", queued);
        send(exchange, 200, answer);
    }

    private synchronized void click(HttpExchange exchange, JsonObject body) throws IOException {
        if (!body.has("campaignId") || string(body, "action") == null) {
            send(exchange, 400, null);
            return;
        }
        clicks.add(body);
        send(exchange, 200, new JsonObject());
    }

    private static boolean hasKeyword(Device device, String keyword) {
        return keyword.equals(device.rodoKeyword)
                || (device.keywords != null && Arrays.asList(device.keywords.split("[,;\\s]+")).contains(keyword));
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
