/*
 * Stand-in for the app's HTTP JSON API server, which can't be had here. It routes on the "p"
 * parameter as the app calls it, keeps its state in memory (seeded from data.json beside this
 * file), hands out URLs that point back at itself, and serves the placeholder images in img/ and
 * the portraits uploaded to it. The SMS gateway is not rebuilt: each code is printed as
 * "SMS <mobile> <code>". NanoHTTPD does the HTTP. Run alone: java apistub.ApiServer [port]
 * (default 8080) until stopped.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiServer extends NanoHTTPD {
    private static final Gson GSON = new Gson();
    private final SecureRandom random = new SecureRandom();
    private String base;
    private final JsonObject data;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, JsonObject> usersByMobile = new HashMap<>();
    private final Map<Integer, JsonObject> users = new HashMap<>();
    private final Map<Integer, Set<Integer>> favorites = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> log = new ArrayList<>();

    /** Port 0 takes a free one. */
    public ApiServer(int port) throws IOException {
        super("127.0.0.1", port);
        try (InputStream in = ApiServer.class.getResourceAsStream("data.json")) {
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).begin();
        System.out.println("API stand-in listening at " + api.url());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            api.stop();
        }
    }

    public ApiServer begin() throws IOException {
        start(SOCKET_READ_TIMEOUT, true);
        base = "http://127.0.0.1:" + getListeningPort() + "/";
        return this;
    }

    /** The SMS inbox of a phone: the last code sent to that number, or null. */
    public synchronized String smsTo(String mobile) {
        return codes.get(mobile);
    }

    /** The access log: each API request's path and query string, in order. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** The address the app's Constants.URL_BASE is set to. */
    public String url() {
        return base;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String path = session.getUri();
            if (path.startsWith("/img/") || path.startsWith("/upload/")) {
                return serveFile(path);
            }
            synchronized (this) {
                log.add(path + "?" + session.getQueryParameterString());
            }
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST) {
                session.parseBody(files);
            }
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, List<String>> param : session.getParameters().entrySet()) {
                params.put(param.getKey(), param.getValue().get(0));
            }
            byte[] file = files.containsKey("file") ? Files.readAllBytes(Paths.get(files.get("file"))) : null;
            JsonObject reply;
            synchronized (this) {
                reply = route(params.getOrDefault("p", ""), params, file, session.getHeaders().get("token"));
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json;charset=utf-8", reply.toString());
        } catch (IOException | ResponseException | RuntimeException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private JsonObject route(String p, Map<String, String> params, byte[] file, String token) {
        if (p.equals("mobileCode")) {
            return mobileCode(params.get("mobile"));
        }
        if (p.equals("login")) {
            return login(params.get("mobile"), params.get("code"));
        }
        Integer userId = token == null ? null : tokens.get(token);
        if (userId == null) {
            return envelope(403, "登录已失效", null);
        }
        switch (p) {
            case "houseArea":
                return envelope(200, "ok", data.get("areas"));
            case "rentOptions":
                return envelope(200, "ok", obj("rentOptions", rentOptions()));
            case "filterOptions": {
                JsonObject more = obj("jsonUrl", new JsonPrimitive(api("2001", "houseListFilter")));
                more.add("options", data.get("filters"));
                return envelope(200, "ok", more);
            }
            case "houseListBest":
            case "houseListNewest":
            case "houseListTop":
            case "houseListRent":
            case "houseListFilter":
                return envelope(200, "ok", obj("houseList", houseList(p, params)));
            case "houseDetail":
                return houseDetail(params.get("houseId"));
            case "houseFavorite":
                return favorite(userId, params);
            case "houseFavoriteList": {
                JsonArray list = new JsonArray();
                for (JsonElement house : data.getAsJsonArray("houses")) {
                    if (favoritesOf(userId).contains(house.getAsJsonObject().get("id").getAsInt())) {
                        list.add(house(house.getAsJsonObject()));
                    }
                }
                return envelope(200, "ok", obj("list", list));
            }
            case "userDetail":
                return envelope(200, "ok", user(users.get(userId)));
            case "userDetailUpdate":
                return updateUser(userId, params);
            case "profileUpload":
                return upload(userId, file);
            default:
                return envelope(404, "未知接口 " + p, null);
        }
    }

    private JsonObject mobileCode(String mobile) {
        Long sent = codeTimes.get(mobile);
        if (sent != null && System.currentTimeMillis() - sent < 60000) {
            return envelope(429, "请求过于频繁，请稍后再试", null);
        }
        JsonObject login = new JsonObject();
        if (mobile == null || !mobile.matches("\\d{11}")) {
            login.addProperty("status", 400);
            login.addProperty("msg", "手机号格式不正确");
        } else {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mobile, code);
            codeTimes.put(mobile, System.currentTimeMillis());
            System.out.println("SMS " + mobile + " " + code);
            login.addProperty("status", 200);
            login.addProperty("msg", "验证码已发送");
        }
        return envelope(200, "ok", login);
    }

    private JsonObject login(String mobile, String code) {
        JsonObject login = new JsonObject();
        JsonObject reply = envelope(200, "ok", login);
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
            login.addProperty("status", 401);
            login.addProperty("msg", "验证码错误");
            return reply;
        }
        JsonObject user = usersByMobile.get(mobile);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userId", users.size() + 1);
            user.addProperty("mobile", mobile);
            user.addProperty("name", "用户" + mobile.substring(7));
            user.addProperty("sex", 1);
            usersByMobile.put(mobile, user);
            users.put(user.get("userId").getAsInt(), user);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("userId").getAsInt());
        reply.addProperty("token", token);
        login.addProperty("status", 200);
        login.addProperty("msg", "登录成功");
        login.add("userId", user.get("userId"));
        login.addProperty("houseAreaJsonUrl", api("2001", "houseArea"));
        login.addProperty("userDetailJsonUrl", api("2002", "userDetail"));
        login.addProperty("houseListBestJsonUrl", api("2001", "houseListBest"));
        login.addProperty("houseListNewestJsonUrl", api("2001", "houseListNewest"));
        login.addProperty("houseListTopJsonUrl", api("2001", "houseListTop"));
        login.addProperty("filterOptionsJsonUrl", api("2001", "filterOptions"));
        login.addProperty("rentOptionsJsonUrl", api("2001", "rentOptions"));
        return reply;
    }

    private JsonArray rentOptions() {
        JsonArray rents = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("rents")) {
            JsonObject rent = element.getAsJsonObject();
            JsonObject option = new JsonObject();
            option.add("name", rent.get("name"));
            option.add("code", rent.get("code"));
            option.addProperty("jsonUrl", api("2001", "houseListRent") + "&rent=" + rent.get("code").getAsString());
            rents.add(option);
        }
        return rents;
    }

    /**
     * ac 2 is every area; page is the 1-based number of the page and psize its size.
     */
    private JsonArray houseList(String p, Map<String, String> params) {
        List<JsonObject> houses = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("houses")) {
            JsonObject house = element.getAsJsonObject();
            if (matches(house, p, params)) {
                houses.add(house);
            }
        }
        if (p.equals("houseListNewest")) {
            houses.sort(Comparator.comparing((JsonObject h) -> h.get("date").getAsString()).reversed());
        } else if (p.equals("houseListTop")) {
            houses.sort(Comparator.comparing((JsonObject h) -> h.get("price").getAsInt()).reversed());
        }
        int size = intParam(params, "psize", 20);
        int first = (Math.max(1, intParam(params, "page", 1)) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = first; i < houses.size() && i < first + size; i++) {
            list.add(house(houses.get(i)));
        }
        return list;
    }

    private boolean matches(JsonObject house, String p, Map<String, String> params) {
        String ac = params.getOrDefault("ac", "2");
        if (!ac.equals("2") && !ac.equals(house.get("ac").getAsString())) {
            return false;
        }
        String search = params.get("search");
        if (search != null && !house.get("name").getAsString().contains(search)) {
            return false;
        }
        if (p.equals("houseListRent")) {
            JsonObject rent = find(data.getAsJsonArray("rents"), "code", params.get("rent"));
            int price = house.get("price").getAsInt();
            if (rent == null || price < rent.get("min").getAsInt() || price >= rent.get("max").getAsInt()) {
                return false;
            }
        }
        for (JsonElement filter : data.getAsJsonArray("filters")) {
            String name = filter.getAsJsonObject().get("paramName").getAsString();
            String chosen = params.get(name);
            if (chosen != null && !chosen.isEmpty()
                    && !Arrays.asList(chosen.split("\\|")).contains(house.get(name).getAsString())) {
                return false;
            }
        }
        return true;
    }

    private JsonObject house(JsonObject h) {
        JsonObject house = new JsonObject();
        house.add("houseId", h.get("id"));
        house.add("name", h.get("name"));
        house.addProperty("houseType", optionName("room", h));
        house.add("square", h.get("square"));
        house.addProperty("orientation", optionName("orient", h));
        house.add("price", h.get("price"));
        house.addProperty("picUrl", base + "img/" + pic(h, 0));
        house.addProperty("jsonUrl", api("2001", "houseDetail") + "&houseId=" + h.get("id").getAsInt());
        return house;
    }

    private JsonObject houseDetail(String houseId) {
        JsonObject h = find(data.getAsJsonArray("houses"), "id", houseId);
        if (h == null) {
            return envelope(404, "房源不存在", null);
        }
        JsonObject detail = new JsonObject();
        detail.add("houseId", h.get("id"));
        detail.add("publishDate", h.get("date"));
        detail.addProperty("publishTime", h.get("date").getAsString() + " 09:00");
        detail.add("name", h.get("name"));
        detail.addProperty("code", String.format("BJ%05d", h.get("id").getAsInt()));
        detail.add("price", h.get("price"));
        detail.addProperty("orientation", optionName("orient", h));
        detail.addProperty("fixtureLevel", optionName("fixture", h));
        detail.add("kitchen", h.get("kitchen"));
        detail.addProperty("describe", h.get("name").getAsString() + "，" + optionName("room", h) + "，拎包入住，交通便利。");
        detail.addProperty("area", find(data.getAsJsonArray("areas"), "code", h.get("ac").getAsString()).get("name").getAsString() + " " + h.get("name").getAsString());
        detail.add("floor", h.get("floor"));
        detail.add("floors", h.get("floors"));
        detail.addProperty("houseType", optionName("room", h));
        detail.add("square", h.get("square"));
        detail.add("fireAuth", h.get("fire"));
        detail.add("elecList", equipment("elec", h.get("elec").getAsInt()));
        detail.add("furniList", equipment("furni", h.get("furni").getAsInt()));
        JsonObject guanjia = data.getAsJsonArray("housekeepers").get(h.get("gj").getAsInt()).getAsJsonObject().deepCopy();
        guanjia.addProperty("picUrl", base + "img/" + guanjia.get("picUrl").getAsString());
        JsonArray pics = new JsonArray();
        for (int i = 0; i < h.get("pics").getAsInt(); i++) {
            JsonObject pic = new JsonObject();
            pic.addProperty("picUrl", base + "img/" + pic(h, i));
            pic.addProperty("title", "图" + (i + 1));
            pics.add(pic);
        }
        JsonObject body = obj("detail", detail);
        body.add("guanjia", guanjia);
        body.add("pics", pics);
        return envelope(200, "ok", body);
    }

    /** type 0 removes, 1 adds, 2 only asks; the reply says how it now stands. */
    private JsonObject favorite(int userId, Map<String, String> params) {
        int houseId = intParam(params, "houseId", -1);
        if (find(data.getAsJsonArray("houses"), "id", "" + houseId) == null) {
            return envelope(404, "房源不存在", null);
        }
        int type = intParam(params, "type", 2);
        if (type == 1) {
            favoritesOf(userId).add(houseId);
        } else if (type == 0) {
            favoritesOf(userId).remove(houseId);
        }
        JsonObject collect = new JsonObject();
        collect.addProperty("code", 0);
        collect.addProperty("isFavorite", favoritesOf(userId).contains(houseId) ? 1 : 0);
        return envelope(200, "ok", collect);
    }

    private JsonObject updateUser(int userId, Map<String, String> params) {
        JsonObject user = users.get(userId);
        String name = params.get("name");
        String sex = params.get("sex");
        String error = null;
        if (intParam(params, "userId", -1) != userId) {
            error = "无权修改该用户";
        } else if (name != null && (name.trim().isEmpty() || name.length() > 16)) {
            error = "昵称须为1到16个字";
        } else if (sex != null && !sex.equals("0") && !sex.equals("1")) {
            error = "性别不正确";
        }
        JsonObject change = new JsonObject();
        if (error != null) {
            change.addProperty("code", 1);
            change.addProperty("msg", error);
        } else {
            if (name != null) {
                user.addProperty("name", name);
            }
            if (sex != null) {
                user.addProperty("sex", Integer.parseInt(sex));
            }
            change.addProperty("code", 0);
            change.addProperty("msg", "修改成功");
        }
        return envelope(200, "ok", change);
    }

    private JsonObject upload(int userId, byte[] file) {
        JsonObject change = new JsonObject();
        if (file == null || file.length == 0) {
            change.addProperty("code", 1);
            change.addProperty("msg", "没有收到图片");
            return envelope(400, "没有收到图片", change);
        }
        String name = userId + "-" + (uploads.size() + 1) + ".jpg";
        uploads.put(name, file);
        users.get(userId).addProperty("picUrl", base + "upload/" + name);
        change.addProperty("code", 0);
        change.addProperty("msg", "上传成功");
        change.addProperty("picUrl", base + "upload/" + name);
        return envelope(200, "ok", change);
    }

    private JsonObject user(JsonObject stored) {
        JsonObject user = stored.deepCopy();
        user.addProperty("profileUploadJsonUrl", api("2002", "profileUpload"));
        user.addProperty("userDetailUpdateJsonUrl", api("2002", "userDetailUpdate"));
        return user;
    }

    private Set<Integer> favoritesOf(int userId) {
        return favorites.computeIfAbsent(userId, id -> new LinkedHashSet<>());
    }

    private JsonArray equipment(String kind, int count) {
        JsonArray list = new JsonArray();
        JsonArray names = data.getAsJsonArray(kind);
        for (int i = 0; i < count && i < names.size(); i++) {
            JsonObject elec = new JsonObject();
            elec.add("text", names.get(i));
            elec.addProperty("picUrl", base + "img/" + data.get("equipPic").getAsString());
            list.add(elec);
        }
        return list;
    }

    private String pic(JsonObject house, int index) {
        JsonArray pics = data.getAsJsonArray("housePics");
        return pics.get((house.get("id").getAsInt() + index) % pics.size()).getAsString();
    }

    private String optionName(String paramName, JsonObject house) {
        JsonObject filter = find(data.getAsJsonArray("filters"), "paramName", paramName);
        return find(filter.getAsJsonArray("list"), "code", house.get(paramName).getAsString()).get("name").getAsString();
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String api(String s, String p) {
        return base + "?s=" + s + "&p=" + p + "&k=1&v=1";
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static int intParam(Map<String, String> params, String name, int defValue) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private Response serveFile(String path) throws IOException {
        byte[] bytes;
        if (path.startsWith("/upload/")) {
            synchronized (this) {
                bytes = uploads.get(path.substring("/upload/".length()));
            }
        } else {
            String name = path.substring("/img/".length());
            try (InputStream in = name.contains("/") ? null : ApiServer.class.getResourceAsStream("img/" + name)) {
                bytes = in == null ? null : in.readAllBytes();
            }
        }
        if (bytes == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        return newFixedLengthResponse(Response.Status.OK, path.endsWith(".png") ? "image/png" : "image/jpeg",
                new ByteArrayInputStream(bytes), bytes.length);
    }
}
