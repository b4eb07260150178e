/*
 * The constructor seeds communities, one user, one lawyer, three trips and an order, then maps
 * each tranCode to a handler method. A JSON call goes from serve to call. call checks the sign
 * header against an HMAC of the exact body, runs the handler while holding the server's lock, and
 * wraps the result, or a thrown Failure's code and message, in a head and body envelope. Handlers
 * find the acting user through resolve, by id or by token. Trip, order, detail and demand numbers
 * share one counter, nextNo.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on loopback
 * that answers the app's tranCodes from state it keeps in memory. POST /renteTix/phone takes the
 * JSON calls, dispatched on the tranCode header; POST /renteTix/sys takes multipart uploads; a GET
 * of /X or /renteTix/X returns an uploaded file. There is no SMS gateway: each code it issues is
 * printed.
 */
public class BackendServer {

    public static final String OK = "GRN00000";

    /** One user or lawyer. */
    public static class User {
        public String userId;
        public String mobile;
        public String password;
        public String userType;
        public String name = "";
        public String sex = "0";
        public String head = "";
        public String communityId = "0";
        public String certId = "";
        public String company = "";
        public String token = UUID.randomUUID().toString().replace("-", "");
    }

    /** One level of the community tree: level 01 area, 02 street, 03 community. */
    public static class Community {
        public final String id;
        public final String name;
        public final String level;
        public final String parentId;

        Community(String id, String name, String level, String parentId) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.parentId = parentId;
        }
    }

    /** A lawyer's trip: tripStt 2 published, 1 under way, 0 finished, 3 cancelled. */
    public static class Trip {
        public String tripNo;
        public String lawId;
        public String tripName;
        public String tripBusType;
        public String latitude = "0";
        public String longitude = "0";
        public String pro = "";
        public String city = "";
        public String district = "";
        public String area = "";
        public String door = "";
        public String tripDate;
        public String tripTime;
        public String communityId;
        public String tripStt = "2";
        public String lectureStt = "0";
        public String signDate = "";
        public String signTime = "";
        public String signPhoto = "";
        public String perNums = "0";
        /** The eight workspace counts: lectures, consultations, mediations, trainees, materials, aid cases, documents, rules. */
        public final int[] detailNums = new int[8];
    }

    /** A user's sign-up for a trip; evaStt 1 not rated yet, 0 rated. */
    public static class Order {
        public String orderNo;
        public String tripNo;
        public String userId;
        public String needs;
        public String evaStt = "1";
        public String score = "";
        public String content = "";
    }

    /** A user's demand: demStt 2 waiting for a lawyer, 1 accepted, 3 resolved by the lawyer, 0 completed. */
    public static class Demand {
        public String demId;
        public String userId;
        public String lawId = "";
        public String demName;
        public String demType;
        public String demDetailType;
        public String demDesc;
        public String latitude;
        public String longitude;
        public String communityId;
        public String communityName;
        public String demStt = "2";
        public String demDate;
        public String demTime;
        public String acptDate = "";
        public String acptTime = "";
        public String rveDate = "";
        public String rveTime = "";
        public String cofmDate = "";
        public String cofmTime = "";
    }

    /** Thrown by a handler to answer with an error code and message. */
    public static class Failure extends RuntimeException {
        final String code;

        public Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        JSONObject handle(JSONObject head, JSONObject body, String tokenId);
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Community> communities = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, Trip> trips = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final Map<String, Demand> demands = new LinkedHashMap<>();
    public final List<String> shares = new ArrayList<>();
    private int nextNo = 1;
    /** The SMS codes issued, by mobile and send type, with the time each runs out. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsExpiry = new HashMap<>();
    private final java.util.Random random = new java.util.Random();
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer server;
    private int nextUserId = 10001;

    public BackendServer() {
        seed();
        handlers.put("USR0130", this::loginByPassword);
        handlers.put("SYS0110", this::sendCode);
        handlers.put("USR0110", this::loginByCode);
        handlers.put("USR0120", this::updateUser);
        handlers.put("USR0140", this::resetPassword);
        handlers.put("SYS0180", this::communities);
        handlers.put("USR0210", this::homeTrips);
        handlers.put("USR0212", this::userTrips);
        handlers.put("USR0220", this::signUp);
        handlers.put("USR0211", this::tripDetail);
        handlers.put("USR0221", this::rate);
        handlers.put("USR0281", this::lawyers);
        handlers.put("USR0280", this::personalInfo);
        handlers.put("USR0121", this::editUser);
        handlers.put("LAW0210", this::publishTrip);
        handlers.put("LAW0211", this::publishTrip);
        handlers.put("LAW0212", this::tripStatus);
        handlers.put("LAW0221", this::workspaceRecord);
        handlers.put("LAW0222", this::lectureFinished);
        handlers.put("MGN0411", this::doneTripDetail);
        handlers.put("USR0250", this::publishDemand);
        handlers.put("USR0251", this::demandState);
        handlers.put("USR0252", this::userDemands);
        handlers.put("USR0253", this::demandDetail);
        handlers.put("USR0282", this::certIdTaken);
        handlers.put("USR0240", this::recordShare);
    }

    private void seed() {
        community("310101", "黄浦区", "01", "01");
        community("310101001", "南京东路街道", "02", "310101");
        community("310101001001", "贵州路居委会", "03", "310101001");
        community("310101001002", "云南中路居委会", "03", "310101001");
        community("310101002", "外滩街道", "02", "310101");
        community("310101002001", "中山东一路居委会", "03", "310101002");
        community("310104", "徐汇区", "01", "01");
        community("310104001", "天平路街道", "02", "310104");
        community("310104001001", "高安路居委会", "03", "310104001");
        User user = addUser("13800000001", password("user1234"), "02");
        user.name = "张三";
        user.communityId = "310101001001";
        User lawyer = addUser("13900000001", password("lawyer1234"), "01");
        lawyer.name = "李律师";
        lawyer.company = "明理律师事务所";
        lawyer.communityId = "310101001001";
        place(addTrip(lawyer, "社区法律讲座", "110000000", day(3), "090000", "贵州路居委会活动室"), "31.2355", "121.4807");
        Trip other = place(addTrip(lawyer, "法律咨询进社区", "010000100", day(7), "140000", "高安路居委会"), "31.2089", "121.4465");
        other.communityId = "310104001001";
        Trip done = place(addTrip(lawyer, "调解邻里纠纷", "001000001", day(-5), "100000", "云南中路居委会"), "31.2330", "121.4820");
        done.tripStt = "0";
        done.detailNums[1] = 12;
        done.detailNums[2] = 2;
        addOrder(done, user, "001000000000");
    }

    private static Trip place(Trip trip, String latitude, String longitude) {
        trip.latitude = latitude;
        trip.longitude = longitude;
        return trip;
    }

    /** yyyyMMdd of today plus the days given. */
    public static String day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    public synchronized Trip addTrip(User lawyer, String name, String busType, String date, String time, String area) {
        Trip trip = new Trip();
        trip.tripNo = "T" + (nextNo++);
        trip.lawId = lawyer.userId;
        trip.tripName = name;
        trip.tripBusType = busType;
        trip.tripDate = date;
        trip.tripTime = time;
        trip.area = area;
        trip.communityId = lawyer.communityId;
        trips.put(trip.tripNo, trip);
        return trip;
    }

    public synchronized Order addOrder(Trip trip, User user, String needs) {
        Order order = new Order();
        order.orderNo = "O" + (nextNo++);
        order.tripNo = trip.tripNo;
        order.userId = user.userId;
        order.needs = needs;
        orders.add(order);
        return order;
    }

    public Order findOrder(String tripNo, String userId) {
        for (Order order : orders) {
            if (order.tripNo.equals(tripNo) && order.userId.equals(userId)) {
                return order;
            }
        }
        return null;
    }

    private void community(String id, String name, String level, String parentId) {
        communities.put(id, new Community(id, name, level, parentId));
    }

    public synchronized User addUser(String mobile, String password, String userType) {
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        user.mobile = mobile;
        user.password = password;
        user.userType = userType;
        users.put(user.userId, user);
        return user;
    }

    public User findByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. Returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] request = readAll(exchange.getRequestBody());
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/renteTix/phone")) {
                reply(exchange, 200, "application/json;charset=utf-8", call(exchange, request));
            } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/renteTix/sys")) {
                reply(exchange, 200, "application/json;charset=utf-8", upload(exchange, request));
            } else {
                byte[] file = files.get(path.startsWith("/renteTix/") ? path.substring("/renteTix".length()) : path);
                if (file == null) {
                    reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(exchange, 200, "application/octet-stream", file);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] call(HttpExchange exchange, byte[] request) {
        String text = new String(request, StandardCharsets.UTF_8);
        String tokenId = exchange.getRequestHeaders().getFirst("tokenId");
        JSONObject json = JSON.parseObject(text);
        JSONObject head = json.getJSONObject("head");
        JSONObject body = json.containsKey("body") ? json.getJSONObject("body") : json;
        String tranCode = exchange.getRequestHeaders().getFirst("tranCode");
        if (tranCode == null && head != null) {
            tranCode = head.getString("tranCode");
        }
        JSONObject answer;
        try {
            if (!sign(text, tokenId).equals(exchange.getRequestHeaders().getFirst("sign"))) {
                throw new Failure("ERR00001", "签名错误");
            }
            Handler handler = handlers.get(tranCode);
            if (handler == null) {
                throw new Failure("ERR00009", "不支持的交易 " + tranCode);
            }
            synchronized (this) {
                answer = envelope(OK, "", handler.handle(head == null ? new JSONObject() : head, body, tokenId));
            }
        } catch (Failure failure) {
            answer = envelope(failure.code, failure.getMessage(), new JSONObject());
        }
        System.out.println("[server] " + tranCode + " -> " + answer.getJSONObject("head").getString("errorCode"));
        return answer.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private JSONObject envelope(String code, String message, JSONObject body) {
        Date now = new Date();
        JSONObject head = new JSONObject(true);
        head.put("tranDate", new SimpleDateFormat("yyyyMMdd").format(now));
        head.put("tranTime", new SimpleDateFormat("HHmmss").format(now));
        head.put("errorCode", code);
        head.put("errorMsg", message);
        JSONObject answer = new JSONObject(true);
        answer.put("head", head);
        answer.put("body", body);
        return answer;
    }

    private byte[] upload(HttpExchange exchange, byte[] request) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        Map<String, byte[]> parts = new HashMap<>();
        String fileName = "file";
        byte[] delimiter = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(request, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(request, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(request, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(request, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            byte[] content = java.util.Arrays.copyOfRange(request, headersEnd + 4, next - 2);
            if (attribute(headers, "filename") != null) {
                fileName = attribute(headers, "filename");
            }
            parts.put(name, content);
            start = next;
        }
        JSONObject answer;
        if (parts.get("upFile") == null || resolve(text(parts.get("upId")), exchange.getRequestHeaders().getFirst("tokenId")) == null) {
            answer = envelope("ERR00002", "请重新登录", new JSONObject());
        } else {
            String path = "/upload/head/" + UUID.randomUUID() + fileName.substring(Math.max(0, fileName.lastIndexOf('.')));
            files.put(path, parts.get("upFile"));
            JSONObject body = new JSONObject();
            body.put("filePath", path);
            answer = envelope(OK, "", body);
        }
        return answer.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private static String text(byte[] part) {
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The acting user: the first of the candidates that names a user by id or by token. */
    public User resolve(String... candidates) {
        for (String candidate : candidates) {
            if (candidate == null || candidate.isEmpty() || "0".equals(candidate) || "*".equals(candidate)) {
                continue;
            }
            if (users.containsKey(candidate)) {
                return users.get(candidate);
            }
            for (User user : users.values()) {
                if (user.token.equals(candidate)) {
                    return user;
                }
            }
        }
        return null;
    }

    // ---- tranCodes ----

    private JSONObject loginByPassword(JSONObject head, JSONObject body, String tokenId) {
        User user = findByMobile(body.getString("userMobileno"));
        if (user == null) {
            throw new Failure("ERR00003", "用户不存在");
        }
        String sent = body.getString("userPassword");
        if (sent == null || !(sent.equals(user.password) || sent.equals(password(user.token)))) {
            throw new Failure("ERR00004", "密码错误");
        }
        JSONObject answer = new JSONObject();
        answer.put("userId", user.userId);
        answer.put("tokenId", user.token);
        return answer;
    }

    private JSONObject sendCode(JSONObject head, JSONObject body, String tokenId) {
        String mobile = body.getString("mobileNo");
        String sendType = body.getString("sendType");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new Failure("ERR00005", "手机号格式有误");
        }
        if (("03".equals(sendType) || "04".equals(sendType)) && findByMobile(mobile) == null) {
            throw new Failure("ERR00003", "用户不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "/" + sendType, code);
        smsExpiry.put(mobile + "/" + sendType, System.currentTimeMillis() + 5 * 60 * 1000);
        System.out.println("[server] SMS code for " + mobile + " (" + sendType + "): " + code);
        return new JSONObject();
    }

    /** The code issued to the mobile for the send type; used once. */
    public String lastCode(String mobile, String sendType) {
        return smsCodes.get(mobile + "/" + sendType);
    }

    private void checkCode(String mobile, String sendType, String code) {
        String key = mobile + "/" + sendType;
        if (code == null || !code.equals(smsCodes.get(key)) || smsExpiry.get(key) < System.currentTimeMillis()) {
            throw new Failure("ERR00006", "验证码错误");
        }
        smsCodes.remove(key);
    }

    private JSONObject loginByCode(JSONObject head, JSONObject body, String tokenId) {
        String mobile = body.getString("userMobileno");
        checkCode(mobile, "02", body.getString("userVercode"));
        User user = findByMobile(mobile);
        if (user == null) {
            user = addUser(mobile, null, "02");
        }
        JSONObject answer = new JSONObject();
        answer.put("userId", user.userId);
        answer.put("tokenId", user.token);
        answer.put("pwdStt", user.password == null ? "1" : "0");
        return answer;
    }

    /** The user a call acts for: the body's userId, else the tokenId header. */
    private User actor(JSONObject body, String tokenId) {
        User user = resolve(body.getString("userId"), body.getString("lawId"), tokenId);
        if (user == null) {
            throw new Failure("ERR00002", "请重新登录");
        }
        return user;
    }

    private JSONObject updateUser(JSONObject head, JSONObject body, String tokenId) {
        User user = actor(body, tokenId);
        String certId = body.getString("certId");
        if (certId != null) {
            for (User other : users.values()) {
                if (other != user && certId.equals(other.certId)) {
                    throw new Failure("ERR00007", "身份证号已被使用");
                }
            }
            user.certId = certId;
        }
        if (body.getString("userPassword") != null) {
            user.password = body.getString("userPassword");
        }
        if (body.getString("userHead") != null) {
            user.head = body.getString("userHead");
        }
        if (body.getString("userName") != null) {
            user.name = body.getString("userName");
        }
        if (body.getString("userSex") != null) {
            user.sex = body.getString("userSex");
        }
        if (body.getString("communityId") != null) {
            user.communityId = body.getString("communityId");
        }
        return new JSONObject();
    }

    private JSONObject resetPassword(JSONObject head, JSONObject body, String tokenId) {
        String mobile = body.getString("userMobileno");
        User user = findByMobile(mobile);
        if (user == null) {
            throw new Failure("ERR00003", "用户不存在");
        }
        checkCode(mobile, "03", body.getString("userVercode"));
        user.password = body.getString("userPassword");
        return new JSONObject();
    }

    /** 01 the areas, 02 and 03 the children of queryId, 04 the communities whose name holds queryId, 05 all communities. */
    private JSONObject communities(JSONObject head, JSONObject body, String tokenId) {
        String type = body.getString("queryType");
        String id = body.getString("queryId");
        com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
        for (Community community : communities.values()) {
            boolean match;
            if ("01".equals(type)) {
                match = "01".equals(community.level);
            } else if ("02".equals(type) || "03".equals(type)) {
                match = community.parentId.equals(id);
            } else if ("04".equals(type)) {
                match = "03".equals(community.level) && id != null && community.name.contains(id);
            } else {
                match = "03".equals(community.level);
            }
            if (match) {
                JSONObject item = new JSONObject();
                item.put("returnId", community.id);
                item.put("returnName", community.name);
                list.add(item);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("returnListInfos", list);
        return answer;
    }

    /** One trip as the lists show it, for the user looking at it. */
    private JSONObject tripRow(Trip trip, User viewer, String latitude, String longitude) {
        User lawyer = users.get(trip.lawId);
        Order order = viewer == null ? null : findOrder(trip.tripNo, viewer.userId);
        JSONObject row = new JSONObject();
        row.put("tripNo", trip.tripNo);
        row.put("tripName", trip.tripName);
        row.put("tripLatitude", trip.latitude);
        row.put("tripLongitude", trip.longitude);
        row.put("tripPro", trip.pro);
        row.put("tripCity", trip.city);
        row.put("tripDistrict", trip.district);
        row.put("tripArea", trip.area);
        row.put("tripDoor", trip.door);
        row.put("tripDate", trip.tripDate);
        row.put("tripTime", trip.tripTime);
        row.put("tripStt", trip.tripStt);
        row.put("tripBusType", trip.tripBusType);
        row.put("distance", distance(trip, latitude, longitude));
        row.put("lawName", lawyer.name);
        row.put("lawHead", lawyer.head);
        row.put("lawCompany", lawyer.company);
        row.put("lawMobileno", lawyer.mobile);
        row.put("signStt", order != null ? "0" : "1");
        row.put("evaStt", order != null ? order.evaStt : "1");
        row.put("tripScore", order != null && "0".equals(order.evaStt) ? order.score : "");
        return row;
    }

    /** Metres between the trip and the point, by the haversine rule; "" when either is unknown. */
    private static String distance(Trip trip, String latitude, String longitude) {
        if (latitude == null || longitude == null || "0".equals(latitude) || "0".equals(trip.latitude)) {
            return "";
        }
        double lat1 = Math.toRadians(Double.parseDouble(latitude));
        double lat2 = Math.toRadians(Double.parseDouble(trip.latitude));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(trip.longitude) - Double.parseDouble(longitude));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return String.valueOf(Math.round(6371000 * 2 * Math.asin(Math.sqrt(a))));
    }

    /** One page (1-based, pageSize rows) of the list, as the body's tripList. */
    private static JSONObject page(List<JSONObject> rows, JSONObject body, String key) {
        int size = body.getIntValue("pageSize") > 0 ? body.getIntValue("pageSize") : 20;
        int from = Math.max(0, (Math.max(1, body.getIntValue("pageNum")) - 1) * size);
        JSONObject answer = new JSONObject();
        answer.put(key, rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
        return answer;
    }

    /** Whether the yyyyMMdd date lies within begin and end, each included; a missing bound is open. */
    private static boolean inRange(String date, String begin, String end) {
        return (begin == null || date.compareTo(begin) >= 0) && (end == null || date.compareTo(end) <= 0);
    }

    private JSONObject homeTrips(JSONObject head, JSONObject body, String tokenId) {
        User viewer = resolve(body.getString("userId"), tokenId);
        String communityId = body.getString("communityId");
        List<JSONObject> rows = new ArrayList<>();
        for (Trip trip : trips.values()) {
            if (body.getString("tripStt").equals(trip.tripStt)
                    && (communityId == null || "*".equals(communityId) || communityId.equals(trip.communityId))
                    && inRange(trip.tripDate, body.getString("beginDate"), body.getString("endDate"))) {
                rows.add(tripRow(trip, viewer, body.getString("latitude"), body.getString("longitude")));
            }
        }
        return page(rows, body, "tripList");
    }

    private JSONObject userTrips(JSONObject head, JSONObject body, String tokenId) {
        User user = actor(body, tokenId);
        boolean finished = "0".equals(body.getString("tripStt"));
        List<JSONObject> rows = new ArrayList<>();
        for (Order order : orders) {
            Trip trip = trips.get(order.tripNo);
            if (order.userId.equals(user.userId) && !"3".equals(trip.tripStt)
                    && finished == "0".equals(trip.tripStt)
                    && (finished || inRange(trip.tripDate, body.getString("beginDate"), body.getString("endDate")))) {
                rows.add(tripRow(trip, user, "0", "0"));
            }
        }
        return page(rows, body, "tripList");
    }

    private JSONObject signUp(JSONObject head, JSONObject body, String tokenId) {
        User user = actor(body, tokenId);
        Trip trip = trips.get(body.getString("tripNo"));
        JSONObject answer = new JSONObject();
        if (trip == null || !"2".equals(trip.tripStt) || findOrder(trip.tripNo, user.userId) != null) {
            answer.put("tranStt", "1");
            return answer;
        }
        Order order = addOrder(trip, user, body.getString("tripType"));
        answer.put("tranStt", "0");
        answer.put("orderNo", order.orderNo);
        return answer;
    }

    private JSONObject tripDetail(JSONObject head, JSONObject body, String tokenId) {
        User user = actor(body, tokenId);
        Trip trip = trips.get(body.getString("tripNo"));
        if (trip == null) {
            throw new Failure("ERR00008", "行程不存在");
        }
        JSONObject answer = tripRow(trip, user, "0", "0");
        Order order = findOrder(trip.tripNo, user.userId);
        answer.put("orderNo", order == null ? "" : order.orderNo);
        answer.put("lawId", trip.lawId);
        answer.put("tripScore", order != null && "0".equals(order.evaStt) ? order.score : "5");
        StringBuilder nums = new StringBuilder();
        for (int i = 0; i < trip.detailNums.length; i++) {
            nums.append(i == 0 ? "" : "|").append(trip.detailNums[i]);
        }
        answer.put("detailNums", nums.toString());
        answer.put("lectureStt", trip.lectureStt);
        answer.put("signDate", trip.signDate);
        answer.put("signTime", trip.signTime);
        answer.put("signPhoto", trip.signPhoto);
        return answer;
    }

    private JSONObject rate(JSONObject head, JSONObject body, String tokenId) {
        User user = actor(body, tokenId);
        Order order = findOrder(body.getString("tripNo"), user.userId);
        if (order == null || !"0".equals(trips.get(order.tripNo).tripStt)) {
            throw new Failure("ERR00010", "行程未完成，不能评价");
        }
        if ("0".equals(order.evaStt)) {
            throw new Failure("ERR00011", "已评价过此行程");
        }
        order.evaStt = "0";
        order.score = body.getString("evaluateBranch");
        order.content = body.getString("evaluateContent");
        return new JSONObject();
    }

    /** The trip's average of its ratings, "" when none. */
    public String averageScore(Trip trip) {
        double sum = 0;
        int count = 0;
        for (Order order : orders) {
            if (order.tripNo.equals(trip.tripNo) && "0".equals(order.evaStt)) {
                sum += Double.parseDouble(order.score);
                count++;
            }
        }
        return count == 0 ? "" : String.valueOf(sum / count);
    }

    private JSONObject lawyers(JSONObject head, JSONObject body, String tokenId) {
        String communityId = body.getString("communityId");
        List<JSONObject> rows = new ArrayList<>();
        for (User lawyer : users.values()) {
            if ("01".equals(lawyer.userType)
                    && (communityId == null || "*".equals(communityId) || communityId.equals(lawyer.communityId))) {
                Community community = communities.get(lawyer.communityId);
                JSONObject row = new JSONObject();
                row.put("lawId", lawyer.userId);
                row.put("lawName", lawyer.name);
                row.put("lawHead", lawyer.head);
                row.put("lawCompany", lawyer.company);
                row.put("lawMobileno", lawyer.mobile);
                row.put("communityId", lawyer.communityId);
                row.put("communityName", community == null ? "" : community.name);
                rows.add(row);
            }
        }
        return page(rows, body, "returnInfos");
    }

    private JSONObject personalInfo(JSONObject head, JSONObject body, String tokenId) {
        User user = actor(body, tokenId);
        Community community = communities.get(user.communityId);
        JSONObject answer = new JSONObject();
        answer.put("userHead", user.head);
        answer.put("userName", user.name);
        answer.put("userMobileno", user.mobile);
        answer.put("userSex", user.sex);
        answer.put("communityId", user.communityId);
        answer.put("communityName", community == null ? "" : community.name);
        answer.put("userStt", "0");
        return answer;
    }

    /** One field, chosen by editType: 01 head, 02 name, 03 phone (with the code sent to the old one), 04 sex, 05 community. */
    private JSONObject editUser(JSONObject head, JSONObject body, String tokenId) {
        User user = actor(body, tokenId);
        String value = body.getString("editValue");
        switch (String.valueOf(body.getString("editType"))) {
            case "01":
                user.head = value;
                break;
            case "02":
                user.name = value;
                break;
            case "03":
                if (!user.mobile.equals(body.getString("oEditValue"))) {
                    throw new Failure("ERR00012", "原手机号不正确");
                }
                checkCode(user.mobile, "04", body.getString("userVercode"));
                if (value == null || !value.matches("1\\d{10}") || findByMobile(value) != null) {
                    throw new Failure("ERR00013", "新手机号不可用");
                }
                user.mobile = value;
                break;
            case "04":
                user.sex = value;
                break;
            case "05":
                if (!communities.containsKey(value)) {
                    throw new Failure("ERR00014", "社区不存在");
                }
                user.communityId = value;
                break;
            default:
                throw new Failure("ERR00015", "不支持的修改类型");
        }
        return new JSONObject();
    }

    /** The lawyer's own trip named in the body. */
    private Trip ownTrip(User lawyer, JSONObject body) {
        Trip trip = trips.get(body.getString("tripNo"));
        if (trip == null || !trip.lawId.equals(lawyer.userId)) {
            throw new Failure("ERR00008", "行程不存在");
        }
        return trip;
    }

    /** LAW0210 publishes a new trip; LAW0211 (with tripNo) changes one. */
    private JSONObject publishTrip(JSONObject head, JSONObject body, String tokenId) {
        User lawyer = actor(body, tokenId);
        if (!"01".equals(lawyer.userType)) {
            throw new Failure("ERR00016", "仅律师可发布行程");
        }
        Trip trip = body.containsKey("tripNo") ? ownTrip(lawyer, body)
                : addTrip(lawyer, "", "", "", "", "");
        trip.tripName = body.getString("tripName");
        trip.tripBusType = body.getString("tripType");
        trip.latitude = body.getString("tripLatitude");
        trip.longitude = body.getString("tripLongitude");
        trip.pro = body.getString("tripPro");
        trip.city = body.getString("tripCity");
        trip.district = body.getString("tripDistrict");
        trip.area = body.getString("tripArea");
        trip.door = body.getString("tripDoor");
        trip.tripDate = body.getString("tripDate");
        trip.tripTime = body.getString("tripTime");
        JSONObject answer = new JSONObject();
        answer.put("tripNo", trip.tripNo);
        return answer;
    }

    private JSONObject tripStatus(JSONObject head, JSONObject body, String tokenId) {
        ownTrip(actor(body, tokenId), body).tripStt = body.getString("tripStt");
        return new JSONObject();
    }

    /** busType 1 starts the lecture with its head count; 2 and 3 add one case each; 4 to 8 set a total. */
    private JSONObject workspaceRecord(JSONObject head, JSONObject body, String tokenId) {
        Trip trip = ownTrip(actor(body, tokenId), body);
        int busType = body.getIntValue("busType");
        if (busType < 1 || busType > 8) {
            throw new Failure("ERR00017", "记录类型有误");
        }
        int count = body.getIntValue("detailNums");
        if (busType == 1) {
            trip.detailNums[0]++;
            trip.lectureStt = "1";
            trip.perNums = String.valueOf(count);
        } else if (busType <= 3) {
            trip.detailNums[busType - 1]++;
        } else {
            trip.detailNums[busType - 1] = count;
        }
        if ("2".equals(trip.tripStt)) {
            trip.tripStt = "1";
        }
        JSONObject answer = new JSONObject();
        answer.put("detailId", "D" + (nextNo++));
        return answer;
    }

    private JSONObject lectureFinished(JSONObject head, JSONObject body, String tokenId) {
        ownTrip(actor(body, tokenId), body).lectureStt = "2";
        return new JSONObject();
    }

    private JSONObject doneTripDetail(JSONObject head, JSONObject body, String tokenId) {
        Trip trip = trips.get(body.getString("tripNo"));
        if (trip == null) {
            throw new Failure("ERR00008", "行程不存在");
        }
        JSONObject answer = tripRow(trip, null, "0", "0");
        answer.put("tripScore", averageScore(trip));
        answer.put("lectureStt", trip.lectureStt);
        answer.put("signDate", trip.signDate);
        answer.put("signTime", trip.signTime);
        return answer;
    }

    private JSONObject publishDemand(JSONObject head, JSONObject body, String tokenId) {
        User user = actor(body, tokenId);
        if (body.getString("demName") == null || body.getString("demType") == null) {
            throw new Failure("ERR00018", "需求信息不完整");
        }
        Demand demand = new Demand();
        demand.demId = "D" + (nextNo++);
        demand.userId = user.userId;
        demand.demName = body.getString("demName");
        demand.demType = body.getString("demType");
        demand.demDetailType = body.getString("demDetailType");
        demand.demDesc = body.getString("demDesc");
        demand.latitude = body.getString("demLatitude");
        demand.longitude = body.getString("demLongitude");
        demand.communityId = body.getString("communityId");
        demand.communityName = body.getString("communityName");
        Date now = new Date();
        demand.demDate = new SimpleDateFormat("yyyyMMdd").format(now);
        demand.demTime = new SimpleDateFormat("HHmmss").format(now);
        demands.put(demand.demId, demand);
        JSONObject answer = new JSONObject();
        answer.put("demId", demand.demId);
        return answer;
    }

    private Demand ownDemand(User user, JSONObject body) {
        Demand demand = demands.get(body.getString("demId"));
        if (demand == null || !demand.userId.equals(user.userId)) {
            throw new Failure("ERR00019", "需求不存在");
        }
        return demand;
    }

    /** The user completes the demand (demStt 0) from any other state. */
    private JSONObject demandState(JSONObject head, JSONObject body, String tokenId) {
        Demand demand = ownDemand(actor(body, tokenId), body);
        if (!"0".equals(body.getString("demStt")) || "0".equals(demand.demStt)) {
            throw new Failure("ERR00020", "需求状态不能修改");
        }
        demand.demStt = "0";
        Date now = new Date();
        demand.cofmDate = new SimpleDateFormat("yyyyMMdd").format(now);
        demand.cofmTime = new SimpleDateFormat("HHmmss").format(now);
        return new JSONObject();
    }

    private static JSONObject demandRow(Demand demand) {
        return (JSONObject) JSON.toJSON(demand);
    }

    /** demStt is the set of states wanted, e.g. "12" or "03"; newest first. */
    private JSONObject userDemands(JSONObject head, JSONObject body, String tokenId) {
        User user = actor(body, tokenId);
        String states = String.valueOf(body.getString("demStt"));
        List<JSONObject> rows = new ArrayList<>();
        for (Demand demand : demands.values()) {
            if (demand.userId.equals(user.userId) && states.contains(demand.demStt)
                    && inRange(demand.demDate, body.getString("beginDate"), body.getString("endDate"))) {
                rows.add(0, demandRow(demand));
            }
        }
        return page(rows, body, "demList");
    }

    private JSONObject demandDetail(JSONObject head, JSONObject body, String tokenId) {
        return demandRow(ownDemand(actor(body, tokenId), body));
    }

    /** isExist "0" when another user holds the number, else "1". */
    private JSONObject certIdTaken(JSONObject head, JSONObject body, String tokenId) {
        User user = resolve(tokenId);
        String certId = body.getString("certId");
        JSONObject answer = new JSONObject();
        answer.put("isExist", "1");
        for (User other : users.values()) {
            if (other != user && certId != null && certId.equals(other.certId)) {
                answer.put("isExist", "0");
            }
        }
        return answer;
    }

    private JSONObject recordShare(JSONObject head, JSONObject body, String tokenId) {
        shares.add(actor(body, tokenId).userId);
        return new JSONObject();
    }

    // ---- the app's sign and password rules ----

    /** Hex SHA-256, as the app sends a password (or, at auto-login, its token). */
    public static String password(String plain) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hex HMAC-SHA256 of the exact body keyed with the tokenId header (empty when absent). */
    public static String sign(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] keyBytes = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(keyBytes.length == 0 ? new byte[1] : keyBytes, "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        String encodings = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (encodings != null && encodings.contains("gzip")) {
            // As a web server does, it compresses the reply for a client that says it takes gzip.
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(zipped)) {
                out.write(data);
            }
            data = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
