// Stand-in for the servers the app and the mall module talk to, which can't be had here: the
// mall's open API (what the SDK stand-in's queries call), the app server's mall login and token
// calls, and the news server's getColumns. One process on loopback; every reply is computed from
// the data file (stubs/shop.json) and the request, and changes stay in memory while it runs.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Paths: {@code /api/<api name>} (the open API: POST, form fields, reply {@code {"response": ...}}
 * or {@code {"error_response": {"code", "msg"}}}), {@code /app/youzanLogin} and
 * {@code /app/youzanToken} (the app server), {@code /news/getColumns?...} and
 * {@code /files/<name>} (uploaded images).
 */
public final class StubServer {

    /** The open API's code for a missing, unknown or expired token. */
    private static final int TOKEN_INACTIVE = 40010;

    private static final String DATA_PROPERTY = "stub.data";

    private static HttpServer server;
    private static JsonObject data;
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String> uploadTokens = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final AtomicInteger counter = new AtomicInteger();

    private StubServer() {
    }

    /**
     * Usage: StubServer [port] (default 8090). The data file is the system property stub.data,
     * stubs/shop.json by default.
     */
    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stand-in server on http://127.0.0.1:" + port
                + " (open API /api, app server /app, news server /news/)");
    }

    /**
     * Starts on 127.0.0.1 with fresh data; port 0 takes a free one. Returns the bound port.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        String path = System.getProperty(DATA_PROPERTY, "stubs/shop.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        tokens.clear();
        uploadTokens.clear();
        files.clear();
    }

    /**
     * A token of a signed-in buyer, as the app server's login gives one.
     */
    public static synchronized String issueToken(String uid) {
        String token = "tk" + counter.incrementAndGet() + "_" + Integer.toHexString(uid.hashCode());
        tokens.put(token, uid);
        return token;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        byte[] body;
        String type = "application/json; charset=UTF-8";
        int status = 200;
        synchronized (StubServer.class) {
            if (path.startsWith("/api/")) {
                body = api(path.substring(5), form).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/app/")) {
                body = app(path.substring(5), form).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/getColumns")) {
                body = columns(form).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                body = files.get(path.substring(7));
                type = "application/octet-stream";
            } else {
                body = new byte[0];
                status = 404;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- the app server ----

    private static JsonObject app(String call, Map<String, String> form) {
        JsonObject reply = new JsonObject();
        // The app server holds the mall's client secret itself: the app sends only the client id.
        if (empty(form.get("client_id"))) {
            reply.addProperty("msg", "client_id错误");
            reply.add("data", null);
            return reply;
        }
        String uid;
        if ("youzanLogin".equals(call)) {
            uid = form.get("uid");
            if (empty(uid) || "null".equals(uid)) {
                reply.addProperty("msg", "用户不存在");
                reply.add("data", null);
                return reply;
            }
            reply.addProperty("msg", "登录成功");
        } else if ("youzanToken".equals(call)) {
            uid = null;
            reply.addProperty("msg", "success");
        } else {
            reply.addProperty("msg", "unknown call " + call);
            return reply;
        }
        String token = uid != null ? issueToken(uid) : "guest" + counter.incrementAndGet();
        if (uid == null) {
            tokens.put(token, "");
        }
        JsonObject grant = new JsonObject();
        grant.addProperty("access_token", token);
        grant.addProperty("cookie_key", "open_cookie_" + form.get("client_id"));
        grant.addProperty("cookie_value", Integer.toHexString((token + form.get("client_id")).hashCode()));
        reply.add("data", grant);
        return reply;
    }

    // ---- the news server ----

    private static JsonObject columns(Map<String, String> form) {
        JsonObject source = data.getAsJsonObject("columns");
        JsonArray picked = new JsonArray();
        for (JsonElement element : source.getAsJsonArray("columns")) {
            JsonObject column = element.getAsJsonObject();
            if (column.get("siteId").getAsString().equals(form.get("siteId"))
                    && column.get("parentColumnId").getAsString().equals(form.get("parentColumnId"))) {
                picked.add(column);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("version", source.get("version"));
        reply.add("columns", picked);
        return reply;
    }

    // ---- the open API ----

    private static JsonObject api(String name, Map<String, String> form) {
        String token = form.get("access_token");
        if (token != null && !tokens.containsKey(token)) {
            return error(TOKEN_INACTIVE, "access_token无效");
        }
        boolean buyer = token != null && !tokens.get(token).isEmpty();
        if (!buyer && (name.startsWith("trade.cart") || name.startsWith("trade.list")
                || name.equals("trade.bill.goods"))) {
            return error(TOKEN_INACTIVE, "需要登录");
        }
        try {
            JsonElement response = call(name, form);
            if (response instanceof JsonObject && ((JsonObject) response).has("error_response")) {
                return (JsonObject) response;
            }
            JsonObject reply = new JsonObject();
            reply.add("response", response);
            return reply;
        } catch (RuntimeException e) {
            return error(40002, "参数错误: " + e.getMessage());
        }
    }

    private static JsonElement call(String name, Map<String, String> form) {
        JsonObject shop = data.getAsJsonObject("shop");
        switch (name) {
            case "goods.item": {
                JsonObject goods = find(data.getAsJsonArray("goods"), "alias", form.get("alias"));
                if (goods == null) {
                    goods = find(data.getAsJsonArray("goods"), "num_iid", form.get("num_iid"));
                }
                if (goods == null) {
                    return error(50001, "商品不存在");
                }
                JsonObject item = goods.deepCopy();
                item.remove("promotion");
                item.addProperty("kdt_id", shop.get("kdt_id").getAsString());
                item.addProperty("detail_url", web("/v2/goods/" + goods.get("alias").getAsString()));
                item.addProperty("share_url", item.get("detail_url").getAsString());
                // The SKU tree goes out as its JSON text; the model reads it as a string.
                if (item.has("sku_tree")) {
                    item.addProperty("sku_tree", item.get("sku_tree").toString());
                }
                return item;
            }
            case "goods.promotion": {
                JsonObject goods = find(data.getAsJsonArray("goods"), "num_iid", form.get("item_id"));
                if (goods == null) {
                    return error(50001, "商品不存在");
                }
                return goods.has("promotion") ? goods.get("promotion") : new JsonObject();
            }
            case "shop.status":
            case "shop.basic": {
                if (!shop.get("kdt_id").getAsString().equals(form.get("kdt_id"))) {
                    return error(50002, "店铺不存在");
                }
                JsonObject reply = new JsonObject();
                if (name.equals("shop.status")) {
                    reply.add("set_shopping_cart", shop.get("set_shopping_cart"));
                    reply.add("set_customer_reviews", shop.get("set_customer_reviews"));
                } else {
                    for (String key : new String[]{"cert_type", "name", "logo"}) {
                        reply.add(key, shop.get(key));
                    }
                    reply.addProperty("sid", shop.get("kdt_id").getAsString());
                    reply.addProperty("url", web("/v2/showcase/homepage?kdt_id=" + shop.get("kdt_id").getAsString()));
                }
                return reply;
            }
            case "trade.cart.list": {
                checkShop(shop, form);
                JsonObject reply = new JsonObject();
                JsonArray valid = new JsonArray();
                JsonArray unavailable = new JsonArray();
                for (JsonElement line : data.getAsJsonArray("cart")) {
                    JsonObject copy = line.getAsJsonObject().deepCopy();
                    (available(copy) ? valid : unavailable).add(copy);
                    copy.remove("available");
                }
                reply.add("kdt_id", shop.get("kdt_id"));
                reply.add("title", shop.get("name"));
                reply.addProperty("shop_url", web("/v2/showcase/homepage?kdt_id=" + shop.get("kdt_id").getAsString()));
                reply.add("goods_list", valid);
                reply.add("unavailable_goods_list", unavailable);
                return reply;
            }
            case "trade.cart.count": {
                checkShop(shop, form);
                int count = 0;
                for (JsonElement line : data.getAsJsonArray("cart")) {
                    if (available(line.getAsJsonObject())) {
                        count += line.getAsJsonObject().get("num").getAsInt();
                    }
                }
                return new JsonPrimitive(count);
            }
            case "trade.cart.delete": {
                JsonArray cart = data.getAsJsonArray("cart");
                int removed = 0;
                for (JsonElement wanted : JsonParser.parseString(form.get("goods_list")).getAsJsonArray()) {
                    JsonObject w = wanted.getAsJsonObject();
                    for (Iterator<JsonElement> it = cart.iterator(); it.hasNext(); ) {
                        JsonObject line = it.next().getAsJsonObject();
                        if (same(line, w, "goods_id") && same(line, w, "sku_id")) {
                            it.remove();
                            removed++;
                            break;
                        }
                    }
                }
                return new JsonPrimitive(removed > 0);
            }
            case "trade.cart.add": {
                checkShop(shop, form);
                JsonObject goods = find(data.getAsJsonArray("goods"), "num_iid", form.get("goods_id"));
                if (goods == null) {
                    return error(50001, "商品不存在");
                }
                int num = Integer.parseInt(form.get("num"));
                JsonArray cart = data.getAsJsonArray("cart");
                for (JsonElement element : cart) {
                    JsonObject line = element.getAsJsonObject();
                    if (line.get("goods_id").getAsString().equals(form.get("goods_id"))
                            && line.get("sku_id").getAsString().equals(String.valueOf(form.get("sku_id")))) {
                        line.addProperty("num", line.get("num").getAsInt() + num);
                        return new JsonPrimitive(true);
                    }
                }
                JsonObject line = new JsonObject();
                line.addProperty("goods_id", form.get("goods_id"));
                line.addProperty("sku_id", String.valueOf(form.get("sku_id")));
                line.add("alias", goods.get("alias"));
                line.add("title", goods.get("title"));
                line.addProperty("sku", skuText(goods, form.get("sku_id")));
                line.addProperty("num", num);
                line.addProperty("pay_price", Math.round(Double.parseDouble(form.get("price")) * 100));
                line.addProperty("messages", form.containsKey("item_message") ? form.get("item_message") : "");
                line.addProperty("selected", true);
                cart.add(line);
                return new JsonPrimitive(true);
            }
            case "trade.bill.goods": {
                checkShop(shop, form);
                JsonArray lines = JsonParser.parseString(form.get("goods_list")).getAsJsonArray();
                if (lines.size() == 0) {
                    return error(50003, "没有选择商品");
                }
                long total = 0;
                JsonArray items = new JsonArray();
                for (JsonElement element : lines) {
                    JsonObject line = element.getAsJsonObject();
                    JsonObject goods = find(data.getAsJsonArray("goods"), "num_iid", line.get("goods_id").getAsString());
                    long price = line.get("price").getAsLong();
                    total += price * line.get("num").getAsInt();
                    JsonObject item = new JsonObject();
                    item.add("title", goods != null ? goods.get("title") : new JsonPrimitive(line.get("goods_id").getAsString()));
                    item.addProperty("price", String.format("%.2f", price / 100.0));
                    item.add("num", line.get("num"));
                    items.add(item);
                }
                JsonObject order = new JsonObject();
                String orderNo = "E" + System.currentTimeMillis() + counter.incrementAndGet();
                order.addProperty("order_no", orderNo);
                order.addProperty("state", "WAIT_BUYER_PAY");
                order.addProperty("real_pay", String.format("%.2f", total / 100.0));
                order.add("items", items);
                data.getAsJsonArray("orders").add(order);
                JsonObject bill = new JsonObject();
                bill.addProperty("url", web("/v2/trade/order/pay?order_no=" + orderNo));
                return bill;
            }
            case "trade.list":
                return tradeList(form);
            case "trade.list.confirm_receive":
                return changeOrder(form, "WAIT_BUYER_CONFIRM_GOODS", "TRADE_SUCCESS");
            case "trade.list.cancel_order":
                return changeOrder(form, "WAIT_BUYER_PAY", "TRADE_CLOSED");
            case "trade.list.later_receive": {
                JsonObject order = find(data.getAsJsonArray("orders"), "order_no", form.get("tid"));
                if (order == null || !"WAIT_BUYER_CONFIRM_GOODS".equals(order.get("state").getAsString())
                        || !order.has("is_allow_later_receive") || !order.get("is_allow_later_receive").getAsBoolean()) {
                    return error(50004, "该订单不能延长收货");
                }
                // A receive is delayed once.
                order.addProperty("is_allow_later_receive", false);
                return new JsonPrimitive(true);
            }
            case "trade.paid":
                return paid(form.get("order_no"));
            case "upload.token": {
                String token = "up" + counter.incrementAndGet() + Long.toHexString(System.nanoTime());
                uploadTokens.put(token, token);
                return new JsonPrimitive(token);
            }
            case "upload.qiniu": {
                if (form.get("token") == null || uploadTokens.remove(form.get("token")) == null) {
                    return error(40100, "上传凭证无效");
                }
                byte[] bytes = Base64.getDecoder().decode(form.get("file"));
                String fileName = counter.incrementAndGet() + "_"
                        + (form.containsKey("file_name") ? form.get("file_name") : "upload");
                files.put(fileName, bytes);
                return new JsonPrimitive("http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + fileName);
            }
            default:
                return error(40400, "unknown api " + name);
        }
    }

    private static JsonObject tradeList(Map<String, String> form) {
        String state = form.get("order_state");
        int size = Integer.parseInt(form.get("page_size"));
        int page = Integer.parseInt(form.get("page_no"));
        JsonArray matched = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if ("ALL".equals(state) || order.get("state").getAsString().equals(state)) {
                matched.add(detail(order));
            }
        }
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, matched.size()); i++) {
            slice.add(matched.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total_results", matched.size());
        reply.add("trades", slice);
        return reply;
    }

    /**
     * An order as the order list shows it: its state text, goods, shop and the buyer's actions
     * follow from its state.
     */
    private static JsonObject detail(JsonObject order) {
        JsonObject shop = data.getAsJsonObject("shop");
        JsonObject trade = order.deepCopy();
        String state = order.get("state").getAsString();
        String orderNo = order.get("order_no").getAsString();
        trade.add("kdt_id", shop.get("kdt_id"));
        trade.add("state_str", data.getAsJsonObject("state_names").get(state));
        String detailUrl = web("/v2/trade/order/detail?order_no=" + orderNo);
        trade.addProperty("buyer_detail_url", detailUrl);
        JsonObject shopInfo = new JsonObject();
        shopInfo.add("shop_name", shop.get("name"));
        for (JsonElement item : trade.getAsJsonArray("items")) {
            item.getAsJsonObject().add("shop_info", shopInfo);
        }
        trade.add("main_goods", trade.getAsJsonArray("items").get(0));
        JsonArray actions = new JsonArray();
        if ("WAIT_BUYER_PAY".equals(state)) {
            actions.add(action("cancel_order", "api", "取消订单", null));
            actions.add(action("pay", "goto_webview", "去支付", web("/v2/trade/order/pay?order_no=" + orderNo)));
        } else if ("WAIT_BUYER_CONFIRM_GOODS".equals(state)) {
            actions.add(action("confirm_receive", "api", "确认收货", null));
            actions.add(action("delay_confirm_receive", "api", "延长收货", null));
            actions.add(action("express", "goto_webview", "查看物流", web("/v2/trade/order/express?order_no=" + orderNo)));
        } else if ("TRADE_SUCCESS".equals(state)) {
            actions.add(action("evaluate", "goto_webview", "评价", web("/v2/trade/order/evaluate?order_no=" + orderNo)));
        }
        trade.add("buyer_permissions", actions);
        return trade;
    }

    private static JsonObject action(String name, String type, String title, String url) {
        JsonObject action = new JsonObject();
        action.addProperty("action_name", name);
        action.addProperty("action_type", type);
        action.addProperty("tool_title", title);
        if (url != null) {
            JsonObject parameter = new JsonObject();
            parameter.addProperty("detail_url", url);
            action.add("parameter", parameter);
        }
        return action;
    }

    private static JsonElement changeOrder(Map<String, String> form, String from, String to) {
        JsonObject order = find(data.getAsJsonArray("orders"), "order_no", form.get("tid"));
        if (order == null) {
            return error(50005, "订单不存在");
        }
        if (!from.equals(order.get("state").getAsString())) {
            return error(50006, "订单状态已改变");
        }
        order.addProperty("state", to);
        return new JsonPrimitive(true);
    }

    /**
     * The paid result of an order: its numeric state follows its list state unless the data
     * names one; the extras (share, tickets, member card, promotion, coupon) come from "paid".
     */
    private static JsonElement paid(String orderNo) {
        JsonObject order = find(data.getAsJsonArray("orders"), "order_no", orderNo);
        if (order == null) {
            return error(50005, "订单不存在");
        }
        String state = order.get("state").getAsString();
        JsonObject summary = new JsonObject();
        summary.addProperty("order_state", order.has("order_state") ? order.get("order_state").getAsInt()
                : data.getAsJsonObject("state_codes").get(state).getAsInt());
        summary.add("order_state_str", data.getAsJsonObject("state_names").get(state));
        summary.addProperty("order_type", order.has("order_type") ? order.get("order_type").getAsInt() : 0);
        summary.addProperty("real_pay", Math.round(Double.parseDouble(order.get("real_pay").getAsString()) * 100));
        if (order.has("buy_way")) {
            summary.add("buy_way", order.get("buy_way"));
        }
        summary.addProperty("detail_url", web("/v2/trade/order/detail?order_no=" + orderNo));
        JsonObject reply = order.has("paid") ? order.getAsJsonObject("paid").deepCopy() : new JsonObject();
        reply.add("order", summary);
        return reply;
    }

    // ---- helpers ----

    private static void checkShop(JsonObject shop, Map<String, String> form) {
        if (form.containsKey("kdt_id") && !shop.get("kdt_id").getAsString().equals(form.get("kdt_id"))) {
            throw new IllegalArgumentException("kdt_id");
        }
    }

    /**
     * A cart line is available unless the data marks it otherwise.
     */
    private static boolean available(JsonObject line) {
        return !line.has("available") || line.get("available").getAsBoolean();
    }

    private static String skuText(JsonObject goods, String skuId) {
        if (!goods.has("skus")) {
            return "";
        }
        for (JsonElement sku : goods.getAsJsonArray("skus")) {
            JsonObject object = sku.getAsJsonObject();
            if (object.get("sku_id").getAsString().equals(skuId)) {
                StringBuilder text = new StringBuilder();
                for (String pair : object.get("properties_name").getAsString().split(";")) {
                    String[] ids = pair.split(":");
                    for (JsonElement dimension : goods.getAsJsonArray("sku_tree")) {
                        JsonObject values = dimension.getAsJsonObject().getAsJsonObject("values");
                        if (dimension.getAsJsonObject().get("k_id").getAsString().equals(ids[0]) && values.has(ids[1])) {
                            text.append(text.length() > 0 ? " " : "").append(values.get(ids[1]).getAsString());
                        }
                    }
                }
                return text.toString();
            }
        }
        return "";
    }

    private static String web(String path) {
        return data.get("web_base").getAsString() + path;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(key) && object.get(key).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return a.has(key) && b.has(key) && a.get(key).getAsString().equals(b.get(key).getAsString());
    }

    private static JsonObject error(int code, String msg) {
        JsonObject detail = new JsonObject();
        detail.addProperty("code", code);
        detail.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("error_response", detail);
        return reply;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> form = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
