/*
 * Stand-in for the vendor's cloud, which cannot be had here: a small HTTP server on this machine
 * (the JDK's com.sun.net.httpserver). It keeps families with their rooms, modules and devices,
 * scenes with their runs, timers and linkages in memory, and answers every request from what was
 * stored or from the request. Product and IR code lists, and IR code files, come from the JSON
 * file that the system property "blcloud.data" or the environment variable BLCLOUD_DATA names
 * (default stubs/cloud-data.json). It runs no scene and commands no device. Identity comes in the
 * request headers: "userid" for families, "familyid" for timers, scenes and linkages.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class CloudServer {

    interface Handler {
        JSONObject handle(JSONObject body, String userid, String familyid) throws JSONException;
    }

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    /**
     * All families, with their rooms, modules, devices and scenes, and the timers, linkages and
     * runs below live only in these maps and are gone when the process ends, while the vendor's
     * cloud keeps them between sessions.
     */
    private final Map<String, JSONObject> families = new LinkedHashMap<String, JSONObject>();
    /**
     * Timers are stored, replaced, deleted and listed but never fire; the vendor's cloud carries
     * out a timer's action when its time comes.
     */
    private final Map<String, JSONObject> timers = new LinkedHashMap<String, JSONObject>();
    /**
     * Linkage rules are only stored and listed; none is ever evaluated, while the vendor's cloud
     * acts on a rule when its condition occurs.
     */
    private final Map<String, JSONObject> linkages = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> runs = new LinkedHashMap<String, JSONObject>();

    private CloudServer(int port) throws IOException, JSONException {
        String env = System.getenv("BLCLOUD_DATA");
        String file = System.getProperty("blcloud.data", env != null ? env : "stubs/cloud-data.json");
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        routeFamilies();
        routeCloudJobs();
        routeLists();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the stand-in on the given port of this machine (0 picks a free one). */
    public static CloudServer start(int port) throws IOException, JSONException {
        return new CloudServer(port);
    }

    /** The base URL, for the setting "blcloud.url". */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int code = 200;
        try {
            if (path.startsWith("/ircode/file/")) {
                String content = data.getJSONObject("codefiles").optString(path.substring(13), null);
                code = content == null ? 404 : 200;
                reply = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
            } else {
                Handler handler = routes.get(path);
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JSONObject body = text.startsWith("[") ? new JSONObject().put("list", new JSONArray(text))
                        : new JSONObject(text.isEmpty() ? "{}" : text);
                JSONObject out;
                if (handler == null) {
                    code = 404;
                    out = error(-1, "no such path " + path);
                } else {
                    synchronized (this) {
                        out = handler.handle(body, exchange.getRequestHeaders().getFirst("userid"),
                                exchange.getRequestHeaders().getFirst("familyid"));
                    }
                }
                reply = out.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            reply = error(-3001, e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", 0).put("status", 0).put("msg", "ok");
    }

    private static JSONObject error(int error, String msg) {
        try {
            return new JSONObject().put("error", error).put("status", error).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static int indexOf(JSONArray array, String key, String id) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (id != null && id.equals(array.optJSONObject(i).optString(key, null))) {
                return i;
            }
        }
        return -1;
    }

    /** Copies the given keys that the source has onto the target. */
    private static void copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String key : keys) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
    }

    private static String bump(JSONObject family) throws JSONException {
        String version = String.valueOf(Integer.parseInt(family.getString("version")) + 1);
        family.put("version", version);
        return version;
    }

    /** The user's family whose version the request carries, or an error reply. */
    private Object family(JSONObject body, String userid) {
        JSONObject family = families.get(body.optString("familyId"));
        if (userid == null) {
            return error(-3003, "not login");
        } else if (family == null || !userid.equals(family.optString("owner"))) {
            return error(-2011, "family not found");
        } else if (!family.optString("version").equals(body.optString("version"))) {
            return error(-2014, "family version out of date");
        }
        return family;
    }

    private interface FamilyChange {
        JSONObject change(JSONObject family, JSONObject body) throws JSONException;
    }

    private void familyRoute(String path, final FamilyChange change) {
        routes.put(path, new Handler() {
            @Override
            public JSONObject handle(JSONObject body, String userid, String familyid) throws JSONException {
                Object family = family(body, userid);
                return family instanceof JSONObject && ((JSONObject) family).has("familyId")
                        ? change.change((JSONObject) family, body) : (JSONObject) family;
            }
        });
    }

    private JSONObject moduleReply(JSONObject family, String moduleId) throws JSONException {
        return ok().put("version", bump(family)).put("moduleId", moduleId);
    }

    private void routeFamilies() {
        routes.put("/family/create", (body, userid, familyid) -> {
            if (userid == null) {
                return error(-3003, "not login");
            }
            JSONObject family = new JSONObject().put("familyId", newId()).put("owner", userid).put("version", "1").put("icon", "");
            copy(body, family, "name", "country", "province", "city");
            family.put("rooms", new JSONArray().put(new JSONObject().put("roomId", newId()).put("name", "default").put("type", 0)));
            family.put("modules", new JSONArray()).put("devices", new JSONArray()).put("subDevices", new JSONArray());
            families.put(family.getString("familyId"), family);
            return ok().put("family", family);
        });
        routes.put("/family/list", (body, userid, familyid) -> {
            JSONArray list = new JSONArray();
            for (JSONObject family : families.values()) {
                if (family.optString("owner").equals(userid)) {
                    list.put(family);
                }
            }
            return userid == null ? error(-3003, "not login") : ok().put("families", list);
        });
        routes.put("/family/detail", (body, userid, familyid) -> {
            JSONArray list = new JSONArray();
            JSONArray ids = body.getJSONArray("familyIds");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject family = families.get(ids.getString(i));
                if (family != null && family.optString("owner").equals(userid)) {
                    list.put(family);
                }
            }
            return userid == null ? error(-3003, "not login") : ok().put("families", list);
        });
        familyRoute("/family/modify", (family, body) -> {
            copy(body.getJSONObject("family"), family, "name", "icon", "country", "province", "city");
            bump(family);
            return ok().put("family", family);
        });
        familyRoute("/family/delete", (family, body) -> {
            families.remove(family.getString("familyId"));
            return ok();
        });
        familyRoute("/family/module/add", (family, body) -> {
            JSONObject module = body.getJSONObject("module");
            module.put("moduleId", newId());
            family.getJSONArray("modules").put(module);
            if (body.has("device")) {
                family.getJSONArray("devices").put(body.getJSONObject("device"));
            }
            if (body.has("subDevice")) {
                family.getJSONArray("subDevices").put(body.getJSONObject("subDevice"));
            }
            return moduleReply(family, module.getString("moduleId"));
        });
        familyRoute("/family/module/delete", (family, body) -> {
            int i = indexOf(family.getJSONArray("modules"), "moduleId", body.optString("moduleId"));
            if (i < 0) {
                return error(-2012, "module not found");
            }
            family.getJSONArray("modules").remove(i);
            return moduleReply(family, body.optString("moduleId"));
        });
        familyRoute("/family/module/modify", (family, body) -> {
            JSONObject module = body.getJSONObject("module");
            int i = indexOf(family.getJSONArray("modules"), "moduleId", module.optString("moduleId"));
            if (i < 0) {
                return error(-2012, "module not found");
            }
            family.getJSONArray("modules").put(i, module);
            return moduleReply(family, module.getString("moduleId"));
        });
        familyRoute("/family/module/move", (family, body) -> {
            int i = indexOf(family.getJSONArray("modules"), "moduleId", body.optString("moduleId"));
            if (i < 0 || indexOf(family.getJSONArray("rooms"), "roomId", body.optString("roomId")) < 0) {
                return error(-2012, "module or room not found");
            }
            family.getJSONArray("modules").getJSONObject(i).put("roomId", body.getString("roomId"));
            return moduleReply(family, body.getString("moduleId"));
        });
        familyRoute("/family/rooms", (family, body) -> {
            JSONArray rooms = family.getJSONArray("rooms");
            JSONArray changes = body.getJSONArray("rooms");
            for (int c = 0; c < changes.length(); c++) {
                JSONObject change = changes.getJSONObject(c);
                String action = change.optString("action");
                int i = indexOf(rooms, "roomId", change.optString("roomId", null));
                if (action.equals("add")) {
                    JSONObject room = new JSONObject().put("roomId", newId());
                    copy(change, room, "name", "type");
                    rooms.put(room);
                } else if (i < 0) {
                    return error(-2013, "room not found");
                } else if (action.equals("modify")) {
                    copy(change, rooms.getJSONObject(i), "name", "type");
                } else if (action.equals("delete")) {
                    rooms.remove(i);
                } else {
                    return error(-2013, "unknown room action " + action);
                }
            }
            return ok().put("version", bump(family));
        });
    }

    /** The family that a scene request names, or null. */
    private JSONObject sceneFamily(String familyid) throws JSONException {
        JSONObject family = families.get(familyid);
        if (family != null && !family.has("scenes")) {
            family.put("scenes", new JSONArray());
        }
        return family;
    }

    private static boolean matches(JSONObject job, String key, String id) {
        JSONObject action = job.optJSONObject("action");
        return id.equals(job.optString("jobid")) || (action != null && id.equals(action.optString(key, null)));
    }

    private void routeCloudJobs() {
        routes.put("/timer/add", (body, userid, familyid) -> {
            body.put("jobid", newId()).put("familyid", familyid);
            timers.put(body.getString("jobid"), body);
            return ok().put("jobid", body.getString("jobid"));
        });
        routes.put("/timer/modify", (body, userid, familyid) -> {
            if (!timers.containsKey(body.optString("jobid"))) {
                return error(-2021, "timer not found");
            }
            timers.put(body.getString("jobid"), body.put("familyid", familyid));
            return ok().put("jobid", body.getString("jobid"));
        });
        routes.put("/timer/delete", (body, userid, familyid) ->
                timers.remove(body.optString("jobid")) == null ? error(-2021, "timer not found") : ok());
        routes.put("/timer/query", (body, userid, familyid) -> {
            boolean byScene = body.has("sceneid");
            JSONArray list = new JSONArray();
            for (JSONObject job : timers.values()) {
                if (job.optString("familyid").equals(familyid) && (byScene ? matches(job, "sceneid", body.getString("sceneid"))
                        : matches(job, "did", body.optString("did")) && (!body.has("subdid") || matches(job, "sdid", body.getString("subdid"))))) {
                    list.put(job);
                }
            }
            return ok().put(byScene ? "scenetimers" : "devtimers", list);
        });
        routes.put("/scene/add", (body, userid, familyid) -> sceneChange(familyid, body, (family, scenes) -> {
            JSONObject scene = body.getJSONObject("moduleinfo").put("moduleid", newId());
            scenes.put(scene);
            return ok().put("moduleid", scene.getString("moduleid"));
        }));
        routes.put("/scene/modify", (body, userid, familyid) -> sceneChange(familyid, body, (family, scenes) -> {
            JSONObject scene = body.getJSONObject("moduleinfo");
            int i = indexOf(scenes, "moduleid", scene.optString("moduleid"));
            if (i < 0) {
                return error(-2031, "scene not found");
            }
            scenes.put(i, scene);
            return ok().put("moduleid", scene.getString("moduleid"));
        }));
        routes.put("/scene/delete", (body, userid, familyid) -> sceneChange(familyid, body, (family, scenes) -> {
            int i = indexOf(scenes, "moduleid", body.optString("moduleid"));
            if (i < 0) {
                return error(-2031, "scene not found");
            }
            scenes.remove(i);
            return ok();
        }));
        routes.put("/scene/move", (body, userid, familyid) -> sceneChange(familyid, body, (family, scenes) -> {
            int i = indexOf(scenes, "moduleid", body.optString("moduleid"));
            if (i < 0) {
                return error(-2031, "scene not found");
            }
            scenes.getJSONObject(i).put("roomid", body.optString("roomid"));
            return ok();
        }));
        routes.put("/scene/control", (body, userid, familyid) -> {
            JSONObject family = sceneFamily(familyid);
            int i = family == null ? -1 : indexOf(family.getJSONArray("scenes"), "moduleid", body.optString("moduleid"));
            if (i < 0) {
                return error(-2031, "scene not found");
            }
            JSONObject scene = family.getJSONArray("scenes").getJSONObject(i);
            // Starting a scene only records a run with result "running" and an empty detail; no
            // device is commanded and the run stays "running" unless /scene/cancel marks it
            // "cancelled", whereas the vendor's cloud carries out the scene's actions.
            JSONObject run = new JSONObject().put("taskid", newId()).put("moduleid", scene.getString("moduleid"))
                    .put("familyid", familyid).put("name", scene.optString("name"))
                    .put("tasktime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()))
                    .put("result", "running").put("nextdelay", 0).put("detail", new JSONArray());
            runs.put(run.getString("taskid"), run);
            return ok().put("data", new JSONObject().put("taskid", run.getString("taskid")));
        });
        routes.put("/scene/cancel", (body, userid, familyid) -> {
            JSONObject run = runs.get(body.optString("taskid"));
            if (run == null || !"running".equals(run.optString("result"))) {
                return error(-2032, "no such running scene");
            }
            run.put("result", "cancelled");
            return ok();
        });
        routes.put("/scene/history", (body, userid, familyid) -> {
            JSONArray list = new JSONArray();
            int count = 0;
            for (JSONObject run : runs.values()) {
                if (run.getString("familyid").equals(familyid) && run.getString("moduleid").equals(body.optString("moduleid"))) {
                    if (count >= body.optInt("skip") && list.length() < body.optInt("step")) {
                        list.put(run);
                    }
                    count++;
                }
            }
            return ok().put("data", new JSONObject().put("count", count).put("scenelist", list));
        });
        routes.put("/scene/detail", (body, userid, familyid) -> {
            JSONArray list = new JSONArray();
            JSONArray ids = body.getJSONArray("list");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject run = runs.get(ids.getString(i));
                if (run != null && run.getString("familyid").equals(familyid)) {
                    list.put(run);
                }
            }
            return ok().put("scenedetail", list);
        });
        routes.put("/scene/current", (body, userid, familyid) -> {
            JSONArray list = new JSONArray();
            for (JSONObject run : runs.values()) {
                if (run.getString("familyid").equals(familyid) && "running".equals(run.optString("result"))) {
                    list.put(run);
                }
            }
            return ok().put("data", new JSONObject().put("tasklist", list));
        });
        routes.put("/linkage/add", (body, userid, familyid) -> {
            // A rule that carries its ruleid replaces the stored rule of that id.
            body.put("ruleid", body.optString("ruleid", newId())).put("familyid", familyid);
            linkages.put(body.getString("ruleid"), body);
            return ok().put("ruleid", body.getString("ruleid"));
        });
        routes.put("/linkage/delete", (body, userid, familyid) ->
                linkages.remove(body.optString("ruleid")) == null ? error(-2041, "linkage not found") : ok());
        routes.put("/linkage/query", (body, userid, familyid) -> {
            JSONArray list = new JSONArray();
            for (JSONObject linkage : linkages.values()) {
                if (linkage.getString("familyid").equals(familyid)) {
                    // Each id of the rule's moduleid comes back as a moduleinfo entry of its characteristicinfo.
                    JSONObject rule = new JSONObject(linkage.toString());
                    JSONArray moduleinfo = new JSONArray();
                    JSONArray moduleids = rule.optJSONArray("moduleid");
                    for (int i = 0; moduleids != null && i < moduleids.length(); i++) {
                        moduleinfo.put(new JSONObject().put("moduleid", moduleids.getString(i)));
                    }
                    if (rule.optJSONObject("characteristicinfo") != null) {
                        rule.getJSONObject("characteristicinfo").put("moduleinfo", moduleinfo);
                    }
                    list.put(rule);
                }
            }
            JSONObject family = families.get(familyid);
            return ok().put("linkages", list).put("devinfo", family == null ? new JSONArray() : family.getJSONArray("devices"))
                    .put("modules", family == null ? new JSONArray() : family.getJSONArray("modules"));
        });
        // Trigger upserts and deletes answer ok for any stored family and keep nothing, so a
        // trigger sent here can never be read back, while the vendor's cloud keeps the triggers it
        // is sent.
        Handler trigger = (body, userid, familyid) -> families.containsKey(familyid) ? ok() : error(-2011, "family not found");
        routes.put("/linkage/trigger/upsert", trigger);
        routes.put("/linkage/trigger/delete", trigger);
    }

    private interface SceneChange {
        JSONObject change(JSONObject family, JSONArray scenes) throws JSONException;
    }

    /** Scenes belong to a family; a change answers with the family's version. */
    private JSONObject sceneChange(String familyid, JSONObject body, SceneChange change) throws JSONException {
        JSONObject family = sceneFamily(familyid);
        if (family == null) {
            return error(-2011, "family not found");
        }
        JSONObject reply = change.change(family, family.getJSONArray("scenes"));
        return reply.optInt("error") == 0 ? reply.put("version", family.getString("version")) : reply;
    }

    /** Lists from the data file: the entries whose fields equal every given filter. */
    private JSONArray select(String list, JSONObject filter, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = data.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            boolean match = true;
            for (String key : keys) {
                match &= String.valueOf(item.opt(key)).equals(String.valueOf(filter.opt(key)));
            }
            if (match) {
                out.put(item);
            }
        }
        return out;
    }

    private static JSONArray field(JSONArray items, String key) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            Object value = items.optJSONObject(i).opt(key);
            boolean seen = false;
            for (int j = 0; j < out.length(); j++) {
                seen |= out.opt(j).equals(value);
            }
            if (!seen) {
                out.put(value);
            }
        }
        return out;
    }

    private void routeLists() {
        routes.put("/product/brands", (body, userid, familyid) ->
                ok().put("brandnamelist", field(select("products", body, "categoryid"), "brandname")));
        routes.put("/product/products", (body, userid, familyid) ->
                ok().put("productlist", select("products", body, "categoryid", "brandname")));
        routes.put("/ircode/brands", (body, userid, familyid) ->
                ok().put("brand", select("irbrands", body, "categoryid")));
        routes.put("/ircode/providers", (body, userid, familyid) ->
                ok().put("providerlist", select("providers", body, "country", "province", "city")));
        routes.put("/ircode/stb", (body, userid, familyid) -> ok().put("list", select("stbs", body, "providerid")));
        routes.put("/ircode/tv", (body, userid, familyid) -> ok().put("list", select("tvs", body, "brandid")));
        routes.put("/ircode/ac", (body, userid, familyid) -> ok().put("list", select("acs", body, "brandid")));
    }
}
