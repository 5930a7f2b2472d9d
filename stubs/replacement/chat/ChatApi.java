package replacement.chat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the chat vendor's server logic (stub, not the project's code): what the chat SDK's Retrofit interfaces
 * (HcApi, AuthApi, KbApi, BotApi) and its socket ask for, worked out from the requests, with state kept in memory.
 * Applications, agents, departments and the knowledge base come from the seed file (chat-seed.json beside this file).
 * JSON keys follow the SDK's models: @SerializedName where the model has one, else the Kotlin property name (the SDK's
 * Gson uses IDENTITY naming). Agent-side calls (reply, typing, status, broadcast, widget settings) are under new-api/agent/ so a test
 * can play the agent. Socket frames are JSON text: {"event": name, "data": {...}}; the server sends connected, chatCreated
 * (chat), message (message), chatChanged {chat, status, agent, rating}, unreadCount {unreadCount}, typing {chat, agent},
 * userChanged {id, online}, pong, error; a socket subscribes with ?token= (or an auth frame) and ?application=.
 */
public final class ChatApi {

    /** An HTTP request as the transport read it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers;
        public byte[] body = new byte[0];

        public Request(String method, String target, Map<String, String> headers) {
            this.method = method;
            this.headers = headers;
            int q = target.indexOf('?');
            this.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) query.putAll(form(target.substring(q + 1)));
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            JsonElement e = body.length == 0 ? null : JsonParser.parseString(text());
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    public static final class Response {
        public final int status;
        public final String type;
        public final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response json(int status, JsonElement body) {
            return new Response(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Response error(int status, String detail) {
            JsonObject e = new JsonObject();
            e.addProperty("status", status);
            e.addProperty("detail", detail);
            JsonArray errors = new JsonArray();
            errors.add(e);
            JsonObject o = new JsonObject();
            o.add("errors", errors);
            return json(status, o);
        }

        static Response empty() {
            return new Response(204, "application/json", new byte[0]);
        }
    }

    private static final class Session {
        int appId, customerId, deviceId;
        String access, refresh;
        long expiresAt;
    }

    private static final class Chat {
        int id, appId, customerId, status = 1;
        Integer agent, department, rating, broadcastOf;
        boolean broadcast;
        String closedBy;
        long createdAt = now(), closedAt;
        final List<JsonObject> messages = new ArrayList<>();
        final List<Integer> agents = new ArrayList<>();
    }

    private static final class Upload {
        byte[] data;
        String type, name;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, JsonObject> apps = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> agents = new LinkedHashMap<>();
    private final JsonObject kb;
    private final Map<Integer, JsonObject> customers = new HashMap<>();
    private final Map<Integer, JsonObject> devices = new HashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Map<Integer, Chat> chats = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> ratings = new HashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Set<ChatServer.Client> clients = ConcurrentHashMap.newKeySet();
    private final List<JsonObject> trackedEvents = new ArrayList<>();
    private int nextId = 100;

    public ChatApi(String seedPath) throws IOException {
        JsonObject seed;
        try (Reader r = new FileReader(seedPath, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement a : seed.getAsJsonArray("applications")) apps.put(a.getAsJsonObject().get("id").getAsInt(), a.getAsJsonObject());
        for (JsonElement a : seed.getAsJsonArray("agents")) agents.put(a.getAsJsonObject().get("id").getAsInt(), a.getAsJsonObject());
        kb = seed.getAsJsonObject("knowledgeBase");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000));
    }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Integer intOrNull(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) return intOrNull(e.getAsJsonObject().get("id"));
        try {
            return (int) Double.parseDouble(e.getAsString());
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static Integer intOrNull(String s) {
        try {
            return s == null || s.isBlank() ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject obj(JsonObject o, String... path) {
        for (String p : path) {
            JsonElement e = o == null ? null : o.get(p);
            o = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }
        return o;
    }

    private static JsonObject data(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("data", value);
        return o;
    }

    // ---- routing ----

    private interface Handler {
        Response handle(Request r, Matcher m);
    }

    private final List<Object[]> routes = new ArrayList<>();

    private void route(String method, String path, Handler h) {
        // Any base-URL path before the route is allowed, so the routes hold whatever apiUrl/kbUrl the SDK is given.
        routes.add(new Object[]{method, Pattern.compile(path.equals("/") ? "^/$" : "^(?:/.*)?" + path + "/?$"), h});
    }

    {
        route("POST", "/new-api/customer/auth", (r, m) -> auth(r));
        route("PUT", "/new-api/customer/auth", (r, m) -> refresh(r));
        route("DELETE", "/new-api/customer/auth", (r, m) -> logout(r));
        route("POST", "/api/v2/devices", (r, m) -> saveDevice(r, null));
        route("PATCH", "/api/v2/devices/(\\d+)", (r, m) -> saveDevice(r, Integer.valueOf(m.group(1))));
        route("POST", "/api/v2/devices/(\\d+)/events", (r, m) -> deviceEvents(r, Integer.parseInt(m.group(1))));
        route("GET", "/api/v2/applications/(\\d+)", (r, m) -> application(r, Integer.parseInt(m.group(1))));
        route("GET", "/new-api/application/(\\d+)/departments", (r, m) -> departments(Integer.parseInt(m.group(1))));
        route("GET", "/api/v2/ping", (r, m) -> ping(r));
        route("GET", "/time", (r, m) -> new Response(200, "text/plain", String.valueOf(now()).getBytes(StandardCharsets.UTF_8)));
        route("POST", "/uploadcare", (r, m) -> upload(r));
        route("GET", "/uploads/([^/]+)(?:/[^/]*)?", (r, m) -> download(m.group(1)));
        route("GET", "/new-api/customer/chat", (r, m) -> listChats(r));
        route("POST", "/new-api/customer/chat", (r, m) -> createChat(r));
        route("GET", "/new-api/customer/(chat|broadcast-chat)/(\\d+)", (r, m) -> withChat(r, m, (s, c) -> Response.json(200, data(chatJson(c)))));
        route("PUT", "/new-api/customer/chat/(\\d+)", (r, m) -> withChat(r, m, (s, c) -> updateChat(c, r.json(), "customer", false)));
        route("GET", "/new-api/customer/(chat|broadcast-chat)/(\\d+)/messages", (r, m) -> withChat(r, m, (s, c) -> messages(r, c)));
        route("POST", "/new-api/customer/chat/(\\d+)/messages", (r, m) -> withChat(r, m, (s, c) -> postCustomerMessage(c, r.json())));
        route("PUT", "/new-api/customer/(chat|broadcast-chat)/(\\d+)/read", (r, m) -> withChat(r, m, (s, c) -> read(c)));
        route("POST", "/new-api/customer/broadcast-chat/(\\d+)/reply", (r, m) -> withChat(r, m, (s, c) -> replyBroadcast(s, c, r.json())));
        route("GET", "/new-api/customer/unread-chats", (r, m) -> unread(r));
        route("POST", "/api/v(2|3)/(auto|manual)-messages/(opened|clicked|replied)/(\\d+)", (r, m) -> track(r, m));
        route("POST", "/", (r, m) -> graphQl(r));
        route("PUT", "/new-api/agent/chat/(\\d+)", (r, m) -> agentChat(r, Integer.parseInt(m.group(1)), c -> updateChat(c, r.json(), "agent", true)));
        route("POST", "/new-api/agent/chat/(\\d+)/messages", (r, m) -> agentChat(r, Integer.parseInt(m.group(1)), c -> postAgentMessage(c, r.json())));
        route("POST", "/new-api/agent/chat/(\\d+)/typing", (r, m) -> agentChat(r, Integer.parseInt(m.group(1)), c -> agentTyping(c, r.json())));
        route("PUT", "/new-api/agent/(\\d+)/status", (r, m) -> agentStatus(Integer.parseInt(m.group(1)), r.json()));
        route("POST", "/new-api/agent/broadcast", (r, m) -> createBroadcast(r.json()));
        route("PATCH", "/new-api/agent/application/(\\d+)", (r, m) -> updateApplication(Integer.parseInt(m.group(1)), r.json()));
        route("GET", "/api/knowledgebase", (r, m) -> kbConfig());
        route("GET", "/api/category", (r, m) -> Response.json(200, data(categories())));
        route("GET", "/api/category/(\\d+)", (r, m) -> category(Integer.parseInt(m.group(1))));
        route("GET", "/api/article/(\\d+)", (r, m) -> article(Integer.parseInt(m.group(1))));
        route("GET", "/api/article/(\\d+)/link", (r, m) -> articleLink(Integer.parseInt(m.group(1))));
        route("POST", "/api/rating", (r, m) -> rate(null, r.json()));
        route("PUT", "/api/rating/(\\d+)", (r, m) -> rate(Integer.valueOf(m.group(1)), r.json()));
        route("GET", "/api/search", (r, m) -> search(r));
    }

    public synchronized Response handle(Request r) {
        boolean pathKnown = false;
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (route[0].equals(r.method) || ("HEAD".equals(r.method) && route[0].equals("GET"))) return ((Handler) route[2]).handle(r, m);
        }
        return Response.error(pathKnown ? 405 : 404, r.method + " " + r.path);
    }

    // ---- auth ----

    private Session session(Request r) {
        String header = r.headers.getOrDefault("authorization", "");
        for (String part : header.split("[^A-Za-z0-9_-]+")) {
            Session s = byAccess.get(part);
            if (s != null && s.expiresAt > now()) return s;
        }
        return null;
    }

    private Response auth(Request r) {
        Map<String, String> f = form(r.text());
        Matcher m = Pattern.compile("product=\"([^\"]*)\"\\s*secret=\"([^\"]*)\"").matcher(r.headers.getOrDefault("authorization", ""));
        JsonObject app = m.find() ? apps.get(intOrNull(m.group(1))) : null;
        if (app == null || !app.get("secret").getAsString().equals(m.group(2))
                || !app.get("organization").getAsString().equals(f.get("organization"))) {
            return Response.error(401, "Unknown product, secret or organization");
        }
        int appId = app.get("id").getAsInt();
        Integer customerId = intOrNull(f.get("customer_id"));
        JsonObject customer = customerId == null ? null : customers.get(customerId);
        if (customer == null || customer.get("application").getAsInt() != appId) customer = findCustomer(appId, f.get("user_id"));
        if (customer == null) customer = newCustomer(appId, f.get("user_id"));
        Integer deviceId = intOrNull(f.get("device"));
        JsonObject device = deviceId == null ? null : devices.get(deviceId);
        if (device != null && device.get("application").getAsInt() == appId) device.addProperty("customer", customer.get("id").getAsInt());
        Session s = new Session();
        s.appId = appId;
        s.customerId = customer.get("id").getAsInt();
        s.deviceId = device == null ? -1 : deviceId;
        return issue(s);
    }

    private Response issue(Session s) {
        s.access = token();
        s.refresh = token();
        s.expiresAt = now() + 3600;
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        JsonObject authData = new JsonObject();
        authData.addProperty("token_type", "Bearer");
        authData.addProperty("access_token", s.access);
        authData.addProperty("refresh_token", s.refresh);
        authData.addProperty("expires_in", 3600);
        JsonObject o = new JsonObject();
        o.add("data", authData);
        o.addProperty("customer_id", String.valueOf(s.customerId));
        return Response.json(200, o);
    }

    private Response refresh(Request r) {
        Session s = byRefresh.remove(form(r.text()).getOrDefault("refresh_token", ""));
        if (s == null) return Response.error(401, "Unknown refresh token");
        byAccess.remove(s.access);
        return issue(s);
    }

    private Response logout(Request r) {
        Session s = session(r);
        if (s == null) return Response.error(401, "Not signed in");
        byAccess.remove(s.access);
        byRefresh.remove(s.refresh);
        for (ChatServer.Client c : clients) if (c.customerId != null && c.customerId == s.customerId) c.customerId = null;
        return Response.empty();
    }

    // ---- devices and customers ----

    private JsonObject findCustomer(int appId, String userId) {
        if (userId == null || userId.isBlank()) return null;
        for (JsonObject c : customers.values()) {
            if (c.get("application").getAsInt() == appId && c.has("user_id") && userId.equals(c.get("user_id").getAsString())) return c;
        }
        return null;
    }

    private JsonObject newCustomer(int appId, String userId) {
        JsonObject c = new JsonObject();
        int id = nextId++;
        c.addProperty("id", id);
        c.addProperty("application", appId);
        if (userId != null && !userId.isBlank()) c.addProperty("user_id", userId);
        c.addProperty("blocked", false);
        c.addProperty("first_seen", date(now()));
        customers.put(id, c);
        return c;
    }

    private Response saveDevice(Request r, Integer id) {
        JsonObject body = r.json();
        JsonObject data = obj(body, "data");
        if (data == null) return Response.error(422, "data is required");
        JsonObject device = id == null ? new JsonObject() : devices.get(id);
        Session s = id == null ? null : session(r);
        if (device == null || (id != null && (s == null || s.appId != device.get("application").getAsInt()))) {
            return id != null && device != null ? Response.error(401, "Not signed in") : Response.error(404, "No device " + id);
        }
        Integer appId = id == null ? intOrNull(obj(data, "relationships", "application", "data") == null ? null
                : obj(data, "relationships", "application", "data").get("id")) : Integer.valueOf(device.get("application").getAsInt());
        if (appId == null || !apps.containsKey(appId)) return Response.error(422, "Unknown application");
        JsonObject user = obj(data, "relationships", "customer", "data", "attributes");
        String userId = user != null && user.has("user_id") && !user.get("user_id").isJsonNull() ? user.get("user_id").getAsString() : null;
        JsonObject customer = device.has("customer") ? customers.get(device.get("customer").getAsInt()) : null;
        if (customer == null || (userId != null && customer.has("user_id") && !userId.equals(customer.get("user_id").getAsString()))) {
            customer = findCustomer(appId, userId);
            if (customer == null) customer = newCustomer(appId, userId);
        }
        if (user != null) {
            for (Map.Entry<String, JsonElement> e : user.entrySet()) {
                if (!e.getValue().isJsonNull() && !e.getKey().equals("id")) customer.add(e.getKey(), e.getValue());
            }
        }
        if (id == null) {
            id = nextId++;
            device.addProperty("id", id);
            device.addProperty("application", appId);
            devices.put(id, device);
        }
        device.addProperty("customer", customer.get("id").getAsInt());
        JsonObject attributes = obj(data, "attributes");
        if (attributes != null) {
            JsonObject old = obj(device, "attributes");
            if (old != null) for (Map.Entry<String, JsonElement> e : old.entrySet()) if (!attributes.has(e.getKey())) attributes.add(e.getKey(), e.getValue());
            attributes.addProperty("last_seen", date(now()));
            device.add("attributes", attributes);
        }
        return Response.json(id.equals(intOrNull(device.get("id"))) && r.method.equals("POST") ? 201 : 200, deviceJson(device));
    }

    private JsonObject deviceJson(JsonObject device) {
        int id = device.get("id").getAsInt();
        JsonObject customer = customers.get(device.get("customer").getAsInt());
        JsonObject d = new JsonObject();
        d.addProperty("id", String.valueOf(id));
        d.addProperty("data", id);
        d.addProperty("type", "devices");
        d.add("attributes", device.has("attributes") ? device.get("attributes") : new JsonObject());
        JsonObject included = new JsonObject();
        included.addProperty("id", customer.get("id").getAsString());
        included.addProperty("type", "customers");
        JsonObject attributes = customer.deepCopy();
        attributes.remove("application");
        included.add("attributes", attributes);
        JsonArray list = new JsonArray();
        list.add(included);
        JsonObject o = data(d);
        o.add("included", list);
        return o;
    }

    private Response deviceEvents(Request r, int deviceId) {
        Session s = session(r);
        JsonObject device = devices.get(deviceId);
        if (s == null || device == null || device.get("customer").getAsInt() != s.customerId) return Response.error(s == null ? 401 : 404, "No device " + deviceId);
        JsonArray events = device.has("events") ? device.getAsJsonArray("events") : new JsonArray();
        JsonElement list = r.json().get("data");
        if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) events.add(e);
        device.add("events", events);
        return Response.empty();
    }

    private Response ping(Request r) {
        Session s = session(r);
        if (s == null) return Response.error(401, "Not signed in");
        JsonObject device = devices.get(s.deviceId);
        if (device != null) device.addProperty("last_ping", now());
        return Response.json(200, new com.google.gson.JsonPrimitive("pong"));
    }

    private Response track(Request r, Matcher m) {
        Session s = session(r);
        if (s == null) return Response.error(401, "Not signed in");
        JsonObject e = new JsonObject();
        e.addProperty("customer", s.customerId);
        e.addProperty("kind", m.group(2));
        e.addProperty("action", m.group(3));
        e.addProperty("broadcast", Integer.parseInt(m.group(4)));
        e.addProperty("at", now());
        trackedEvents.add(e);
        return Response.empty();
    }

    // ---- application settings ----

    private boolean online(JsonObject agent) {
        return agent.has("online") && agent.get("online").getAsBoolean();
    }

    private Response application(Request r, int appId) {
        Matcher p = Pattern.compile("product=\"([^\"]*)\"\\s*secret=\"([^\"]*)\"").matcher(r.headers.getOrDefault("authorization", ""));
        JsonObject app = apps.get(appId);
        if (app != null && (!p.find() || !String.valueOf(appId).equals(p.group(1)) || !app.get("secret").getAsString().equals(p.group(2)))) {
            return Response.error(401, "Unknown product or secret");
        }
        if (app == null) return Response.error(404, "No application " + appId);
        JsonObject d = new JsonObject();
        d.addProperty("id", String.valueOf(appId));
        d.addProperty("type", "applications");
        d.add("attributes", app.get("attributes"));
        JsonObject info = new JsonObject();
        info.add("displayName", app.getAsJsonObject("attributes").get("display_name"));
        d.add("info", info);
        JsonObject agentMap = new JsonObject();
        boolean teamOnline = false;
        for (JsonObject a : agents.values()) {
            if (!a.get("application").isJsonNull() && a.get("application").getAsInt() != appId) continue;
            JsonObject copy = a.deepCopy();
            copy.remove("application");
            agentMap.add(a.get("id").getAsString(), copy);
            teamOnline |= online(a);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("total", agentMap.size());
        JsonObject agentList = data(agentMap);
        agentList.add("meta", meta);
        JsonObject o = data(d);
        o.add("included", new JsonArray());
        o.add("agents", agentList);
        o.addProperty("is_mobile", true);
        o.addProperty("is_team_online", teamOnline);
        o.addProperty("is_chat_visible", app.get("attributes").getAsJsonObject().get("is_active").getAsBoolean());
        o.add("operating_hours", app.get("operating_hours"));
        return Response.json(200, o);
    }

    /** The agent side changes the widget's settings (e.g. tabs_option 2: knowledge base only); the SDK reads them on its next load. */
    private Response updateApplication(int appId, JsonObject attributes) {
        JsonObject app = apps.get(appId);
        if (app == null) return Response.error(404, "No application " + appId);
        for (Map.Entry<String, JsonElement> e : attributes.entrySet()) app.getAsJsonObject("attributes").add(e.getKey(), e.getValue());
        return Response.json(200, data(app.get("attributes")));
    }

    private Response departments(int appId) {
        JsonObject app = apps.get(appId);
        if (app == null) return Response.error(404, "No application " + appId);
        JsonArray online = new JsonArray(), offline = new JsonArray();
        for (JsonElement e : app.getAsJsonArray("departments")) {
            JsonObject dep = new JsonObject();
            dep.add("id", e.getAsJsonObject().get("id"));
            dep.add("name", e.getAsJsonObject().get("name"));
            offline.add(dep);
            for (JsonElement a : e.getAsJsonObject().getAsJsonArray("agents")) {
                JsonObject agent = agents.get(a.getAsInt());
                if (agent != null && online(agent)) {
                    online.add(dep);
                    break;
                }
            }
        }
        JsonObject d = new JsonObject();
        d.add("online", online);
        d.add("offline", offline);
        return Response.json(200, data(d));
    }

    // ---- chats ----

    private interface ChatHandler {
        Response handle(Session s, Chat c);
    }

    private Response withChat(Request r, Matcher m, ChatHandler h) {
        Session s = session(r);
        if (s == null) return Response.error(401, "Not signed in");
        boolean broadcast = m.groupCount() > 1 && "broadcast-chat".equals(m.group(1));
        Chat c = chats.get(Integer.valueOf(m.group(m.groupCount())));
        if (c == null || c.customerId != s.customerId || (broadcast && !c.broadcast)) return Response.error(404, "No chat " + m.group(m.groupCount()));
        return h.handle(s, c);
    }

    private int unreadCount(Chat c) {
        int n = 0;
        for (JsonObject msg : c.messages) if ("agent".equals(msg.get("from").getAsString()) && !msg.get("read").getAsBoolean()) n++;
        return n;
    }

    private long lastAt(Chat c) {
        return c.messages.isEmpty() ? c.createdAt : c.messages.get(c.messages.size() - 1).get("createdAt").getAsLong();
    }

    private JsonObject chatJson(Chat c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("type", c.broadcast ? "broadcastChat" : "chat");
        if (c.broadcast) o.addProperty("broadcastChat", c.id);
        else if (c.broadcastOf != null) o.addProperty("broadcastChat", c.broadcastOf);
        o.addProperty("status", c.status);
        o.addProperty("applicationId", c.appId);
        o.addProperty("createdAt", c.createdAt);
        o.addProperty("lastMessageAt", lastAt(c));
        o.addProperty("dateToSort", lastAt(c));
        if (!c.messages.isEmpty()) o.add("lastMessage", c.messages.get(c.messages.size() - 1));
        JsonObject customer = customers.get(c.customerId).deepCopy();
        customer.remove("application");
        o.add("customer", customer);
        if (c.agent != null) o.addProperty("agent", c.agent);
        if (!c.agents.isEmpty()) o.addProperty("lastCommunicatedAgentId", c.agents.get(c.agents.size() - 1));
        o.add("communicatedAgents", gson.toJsonTree(c.agents));
        if (c.closedBy != null) {
            o.addProperty("closedBy", c.closedBy);
            o.addProperty("closedAt", c.closedAt);
        }
        o.addProperty("unreadMessagesCount", unreadCount(c));
        if (c.rating != null) o.addProperty("rating", c.rating);
        if (c.department != null) o.addProperty("department", c.department);
        return o;
    }

    private Response listChats(Request r) {
        Session s = session(r);
        if (s == null) return Response.error(401, "Not signed in");
        String search = r.query.get("searchQuery");
        Integer assignee = intOrNull(r.query.get("assignee"));
        List<Chat> list = new ArrayList<>();
        for (Chat c : chats.values()) {
            if (c.customerId != s.customerId || (assignee != null && !assignee.equals(c.agent))) continue;
            if (search != null && !search.isBlank() && c.messages.stream().noneMatch(msg -> msg.has("text")
                    && msg.get("text").getAsString().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))) continue;
            list.add(c);
        }
        Comparator<Chat> byLast = Comparator.comparingLong(this::lastAt).thenComparingInt(c -> c.id);
        Comparator<Chat> order = "unread".equals(r.query.get("orderBy"))
                ? Comparator.comparingInt(this::unreadCount).thenComparing(byLast).reversed() : byLast.reversed();
        list.sort(order);
        JsonArray out = new JsonArray();
        for (Chat c : page(list, r, 20)) out.add(chatJson(c));
        return Response.json(200, data(out));
    }

    private static <T> List<T> page(List<T> list, Request r, int defaultLimit) {
        int limit = intOrNull(r.query.get("limit")) == null ? defaultLimit : intOrNull(r.query.get("limit"));
        int offset = intOrNull(r.query.get("offset")) == null ? 0 : intOrNull(r.query.get("offset"));
        return list.subList(Math.min(offset, list.size()), Math.min(offset + Math.max(limit, 0), list.size()));
    }

    /** The message to store from a request body: the body itself, or its "message" member. */
    private static JsonObject messageBody(JsonObject body) {
        JsonObject m = obj(body, "message");
        return m != null ? m : body;
    }

    private JsonObject newMessage(Chat c, JsonObject body, String from, Integer agent) {
        JsonObject msg = new JsonObject();
        msg.addProperty("id", nextId++);
        msg.addProperty("chat", c.id);
        for (String k : new String[]{"cid", "text", "markdownText", "htmlText", "emailText", "subject", "content", "parameters", "knowledgeBase"}) {
            if (body.has(k) && !body.get(k).isJsonNull()) msg.add(k, body.get(k));
        }
        msg.addProperty("type", body.has("type") && !body.get("type").getAsString().isEmpty() ? body.get("type").getAsString() : "message");
        msg.addProperty("from", from);
        if (agent != null) msg.addProperty("agent", agent);
        JsonElement files = body.has("file") ? body.get("file") : body.get("attachments");
        if (files != null && files.isJsonArray() && files.getAsJsonArray().size() > 0) msg.add("attachments", files);
        msg.addProperty("read", false);
        msg.addProperty("edited", false);
        msg.addProperty("createdAt", now());
        if (c.broadcast) msg.addProperty("broadcastChat", c.id);
        c.messages.add(msg);
        return msg;
    }

    private boolean hasContent(JsonObject body) {
        for (String k : new String[]{"text", "markdownText", "content", "file"}) {
            JsonElement e = body.get(k);
            if (e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().isBlank())
                    && !(e.isJsonArray() && e.getAsJsonArray().size() == 0)) return true;
        }
        return false;
    }

    private Chat newChat(Session s, Integer department) {
        Chat c = new Chat();
        c.id = nextId++;
        c.appId = s.appId;
        c.customerId = s.customerId;
        c.department = department;
        chats.put(c.id, c);
        return c;
    }

    private Response createChat(Request r) {
        Session s = session(r);
        if (s == null) return Response.error(401, "Not signed in");
        JsonObject body = r.json();
        JsonObject message = messageBody(body);
        Integer department = intOrNull(body.has("department") ? body.get("department") : body.get("departmentId"));
        Chat c = newChat(s, department);
        JsonObject msg = hasContent(message) ? newMessage(c, message, "customer", null) : null;
        emit(c.customerId, "chatCreated", chatJson(c));
        if (msg != null) emit(c.customerId, "message", msg);
        return Response.json(201, data(chatJson(c)));
    }

    private Response messages(Request r, Chat c) {
        List<JsonObject> list = new ArrayList<>(c.messages);
        java.util.Collections.reverse(list);
        Long before = r.query.containsKey("before") ? Long.valueOf(r.query.get("before")) : null;
        if (before != null) {
            long limit = before > 100_000_000_000L ? before / 1000 : before;
            list.removeIf(msg -> msg.get("createdAt").getAsLong() >= limit);
        }
        JsonArray out = new JsonArray();
        for (JsonObject msg : page(list, r, 20)) out.add(msg);
        return Response.json(200, data(out));
    }

    private Response postCustomerMessage(Chat c, JsonObject body) {
        if (c.status == 5) return Response.error(422, "Chat " + c.id + " is closed");
        JsonObject message = messageBody(body);
        if (!hasContent(message)) return Response.error(422, "Message has no text, content or file");
        JsonObject msg = newMessage(c, message, "customer", null);
        emit(c.customerId, "message", msg);
        return Response.json(201, data(msg));
    }

    private Response read(Chat c) {
        for (JsonObject msg : c.messages) if ("agent".equals(msg.get("from").getAsString())) msg.addProperty("read", true);
        emitUnread(c.customerId);
        return Response.empty();
    }

    private int unreadChats(int customerId) {
        int n = 0;
        for (Chat c : chats.values()) if (c.customerId == customerId && unreadCount(c) > 0) n++;
        return n;
    }

    private void emitUnread(int customerId) {
        JsonObject d = new JsonObject();
        d.addProperty("unreadCount", unreadChats(customerId));
        emit(customerId, "unreadCount", d);
    }

    private Response unread(Request r) {
        Session s = session(r);
        if (s == null) return Response.error(401, "Not signed in");
        JsonObject d = new JsonObject();
        d.addProperty("unreadCount", unreadChats(s.customerId));
        return Response.json(200, data(d));
    }

    private Response updateChat(Chat c, JsonObject body, String by, boolean agentSide) {
        Integer rating = intOrNull(body.get("rating"));
        Integer status = intOrNull(body.get("status"));
        Integer agent = intOrNull(body.get("agent"));
        if (rating != null) c.rating = rating;
        if (agent != null && agents.containsKey(agent)) assign(c, agent);
        if (status != null && status != c.status) {
            c.status = status;
            c.closedBy = status == 5 ? by : null;
            c.closedAt = status == 5 ? now() : 0;
        }
        JsonObject changed = new JsonObject();
        changed.addProperty("chat", c.id);
        changed.addProperty("status", c.status);
        if (c.agent != null) changed.addProperty("agent", c.agent);
        if (c.rating != null) changed.addProperty("rating", c.rating);
        changed.addProperty("archived", false);
        emit(c.customerId, "chatChanged", changed);
        return agentSide ? Response.json(200, data(chatJson(c))) : Response.empty();
    }

    private void assign(Chat c, int agent) {
        c.agent = agent;
        c.agents.remove(Integer.valueOf(agent));
        c.agents.add(agent);
    }

    private Response replyBroadcast(Session s, Chat broadcast, JsonObject body) {
        JsonObject message = messageBody(body);
        if (!hasContent(message)) return Response.error(422, "Message has no text, content or file");
        Chat c = newChat(s, intOrNull(body.get("department")));
        c.broadcastOf = broadcast.id;
        if (broadcast.agent != null) assign(c, broadcast.agent);
        JsonObject msg = newMessage(c, message, "customer", null);
        emit(c.customerId, "chatCreated", chatJson(c));
        emit(c.customerId, "message", msg);
        return Response.json(201, data(chatJson(c)));
    }

    // ---- agent side (for tests and by hand) ----

    private Response agentChat(Request r, int chatId, Function<Chat, Response> h) {
        Chat c = chats.get(chatId);
        return c == null ? Response.error(404, "No chat " + chatId) : h.apply(c);
    }

    private Integer agentOf(Chat c, JsonObject body) {
        Integer agent = intOrNull(body.get("agent"));
        return agent != null ? agent : c.agent != null ? c.agent : agents.keySet().iterator().next();
    }

    private Response postAgentMessage(Chat c, JsonObject body) {
        Integer agent = agentOf(c, body);
        if (!agents.containsKey(agent)) return Response.error(422, "No agent " + agent);
        if (!hasContent(body)) return Response.error(422, "Message has no text, content or file");
        assign(c, agent);
        if (c.status == 1 || c.status == 5) {
            c.status = 2;
            c.closedBy = null;
        }
        for (JsonObject seen : c.messages) if ("customer".equals(seen.get("from").getAsString())) seen.addProperty("read", true);
        JsonObject msg = newMessage(c, body, "agent", agent);
        emit(c.customerId, "message", msg);
        emitUnread(c.customerId);
        return Response.json(201, data(msg));
    }

    private Response agentTyping(Chat c, JsonObject body) {
        JsonObject d = new JsonObject();
        d.addProperty("chat", c.id);
        d.addProperty("agent", agentOf(c, body));
        emit(c.customerId, "typing", d);
        return Response.empty();
    }

    private Response agentStatus(int agentId, JsonObject body) {
        JsonObject agent = agents.get(agentId);
        if (agent == null) return Response.error(404, "No agent " + agentId);
        agent.addProperty("online", body.has("online") && body.get("online").getAsBoolean());
        JsonObject d = new JsonObject();
        d.addProperty("id", agentId);
        d.addProperty("online", online(agent));
        for (ChatServer.Client client : clients) {
            boolean sameApp = client.appId != null && (agent.get("application").isJsonNull() || client.appId == agent.get("application").getAsInt());
            if (sameApp || client.customerId != null) send(client, "userChanged", d);
        }
        return Response.empty();
    }

    private Response createBroadcast(JsonObject body) {
        Integer customerId = intOrNull(body.get("customer"));
        JsonObject customer = customerId == null ? null : customers.get(customerId);
        if (customer == null || !hasContent(body)) return Response.error(422, "customer and text are required");
        Session owner = new Session();
        owner.appId = customer.get("application").getAsInt();
        owner.customerId = customerId;
        Chat c = newChat(owner, null);
        c.broadcast = true;
        Integer agent = agentOf(c, body);
        assign(c, agent);
        JsonObject msg = newMessage(c, body, "agent", agent);
        JsonObject b = new JsonObject();
        b.addProperty("id", c.id);
        b.addProperty("type", 1);
        b.addProperty("sendingType", 1);
        b.addProperty("chat", c.id);
        msg.add("broadcast", b);
        emit(customerId, "chatCreated", chatJson(c));
        emit(customerId, "message", msg);
        emitUnread(customerId);
        return Response.json(201, data(chatJson(c)));
    }

    // ---- GraphQL bot gateway ----

    private Response graphQl(Request r) {
        Session s = session(r);
        if (s == null) return Response.error(401, "Not signed in");
        JsonObject reply = obj(r.json(), "variables", "reply");
        if (reply == null) return Response.error(400, "variables.reply is required");
        Integer replyId = intOrNull(reply.get("replyId"));
        for (Chat c : chats.values()) {
            if (c.customerId != s.customerId) continue;
            for (JsonObject question : c.messages) {
                if (replyId == null || question.get("id").getAsInt() != replyId) continue;
                JsonObject body = new JsonObject();
                JsonElement text = reply.has("value") && !reply.get("value").isJsonNull() ? reply.get("value") : reply.get("option");
                body.add("text", text);
                body.addProperty("type", "optionSelectionReply");
                body.add("parameters", reply.deepCopy());
                JsonObject msg = newMessage(c, body, "customer", null);
                JsonObject state = new JsonObject();
                state.addProperty("state", "answered");
                msg.add("optionSelectionReply", state);
                question.add("optionSelectionReply", state);
                emit(c.customerId, "message", msg);
                return Response.json(200, data(msg));
            }
        }
        return Response.error(404, "No message " + reply.get("replyId") + " to reply to");
    }

    // ---- uploads ----

    private Response upload(Request r) {
        if (session(r) == null) return Response.error(401, "Not signed in");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.headers.getOrDefault("content-type", ""));
        if (!b.find()) return Response.error(400, "multipart/form-data expected");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            Matcher name = Pattern.compile("name=\"file\"(?:; *filename=\"([^\"]*)\")?").matcher(head);
            if (!name.find()) continue;
            Matcher type = Pattern.compile("(?i)content-type: *([^\r\n]+)").matcher(head);
            Upload u = new Upload();
            u.data = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            u.type = type.find() ? type.group(1).trim() : "application/octet-stream";
            u.name = name.group(1) == null ? "file" : URLDecoder.decode(name.group(1), StandardCharsets.UTF_8);
            String id = token();
            uploads.put(id, u);
            // Files are served from the vendor's gateway host (the organization's own host name is no web address for
            // the SDK's image previewer); the SDK keeps the address as the file's cdn_name.
            String url = "https://" + r.headers.getOrDefault("host", "localhost").replaceFirst("^[^.]+\\.", "gateway.") + "/uploads/" + id + "/"
                    + URLEncoder.encode(u.name, StandardCharsets.UTF_8).replace("+", "%20");
            int dot = u.name.lastIndexOf('.');
            JsonObject o = new JsonObject();
            o.addProperty("public_id", url);
            o.addProperty("version", 1);
            o.addProperty("signature", hex("SHA-1", u.data));
            o.addProperty("format", dot < 0 ? "" : u.name.substring(dot + 1).toLowerCase(Locale.ROOT));
            o.addProperty("resource_type", u.type.startsWith("image/") ? "image" : u.type.startsWith("video/") ? "video" : "raw");
            o.addProperty("created_at", date(now()));
            o.add("tags", new JsonArray());
            o.addProperty("bytes", u.data.length);
            o.addProperty("type", "upload");
            o.addProperty("etag", hex("MD5", u.data));
            o.addProperty("url", url);
            o.addProperty("secure_url", url);
            o.addProperty("original_filename", URLEncoder.encode(u.name, StandardCharsets.UTF_8));
            return Response.json(200, o);
        }
        return Response.error(400, "No part named file");
    }

    private static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(data)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Response download(String id) {
        Upload u = uploads.get(id);
        return u == null ? Response.error(404, "No upload " + id) : new Response(200, u.type, u.data);
    }

    // ---- knowledge base ----

    private List<JsonObject> kbList(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : kb.getAsJsonArray(name)) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparingLong(o -> o.has("position") ? o.get("position").getAsLong() : 0));
        return list;
    }

    private JsonObject ratingsOf(int articleId) {
        int positive = 0, negative = 0;
        for (JsonObject r : ratings.values()) {
            if (r.get("article").getAsInt() != articleId) continue;
            if (r.get("type").getAsInt() > 0) positive++;
            else negative++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("value", positive);
        o.addProperty("count", negative);
        o.addProperty("total", positive + negative);
        return o;
    }

    private JsonObject articleJson(JsonObject a, boolean withContent) {
        JsonObject o = a.deepCopy();
        if (!withContent) o.remove("content");
        o.add("ratingsCount", ratingsOf(a.get("id").getAsInt()));
        return o;
    }

    private JsonObject sectionJson(JsonObject s) {
        JsonObject o = s.deepCopy();
        JsonArray articles = new JsonArray();
        int viewers = 0;
        for (JsonObject a : kbList("articles")) {
            if (!a.has("section") || a.get("section").isJsonNull() || a.get("section").getAsInt() != s.get("id").getAsInt()) continue;
            articles.add(articleJson(a, false));
            viewers += a.has("viewers") ? a.get("viewers").getAsInt() : 0;
        }
        o.add("articles", articles);
        o.addProperty("articlesCount", articles.size());
        o.addProperty("viewers", viewers);
        return o;
    }

    private JsonObject categoryJson(JsonObject c) {
        int id = c.get("id").getAsInt();
        JsonObject o = c.deepCopy();
        JsonArray sections = new JsonArray(), articles = new JsonArray();
        for (JsonObject s : kbList("sections")) if (s.get("category").getAsInt() == id) sections.add(sectionJson(s));
        for (JsonObject a : kbList("articles")) {
            if (a.get("category").getAsInt() == id && (!a.has("section") || a.get("section").isJsonNull())) articles.add(articleJson(a, false));
        }
        o.add("sections", sections);
        o.add("articles", articles);
        return o;
    }

    private JsonArray categories() {
        JsonArray out = new JsonArray();
        for (JsonObject c : kbList("categories")) out.add(categoryJson(c));
        return out;
    }

    private Response kbConfig() {
        JsonObject o = kb.getAsJsonObject("settings").deepCopy();
        o.addProperty("categoriesCount", kb.getAsJsonArray("categories").size());
        o.addProperty("articlesCount", kb.getAsJsonArray("articles").size());
        return Response.json(200, data(o));
    }

    private JsonObject find(String list, int id) {
        for (JsonObject o : kbList(list)) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    private Response category(int id) {
        JsonObject c = find("categories", id);
        return c == null ? Response.error(404, "No category " + id) : Response.json(200, data(categoryJson(c)));
    }

    private Response article(int id) {
        JsonObject a = find("articles", id);
        if (a == null) return Response.error(404, "No article " + id);
        a.addProperty("viewers", (a.has("viewers") ? a.get("viewers").getAsInt() : 0) + 1);
        return Response.json(200, data(articleJson(a, true)));
    }

    private Response articleLink(int id) {
        JsonObject a = find("articles", id);
        if (a == null) return Response.error(404, "No article " + id);
        JsonObject o = new JsonObject();
        o.add("title", a.get("title"));
        o.add("preview", a.get("preview"));
        return Response.json(200, o);
    }

    private Response rate(Integer ratingId, JsonObject body) {
        Integer articleId = intOrNull(body.get("article"));
        Integer type = intOrNull(body.get("type"));
        if (articleId == null || type == null || find("articles", articleId) == null) return Response.error(422, "article and type are required");
        JsonObject rating = ratingId == null ? new JsonObject() : ratings.get(ratingId);
        if (rating == null) return Response.error(404, "No rating " + ratingId);
        if (ratingId == null) {
            ratingId = nextId++;
            rating.addProperty("id", ratingId);
            ratings.put(ratingId, rating);
        }
        rating.addProperty("article", articleId);
        rating.addProperty("type", type);
        rating.addProperty("createdAt", date(now()));
        return Response.json(ratingId.equals(intOrNull(body.get("id"))) ? 200 : 201, data(rating));
    }

    private static boolean matches(JsonObject o, String q, String... fields) {
        for (String f : fields) {
            if (o.has(f) && !o.get(f).isJsonNull() && o.get(f).getAsString().toLowerCase(Locale.ROOT).contains(q)) return true;
        }
        return false;
    }

    private Response search(Request r) {
        String q = r.query.getOrDefault("searchQuery", r.query.getOrDefault("query", "")).toLowerCase(Locale.ROOT).trim();
        JsonArray categories = new JsonArray(), sections = new JsonArray(), articles = new JsonArray();
        if (!q.isEmpty()) {
            for (JsonObject c : kbList("categories")) if (matches(c, q, "title", "description")) categories.add(categoryJson(c));
            for (JsonObject s : kbList("sections")) if (matches(s, q, "title")) sections.add(sectionJson(s));
            for (JsonObject a : kbList("articles")) if (matches(a, q, "title", "description", "preview", "content")) articles.add(articleJson(a, false));
        }
        JsonObject entities = new JsonObject();
        entities.add("categories", categories);
        entities.add("sections", sections);
        entities.add("articles", articles);
        JsonObject d = new JsonObject();
        d.add("entities", entities);
        d.addProperty("resultsCount", categories.size() + sections.size() + articles.size());
        // Not wrapped in "data": the SDK reads entities at the top (NKbSearchData).
        return Response.json(200, d);
    }

    // ---- socket ----

    private void send(ChatServer.Client client, String event, JsonElement data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.add("data", data);
        if (!client.send(frame.toString())) clients.remove(client);
    }

    private void emit(int customerId, String event, JsonElement data) {
        for (ChatServer.Client c : clients) if (c.customerId != null && c.customerId == customerId) send(c, event, data);
    }

    /** A socket opened: token (query "token" or Authorization) subscribes the customer; "application" the app. */
    synchronized void socketOpened(ChatServer.Client client, Request r) {
        clients.add(client);
        Session s = session(r);
        if (s == null && r.query.containsKey("token")) s = byAccess.get(r.query.get("token"));
        subscribe(client, s, intOrNull(r.query.get("application")));
    }

    private void subscribe(ChatServer.Client client, Session s, Integer appId) {
        if (s != null) {
            client.customerId = s.customerId;
            client.appId = s.appId;
        } else if (appId != null && apps.containsKey(appId)) {
            client.appId = appId;
        }
        JsonObject d = new JsonObject();
        if (client.customerId != null) d.addProperty("customer", client.customerId);
        if (client.appId != null) d.addProperty("application", client.appId);
        send(client, "connected", d);
    }

    /** Client frames: {"event":"auth","token":..}, {"event":"subscribe","application":..}, {"event":"read","chat":..}, {"event":"ping"}. */
    synchronized void socketText(ChatServer.Client client, String text) {
        JsonObject f;
        try {
            f = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            send(client, "error", new com.google.gson.JsonPrimitive("Not a JSON object"));
            return;
        }
        String event = f.has("event") ? f.get("event").getAsString() : "";
        JsonObject d = obj(f, "data") != null ? obj(f, "data") : f;
        switch (event) {
            case "auth":
                Session s = d.has("token") ? byAccess.get(d.get("token").getAsString()) : null;
                if (s == null) send(client, "error", new com.google.gson.JsonPrimitive("Unknown token"));
                else subscribe(client, s, null);
                break;
            case "subscribe":
                subscribe(client, null, intOrNull(d.get("application")));
                break;
            case "read":
                Chat c = chats.get(intOrNull(d.get("chat")));
                if (c != null && client.customerId != null && c.customerId == client.customerId) read(c);
                break;
            case "ping":
                send(client, "pong", new JsonObject());
                break;
            default:
                send(client, "error", new com.google.gson.JsonPrimitive("Unknown event " + event));
        }
    }

    synchronized void socketClosed(ChatServer.Client client) {
        clients.remove(client);
    }
}
