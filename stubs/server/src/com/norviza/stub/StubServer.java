/*
 * Stand-in for the app's PHP backend "/interface/interface.php", which can't be had.
 *
 * A small working replacement: one HTTP server on 127.0.0.1 that answers every POST (any path; the
 * app rewrites hosts but keeps paths) by dispatching on the form field "method1", and serves its
 * own files on GET (the release APK, generated placeholder images, captcha images, uploaded
 * avatars and tiny HTML pages). State is seeded from stubs/server/data.json and only the in-memory
 * copy is changed. Replies are {"res_code":1|0|2,"res_msg":...,...}, where
 * 1 = success, 0 = refused (res_msg says why), 2 = not logged in.
 */
package com.norviza.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** SMS gateway stand-in: phone -> last SMS code sent. */
    public final Map<String, String> outbox = new ConcurrentHashMap<>();
    /** The live in-memory state, seeded from data.json. */
    public final JsonObject data;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String PHONE = "^1[3-9]\\d{9}$";
    private static final String CN_NAME = "^[\\u4e00-\\u9fa5·]{2,15}$";
    private static final String ID_CARD = "^(\\d{15}|\\d{17}[\\dXx])$";
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer http;
    private final File filesDir;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, String> sessions = new HashMap<>();      // session id -> agent code
    private final Map<String, String[]> captchas = new HashMap<>();    // image token -> {text, agent code}
    private final Map<String, String[]> sms = new HashMap<>();         // phone -> {code, sent millis}
    private final Set<String> issuedCodes = new HashSet<>();           // agent codes handed out by agentget
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>(); // URL path -> uploaded bytes
    private int uploadSeq;

    /** Thrown by handlers to refuse (code 0) or to ask for a login (code 2). */
    private static final class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Refuse(int code, String msg) { super(msg, null, false, false); this.code = code; }
    }

    /** One POST: its fields, its file parts and its session. */
    private static final class Call {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String sid, newSid;
        String get(String k) { String v = fields.get(k); return v == null ? "" : v.trim(); }
    }

    // ------------------------------------------------------------------ life cycle

    public static StubServer start() throws IOException {
        File dataFile = new File("stubs/server/data.json");
        System.setProperty("java.awt.headless", "true");
        String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        StubServer s = new StubServer(JsonParser.parseString(json).getAsJsonObject(),
                new File(dataFile.getAbsoluteFile().getParentFile(), "files"));
        s.http.start();
        return s;
    }

    private StubServer(JsonObject seed, File filesDir) throws IOException {
        this.data = seed;
        this.filesDir = filesDir;
        if (!data.has("cards")) data.add("cards", generate(obj(data, "cardTemplate"), true));
        if (!data.has("loans")) data.add("loans", generate(obj(data, "loanTemplate"), false));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            try {
                if ("POST".equalsIgnoreCase(ex.getRequestMethod())) handlePost(ex);
                else serveGet(ex, ex.getRequestURI().getPath());
            } catch (Throwable t) {
                t.printStackTrace();
                try { send(ex, 500, "text/plain; charset=utf-8", ("stub error: " + t).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
            } finally {
                ex.close();
            }
        });
    }

    public String origin() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** The text each live captcha image shows, by image URL (what a person reads off the screen). */
    public synchronized Map<String, String> captchaTexts() {
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, String[]> e : captchas.entrySet()) out.put(url("captcha/" + e.getKey() + ".png"), e.getValue()[0]);
        return out;
    }

    public void stop() { http.stop(0); }

    /** Expands the compact product template of data.json into the product list (25 cards, 22 loans). */
    private static JsonArray generate(JsonObject t, boolean cards) {
        JsonArray out = new JsonArray();
        List<String> prefixes = strings(t.getAsJsonArray(cards ? "banks" : "prefixes"));
        List<String> suffixes = strings(t.getAsJsonArray(cards ? "kinds" : "suffixes"));
        JsonArray labels = t.getAsJsonArray("labels"), base = t.getAsJsonArray("commission");
        for (int i = 0; i < t.get("count").getAsInt(); i++) {
            JsonObject p = new JsonObject();
            int group = i / prefixes.size();
            p.addProperty("id", String.valueOf(i + 1));
            p.add("labels", labels.get(i % labels.size()).deepCopy());
            JsonArray cm = new JsonArray();
            for (JsonElement c : base) cm.add(String.valueOf(c.getAsInt() + t.get("step").getAsInt() * (group % suffixes.size())));
            p.add("commissions", cm);
            if (cards) {
                p.addProperty("bank", prefixes.get(i % prefixes.size()));
                p.addProperty("name", prefixes.get(i % prefixes.size()) + suffixes.get(group % suffixes.size()));
                List<String> intro = strings(t.getAsJsonArray("introductions"));
                p.addProperty("introduction", intro.get(i % intro.size()));
                p.addProperty("remarks", String.join("·", strings(p.getAsJsonArray("labels"))));
            } else {
                p.addProperty("name", prefixes.get(i % prefixes.size()) + suffixes.get(group % suffixes.size()));
                String amount = pick(t, "amounts", i), rate = pick(t, "rates", i), term = pick(t, "terms", i);
                p.addProperty("scope", "额度：最高" + amount + "元");
                p.add("showInformation", row("最高可借" + amount, rate, term));
            }
            out.add(p);
        }
        return out;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handlePost(HttpExchange ex) throws IOException {
        Call c = new Call();
        byte[] body = readAll(ex.getRequestBody());
        String type = header(ex, "Content-Type");
        if (type.toLowerCase().startsWith("multipart/")) parseMultipart(body, attr(type, "boundary"), c);
        else parseForm(new String(body, StandardCharsets.UTF_8), c.fields);
        Matcher m = Pattern.compile("PHPSESSID=([0-9a-f]+)").matcher(header(ex, "Cookie"));
        if (m.find()) c.sid = m.group(1);
        JsonObject reply = dispatch(c);
        if (c.newSid != null) ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + c.newSid + "; Path=/; HttpOnly");
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void serveGet(HttpExchange ex, String path) throws IOException {
        String lower = path.toLowerCase();
        byte[] up = uploads.get(path);
        if (up != null) {
            send(ex, 200, isPng(up) ? "image/png" : "image/jpeg", up);
        } else if (path.startsWith("/files/") && path.indexOf('/', 7) < 0 && new File(filesDir, path.substring(7)).isFile()) {
            send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(filesDir, path.substring(7)).toPath()));
        } else if (path.startsWith("/captcha/")) {
            String[] cap;
            synchronized (this) { cap = captchas.get(token(path)); }
            if (cap == null) send(ex, 404, "text/plain", "no such captcha".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "image/png", png(path, cap[0], 120, 48));
        } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            // Any .png, .jpg or .jpeg path gets a generated PNG, even one no reply ever named,
            // where the backend it imitates serves stored pictures.
            boolean tall = path.startsWith("/poster/");
            send(ex, 200, "image/png", png(path, null, tall ? 240 : 200, tall ? 400 : 120));
        } else {
            String html = lower.endsWith(".html") ? htmlPage(path) : null;
            if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static String header(HttpExchange ex, String name) {
        List<String> v = ex.getRequestHeaders().get(name);
        return v == null ? "" : String.join("; ", v);
    }

    private static byte[] readAll(InputStream in) throws IOException {   // (InputStream.readAllBytes is Java 9+)
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws UnsupportedEncodingException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text fields go to c.fields, parts with a filename to c.files. */
    private static void parseMultipart(byte[] body, String boundary, Call c) {
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null) {
                if (file != null) c.files.put(name, content);
                else c.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String header, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ dispatch

    synchronized JsonObject dispatch(Call c) {
        String m = c.get("method1");
        JsonObject r;
        try {
            if (m.isEmpty()) throw new Refuse(0, "缺少参数 method1");
            r = call(m, c);
        } catch (Refuse e) {
            r = reply(e.code, e.getMessage());
        } catch (IOException e) {
            r = reply(0, "服务器繁忙，请稍后再试");
        }
        ensureKeys(m, r);
        return r;
    }

    /** Public methods never call me(c); every other method starts with me(c), which answers 2 without a session. */
    private JsonObject call(String m, Call c) throws IOException {
        switch (m) {
            case "denglu": return login(c);
            case "versionAndroid": return version();
            case "agentget": return captchaNew(c);
            case "shuaxin": return captchaRefresh(c);
            case "yanzhengmaget": return smsForPhone(c);
            case "zhuce": return register(c);
            case "forgetpassword": return setPassword(c, null);
            case "agentpasswosrd": return setPassword(c, me(c));
            case "get_ban_name_list": return withData(reply(1, "获取成功"), banks());
            case "gonggao": return notices(c);
            case "kefu": return withData(reply(1, "获取成功"), one(kefu()));
            case "shangwuhezuo": return company(m);
            case "gongzhonghao": return withData(reply(1, "获取成功"), one(put(new JsonObject(), "pic", url("img/gongzhonghao-qr.png"))));
            case "pingtaijianjie": return withData(reply(1, "获取成功"), one(put(new JsonObject(), "pic", url("img/pingtaijianjie.jpg"))));
            case "homeallproduct": return home(c);
            case "proxyrank": return proxyRank(c);
            case "shuaxinagent": return withData(reply(1, "获取成功"), one(user(me(c))));
            case "allcreditcard": return products(c, "card");
            case "allloanproducts": return products(c, "loan");
            case "cardinfosrmationget": return customers(c);
            case "agentparentone": return team(c, 1);
            case "agentparenttow": return team(c, 2);
            case "agentparentthree": return team(c, 3);
            case "jiesuanka": return settlementCards(c);
            case "addjiesuanka": return addSettlementCard(c);
            case "tixianpage": me(c); return reply(1, "获取成功");   // xieyi and shouxu are added by ensureKeys
            case "duanxinget": return smsForWithdrawal(c);
            case "tixian": return withdraw(c);
            case "creditcardpage": return applyPage(c, "card");
            case "loanproductspage": return applyPage(c, "loan");
            case "creditcard": return apply(c, "card");
            case "loanproducts": return apply(c, "loan");
            case "tuiguanghaibaocode": return posters(c);
            case "agentpic": return avatar(c);
            case "mingxitixian": return withdrawalRecords(c);
            case "mingxifenrun": return incomeRecords(c, "share", typeKind(c.get("type")));
            case "mingxibanka": return incomeRecords(c, "own", "card");
            case "mingxidaikuan": return incomeRecords(c, "own", "loan");
            default: throw new Refuse(0, "未知的接口：" + m);
        }
    }

    /** Adds the keys that some parsers read whatever the res_code, so every reply of that method has them. */
    private void ensureKeys(String m, JsonObject r) {
        if (m.startsWith("mingxi") || m.equals("get_ban_name_list") || r.get("res_code").getAsInt() == 2) {
            if (!r.has("data")) r.add("data", m.equals("get_ban_name_list") ? banks() : new JsonArray());
            if (m.startsWith("mingxi") && !r.has("total")) { r.addProperty("pagenum", 0); r.addProperty("total", "0"); }
        }
        if (m.equals("shuaxin") && !r.has("yanzhengmaimg")) r.addProperty("yanzhengmaimg", "");
        if (m.equals("gonggao") && !r.has("gonggao")) r.add("gonggao", new JsonArray());
        if (m.equals("tixianpage")) {
            JsonArray xieyi = new JsonArray(), shouxu = new JsonArray();
            for (JsonObject a : list("withdrawAgreements"))
                xieyi.add(put(new JsonObject(), "id", s(a, "id"), "title", s(a, "title"), "displayLoan", url("agreement/" + s(a, "id") + ".html")));
            shouxu.add(put(new JsonObject(), "id", "1", "title", "提现手续费", "displayLoan", feeRate().toPlainString()));
            r.add("xieyi", xieyi);
            r.add("shouxu", shouxu);
        }
        if (m.equals("versionAndroid") && !r.has("url")) {
            r.addProperty("url", "");
            r.addProperty("filesize", "0");
            r.addProperty("md5file", "");
        }
    }

    /** The logged-in agent, or a res_code 2 refusal. */
    private JsonObject me(Call c) {
        JsonObject a = c.sid == null ? null : agentByCode(sessions.get(c.sid));
        if (a == null) throw new Refuse(2, "登录已失效，请重新登录");
        return a;
    }

    // ------------------------------------------------------------------ login, captcha, SMS, registration

    private JsonObject login(Call c) {
        if (c.get("mobilePhone").isEmpty() || c.get("password").isEmpty()) throw new Refuse(0, "请输入手机号和密码");
        JsonObject a = agentByPhone(c.get("mobilePhone"));
        if (a == null) throw new Refuse(0, "该手机号未注册");
        if (!s(a, "password").equals(c.get("password"))) throw new Refuse(0, "密码错误");
        if (!"1".equals(s(a, "state"))) throw new Refuse(0, "账号已被停用，请联系客服");
        c.newSid = hex(16);
        sessions.put(c.newSid, s(a, "distinguish"));
        a.addProperty("loginTime", now());
        return withData(reply(1, "登录成功"), one(user(a)));
    }

    private JsonObject version() throws IOException {
        JsonObject rel = obj(data, "release");
        File apk = new File(filesDir, s(rel, "apk"));
        if (s(rel, "apk").isEmpty() || !apk.isFile()) throw new Refuse(0, "暂无可用的安装包");
        JsonObject r = reply(1, s(rel, "notes"));
        put(r, "lowest", s(rel, "lowest"), "current", s(rel, "current"), "url", url("files/" + apk.getName()),
                "filesize", String.valueOf(apk.length()),
                // the checksum published with the release (if recorded), else that of the file as served
                "md5file", rel.has("md5") ? s(rel, "md5") : md5(Files.readAllBytes(apk.toPath())));
        return r;
    }

    private JsonObject captchaNew(Call c) {
        String[] old = captchas.remove(token(c.get("yanzhengmaimg")));
        String code = old != null && issuedCodes.contains(old[1]) && agentByCode(old[1]) == null ? old[1] : newAgentCode();
        String text = captchaText(null), tok = hex(8);
        captchas.put(tok, new String[]{text, code});
        return put(reply(1, "获取成功"), "vr_code", text, "yanzhengmaimg", url("captcha/" + tok + ".png"), "distinguish", code);
    }

    /** A new captcha image and text (other than the old one) in place of the given one, for the same agent code. */
    private JsonObject captchaRefresh(Call c) {
        String[] cap = captchas.remove(token(c.get("yanzhengmaimg")));
        if (cap == null) throw new Refuse(0, "验证码已失效，请重新进入页面");
        String text = captchaText(cap[0]), tok = hex(8);
        captchas.put(tok, new String[]{text, cap[1]});
        return put(reply(1, "刷新成功"), "vr_code", text, "yanzhengmaimg", url("captcha/" + tok + ".png"));
    }

    /** Four random captcha characters, other than the text not. */
    private String captchaText(String not) {
        String text;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 4; i++) b.append(CAPTCHA_CHARS.charAt(rnd.nextInt(CAPTCHA_CHARS.length())));
            text = b.toString();
        } while (text.equals(not));
        return text;
    }

    /** The typed captcha ("yanzhengma") must be the text of the live captcha "yanzhengmaimg". */
    private void checkCaptcha(Call c) {
        String[] cap = captchas.get(token(c.get("yanzhengmaimg")));
        if (cap == null) throw new Refuse(0, "图形验证码已失效，请点击图片刷新");
        if (!cap[0].equalsIgnoreCase(c.get("yanzhengma"))) throw new Refuse(0, "图形验证码错误");
    }

    /** yanzhengmaget: without "type" the phone must be new (registration), with it registered (password). */
    private JsonObject smsForPhone(Call c) {
        checkCaptcha(c);
        String phone = c.get("mobilePhone");
        if (!phone.matches(PHONE)) throw new Refuse(0, "请输入正确的手机号");
        boolean known = agentByPhone(phone) != null;
        if (c.get("type").isEmpty() && known) throw new Refuse(0, "该手机号已注册");
        if (!c.get("type").isEmpty() && !known) throw new Refuse(0, "该手机号未注册");
        sendSms(phone);
        return reply(1, "短信验证码已发送");
    }

    private JsonObject register(Call c) {
        String phone = c.get("mobilePhone"), name = c.get("name"), code = c.get("distinguish");
        if (!phone.matches(PHONE)) throw new Refuse(0, "请输入正确的手机号");
        if (name.isEmpty() || name.length() > 20) throw new Refuse(0, "请输入姓名");
        checkPassword(c.get("password"));
        if (agentByPhone(phone) != null) throw new Refuse(0, "该手机号已注册");
        JsonObject superior = agentByCode(c.get("agent_id"));
        if (superior == null) throw new Refuse(0, "上级代理工号不存在");
        if (!issuedCodes.contains(code) || agentByCode(code) != null) throw new Refuse(0, "工号无效，请重新进入注册页面");
        useSms(phone, c.get("duanxin"));
        JsonObject a = put(new JsonObject(), "id", nextId(arr("agents")), "name", name, "mobilePhone", phone,
                "password", c.get("password"), "proxyRank", "1", "distinguish", code, "parent", s(superior, "distinguish"),
                "balance", "0.00", "registrationTime", now(), "loginTime", "", "state", "1", "ifdaikuan", s(superior, "ifdaikuan"), "pic", "");
        arr("agents").add(a);
        issuedCodes.remove(code);
        return reply(1, "注册成功");
    }

    /** forgetpassword (self == null) and agentpasswosrd (self = the logged-in agent). */
    private JsonObject setPassword(Call c, JsonObject self) {
        String phone = c.get("mobilePhone");
        if (self != null && !phone.equals(s(self, "mobilePhone"))) throw new Refuse(0, "手机号与当前账号不一致");
        JsonObject a = agentByPhone(phone);
        if (a == null) throw new Refuse(0, "该手机号未注册");
        checkPassword(c.get("password"));
        checkCaptcha(c);
        useSms(phone, c.get("duanxin"));
        a.addProperty("password", c.get("password"));
        return reply(1, "密码修改成功");
    }

    private JsonObject smsForWithdrawal(Call c) {
        JsonObject a = me(c);
        if (!c.get("mobilePhone").equals(s(a, "mobilePhone"))) throw new Refuse(0, "手机号与当前账号不一致");
        sendSms(s(a, "mobilePhone"));
        return reply(1, "短信验证码已发送");
    }

    /**
     * No SMS leaves this stub. The code is only kept in outbox and printed, where the backend it
     * imitates sends it to the phone.
     */
    private void sendSms(String phone) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        sms.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        outbox.put(phone, code);
        System.out.println("[StubServer] SMS to " + phone + ": " + code);
    }

    /** Checks the SMS code of that phone and uses it up; call it after every other check. */
    private void useSms(String phone, String code) {
        String[] s = sms.get(phone);
        long minutes = setting("smsMinutes", 10);
        if (s == null || code.isEmpty()) throw new Refuse(0, "请先获取短信验证码");
        if (System.currentTimeMillis() - Long.parseLong(s[1]) > minutes * 60000) throw new Refuse(0, "短信验证码已过期，请重新获取");
        if (!s[0].equals(code)) throw new Refuse(0, "短信验证码错误");
        sms.remove(phone);
    }

    private static void checkPassword(String p) {
        if (p.length() < 6 || p.length() > 20) throw new Refuse(0, "密码长度为6-20位");
    }

    private String newAgentCode() {
        int max = 0;
        List<String> codes = new ArrayList<>(issuedCodes);
        for (JsonObject a : list("agents")) codes.add(s(a, "distinguish"));
        for (String code : codes) max = Math.max(max, intOr(code.replaceAll("\\D", ""), 0));
        String code = String.format("A%03d", max + 1);
        issuedCodes.add(code);
        return code;
    }

    // ------------------------------------------------------------------ agent, rank, team

    /** The agent as model/User. reward = all income earned; settlement = income not yet paid out. */
    private JsonObject user(JsonObject a) {
        BigDecimal reward = BigDecimal.ZERO, settlement = BigDecimal.ZERO;
        for (JsonObject i : list("incomes")) {
            if (!s(i, "agent").equals(s(a, "distinguish"))) continue;
            reward = reward.add(money(s(i, "commission")));
            if ("1".equals(s(i, "state"))) settlement = settlement.add(money(s(i, "commission")));
        }
        return put(new JsonObject(), "id", s(a, "id"), "name", s(a, "name"), "mobilePhone", s(a, "mobilePhone"), "password", "",
                "duties", rankTitle(s(a, "proxyRank")), "proxyRank", s(a, "proxyRank"), "pic", avatarUrl(a), "parent", s(a, "parent"),
                "balance", money(s(a, "balance")).toPlainString(), "reward", reward.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                "settlement", settlement.setScale(2, RoundingMode.HALF_UP).toPlainString(), "loginTime", s(a, "loginTime"),
                "registrationTime", s(a, "registrationTime"), "state", s(a, "state"), "distinguish", s(a, "distinguish"),
                "user", s(a, "mobilePhone"), "ifdaikuan", s(a, "ifdaikuan"));
    }

    private String avatarUrl(JsonObject a) {
        return s(a, "pic").isEmpty() ? url("avatar/" + s(a, "distinguish") + ".png") : url(s(a, "pic"));
    }

    private JsonObject proxyRank(Call c) {
        me(c);
        JsonObject rank = find("ranks", "id", c.get("id"));
        if (rank == null) throw new Refuse(0, "代理等级不存在");
        JsonArray bankRows = new JsonArray(), loanRows = new JsonArray();
        bankRows.add(row("银行", rankTitle("1"), rankTitle("2"), rankTitle("3"), "产品数", "结算"));
        Map<String, int[]> byBank = new LinkedHashMap<>();   // bank -> {min, max} commission per rank, card count
        for (JsonObject card : list("cards")) {
            int[] v = byBank.get(s(card, "bank"));
            if (v == null) byBank.put(s(card, "bank"), v = new int[]{Integer.MAX_VALUE, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE, 0, 0});
            for (int i = 0; i < 3; i++) {
                v[2 * i] = Math.min(v[2 * i], intOr(commission(card, i + 1), 0));
                v[2 * i + 1] = Math.max(v[2 * i + 1], intOr(commission(card, i + 1), 0));
            }
            v[6]++;
        }
        for (Map.Entry<String, int[]> e : byBank.entrySet()) {
            int[] v = e.getValue();
            bankRows.add(row(e.getKey(), range(v[0], v[1]), range(v[2], v[3]), range(v[4], v[5]), v[6] + "款", s(obj(data, "service"), "cardSettle")));
        }
        loanRows.add(row("贷款产品", rankTitle("1"), rankTitle("2"), rankTitle("3"), "期限", "参考月息"));
        for (JsonObject loan : list("loans")) {
            JsonArray info = loan.getAsJsonArray("showInformation");
            loanRows.add(row(s(loan, "name"), commission(loan, 1), commission(loan, 2), commission(loan, 3), info.get(2).getAsString(), info.get(1).getAsString()));
        }
        JsonObject o = put(new JsonObject(), "proxyRank", s(rank, "title"), "title", s(rank, "loanTitle"), "content", s(rank, "loanContent"),
                "title1", s(rank, "cardTitle"), "content1", s(rank, "cardContent"), "bankCommissionTitle", "银行佣金",
                "bankCommissionPic", url("img/bank-commission-" + s(rank, "id") + ".png"), "integralCommissionTitle", "贷款佣金",
                "integralCommissionPic", url("img/loan-commission-" + s(rank, "id") + ".png"));
        o.add("proxyRankList", rankList());
        o.add("bankCommissionArray", bankRows);
        o.add("integralCommissionArray", loanRows);
        return withData(reply(1, "获取成功"), one(o));
    }

    private static String range(int min, int max) { return min == max ? "" + max : min + "-" + max; }

    private JsonArray rankList() {
        JsonArray out = new JsonArray();
        for (JsonObject r : list("ranks"))
            out.add(put(new JsonObject(), "pic", url("img/rank" + s(r, "id") + ".png"), "proxyrank", s(r, "title"), "commission", s(r, "commission")));
        return out;
    }

    private JsonObject team(Call c, int level) {
        JsonObject me = me(c);
        List<List<JsonObject>> levels = new ArrayList<>();
        Set<String> seen = new HashSet<>(Collections.singleton(s(me, "distinguish")));
        Set<String> parents = new HashSet<>(seen);
        for (int depth = 0; depth < 3; depth++) {
            List<JsonObject> below = new ArrayList<>();
            for (JsonObject a : list("agents"))
                if (parents.contains(s(a, "parent")) && seen.add(s(a, "distinguish"))) below.add(a);
            sortDesc(below, "registrationTime");
            levels.add(below);
            parents = new HashSet<>();
            for (JsonObject a : below) parents.add(s(a, "distinguish"));
        }
        int[] pg = paging(c);
        List<JsonObject> all = levels.get(level - 1), part = slice(all, pg);
        JsonObject r = reply(1, "获取成功");
        put(r, "totalone", "" + levels.get(0).size(), "totaltow", "" + levels.get(1).size(), "totalthree", "" + levels.get(2).size());
        r.addProperty("pagenum", pages(all.size(), pg[1]));
        if (part.isEmpty()) return put(r, "res_code", 0, "res_msg", all.isEmpty() ? "暂无团队成员" : "暂无更多数据");
        JsonArray items = new JsonArray();
        for (JsonObject a : part)
            items.add(put(new JsonObject(), "name", s(a, "name"), "mobilePhone", s(a, "mobilePhone"), "proxyRank", s(a, "proxyRank"),
                    "parent", s(a, "parent"), "registrationTime", s(a, "registrationTime"), "proxyRank1", rankTitle(s(a, "proxyRank"))));
        return withData(r, items);
    }

    private JsonObject posters(Call c) {
        JsonObject a = me(c);
        JsonArray urls = new JsonArray();
        int n = setting("posterCount", 3);
        for (int i = 1; i <= n; i++) urls.add(url("poster/invite-" + s(a, "distinguish") + "-" + i + ".jpg"));
        return withData(reply(1, "获取成功"), urls);
    }

    private JsonObject avatar(Call c) {
        JsonObject a = me(c);
        byte[] b = c.files.get("pic");
        if (b == null || b.length == 0) throw new Refuse(0, "请选择头像图片");
        String path = "upload/avatar-" + s(a, "distinguish") + "-" + (++uploadSeq) + (isPng(b) ? ".png" : ".jpg");
        uploads.put("/" + path, b);
        a.addProperty("pic", path);
        return reply(1, "头像上传成功");
    }

    // ------------------------------------------------------------------ products and applications

    private JsonObject home(Call c) {
        me(c);
        JsonArray cards = new JsonArray(), cardBanners = new JsonArray(), notices = new JsonArray(), loans = new JsonArray(), loanBanners = new JsonArray();
        List<JsonObject> allCards = list("cards"), allLoans = list("loans");
        for (JsonObject p : allCards.subList(0, Math.min(allCards.size(), setting("homeCards", 8))))
            cards.add(put(new JsonObject(), "creditCard_id", s(p, "id"), "productLogo", "img/card" + s(p, "id") + ".png",   // relative: the client prefixes a host
                    "introduction", s(p, "introduction"), "remarks", s(p, "remarks"), "creditCardName", s(p, "name")));
        for (JsonObject p : allLoans.subList(0, Math.min(allLoans.size(), setting("homeLoans", 5)))) {
            JsonObject o = put(new JsonObject(), "loan_id", s(p, "id"), "productLogo", url("img/loan" + s(p, "id") + ".png"), "scope", s(p, "scope"), "loanName", s(p, "name"));
            o.add("showInformation", p.get("showInformation").deepCopy());
            loans.add(o);
        }
        for (String id : strings(obj(data, "banners").getAsJsonArray("card"))) {
            JsonObject p = product("card", id);
            if (p != null) cardBanners.add(put(new JsonObject(), "homeLogo", url("banner/card-" + id + ".jpg"), "creditCard_id", id, "creditCardName", s(p, "name")));
        }
        for (String id : strings(obj(data, "banners").getAsJsonArray("loan"))) {
            JsonObject p = product("loan", id);
            if (p != null) loanBanners.add(put(new JsonObject(), "homeLogo", url("banner/loan-" + id + ".jpg"), "loan_id", id, "loanName", s(p, "name"),
                    "beijingtu", url("poster/loan-" + id + "-detail.jpg")));
        }
        for (JsonObject n : newestNotices())
            notices.add(put(new JsonObject(), "id", s(n, "id"), "title", s(n, "title"), "xinwen", url("notice/" + s(n, "id") + ".html")));
        JsonObject r = reply(1, "获取成功");
        r.add("creditCard", cards);
        r.add("creditCardHomelogo", cardBanners);
        r.add("gonggao", notices);
        r.add("loanProducts", loans);
        r.add("loanProductsHomelogo", loanBanners);
        return r;
    }

    /** allcreditcard / allloanproducts: one page of products; a page past the end is refused. */
    private JsonObject products(Call c, String kind) {
        JsonObject a = me(c);
        boolean card = kind.equals("card");
        int[] pg = paging(c);
        List<JsonObject> all = list(card ? "cards" : "loans"), part = slice(all, pg);
        if (part.isEmpty()) throw new Refuse(0, all.isEmpty() ? "暂无产品" : "暂无更多数据");
        JsonObject r = put(reply(1, "获取成功"), "pagenum", pages(all.size(), pg[1]), "total", "" + all.size(), "ifdaikuan", s(a, "ifdaikuan"));
        if (card) put(r, "dianhua", s(obj(data, "service"), "dianhua"), "gundong", s(obj(data, "service"), "gundong"));
        JsonArray items = new JsonArray();
        for (JsonObject p : part) {
            String id = s(p, "id");
            JsonObject o = put(new JsonObject(), "productLogo", url("img/" + kind + id + ".png"), card ? "creditCardName" : "loanName", s(p, "name"),
                    card ? "creditCard_id" : "loan_id", id, "commission", commission(p, intOr(s(a, "proxyRank"), 1)),
                    "commission0", commission(p, 1), "commission1", commission(p, 2), "commission2", commission(p, 3),
                    "exclusivePosters", url("poster/" + kind + "-" + id + ".jpg"));
            o.add("label", p.get("labels").deepCopy());
            items.add(o);
        }
        r.add("data", items);
        r.add("proxyrank", rankList());
        return r;
    }

    private JsonObject applyPage(Call c, String kind) {
        me(c);
        JsonObject p = product(kind, c.get("id"));
        if (p == null) throw new Refuse(0, "产品不存在或已下架");
        String id = s(p, "id");
        JsonObject o = put(new JsonObject(), "exclusivePosters", url("poster/" + kind + "-" + id + ".jpg"), "creditCard_id", id,
                "creditCardName", s(p, "name"), "jumpLink", url("apply/" + kind + "-" + id + ".html"));
        o.add("announce", obj(data, "applyNotes").get(kind).deepCopy());
        JsonArray protocols = new JsonArray();
        for (JsonObject pr : list("protocols"))
            protocols.add(put(new JsonObject(), "id", s(pr, "id"), "chaifen0", s(pr, "chaifen0"), "chaifen1", s(pr, "chaifen1"),
                    "lianjie", url("protocol/" + s(pr, "id") + ".html")));
        o.add("protocol", protocols);
        return withData(reply(1, "获取成功"), one(o));
    }

    /** creditcard / loanproducts: records the customer's application for the logged-in agent. */
    private JsonObject apply(Call c, String kind) {
        JsonObject a = me(c);
        JsonObject p = product(kind, c.get(kind.equals("card") ? "cardBank" : "loanBank"));
        if (p == null) throw new Refuse(0, "产品不存在或已下架");
        String name = c.get("name"), phone = c.get("phone"), pin = c.get("PINCodes").toUpperCase();
        if (!name.matches(CN_NAME)) throw new Refuse(0, "请输入正确的姓名");
        if (!phone.matches(PHONE)) throw new Refuse(0, "请输入正确的手机号");
        if (!pin.matches(ID_CARD)) throw new Refuse(0, "请输入正确的身份证号");
        List<String> agreed = Arrays.asList(c.get("idStr").split("\\s*,\\s*"));
        for (JsonObject pr : list("protocols"))
            if (!agreed.contains(s(pr, "id"))) throw new Refuse(0, "请阅读并同意《" + s(pr, "chaifen1") + "》");
        for (JsonObject x : list("customers"))
            if (s(x, "kind").equals(kind) && s(x, "product").equals(s(p, "id")) && s(x, "phone").equals(phone) && "1".equals(s(x, "state")))
                throw new Refuse(0, "该客户已申请过此产品，请等待审核结果");
        arr("customers").add(put(new JsonObject(), "id", nextId(arr("customers")), "agent", s(a, "distinguish"), "kind", kind,
                "product", s(p, "id"), "name", name, "phone", phone, "PINCodes", pin, "state", "1", "time", now()));
        return reply(1, "申请已提交");
    }

    /** cardinfosrmationget: the agent's customers of one kind and state, with the counts per state. */
    private JsonObject customers(Call c) {
        JsonObject a = me(c);
        String kind = c.get("cardloan"), state = c.get("state");
        if (!kind.equals("card") && !kind.equals("loan")) throw new Refuse(0, "参数 cardloan 错误");
        if (!state.matches("[123]")) throw new Refuse(0, "参数 state 错误");
        int[] count = new int[4];
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject x : list("customers")) {
            if (!s(x, "agent").equals(s(a, "distinguish")) || !s(x, "kind").equals(kind)) continue;
            count[intOr(s(x, "state"), 0) & 3]++;
            if (s(x, "state").equals(state)) all.add(x);
        }
        sortDesc(all, "time");
        int[] pg = paging(c);
        List<JsonObject> part = slice(all, pg);
        JsonObject r = put(reply(1, "获取成功"), "pagenum", pages(all.size(), pg[1]), "total", "" + all.size(),
                "totalone", "" + count[1], "totaltow", "" + count[2], "totalthree", "" + count[3], "ifdaikuan", s(a, "ifdaikuan"));
        if (part.isEmpty()) return put(r, "res_code", 0, "res_msg", all.isEmpty() ? "暂无客户记录" : "暂无更多数据");
        JsonArray items = new JsonArray();
        for (JsonObject x : part) {
            JsonObject p = product(kind, s(x, "product"));
            items.add(put(new JsonObject(), "scheduleSelect", kind.equals("card") ? url("progress/" + s(x, "id") + ".html") : "",
                    "productLogo", url("img/" + kind + s(x, "product") + ".png"), kind.equals("card") ? "creditCardName" : "loanName",
                    p == null ? "已下架产品" : s(p, "name"), "name", s(x, "name"), "cardTime", s(x, "time"), "phone", s(x, "phone"), "PINCodes", s(x, "PINCodes")));
        }
        return withData(r, items);
    }

    // ------------------------------------------------------------------ bank cards, withdrawal, income

    private JsonObject settlementCards(Call c) {
        JsonObject a = me(c);
        JsonArray out = new JsonArray();
        for (JsonObject k : list("settlementCards"))
            if (s(k, "agent").equals(s(a, "distinguish")))
                out.add(put(new JsonObject(), "id", s(k, "id"), "bank", s(k, "bank"), "cardNumber", s(k, "cardNumber")));
        return withData(reply(1, "获取成功"), out);
    }

    private JsonObject addSettlementCard(Call c) {
        JsonObject a = me(c);
        String number = c.get("cardNumber").replace(" ", "");
        if (find("banks", "name", c.get("bank")) == null) throw new Refuse(0, "请选择开户银行");
        if (!number.matches("\\d{12,19}")) throw new Refuse(0, "请输入正确的银行卡号");
        if (!c.get("cardholder").matches(CN_NAME)) throw new Refuse(0, "请输入正确的持卡人姓名");
        if (!c.get("mobilePhone").matches(PHONE)) throw new Refuse(0, "请输入正确的预留手机号");
        if (find("settlementCards", "cardNumber", number) != null) throw new Refuse(0, "该银行卡已添加，请勿重复添加");
        arr("settlementCards").add(put(new JsonObject(), "id", nextId(arr("settlementCards")), "agent", s(a, "distinguish"),
                "bank", c.get("bank"), "cardNumber", number));
        return reply(1, "结算卡已添加");
    }

    private JsonObject withdraw(Call c) {
        JsonObject a = me(c);
        JsonObject card = find("settlementCards", "id", c.get("cardBank"));
        if (card == null || !s(card, "agent").equals(s(a, "distinguish"))) throw new Refuse(0, "请选择本人的结算银行卡");
        if (!c.get("cashAmount").matches("\\d{1,9}") || intOr(c.get("cashAmount"), 0) <= 0) throw new Refuse(0, "请输入正确的提现金额");
        BigDecimal amount = new BigDecimal(c.get("cashAmount")), balance = money(s(a, "balance"));
        if (amount.compareTo(balance) > 0) throw new Refuse(0, "提现金额超过可提现余额");
        useSms(s(a, "mobilePhone"), c.get("duanxin"));
        a.addProperty("balance", balance.subtract(amount).toPlainString());
        BigDecimal fee = amount.multiply(feeRate()).setScale(2, RoundingMode.HALF_UP);
        arr("withdrawals").add(put(new JsonObject(), "id", nextId(arr("withdrawals")), "agent", s(a, "distinguish"),
                "cashAmount", amount.toPlainString(), "serviceCharge", fee.toPlainString(), "state", "1", "applicationTime", now()));
        return reply(1, "提现申请已提交，手续费" + fee.toPlainString() + "元");
    }

    private JsonObject withdrawalRecords(Call c) {
        JsonObject a = me(c);
        LocalDate[] range = dateRange(c);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : list("withdrawals"))
            if (s(w, "agent").equals(s(a, "distinguish")) && inRange(s(w, "applicationTime"), range)) rows.add(w);
        sortDesc(rows, "applicationTime");
        JsonArray items = new JsonArray();
        for (JsonObject w : rows)
            items.add(put(new JsonObject(), "applicationTime", s(w, "applicationTime"), "cashAmount", s(w, "cashAmount"),
                    "serviceCharge", s(w, "serviceCharge"), "state", s(w, "state")));
        return withData(put(reply(1, rows.isEmpty() ? "暂无记录" : "获取成功"), "pagenum", rows.isEmpty() ? 0 : 1, "total", "" + rows.size()), items);
    }

    /** type "own" = commission on the agent's own customers, "share" = profit share from the team. */
    private JsonObject incomeRecords(Call c, String type, String kind) {
        JsonObject a = me(c);
        if (kind == null) throw new Refuse(0, "参数 type 错误");
        LocalDate[] range = dateRange(c);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject i : list("incomes"))
            if (s(i, "agent").equals(s(a, "distinguish")) && s(i, "type").equals(type) && s(i, "kind").equals(kind) && inRange(s(i, "time"), range))
                rows.add(i);
        sortDesc(rows, "time");
        JsonArray items = new JsonArray();
        for (JsonObject i : rows)
            items.add(put(new JsonObject(), "name", s(i, "name"), "state", s(i, "state"), "commission", s(i, "commission"),
                    kind.equals("loan") ? "loanTime" : "cardTime", s(i, "time")));
        return withData(put(reply(1, rows.isEmpty() ? "暂无记录" : "获取成功"), "pagenum", rows.isEmpty() ? 0 : 1, "total", "" + rows.size()), items);
    }

    private static String typeKind(String type) { return "1".equals(type) ? "card" : "2".equals(type) ? "loan" : null; }

    /** startTime/endTime arrive as yyyy-MM-dd or unpadded y-M-d. */
    private static LocalDate[] dateRange(Call c) {
        LocalDate from = date(c.get("startTime")), to = date(c.get("endTime"));
        if (from == null || to == null) throw new Refuse(0, "请选择正确的起止日期");
        if (from.isAfter(to)) throw new Refuse(0, "开始日期不能晚于结束日期");
        return new LocalDate[]{from, to};
    }

    private static LocalDate date(String s) {
        Matcher m = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(s);
        try {
            return m.find() ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean inRange(String time, LocalDate[] range) {
        LocalDate d = date(time);
        return d != null && !d.isBefore(range[0]) && !d.isAfter(range[1]);
    }

    private BigDecimal feeRate() {
        return new BigDecimal(s(obj(data, "service"), "feeRate"));
    }

    // ------------------------------------------------------------------ info pages

    private JsonObject notices(Call c) {
        int[] pg = paging(c);
        List<JsonObject> all = newestNotices(), part = slice(all, pg);
        JsonObject r = put(reply(1, "获取成功"), "pagenum", pages(all.size(), pg[1]), "total", "" + all.size());
        if (part.isEmpty()) put(r, "res_code", 0, "res_msg", all.isEmpty() ? "暂无公告" : "暂无更多数据");
        JsonArray items = new JsonArray();
        for (JsonObject n : part)
            items.add(put(new JsonObject(), "id", s(n, "id"), "pic", url("img/notice" + s(n, "id") + ".png"), "sort", "" + (all.indexOf(n) + 1),
                    "type", "1", "title", s(n, "title"), "content", s(n, "content"), "str1", "", "str2", "",
                    "xinwen", url("notice/" + s(n, "id") + ".html"), "releaseTime", s(n, "releaseTime"), "state", "1"));
        r.add("gonggao", items);
        return r;
    }

    private JsonObject kefu() {
        JsonObject k = obj(data, "kefu");
        return put(new JsonObject(), "id", "1", "wechat", s(k, "wechat"), "QRCode", url("img/kefu-qr.png"), "pic", url("img/kefu.png"),
                "phone", s(k, "phone"), "workHours", s(k, "workHours"), "timePoint", s(k, "timePoint"), "remarks", s(k, "remarks"),
                "state", "1", "releaseTime", s(k, "releaseTime"));
    }

    private JsonObject company(String m) {
        JsonObject k = obj(obj(data, "company"), m);
        return put(reply(1, "获取成功"), "companyName", s(k, "companyName"), "companyContent", s(k, "companyContent"),
                "companyQRCode", url("img/" + m + "-qr.png"));
    }

    private List<JsonObject> newestNotices() {
        List<JsonObject> all = list("notices");
        sortDesc(all, "releaseTime");
        return all;
    }

    /** Tiny pages behind jumpLink, protocol links, notice links, agreements and progress links. */
    private synchronized String htmlPage(String path) {
        Matcher m = Pattern.compile("^/(notice|protocol|agreement|progress|apply)/(?:(card|loan)-)?(\\w+)\\.html$").matcher(path);
        String title, body;
        if (!m.find()) return null;
        String id = m.group(3);
        JsonObject o;
        switch (m.group(1)) {
            case "notice": o = find("notices", "id", id); title = s(o, "title"); body = s(o, "content") + "（" + s(o, "releaseTime") + "）"; break;
            case "protocol": o = find("protocols", "id", id); title = s(o, "chaifen1"); body = s(o, "content"); break;
            case "agreement": o = find("withdrawAgreements", "id", id); title = s(o, "title"); body = s(o, "content"); break;
            case "progress":
                o = find("customers", "id", id);
                JsonObject p = o == null ? null : product(s(o, "kind"), s(o, "product"));
                title = "申请进度";
                body = s(o, "name") + " 申请 " + s(p, "name") + "：" + new String[]{"未知", "审核中", "已通过", "未通过"}[intOr(s(o, "state"), 0) & 3];
                break;
            default:
                o = m.group(2) == null ? null : product(m.group(2), id);
                title = s(o, "name") + " 在线申请";
                body = "申请信息已提交，请留意银行或机构的审核短信。";
        }
        if (o == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
                + "</h3><p>" + esc(body) + "</p></body></html>";
    }

    // ------------------------------------------------------------------ images

    /** A solid PNG with a colour derived from the name; a captcha carries its text. */
    private static byte[] png(String name, String text, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(text != null ? new Color(235, 240, 245) : Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f));
        g.fillRect(0, 0, w, h);
        if (text != null) {
            try {
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g.setFont(new Font(Font.MONOSPACED, Font.BOLD, Math.min(h * 2 / 3, w * 4 / 3 / Math.max(1, text.length()))));
                FontMetrics fm = g.getFontMetrics();
                g.setColor(new Color(40, 50, 90));
                g.drawString(text, (w - fm.stringWidth(text)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
            } catch (Throwable noFonts) {
                // No fonts on this machine: the image stays plain.
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static boolean isPng(byte[] b) { return b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'; }

    // ------------------------------------------------------------------ small helpers

    private static JsonObject reply(int code, String msg) { return put(new JsonObject(), "res_code", code, "res_msg", msg); }
    private static JsonObject withData(JsonObject r, JsonArray data) { r.add("data", data); return r; }
    private static JsonArray one(JsonElement e) { JsonArray a = new JsonArray(); a.add(e); return a; }

    /** Sets key/value pairs (Strings or Numbers) on o and returns it. */
    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Number) o.addProperty((String) kv[i], (Number) kv[i + 1]);
            else o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return o;
    }

    private static String pick(JsonObject t, String key, int i) { return strings(t.getAsJsonArray(key)).get(i % t.getAsJsonArray(key).size()); }
    private static JsonArray row(String... cells) { return GSON.toJsonTree(cells).getAsJsonArray(); }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    private JsonArray arr(String k) {
        if (!data.has(k) || !data.get(k).isJsonArray()) data.add(k, new JsonArray());
        return data.getAsJsonArray(k);
    }

    private List<JsonObject> list(String k) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(k)) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    private JsonObject find(String k, String field, String value) {
        for (JsonObject o : list(k)) if (s(o, field).equals(value)) return o;
        return null;
    }

    private JsonObject agentByCode(String code) { return code == null || code.isEmpty() ? null : find("agents", "distinguish", code); }
    private JsonObject agentByPhone(String phone) { return phone.isEmpty() ? null : find("agents", "mobilePhone", phone); }
    private JsonObject product(String kind, String id) { return find("card".equals(kind) ? "cards" : "loans", "id", id); }
    private String rankTitle(String rank) { return s(find("ranks", "id", rank), "title"); }

    private JsonArray banks() {
        JsonArray out = new JsonArray();
        for (JsonObject b : list("banks")) out.add(put(new JsonObject(), "id", s(b, "id"), "name", s(b, "name")));
        return out;
    }

    /** Commission of a product for rank 1..3 (clamped to the ranks the product lists). */
    private static String commission(JsonObject p, int rank) {
        JsonArray cm = p.getAsJsonArray("commissions");
        return cm == null || cm.size() == 0 ? "0" : cm.get(Math.max(0, Math.min(cm.size(), rank) - 1)).getAsString();
    }

    private static String nextId(JsonArray a) {
        int max = 0;
        for (JsonElement e : a) if (e.isJsonObject()) max = Math.max(max, intOr(s(e.getAsJsonObject(), "id"), 0));
        return String.valueOf(max + 1);
    }

    private static void sortDesc(List<JsonObject> l, final String key) { Collections.sort(l, (x, y) -> s(y, key).compareTo(s(x, key))); }

    private static int[] paging(Call c) {
        return new int[]{Math.max(1, intOr(c.get("pageCurrent"), 1)), Math.max(1, Math.min(100, intOr(c.get("pageSize"), 20)))};
    }

    private static <T> List<T> slice(List<T> all, int[] pg) {
        long from = (long) (pg[0] - 1) * pg[1];
        return from >= all.size() ? Collections.<T>emptyList() : all.subList((int) from, (int) Math.min(all.size(), from + pg[1]));
    }

    private static int pages(int total, int size) { return (total + size - 1) / size; }
    private static int intOr(String s, int dflt) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; } }

    private static BigDecimal money(String s) {
        try { return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP); } catch (RuntimeException e) { return BigDecimal.ZERO.setScale(2); }
    }

    private static String token(String url) {
        String t = url.substring(url.lastIndexOf('/') + 1);
        if (t.contains("?")) t = t.substring(0, t.indexOf('?'));
        return t.endsWith(".png") ? t.substring(0, t.length() - 4) : t;
    }

    private int setting(String key, int dflt) { return intOr(s(obj(data, "service"), key), dflt); }
    private String url(String path) { return origin() + "/" + path; }
    private String hex(int bytes) { byte[] b = new byte[bytes]; rnd.nextBytes(b); return hex(b); }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String md5(byte[] b) {
        try { return hex(MessageDigest.getInstance("MD5").digest(b)); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
