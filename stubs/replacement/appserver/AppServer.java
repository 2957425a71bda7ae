// Replacement for the app's own HTTP server: the seven hosts the client in
// mic.app.gastosdecompras.json names (UrlJson and the inline URLs), routed here by path once the
// server.url setting (UrlJson.serverUrl) points the client at this machine. It keeps users,
// sub-users, subscriptions, projects, categories, movements, preferences, currencies, devices,
// backups and an outbox of the mails it would send, in memory while it runs, and answers in the
// shapes the client parses (shared/gaps/json.md section 1). It grants nothing on its own: no
// trial and no subscription at registration or login; a subscription exists only after
// insert_subscription.php, and subscriptionFinish follows its stored end date.
// start(port) runs it on 127.0.0.1 (0 = a free port); server() lets other replacements add
// their contexts to the same listener.
package replacement.appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class AppServer {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] TABLES = {"users", "sub_users", "subscriptions", "projects", "categories",
            "movements", "preferences", "currencies", "devices", "backups"};
    private static final String[] PK = {"pk_user", "pk_sub_user", "pk_subscription", "pk_project", "pk_category",
            "pk_movement", "pk_preference", "pk_currency", "pk_device", "id_backup"};
    // Numbered like DatabaseV2.insertDefaultCurrencies (AED = 1, AKZ = 2, ...)
    private static final String CURRENCIES = "AED د.إ|AKZ Kz|AFS Af|ARS $|AUD $|AZN ман.|BAM KM|BDT ৳|BGN лв."
            + "|BHD \u0009.د.ب|BOB Bs.|BTC Ƀ|BRL R$|CAD C$|CHF Fr.|CLP $|CNY ¥|COP $|CRC ₡|CZK Kč|DKK kr|DOP RD$"
            + "|EGP ج.م|EUR €|GBP £|GTQ Q|HKD $|HNL L|HRK kn|HUF Ft|IDR Rp|ILS ₪|INR ₹|JPY ¥|KES KSh|KRW ₩"
            + "|KWD \u0009د.ك|KZT T|MAD درهم|LBP ل.ل.|LKR Rs|MXN $|MYR RM|NGN ₦|NIO C$|NOK kr|NZD $|OMR ر.ع."
            + "|PAB $|PEN S/.|PHP ₱|PKR Rs|PLN zł|PYG Gs.|RON lei|RUB ₽|RWF R₣|SAR ر.س|SEK kr|SGD $|SVC ₡"
            + "|THB ฿|TND د.ت|TRY ₺|TWD $|TZS Tsh|UAH ₴|USD $|UYU $U|VEF Bs.|VND ₫|XOF CFA|ZAR R";

    private final HttpServer server;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastPk = new HashMap<>();
    /** The mails it would send: to, subject, body, and the attachment (name, base64) if any. */
    private final List<JsonObject> outbox = new ArrayList<>();

    private AppServer(int port) throws IOException {
        for (String table : TABLES) tables.put(table, new ArrayList<>());
        for (String currency : CURRENCIES.split("\\|")) {
            int space = currency.indexOf(' ');
            insert("currencies", obj("iso_code", currency.substring(0, space), "symbol", currency.substring(space + 1)));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static AppServer start(int port) throws IOException {
        return new AppServer(port);
    }

    public static void main(String[] args) throws IOException {
        AppServer app = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server replacement on " + app.url() + " (run the app with -Dserver.url=" + app.url() + ")");
    }

    /** The listener, for other replacements to add their contexts to (server().createContext). */
    public HttpServer server() {
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored rows of a table (live), e.g. "subscriptions". */
    public synchronized List<JsonObject> rows(String table) {
        return tables.get(table);
    }

    public synchronized List<JsonObject> outbox() {
        return new ArrayList<>(outbox);
    }

    // ---- transport

    private void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            synchronized (this) {
                reply = route(ex.getRequestURI().getPath(), body, query);
            }
        } catch (RuntimeException e) {
            reply = status(0, "Bad request: " + e);
        }
        byte[] bytes = (reply == null ? status(0, "Not found") : reply).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String path, JsonObject body, Map<String, String> query) {
        switch (path) {
            case "/release/JSON/login.php": return login(body);
            case "/release/JSON/verify.php":
                return status(find("users", "email", str(body, "email")) != null
                        || find("sub_users", "email", str(body, "email")) != null ? 1 : 2, "");
            case "/api-db/dbAPI.php":
                if (!"forgot_password".equals(query.get("apicall"))) return null;
                return mail(str(body, "email"), str(body, "subjects"), str(body, "message")
                        + (body.has("code") ? " " + str(body, "code") : "")
                        + (str(body, "password").isEmpty() ? "" : " " + str(body, "password")), null, null);
            case "/release/JSON/send_file.php":
                return mail(str(body, "email"), str(body, "app_name"), str(body, "file_name"),
                        str(body, "file_name"), str(body, "file"));
            case "/release/JSON/inserts.php": return inserts(body);
            case "/release/JSON/insert_subscription.php": return insertSubscription(body);
            case "/release/JSON/update.php": return update(body);
            case "/release/JSON/delete.php": return delete(body);
            case "/release/JSON/activate.php": return activate(body);
            case "/release/JSON/delete_user_account.php": return deleteAccount(body);
            case "/release/JSON/resetDB.php": return resetDb(body);
            case "/release/JSON/sync/DBSync.php":
                return dbSync(num(query.get("pk_user")), num(query.get("pk_sub_user")));
            case "/release/JSON/sync/ProjectSync.php": return projectSync(num(query.get("pk_project")));
            case "/release/JSON/sync/getData.php": return getData(query);
            case "/release/JSON/backup.php": return backup(body);
            case "/release/backups/json_backup.php": return jsonBackup(body);
            default: return null;
        }
    }

    // ---- endpoints

    private JsonObject login(JsonObject body) {
        String email = str(body, "email");
        boolean google = num(str(body, "service")) == 1;
        JsonObject user = find("users", "email", email);
        if (user != null && (google || str(user, "password").equals(str(body, "password")))) {
            return with(ok(arr(user)), "owner", 1);
        }
        JsonObject subUser = find("sub_users", "email", email);
        if (subUser != null && (google || str(subUser, "password").equals(str(body, "password")))) {
            JsonObject reply = with(ok(arr(subUser)), "owner", 0);
            JsonObject subscription = byPk("subscriptions", num(str(subUser, "fk_subscription")));
            reply.add("subscription", subscription == null ? new JsonArray() : arr(subscription));
            return reply;
        }
        return status(0, "User not found");
    }

    private JsonObject inserts(JsonObject body) {
        String get = str(body, "get");
        String date = now();
        if (get.equals("users")) {
            if (find("users", "email", str(body, "email")) != null) return status(0, "The email is already registered");
            JsonObject user = insert("users", pick(body, "email", "name", "password", "license", "country_code", "city", "fk_currency"));
            user.addProperty("server_date", date);
            JsonObject preference = insert("preferences", obj("fk_user", num(str(user, "pk_user")), "fk_sub_user", null,
                    "symbol_side", 0, "show_symbol", 1, "show_isocode", 0, "decimal_format", 0, "decimal_number", 2,
                    "date_format", 1, "time_format", 1, "server_date", date));
            JsonArray data = new JsonArray();
            data.add(obj("users", arr(obj("pk_user", num(str(user, "pk_user")), "server_date", date))));
            data.add(obj("preferences", arr(preference)));
            return ok(data);
        }
        if (get.equals("device")) {
            insert("devices", body.deepCopy());
            return status(1, "");
        }
        if (unknownUser(body, "fk_user")) return status(666, "User not found");
        JsonObject row;
        switch (get) {
            case "sub_user":
                if (byPk("subscriptions", num(str(body, "fk_subscription"))) == null) return status(0, "Subscription not found");
                if (find("sub_users", "email", str(body, "email")) != null
                        || find("users", "email", str(body, "email")) != null) return status(0, "The email is already registered");
                row = insert("sub_users", pick(body, "email", "password", "name", "column_add", "column_update",
                        "column_delete", "fk_subscription", "fk_currency"));
                row.addProperty("deleted", 0);
                break;
            case "categories":
                row = saveCategory(body);
                break;
            case "projects":
                row = saveProject(body);
                break;
            case "movements":
                row = saveMovement(body, num(str(body, "fk_user")));
                break;
            case "preferences":
                JsonObject fields = pick(body, "symbol_side", "show_symbol", "show_isocode", "decimal_format",
                        "decimal_number", "date_format", "time_format");
                fields.add("fk_user", body.has("fk_user") ? body.get("fk_user") : JsonNull.INSTANCE);
                fields.add("fk_sub_user", body.has("fk_sub_user") ? body.get("fk_sub_user") : JsonNull.INSTANCE);
                row = first("preferences", r -> r.get("fk_user").equals(fields.get("fk_user"))
                        && r.get("fk_sub_user").equals(fields.get("fk_sub_user")));
                if (row == null) row = insert("preferences", fields);
                else for (String key : fields.keySet()) row.add(key, fields.get(key));
                break;
            default:
                return status(0, "Unknown get " + get);
        }
        row.addProperty("server_date", date);
        return ok(arr(row));
    }

    private JsonObject insertSubscription(JsonObject body) {
        int fkUser = num(str(body, "fk_user"));
        if (byPk("users", fkUser) == null) return status(0, "User not found");
        String orderId = str(body, "order_id");
        JsonObject subscription = find("subscriptions", "fk_user", String.valueOf(fkUser));
        if (orderId.startsWith("provitional_token_")) {
            // Re-creation of a lost user: it may take over its old subscription, never a new one
            JsonObject old = byPk("subscriptions", num(orderId.substring("provitional_token_".length())));
            if (old == null) return status(0, "Subscription not found");
            old.addProperty("fk_user", fkUser);
            return ok(arr(old));
        }
        LocalDateTime now = LocalDateTime.now();
        if (subscription == null) {
            subscription = insert("subscriptions", obj("fk_user", fkUser, "subscription_start", now.format(DATE),
                    "subscription_finish", now.format(DATE), "order_id", ""));
        }
        if (!str(subscription, "order_id").equals(orderId)) {
            // A new purchase extends the stored end date; the same purchase posted again does not
            LocalDateTime finish = LocalDateTime.parse(str(subscription, "subscription_finish"), DATE);
            LocalDateTime from = finish.isAfter(now) ? finish : now;
            subscription.addProperty("subscription_finish",
                    (num(str(body, "time")) == 1 ? from.plusMonths(1) : from.plusYears(1)).format(DATE));
        }
        subscription.addProperty("token", str(body, "token"));
        subscription.addProperty("order_id", orderId);
        subscription.addProperty("type", num(str(body, "type")));
        return ok(arr(subscription));
    }

    private JsonObject update(JsonObject body) {
        if (unknownUser(body, "pk_user")) return status(666, "User not found");
        String get = str(body, "get");
        String option = str(body, "option");
        int pk = num(str(body, "pk"));
        String date = now();
        JsonObject row;
        switch (get) {
            case "password":
                row = find("users", "email", str(body, "email"));
                if (row == null) row = find("sub_users", "email", str(body, "email"));
                if (row == null) return status(0, "Email not found");
                row.addProperty("password", str(body, "password"));
                break;
            case "users":
                row = byPk("users", pk);
                if (row == null) return status(666, "User not found");
                if (option.equals("currency")) {
                    row.add("fk_currency", body.get("fk_currency"));
                    for (JsonObject subUser : where("sub_users", "fk_subscription", str(body, "fk_subscription"))) {
                        subUser.add("fk_currency", body.get("fk_currency"));
                        subUser.addProperty("server_date", date);
                    }
                } else if (option.equals("email")) {
                    JsonObject other = find("users", "email", str(body, "email"));
                    if (other != null && other != row) return status(0, "The email is already registered");
                    copy(body, row, "name", "email");
                } else {
                    copy(body, row, "password");
                }
                break;
            case "categories":
                row = byPk("categories", pk);
                if (row != null) copy(body, row, "category_name");
                break;
            case "projects":
                row = byPk("projects", pk);
                if (row != null) row.addProperty("initial_balance", amount(body.get("initial_balance")));
                if (row != null) copy(body, row, "project_name");
                break;
            case "movements":
                row = byPk("movements", pk);
                if (row != null) row.addProperty("amount", amount(body.get("amount")));
                if (row != null) copy(body, row, "detail", "date_idx", "date", "hour", "day", "week", "fortnight",
                        "month", "year", "fk_category");
                break;
            case "preferences":
                row = byPk("preferences", pk);
                if (row != null) copy(body, row, "symbol_side", "show_symbol", "show_isocode", "decimal_format",
                        "decimal_number", "date_format", "time_format");
                break;
            case "sub_user":
                row = byPk("sub_users", pk);
                if (row != null) copy(body, row, "email", "column_add", "column_update", "column_delete");
                if (row != null && !str(body, "password").isEmpty()) copy(body, row, "password");
                break;
            default:
                return status(0, "Unknown get " + get);
        }
        if (row == null) return status(0, "Record not found");
        row.addProperty("server_date", date);
        return with(ok(arr(obj("server_date", date))), "message", "Data updated");
    }

    private JsonObject delete(JsonObject body) {
        if (unknownUser(body, "pk_user")) return status(666, "User not found");
        String table = tableOf(str(body, "get"));
        JsonObject row = table == null ? null : byPk(table, num(str(body, "pk")));
        if (row == null) return status(0, "Record not found");
        if (table.equals("movements")) {
            tables.get(table).remove(row);
            return status(1, "");
        }
        row.addProperty("deleted", 1);
        row.addProperty("server_date", now());
        return ok(arr(obj("server_date", str(row, "server_date"))));
    }

    private JsonObject activate(JsonObject body) {
        String table = tableOf(str(body, "get"));
        JsonObject row = table == null ? null : byPk(table, num(str(body, "pk")));
        if (row == null) return status(0, "Record not found");
        row.addProperty("deleted", 0);
        row.addProperty("server_date", now());
        return ok(arr(obj("server_date", str(row, "server_date"))));
    }

    private JsonObject deleteAccount(JsonObject body) {
        int pkUser = num(str(body, "pk_user"));
        JsonObject user = byPk("users", pkUser);
        if (user != null) {
            for (JsonObject subscription : where("subscriptions", "fk_user", String.valueOf(pkUser))) {
                String s = str(subscription, "pk_subscription");
                for (JsonObject subUser : where("sub_users", "fk_subscription", s)) {
                    tables.get("preferences").removeIf(r -> str(r, "fk_sub_user").equals(str(subUser, "pk_sub_user")));
                    tables.get("devices").removeIf(r -> str(r, "fk_sub_user").equals(str(subUser, "pk_sub_user")));
                }
                for (String table : new String[]{"sub_users", "projects", "categories"})
                    tables.get(table).removeIf(r -> str(r, "fk_subscription").equals(s));
            }
            for (String table : new String[]{"subscriptions", "movements", "preferences", "devices"})
                tables.get(table).removeIf(r -> num(str(r, "fk_user")) == pkUser);
            tables.get("backups").removeIf(r -> str(r, "email").equals(str(user, "email")));
            tables.get("users").remove(user);
        }
        return status(1, "");
    }

    private JsonObject resetDb(JsonObject body) {
        if (unknownUser(body, "pk_user")) return status(666, "User not found");
        JsonObject subscription = byPk("subscriptions", num(str(body, "fk_subscription")));
        if (subscription == null) return status(0, "Subscription not found");
        String s = str(subscription, "pk_subscription");
        List<String> projects = new ArrayList<>();
        for (JsonObject project : where("projects", "fk_subscription", s)) projects.add(str(project, "pk_project"));
        tables.get("movements").removeIf(r -> projects.contains(str(r, "fk_project"))
                || str(r, "fk_user").equals(str(subscription, "fk_user")));
        tables.get("projects").removeIf(r -> str(r, "fk_subscription").equals(s));
        tables.get("categories").removeIf(r -> str(r, "fk_subscription").equals(s));
        return status(1, "");
    }

    private JsonObject dbSync(int pkUser, int pkSubUser) {
        JsonObject user = byPk("users", pkUser);
        if (user == null) return pkUser > 0 ? status(666, "User not found") : status(0, "User not found");
        JsonObject subscription = find("subscriptions", "fk_user", String.valueOf(pkUser));
        String s = subscription == null ? "-1" : str(subscription, "pk_subscription");
        JsonArray preferences = new JsonArray();
        JsonArray subUsers = new JsonArray();
        for (JsonObject subUser : where("sub_users", "fk_subscription", s)) {
            subUsers.add(subUser);
            for (JsonObject p : where("preferences", "fk_sub_user", str(subUser, "pk_sub_user"))) preferences.add(p);
        }
        for (JsonObject p : where("preferences", "fk_user", String.valueOf(pkUser))) if (!contains(preferences, p)) preferences.add(p);
        JsonObject reply = status(1, "");
        reply.addProperty("subscriptionFinish", subscription == null
                || LocalDateTime.now().isAfter(LocalDateTime.parse(str(subscription, "subscription_finish"), DATE)));
        reply.add("userData", obj("user", arr(user), "subscriptions", subscription == null ? new JsonArray() : arr(subscription),
                "preferences", preferences));
        reply.add("subscriptionData", obj("sub_user", subUsers, "projects", all(where("projects", "fk_subscription", s)),
                "categories", all(where("categories", "fk_subscription", s))));
        reply.add("projectData", obj("movements", all(where("movements", "fk_user", String.valueOf(pkUser)))));
        return reply;
    }

    private JsonObject projectSync(int pkProject) {
        JsonObject project = byPk("projects", pkProject);
        if (project == null) return status(0, "Project not found");
        String s = str(project, "fk_subscription");
        JsonObject reply = status(1, "");
        reply.add("subscriptionData", obj("projects", all(where("projects", "fk_subscription", s)),
                "categories", all(where("categories", "fk_subscription", s))));
        reply.add("projectData", obj("movements", all(where("movements", "fk_project", String.valueOf(pkProject)))));
        return reply;
    }

    private JsonObject getData(Map<String, String> query) {
        String get = String.valueOf(query.get("get"));
        switch (get) {
            case "currencies": return ok(all(tables.get("currencies")));
            case "categories":
            case "projects":
            case "sub_users":
                return ok(all(where(get, "fk_subscription", String.valueOf(num(query.get("fk_subscription"))))));
            case "preferences":
                return query.containsKey("fk_user")
                        ? ok(all(where("preferences", "fk_user", String.valueOf(num(query.get("fk_user"))))))
                        : ok(all(where("preferences", "fk_sub_user", String.valueOf(num(query.get("fk_sub_user"))))));
            case "subscription":
                JsonObject subscription = byPk("subscriptions", num(query.get("pk_subscription")));
                return subscription == null ? status(0, "Subscription not found") : ok(arr(subscription));
            default: return status(0, "Unknown get " + get);
        }
    }

    private JsonObject backup(JsonObject body) {
        String get = str(body, "get");
        JsonArray data = body.has("data") ? body.getAsJsonArray("data") : new JsonArray();
        JsonObject subscription = byPk("subscriptions", num(str(body, "pk_subscription")));
        String s = subscription == null ? "-1" : str(subscription, "pk_subscription");
        if (get.equals("delete")) {
            for (JsonElement pk : data) tables.get("movements").remove(byPk("movements", pk.getAsInt()));
            return status(1, "");
        }
        Map<String, JsonArray> sections = new LinkedHashMap<>();
        for (JsonElement section : data)
            sections.put(str(section.getAsJsonObject(), "table"), section.getAsJsonObject().getAsJsonArray("records"));
        JsonArray reply = new JsonArray();
        if (get.equals("update")) {
            JsonArray subUsers = new JsonArray(), categories = new JsonArray(), projects = new JsonArray(),
                    movements = new JsonArray(), users = new JsonArray(), preferences = new JsonArray();
            String date = now();
            updateRows(sections.get("sub_users"), "sub_users", date, subUsers);
            updateRows(sections.get("categories"), "categories", date, categories);
            updateRows(sections.get("projects"), "projects", date, projects);
            updateRows(sections.get("movements"), "movements", date, movements);
            updateRows(sections.get("users"), "users", date, users);
            updateRows(sections.get("preferences"), "preferences", date, preferences);
            for (Object[] part : new Object[][]{{"sub_users", subUsers}, {"categories", categories}, {"projects", projects},
                    {"movements", movements}, {"users", users}, {"preferences", preferences}})
                reply.add(obj((String) part[0], part[1]));
            return ok(reply);
        }
        if (!get.equals("save_all_tables")) return status(0, "Unknown get " + get);
        if (subscription == null) return ok(reply);
        if (sections.containsKey("movements") || sections.containsKey("movements_sub_user")) {
            int owner = num(str(subscription, "fk_user"));
            for (String table : new String[]{"movements", "movements_sub_user"})
                if (sections.containsKey(table)) for (JsonElement record : sections.get(table))
                    saveMovement(record.getAsJsonObject(), owner);
            reply.add(obj("movements", all(where("movements", "fk_user", String.valueOf(owner)))));
        } else {
            if (sections.containsKey("categories")) for (JsonElement record : sections.get("categories")) {
                JsonObject category = record.getAsJsonObject().deepCopy();
                category.addProperty("fk_subscription", num(s));
                saveCategory(category);
            }
            if (sections.containsKey("projects")) for (JsonElement record : sections.get("projects")) {
                JsonObject project = record.getAsJsonObject().deepCopy();
                project.addProperty("fk_subscription", num(s));
                saveProject(project);
            }
            reply.add(obj("categories", all(where("categories", "fk_subscription", s))));
            reply.add(obj("projects", all(where("projects", "fk_subscription", s))));
        }
        return ok(reply);
    }

    private JsonObject jsonBackup(JsonObject body) {
        String get = str(body, "get");
        String email = str(body, "email");
        switch (get) {
            case "save_all_tables":
                JsonArray data = body.has("data") ? body.getAsJsonArray("data") : new JsonArray();
                for (JsonElement section : data) {
                    JsonObject s = section.getAsJsonObject();
                    if (str(s, "table").equals("users") && s.getAsJsonArray("records").size() > 0)
                        email = str(s.getAsJsonArray("records").get(0).getAsJsonObject(), "email");
                }
                if (email.isEmpty()) return status(0, "No email in the backup");
                insert("backups", obj("email", email, "date_creation", now(), "data", data));
                return status(1, "");
            case "get_list_backups":
                JsonArray list = new JsonArray();
                for (JsonObject b : where("backups", "email", email))
                    list.add(obj("id_backup", str(b, "id_backup"), "date_creation", str(b, "date_creation")));
                return ok(list);
            case "get_all_tables":
                JsonObject backup = byPk("backups", num(str(body, "id_backup")));
                if (backup == null || !str(backup, "email").equals(email)) return status(0, "Backup not found");
                JsonArray sections = backup.getAsJsonArray("data").deepCopy();
                for (JsonElement section : sections) {
                    String table = str(section.getAsJsonObject(), "table");
                    for (JsonElement record : section.getAsJsonObject().getAsJsonArray("records")) {
                        JsonObject r = record.getAsJsonObject();
                        if (table.equals("categories") || table.equals("projects")) r.add("server_date", JsonNull.INSTANCE);
                        if (table.equals("old_projects") && r.has("saldo_incial")) r.add("saldo_inicial", r.get("saldo_incial"));
                    }
                }
                return ok(sections);
            default:
                return status(0, "Unknown get " + get);
        }
    }

    // ---- shared steps

    private JsonObject mail(String to, String subject, String text, String fileName, String file) {
        if (to.isEmpty()) return status(0, "No email");
        JsonObject message = obj("to", to, "subject", subject, "body", text);
        if (fileName != null) {
            message.addProperty("attachment_name", fileName);
            message.addProperty("attachment", file);
        }
        outbox.add(message);
        return status(1, "");
    }

    private JsonObject saveCategory(JsonObject body) {
        String s = str(body, "fk_subscription");
        JsonObject row = first("categories", r -> str(r, "fk_subscription").equals(s)
                && str(r, "category_name").equals(str(body, "category_name")) && str(r, "sign").equals(str(body, "sign")));
        if (row == null) {
            row = insert("categories", pick(body, "fk_subscription", "category_name", "sign"));
            row.addProperty("deleted", body.has("deleted") ? num(str(body, "deleted")) : 0);
            row.addProperty("server_date", now());
        }
        return row;
    }

    private JsonObject saveProject(JsonObject body) {
        String s = str(body, "fk_subscription");
        JsonObject row = first("projects", r -> str(r, "fk_subscription").equals(s)
                && str(r, "project_name").equals(str(body, "project_name")));
        if (row == null) {
            row = insert("projects", pick(body, "fk_subscription", "project_name"));
            row.addProperty("initial_balance", amount(body.get("initial_balance")));
            row.addProperty("deleted", body.has("deleted") ? num(str(body, "deleted")) : 0);
            row.addProperty("server_date", now());
        }
        return row;
    }

    /** Upsert by (fk_user, date_idx); a record without an owner goes to the given one. */
    private JsonObject saveMovement(JsonObject body, int owner) {
        int fkUser = num(str(body, "fk_user")) > 0 ? num(str(body, "fk_user")) : owner;
        JsonObject row = first("movements", r -> num(str(r, "fk_user")) == fkUser && str(r, "date_idx").equals(str(body, "date_idx")));
        if (row == null) row = insert("movements", new JsonObject());
        for (String key : new String[]{"sign", "detail", "date_idx", "date", "day", "week", "fortnight", "month", "year",
                "fk_project", "fk_category"}) row.add(key, body.has(key) ? body.get(key) : JsonNull.INSTANCE);
        row.add("hour", body.has("hour") ? body.get("hour") : JsonNull.INSTANCE);
        row.addProperty("amount", amount(body.get("amount")));
        row.addProperty("fk_user", fkUser);
        row.add("fk_sub_user", num(str(body, "fk_sub_user")) > 0 ? body.get("fk_sub_user") : JsonNull.INSTANCE);
        row.addProperty("server_date", now());
        return row;
    }

    private void updateRows(JsonArray records, String table, String date, JsonArray answered) {
        if (records == null) return;
        String pkKey = PK[indexOf(table)];
        for (JsonElement record : records) {
            JsonObject r = record.getAsJsonObject();
            JsonObject row = byPk(table, num(str(r, pkKey)));
            if (row == null) continue;
            for (String key : r.keySet()) {
                if (key.equals(pkKey)) continue;
                if (key.equals("amount") || key.equals("initial_balance")) row.addProperty(key, amount(r.get(key)));
                else row.add(key, r.get(key));
            }
            row.addProperty("server_date", date);
            answered.add(obj(pkKey, num(str(row, pkKey)), "server_date", date));
        }
    }

    /** A referenced user (key > 0) the server does not know: status 666 makes the client re-create it. */
    private boolean unknownUser(JsonObject body, String key) {
        int pk = num(str(body, key));
        return pk > 0 && byPk("users", pk) == null;
    }

    // ---- rows

    private JsonObject insert(String table, JsonObject row) {
        // Keys of synced records start at 1001, as on a server shared by many accounts, away from
        // the app's own local keys (1, 2, 3 ...); currencies keep the app's numbering.
        int pk = lastPk.merge(table, 1, Integer::sum) + (table.equals("currencies") || table.equals("backups") ? 0 : 1000);
        String key = PK[indexOf(table)];
        JsonObject stored = new JsonObject();
        stored.addProperty(key, pk);
        for (String k : row.keySet()) stored.add(k, row.get(k));
        tables.get(table).add(stored);
        return stored;
    }

    private JsonObject byPk(String table, int pk) {
        String key = PK[indexOf(table)];
        return first(table, r -> num(str(r, key)) == pk);
    }

    private JsonObject find(String table, String key, String value) {
        return first(table, r -> !value.isEmpty() && str(r, key).equalsIgnoreCase(value));
    }

    private JsonObject first(String table, Predicate<JsonObject> test) {
        for (JsonObject r : tables.get(table)) if (test.test(r)) return r;
        return null;
    }

    private List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : tables.get(table)) if (str(r, key).equals(value)) found.add(r);
        return found;
    }

    private static int indexOf(String table) {
        for (int i = 0; i < TABLES.length; i++) if (TABLES[i].equals(table)) return i;
        throw new IllegalArgumentException(table);
    }

    private static String tableOf(String get) {
        switch (get) {
            case "movements": case "projects": case "categories": return get;
            case "sub_user": case "sub_users": return "sub_users";
            default: return null;
        }
    }

    // ---- json

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    private static JsonObject status(int status, String message) {
        return obj("status", status, "message", message);
    }

    private static JsonObject ok(JsonArray data) {
        return obj("status", 1, "message", "", "data", data);
    }

    private static JsonObject with(JsonObject o, String key, Object value) {
        o.add(key, value(value));
        return o;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], value(keysAndValues[i + 1]));
        return o;
    }

    private static JsonElement value(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new com.google.gson.JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new com.google.gson.JsonPrimitive((Boolean) v);
        return new com.google.gson.JsonPrimitive(String.valueOf(v));
    }

    private static JsonArray arr(JsonObject... rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        return a;
    }

    private static JsonArray all(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        return a;
    }

    private static boolean contains(JsonArray a, JsonObject row) {
        for (JsonElement e : a) if (e == row) return true;
        return false;
    }

    private static JsonObject pick(JsonObject body, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, body.has(k) ? body.get(k) : JsonNull.INSTANCE);
        return o;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (from.has(k)) to.add(k, from.get(k));
    }

    /** A member as text: "" when missing, "null" for a JSON null (as org.json reads it). */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null ? "" : e.isJsonNull() ? "null" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(String text) {
        try {
            return text == null ? 0 : (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Amounts come as the client's formatted text; read them leniently ("1.234,50", "1234.50"). */
    private static double amount(JsonElement e) {
        if (e == null || e.isJsonNull()) return 0;
        String s = e.getAsString().replaceAll("[^0-9,.-]", "");
        int mark = Math.max(s.lastIndexOf(','), s.lastIndexOf('.'));
        if (mark >= 0 && (s.indexOf(',') >= 0 && s.indexOf('.') >= 0 || s.length() - mark - 1 != 3))
            s = s.substring(0, mark).replaceAll("[,.]", "") + "." + s.substring(mark + 1);
        else s = s.replaceAll("[,.]", "");
        return s.isEmpty() || s.equals("-") ? 0 : Double.parseDouble(s);
    }
}
