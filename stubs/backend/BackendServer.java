// Stand-in for the app maker's REST backend, the server behind APIService (every call under v1.5/),
// which can't be had here. A plain JDK HTTP server on 127.0.0.1 that keeps its world in memory
// (users, organisations and their members, events, ticket purchases, revenues, uploaded files),
// optionally loaded from a JSON data file (see data.json beside this file), and answers each call
// the app makes from that world. Bodies are read and answers shaped through the app's own models
// with Gson, so the JSON is what the app reads. No android.* here: it also runs on a plain JVM.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import brimedex.tech.thryll_organiser.data.FirebaseEnums.EventStatus;
import brimedex.tech.thryll_organiser.data.models.UserToken;
import brimedex.tech.thryll_organiser.data.models.account.CreateAccountResponse;
import brimedex.tech.thryll_organiser.data.models.account.GetAccountsResponse;
import brimedex.tech.thryll_organiser.data.models.events.Event;
import brimedex.tech.thryll_organiser.data.models.events.Event2;
import brimedex.tech.thryll_organiser.data.models.events.EventDate;
import brimedex.tech.thryll_organiser.data.models.events.EventImageUploadResponse;
import brimedex.tech.thryll_organiser.data.models.events.EventResponse;
import brimedex.tech.thryll_organiser.data.models.events.GetEventsResponse;
import brimedex.tech.thryll_organiser.data.models.members_roles.AccountRole;
import brimedex.tech.thryll_organiser.data.models.members_roles.AddMemberData;
import brimedex.tech.thryll_organiser.data.models.members_roles.AddMemberResponse;
import brimedex.tech.thryll_organiser.data.models.members_roles.GetMembersResponse;
import brimedex.tech.thryll_organiser.data.models.tickets.GetTransactionsResponse;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketQuantitiesResponse;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketUpdateData;
import brimedex.tech.thryll_organiser.data.models.tickets.VerifyTicketData;
import brimedex.tech.thryll_organiser.data.models.tickets.VerifyTicketResponse;
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.GetRevenuesResponse;
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.GetSalesDataResponse;
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.GetSalesSummaryResponse;
import brimedex.tech.thryll_organiser.data.models.user.LoginCredentials;
import brimedex.tech.thryll_organiser.data.models.user.UserLoginResponse;

/**
 * The world is one JSON object with the lists "users" (with "password"), "accounts", "members"
 * ({accountId, userId, userRole}), "events" (Event keys plus "accountId" and the added "stock"),
 * "transactions" (Transaction keys plus "status", "price", "charge" and "paymentType"; status 1 is
 * paid, 0 abandoned) and "revenues" (Earnings), and, in a data file, "files" (name to base64).
 * Stored file URLs are kept as "/files/name" and answered with the request's host in front.
 */
public class BackendServer {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final String dataFile;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private JsonObject db;

    private interface Route { JsonElement run(Request r) throws Exception; }

    private interface Edit { String apply(JsonObject event, Request r); }

    /** One call: the "*" segments of its path (URL-decoded), its body and its multipart parts. */
    private static class Request {
        List<String> args = new ArrayList<>();
        byte[] body;
        Map<String, Part> parts = new HashMap<>();

        String arg(int i) { return args.get(i); }

        String text(String name) {
            Part p = parts.get(name);
            return p == null ? null : new String(p.data, UTF_8).trim();
        }

        /** The body read into the app's model and back, so only the model's keys are seen. */
        JsonObject json(Class<?> model) {
            return GSON.toJsonTree(GSON.fromJson(new String(body, UTF_8), model)).getAsJsonObject();
        }
    }

    private static class Part { String fileName; byte[] data; }

    public static BackendServer start(int port, String dataFile) throws IOException {
        BackendServer server = new BackendServer(port, dataFile);
        server.http.start();
        return server;
    }

    private BackendServer(int port, String dataFile) throws IOException {
        this.dataFile = dataFile;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        users();
        accounts();
        events();
        sales();
        reset();
    }

    public void stop() { http.stop(0); }

    /** Replaces the whole world with the given JSON (null: an empty world). */
    public synchronized void load(String json) {
        db = json == null ? new JsonObject() : GSON.fromJson(json, JsonObject.class);
        files.clear();
        JsonElement f = db.remove("files");
        if (f != null) f.getAsJsonObject().entrySet()
                .forEach(e -> files.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString())));
    }

    /** Back to the data file given at start (or an empty world). */
    public synchronized void reset() {
        try {
            load(dataFile == null ? null : Files.readString(Path.of(dataFile)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, args.length > 1 ? args[1] : null);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/v1.5/"
                + (args.length > 1 ? " with data from " + args[1] : " with an empty world"));
    }

    // ---- users ----

    private void users() {
        Class<?> T = UserLoginResponse.class;
        on("POST", "users", r -> {
            String name = r.text("name"), username = r.text("username"), email = r.text("email"), password = r.text("password");
            if (blank(name) || blank(username) || blank(email) || blank(password))
                return fail(T, "Please give a name, username, email and password");
            String taken = taken(email, username, null);
            if (taken != null) return fail(T, taken);
            JsonObject u = new JsonObject();
            put(u, "_id", newId());
            put(u, "name", name);
            put(u, "username", username);
            put(u, "email", email);
            put(u, "password", password);
            put(u, "profilePicUri", store(r.parts.get("profilePicUri")));
            list("users").add(u);
            return ok(T, "Account created", u);
        });
        on("POST", "users/login", r -> {
            JsonObject c = r.json(LoginCredentials.class);
            JsonObject u = userByEmail(str(c, "email"));
            if (u == null) return fail(T, "No account found for this email");
            if (!Objects.equals(str(u, "password"), str(c, "password"))) return fail(T, "Incorrect password");
            return ok(T, "Logged in", u);
        });
        on("PUT", "users/*", r -> {
            JsonObject u = find("users", "_id", r.arg(0));
            if (u == null) return fail(T, "User not found");
            String taken = taken(r.text("email"), r.text("username"), r.arg(0));
            if (taken != null) return fail(T, taken);
            for (String k : List.of("name", "username", "email", "bio", "userMobile")) put(u, k, r.text(k));
            if (r.text("gender") != null) u.addProperty("gender", Integer.parseInt(r.text("gender")));
            put(u, "profilePicUri", store(r.parts.get("profilePicUri")));
            return ok(T, "Profile updated", u);
        });
        on("GET", "users/passwordrestrequest/*", r -> {
            JsonObject u = userByEmail(r.arg(0));
            if (u == null) return fail(T, "No account found for this email");
            u.addProperty("passwordResetRequested", System.currentTimeMillis());
            return ok(T, "A reset link has been sent to " + str(u, "email"), null);
        });
        on("POST", "users/organiserfcmtoken/*", r -> {
            JsonObject u = find("users", "_id", r.arg(0));
            String token = str(r.json(UserToken.class), "token");
            if (u == null) return fail(T, "User not found");
            if (blank(token)) return fail(T, "No token given");
            u.addProperty("fcmToken", token);
            return ok(T, "Token saved", u);
        });
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : objects(list("users"))) if (email != null && email.equalsIgnoreCase(str(u, "email"))) return u;
        return null;
    }

    /** Why this email or username can't be used by the user with id except (null: a new user). */
    private String taken(String email, String username, String except) {
        for (JsonObject u : objects(list("users"))) {
            if (str(u, "_id").equals(except)) continue;
            if (email != null && email.equalsIgnoreCase(str(u, "email"))) return "An account with this email already exists";
            if (username != null && username.equalsIgnoreCase(str(u, "username"))) return "This username is taken";
        }
        return null;
    }

    // ---- organisations and members ----

    private void accounts() {
        Class<?> T = CreateAccountResponse.class;
        on("POST", "eventaccounts", r -> {
            String creator = r.text("creatorId");
            if (find("users", "_id", creator) == null) return fail(T, "User not found");
            if (blank(r.text("accountName"))) return fail(T, "Please give the organisation a name");
            JsonObject a = new JsonObject();
            put(a, "_id", newId());
            put(a, "creatorId", creator);
            a.addProperty("accountType", r.text("accountType") == null ? 0 : Integer.parseInt(r.text("accountType")));
            setAccount(a, r);
            list("accounts").add(a);
            JsonArray roles = GSON.toJsonTree(GSON.fromJson(Objects.toString(r.text("account_role"), "[]"), AccountRole[].class)).getAsJsonArray();
            for (JsonObject role : objects(roles)) setRole(str(a, "_id"), str(role, "userId"), role.get("userRole").getAsInt());
            if (roleOf(creator, str(a, "_id")) == null) setRole(str(a, "_id"), creator, 0);
            return ok(T, "Organisation created", a);
        });
        on("PUT", "eventaccounts/*", r -> {
            JsonObject a = find("accounts", "_id", r.arg(0));
            if (a == null) return fail(T, "Organisation not found");
            setAccount(a, r);
            return ok(T, "Organisation updated", a);
        });
        on("GET", "users/getuseraccountrole/*", r -> {
            Class<?> G = GetAccountsResponse.class;
            if (find("users", "_id", r.arg(0)) == null) return fail(G, "User not found");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : objects(list("members"))) {
                if (!r.arg(0).equals(str(m, "userId"))) continue;
                JsonObject data = new JsonObject();
                data.add("accountData", find("accounts", "_id", str(m, "accountId")));
                data.add("userRole", m.get("userRole"));
                mine.add(data);
            }
            return mine.isEmpty() ? reply(G, false, "You are not in any organisation yet", 204, null) : ok(G, "Organisations found", mine);
        });
        on("GET", "eventaccounts/eventaccountusers/*", r -> {
            if (find("accounts", "_id", r.arg(0)) == null) return fail(GetMembersResponse.class, "Organisation not found");
            Map<String, List<JsonObject>> byRole = new TreeMap<>();
            for (String role : List.of("0", "1", "2")) byRole.put(role, new ArrayList<>());
            for (JsonObject m : objects(list("members"))) {
                JsonObject user = find("users", "_id", str(m, "userId"));
                if (!r.arg(0).equals(str(m, "accountId")) || user == null) continue;
                JsonObject member = new JsonObject();
                member.add("userRole", m.get("userRole"));
                member.add("details", user);
                byRole.computeIfAbsent(str(m, "userRole"), k -> new ArrayList<>()).add(member);
            }
            return ok(GetMembersResponse.class, "Members found", byRole);
        });
        Class<?> M = AddMemberResponse.class;
        on("POST", "eventaccounts/usertoeventaccount", r -> {
            JsonObject add = r.json(AddMemberData.class);
            String accountId = str(add, "accountId");
            JsonObject user = add.has("userId") ? find("users", "_id", str(add, "userId")) : userByEmail(str(add, "email"));
            int role = add.get("userRole").getAsInt();
            if (find("accounts", "_id", accountId) == null) return fail(M, "Organisation not found");
            if (user == null) return fail(M, "No user found with this email");
            if (role < 0 || role > 2) return fail(M, "Unknown role");
            boolean member = roleOf(str(user, "_id"), accountId) != null;
            return ok(M, member ? "Role changed" : "Member added", setRole(accountId, str(user, "_id"), role));
        });
        on("DELETE", "eventaccounts/userfromeventaccount/*/*", r -> {
            JsonObject m = membership(r.arg(1), r.arg(0));
            if (m == null) return fail(M, "This user is not a member of the organisation");
            list("members").remove(m);
            return ok(M, "Member removed", m);
        });
    }

    /** The text parts of an organisation form; parts left out leave their field. */
    private void setAccount(JsonObject a, Request r) {
        for (String k : List.of("accountName", "accountNumber", "accountMail", "accountBio", "accountWebsite")) put(a, k, r.text(k));
        if (r.text("eventCategories") != null) a.add("eventCategories", GSON.fromJson(r.text("eventCategories"), JsonArray.class));
        put(a, "accountImageUrl", store(r.parts.get("accountImageUrl")));
    }

    private JsonObject membership(String userId, String accountId) {
        for (JsonObject m : objects(list("members")))
            if (Objects.equals(userId, str(m, "userId")) && Objects.equals(accountId, str(m, "accountId"))) return m;
        return null;
    }

    private Integer roleOf(String userId, String accountId) {
        JsonObject m = membership(userId, accountId);
        return m == null ? null : m.get("userRole").getAsInt();
    }

    private JsonObject setRole(String accountId, String userId, int role) {
        JsonObject m = membership(userId, accountId);
        if (m == null) {
            list("members").add(m = new JsonObject());
            put(m, "accountId", accountId);
            put(m, "userId", userId);
        }
        m.addProperty("userRole", role);
        return m;
    }

    // ---- events ----

    private void events() {
        Class<?> T = EventResponse.class;
        on("GET", "events/eventbyeventaccountid/*", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject e : objects(list("events"))) if (r.arg(0).equals(str(e, "accountId"))) found.add(e);
            return found.isEmpty() ? reply(GetEventsResponse.class, false, "No events yet", 204, null)
                    : ok(GetEventsResponse.class, "Events found", found);
        });
        on("GET", "events/event/*", r -> {
            JsonObject e = find("events", "_id", r.arg(0));
            if (e == null) e = find("events", "eventCode", r.arg(0));
            return e == null ? reply(GetEventsResponse.class, false, "Event not found", 204, null)
                    : ok(GetEventsResponse.class, "Event found", List.of(e));
        });
        on("POST", "events/eventcreation", r -> {
            JsonObject in = r.json(Event2.class);
            JsonObject account = find("accounts", "_id", str(in, "creatorId"));
            if (account == null) return fail(T, "Organisation not found");
            if (blank(str(in, "eventName"))) return fail(T, "Please give the event a name");
            if (list(in, "eventDates").size() == 0) return fail(T, "Please add at least one date");
            for (JsonObject d : objects(list(in, "eventDates"))) if (list(d, "times").size() == 0) return fail(T, "Each date needs at least one time");
            boolean free = in.has("isFree") && in.get("isFree").getAsBoolean();
            if (!free && list(in, "tickets").size() == 0) return fail(T, "A ticketed event needs at least one ticket");
            HashSet<String> names = new HashSet<>();
            for (JsonObject t : objects(list(in, "tickets")))
                if (blank(str(t, "name")) || !names.add(str(t, "name").toLowerCase())) return fail(T, "Each ticket needs its own name");
            long now = System.currentTimeMillis();
            JsonObject e = new JsonObject();
            put(e, "_id", newId());
            put(e, "eventCode", newCode());
            put(e, "accountId", str(account, "_id"));
            for (String k : List.of("eventName", "description", "venue", "city", "latitude", "longitude", "isFree", "eventTypeNum",
                    "accessLevel", "creatorName", "commissionEnabled", "commissionPercentage", "liveDate"))
                if (in.has(k)) e.add(k, in.get(k));
            e.addProperty("eventStatus", EventStatus.Pending);
            e.addProperty("timeStamp", now);
            if (!e.has("liveDate")) e.addProperty("liveDate", now);
            e.add("images", list(in, "eventimage"));
            if (list(in, "icon").size() > 0) e.add("icon", list(in, "icon").get(0));
            if (list(in, "preview").size() > 0) e.add("previewImage", list(in, "preview").get(0));
            for (JsonObject d : objects(list(in, "eventDates"))) {
                JsonObject date = new JsonObject();
                put(date, "_id", newId());
                date.add("date", d.get("date"));
                date.add("times", GSON.toJsonTree(longs(list(d, "times"))));
                list(e, "eventdates").add(date);
            }
            sortDates(e);
            for (JsonObject t : objects(list(in, "tickets"))) {
                put(t, "_id", newId());
                list(e, "tickets").add(t);
            }
            list("events").add(e);
            return ok(T, "Event created", e);
        });
        on("POST", "events/eventimageupload/*", r -> {
            Class<?> U = EventImageUploadResponse.class;
            if (r.parts.get("eventimage") == null) return fail(U, "No image received");
            Map<String, List<String>> images = new LinkedHashMap<>();
            for (String k : List.of("eventimage", "icon", "preview"))
                if (r.parts.get(k) != null) images.put(k, List.of(store(r.parts.get(k))));
            return ok(U, "Images uploaded", images);
        });
        edit("editeventdetails", (e, r) -> {
            JsonObject in = r.json(Event.class);
            for (String k : List.of("eventName", "description"))
                if (in.has(k) && blank(str(in, k))) return "The event's " + (k.equals("eventName") ? "name" : "description") + " can't be empty";
            for (String k : List.of("eventName", "description", "venue", "city", "latitude", "longitude")) if (in.has(k)) e.add(k, in.get(k));
            return null;
        });
        edit("adddateandtime", (e, r) -> {
            JsonObject in = r.json(EventDate.class);
            if (list(in, "times").size() == 0) return "Please add a time to the date";
            JsonObject date = dateOf(e, null, in.get("date").getAsLong());
            if (date == null) {
                list(e, "eventdates").add(date = new JsonObject());
                put(date, "_id", newId());
                date.add("date", in.get("date"));
            }
            TreeSet<Long> times = longs(list(date, "times"));
            times.addAll(longs(list(in, "times")));
            date.add("times", GSON.toJsonTree(times));
            sortDates(e);
            return null;
        });
        edit("addtime", (e, r) -> {
            JsonObject in = r.json(EventDate.class);
            JsonObject date = dateOf(e, str(in, "dateid"), in.get("date").getAsLong());
            if (date == null) return "Date not found";
            TreeSet<Long> times = longs(list(date, "times"));
            times.addAll(longs(list(in, "times")));
            date.add("times", GSON.toJsonTree(times));
            return null;
        });
        edit("removetime", (e, r) -> {
            JsonObject in = r.json(EventDate.class);
            JsonObject date = dateOf(e, str(in, "dateid"), in.get("date").getAsLong());
            if (date == null) return "Date not found";
            TreeSet<Long> times = longs(list(date, "times"));
            times.removeAll(longs(list(in, "times")));
            if (times.isEmpty()) return "A date needs at least one time";
            date.add("times", GSON.toJsonTree(times));
            return null;
        });
        edit("removedateandtime", (e, r) -> {
            JsonObject in = r.json(EventDate.class);
            JsonObject date = dateOf(e, str(in, "dateid"), in.get("date").getAsLong());
            if (date == null) return "Date not found";
            if (list(e, "eventdates").size() <= 1) return "An event needs at least one date";
            list(e, "eventdates").remove(date);
            return null;
        });
        edit("addticket", (e, r) -> {
            JsonObject t = r.json(TicketOption.class);
            if (blank(str(t, "name"))) return "Please give the ticket a name";
            if (ticketNamed(e, str(t, "name")) != null) return "A ticket with this name already exists";
            put(t, "_id", newId());
            list(e, "tickets").add(t);
            e.addProperty("isFree", false);
            return null;
        });
        edit("removeticket", (e, r) -> {
            JsonObject t = ticketOf(e, r.json(TicketUpdateData.class));
            if (t == null) return "Ticket not found";
            list(e, "tickets").remove(t);
            return null;
        });
        edit("updateticketname", (e, r) -> {
            JsonObject in = r.json(TicketUpdateData.class), t = ticketOf(e, in), same = ticketNamed(e, str(in, "ticketname"));
            if (t == null) return "Ticket not found";
            if (blank(str(in, "ticketname"))) return "Please give the ticket a name";
            if (same != null && same != t) return "A ticket with this name already exists";
            put(t, "name", str(in, "ticketname"));
            return null;
        });
        edit("updateticketprice", (e, r) -> {
            JsonObject in = r.json(TicketUpdateData.class), t = ticketOf(e, in);
            if (t == null) return "Ticket not found";
            if (!in.has("ticketprice") || in.get("ticketprice").getAsDouble() < 0) return "Please give a valid price";
            t.add("price", in.get("ticketprice"));
            return null;
        });
        edit("updateticketquantity", (e, r) -> {
            JsonObject in = r.json(TicketUpdateData.class);
            int added = in.has("ticketquantity") ? in.get("ticketquantity").getAsInt() : 0;
            if (added <= 0) return "Please give a quantity above zero";
            JsonObject slot = null;
            for (JsonObject s : slots(e)) if (Objects.equals(str(s, "identifier"), str(in, "ticketidentifier"))) slot = s;
            if (slot == null) return "Please pick a date and time of this ticket";
            if (!e.has("stock")) e.add("stock", new JsonObject());
            JsonObject stock = e.getAsJsonObject("stock");
            String key = str(slot, "stockKey");
            stock.addProperty(key, (stock.has(key) ? stock.get(key).getAsInt() : 0) + added);
            return null;
        });
        on("GET", "tickets/typeidentifier/*", r -> {
            JsonObject e = find("events", "eventCode", r.arg(0));
            return e == null ? fail(TicketQuantitiesResponse.class, "Event not found")
                    : ok(TicketQuantitiesResponse.class, "Tickets left", slots(e));
        });
    }

    /** A PUT on events/{name}/{eventId}: the edit changes the stored event or says why it can't. */
    private void edit(String name, Edit edit) {
        on("PUT", "events/" + name + "/*", r -> {
            JsonObject e = find("events", "_id", r.arg(0));
            String error = e == null ? "Event not found" : edit.apply(e, r);
            return error != null ? fail(EventResponse.class, error) : ok(EventResponse.class, "Event updated", e);
        });
    }

    /** The date with this id, or without an id the one on this day value. */
    private JsonObject dateOf(JsonObject e, String dateId, long date) {
        for (JsonObject d : objects(list(e, "eventdates")))
            if (dateId != null ? dateId.equals(str(d, "_id")) : d.get("date").getAsLong() == date) return d;
        return null;
    }

    private void sortDates(JsonObject e) {
        List<JsonObject> dates = objects(list(e, "eventdates"));
        dates.sort(Comparator.comparingLong(d -> d.get("date").getAsLong()));
        e.add("eventdates", GSON.toJsonTree(dates));
    }

    private JsonObject ticketNamed(JsonObject e, String name) {
        for (JsonObject t : objects(list(e, "tickets"))) if (name != null && name.equalsIgnoreCase(str(t, "name"))) return t;
        return null;
    }

    /** The ticket a TicketUpdateData names: by its id, else by its index in the list. */
    private JsonObject ticketOf(JsonObject e, JsonObject update) {
        List<JsonObject> tickets = objects(list(e, "tickets"));
        String id = str(update, "ticketid");
        if (id != null) return find(list(e, "tickets"), "_id", id);
        int i = update.get("ticketindex").getAsInt();
        return i >= 0 && i < tickets.size() ? tickets.get(i) : null;
    }

    /**
     * One entry per ticket, date and time, with identifier "eventCode-name-date-time" and quantity
     * the tickets left there: the ticket's quantity plus stock added, less the tickets sold.
     */
    private List<JsonObject> slots(JsonObject e) {
        JsonObject stock = e.has("stock") ? e.getAsJsonObject("stock") : new JsonObject();
        List<JsonObject> slots = new ArrayList<>();
        for (JsonObject t : objects(list(e, "tickets")))
            for (JsonObject d : objects(list(e, "eventdates")))
                for (long time : longs(list(d, "times"))) {
                    String when = d.get("date").getAsLong() + "-" + time, key = str(t, "_id") + "-" + when;
                    String identifier = str(e, "eventCode") + "-" + str(t, "name") + "-" + when;
                    int left = t.get("quantity").getAsInt() + (stock.has(key) ? stock.get(key).getAsInt() : 0);
                    for (JsonObject s : paidSales(str(e, "eventCode")))
                        if (identifier.equals(str(s, "ticketp"))) left -= s.getAsJsonObject("ticketDetails").get("quantity").getAsInt();
                    JsonObject slot = t.deepCopy();
                    put(slot, "identifier", identifier);
                    put(slot, "stockKey", key);
                    slot.addProperty("quantity", left);
                    slots.add(slot);
                }
        return slots;
    }

    // ---- sales ----

    private void sales() {
        on("GET", "revenues/allbyeventcode/*", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject v : objects(list("revenues"))) if (r.arg(0).equals(str(v, "eventCode"))) found.add(v);
            return found.isEmpty() ? reply(GetRevenuesResponse.class, false, "No earnings yet", 204, null)
                    : ok(GetRevenuesResponse.class, "Earnings found", found);
        });
        on("GET", "tickets/summarybyeventcode/*/*/*", r -> {
            long start = Long.parseLong(r.arg(1)), end = Long.parseLong(r.arg(2));
            List<JsonObject> sold = new ArrayList<>();
            for (JsonObject s : paidSales(r.arg(0))) {
                long time = s.get("timestamp").getAsLong();
                if (time < start || time > end) continue;
                JsonObject sale = new JsonObject();
                sale.addProperty("timestamp", time);
                sale.add("price", s.get("price"));
                sale.add("charge", s.get("charge"));
                sale.add("quantity", s.getAsJsonObject("ticketDetails").get("quantity"));
                sold.add(sale);
            }
            return ok(GetSalesDataResponse.class, "Sales in the period", sold);
        });
        on("GET", "tickets/allsummarybyeventcode/*", r -> {
            Map<String, JsonObject> byTicket = new LinkedHashMap<>();
            for (JsonObject s : paidSales(r.arg(0))) {
                String name = str(s, "ticketp").split("-")[1];
                int quantity = s.getAsJsonObject("ticketDetails").get("quantity").getAsInt();
                JsonObject sum = byTicket.computeIfAbsent(name, k -> {
                    JsonObject o = new JsonObject();
                    put(o, "ticketName", k);
                    o.addProperty("quantity", 0);
                    o.addProperty("price", 0.0);
                    return o;
                });
                sum.addProperty("quantity", sum.get("quantity").getAsInt() + quantity);
                sum.addProperty("price", sum.get("price").getAsDouble() + s.get("price").getAsDouble() * quantity);
            }
            return ok(GetSalesSummaryResponse.class, "Sales per ticket", byTicket.values());
        });
        on("GET", "transactions/transactionbystatuseventcode/*/*/*/*", r -> {
            int status = Integer.parseInt(r.arg(1)), skip = Integer.parseInt(r.arg(2)), limit = Integer.parseInt(r.arg(3));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : sales(r.arg(0))) if (s.has("status") && s.get("status").getAsInt() == status) found.add(s);
            return ok(GetTransactionsResponse.class, "Transactions found", found.subList(Math.min(skip, found.size()), Math.min(skip + limit, found.size())));
        });
        on("POST", "tickets/useticket", r -> {
            Class<?> T = VerifyTicketResponse.class;
            JsonObject in = r.json(VerifyTicketData.class);
            JsonObject e = find("events", "eventCode", str(in, "eventCode"));
            if (e == null) return fail(T, "Event not found");
            if (roleOf(str(in, "memberId"), str(e, "accountId")) == null) return fail(T, "Only members of the event's organisation can check its tickets");
            JsonObject ticket = null;
            for (JsonObject s : objects(list("transactions"))) {
                JsonObject t = s.has("ticketDetails") ? s.getAsJsonObject("ticketDetails") : null;
                if (t != null && str(t, "qrCode") != null && str(t, "qrCode").equalsIgnoreCase(str(in, "ticketCode"))) ticket = t;
            }
            if (ticket == null) return fail(T, "Ticket not found");
            if (!str(e, "eventCode").equals(str(ticket, "eventCode"))) return fail(T, "This ticket is for another event");
            if (ticket.has("inUse") && ticket.get("inUse").getAsBoolean()) return reply(T, false, "This ticket has already been used", 400, ticket);
            ticket.addProperty("inUse", true);
            ticket.addProperty("activeTime", System.currentTimeMillis());
            ticket.addProperty("useCount", (ticket.has("useCount") ? ticket.get("useCount").getAsInt() : 0) + 1);
            put(ticket, "scannedBy", str(in, "memberId"));
            return ok(T, "Ticket is valid", ticket);
        });
    }

    /** The transactions for the event with this code (their ticketp starts with it). */
    private List<JsonObject> sales(String eventCode) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : objects(list("transactions")))
            if (str(s, "ticketp") != null && str(s, "ticketp").startsWith(eventCode + "-")) found.add(s);
        return found;
    }

    /** The paid ones: status 1, with their ticket. */
    private List<JsonObject> paidSales(String eventCode) {
        List<JsonObject> paid = new ArrayList<>();
        for (JsonObject s : sales(eventCode))
            if (s.has("status") && s.get("status").getAsInt() == 1 && s.has("ticketDetails")) paid.add(s);
        return paid;
    }

    // ---- answers ----

    /** The answer shaped by the app's response model: only the keys the app reads go out. */
    private static JsonElement reply(Class<?> type, boolean success, String message, int code, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        o.addProperty("code", code);
        if (data != null) o.add(type == EventImageUploadResponse.class ? "images" : "data", GSON.toJsonTree(data));
        return GSON.toJsonTree(GSON.fromJson(o, type));
    }

    private static JsonElement ok(Class<?> type, String message, Object data) { return reply(type, true, message, 200, data); }

    private static JsonElement fail(Class<?> type, String message) { return reply(type, false, message, 400, null); }

    // ---- HTTP ----

    private void on(String method, String path, Route route) { routes.put(method + " v1.5/" + path, route); }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] file = path.startsWith("/files/") ? files.get(decode(path.substring(7))) : null;
            if (file != null) {
                out = file;
                type = Objects.toString(URLConnection.guessContentTypeFromName(path), "application/octet-stream");
            } else {
                Request r = new Request();
                r.body = ex.getRequestBody().readAllBytes();
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("multipart/form-data")) r.parts = multipart(r.body, contentType);
                JsonElement answer;
                synchronized (this) { answer = route(ex.getRequestMethod(), path, r); }
                String host = Objects.toString(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + http.getAddress().getPort());
                if (answer == null) status = 404;
                out = (answer == null ? "{\"success\":false,\"message\":\"Not found\"}" : GSON.toJson(withHost(answer, "http://" + host))).getBytes(UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            JsonObject error = new JsonObject();
            error.addProperty("success", false);
            error.addProperty("message", e.toString());
            out = GSON.toJson(error).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Runs the first route whose method and segments match ("*" takes any one segment). */
    private JsonElement route(String method, String rawPath, Request r) throws Exception {
        String[] path = rawPath.replaceAll("^/+|/+$", "").split("/");
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String[] key = e.getKey().split(" "), pattern = key[1].split("/");
            if (!key[0].equals(method) || pattern.length != path.length) continue;
            r.args.clear();
            boolean match = true;
            for (int i = 0; i < path.length && match; i++)
                if (pattern[i].equals("*")) r.args.add(decode(path[i]));
                else match = pattern[i].equals(path[i]);
            if (match) return e.getValue().run(r);
        }
        return null;
    }

    /** Stored file URLs ("/files/name") answered as full URLs on the host the request named. */
    private static JsonElement withHost(JsonElement e, String base) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(x -> x.setValue(withHost(x.getValue(), base)));
        else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, withHost(e.getAsJsonArray().get(i), base));
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) return new JsonPrimitive(base + e.getAsString());
        return e;
    }

    /** multipart/form-data: each part's name, file name and bytes. */
    private static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        String boundary = "--" + group(contentType, "boundary=\"?([^\";]+)");
        for (String chunk : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int headEnd = chunk.indexOf("\r\n\r\n");
            String name = headEnd < 0 ? null : group(chunk.substring(0, headEnd), "[; ]name=\"([^\"]*)\"");
            if (name == null) continue;
            Part p = new Part();
            p.fileName = group(chunk.substring(0, headEnd), "filename=\"([^\"]*)\"");
            p.data = chunk.substring(headEnd + 4, Math.max(headEnd + 4, chunk.length() - 2)).getBytes(ISO_8859_1);
            parts.put(name, p);
        }
        return parts;
    }

    /** Keeps an uploaded file in memory; its URL path, or null when there is no file. */
    private String store(Part p) {
        if (p == null || p.data.length == 0) return null;
        String name = newId() + "-" + Objects.toString(p.fileName, "file").replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, p.data);
        return "/files/" + name;
    }

    // ---- small helpers ----

    private JsonArray list(String name) { return list(db, name); }

    /** The array under key, added empty when missing. */
    private static JsonArray list(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private JsonObject find(String list, String key, String value) { return find(list(list), key, value); }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonObject o : objects(array)) if (value != null && value.equals(str(o, key))) return o;
        return null;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static TreeSet<Long> longs(JsonArray array) {
        TreeSet<Long> set = new TreeSet<>();
        array.forEach(e -> set.add(e.getAsLong()));
        return set;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Sets a text field; a null value leaves the field as it is. */
    private static void put(JsonObject o, String key, String value) { if (value != null) o.addProperty(key, value); }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String group(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static String decode(String segment) { return URLDecoder.decode(segment.replace("+", "%2B"), UTF_8); }

    private static String newId() { return UUID.randomUUID().toString().replace("-", "").substring(0, 24); }

    /** Six letters and digits that no other event has. */
    private String newCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
            code = b.toString();
        } while (find("events", "eventCode", code) != null);
        return code;
    }
}
