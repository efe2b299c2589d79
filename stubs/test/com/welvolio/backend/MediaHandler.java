// Backend stand-in: the media, message and account endpoints the plain ops can't say (paged
// lists with totals, comments signed by their author, the questionnaire template, per-user
// flags, prices, assistant-message actions, phone change, QR codes, music, school and live).
// Everything answered was posted before or derives from the request and the stored records;
// "me" is the posted accessToken. Paying answers unpaid: an order is recorded, nothing is paid.
package com.welvolio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaHandler implements BackendStub.Handler {

    @Override
    public JSONObject handle(BackendStub stub, String path, Map<String, String> p, String[] a) throws Exception {
        String me = p.get("accessToken");
        switch (a[0]) {
            case "page": { // page <coll> <dataKey> <param[=field]>...: the matching records of page pageNo, and total
                List<Map<String, String>> hit = filter(stub.records(a[1]), p, a, 3);
                return BackendStub.ok(page(hit, p, a[2]).put("total", hit.size()));
            }
            case "comment": { // comment <coll> <idField> <dateField>: signed by the poster
                Map<String, String> c = new LinkedHashMap<>(p);
                c.remove("accessToken");
                c.remove("authToken");
                Map<String, String> u = stub.find("users", "accessToken", me);
                for (String k : new String[]{"name", "role", "avatar"}) c.put(k, u == null || u.get(k) == null ? "" : u.get(k));
                c.put("commentAccessToken", me);
                c.put(a[3], now());
                return BackendStub.ok(stub.add(a[1], c, a[2]));
            }
            case "wenjuanGet": {
                Map<String, String> t = stub.find("wenJuanTemplates", "accessToken", me);
                JSONObject o = new JSONObject().put("greetWord", "").put("questions", "");
                if (t != null) o.put("greetWord", t.get("greetWord")).put("questions", t.get("questions"));
                return BackendStub.ok(o);
            }
            case "wenjuanNew": { // the couples' answers for the posted schedule or planner order: the bride's (marryRole 2), the groom's (1); no read mark is kept, so each counts as new
                int xinniang = 0, xinlang = 0;
                for (Map<String, String> r : filter(stub.records("wenJuanUsers"), p, new String[]{"scheduleId", "plannerOrderId"}, 0)) {
                    if ("2".equals(r.get("marryRole"))) xinniang++;
                    else if ("1".equals(r.get("marryRole"))) xinlang++;
                }
                return BackendStub.ok(new JSONObject().put("xinniangNewCount", xinniang).put("xinlangNewCount", xinlang));
            }
            case "wenjuanEdit": { // the template, and the page a couple answers it on
                Map<String, String> t = stub.find("wenJuanTemplates", "accessToken", me);
                if (t == null) t = stub.add("wenJuanTemplates", new LinkedHashMap<>(), "wenJuanId");
                for (String k : new String[]{"accessToken", "greetWord", "questions", "scheduleId", "plannerOrderId"}) t.put(k, String.valueOf(p.get(k)));
                return BackendStub.ok(new JSONObject().put("url", stub.url() + "appweb/wenJuan.do?wenJuanId=" + t.get("wenJuanId")));
            }
            case "flag": { // flag <field> <default>: the user's own setting
                Map<String, String> u = stub.find("users", "accessToken", me);
                String v = u == null || u.get(a[1]) == null ? a[2] : u.get(a[1]);
                return BackendStub.ok(new JSONObject().put(a[1], v));
            }
            case "price": { // add one of my prices, or change it when its id is posted
                if (empty(p.get("area")) || empty(p.get("price"))) return BackendStub.fail("请输入区域和价格");
                Map<String, String> price = p.get("id") == null ? null : stub.find("prices", "priceId", p.get("id"));
                if (price == null) {
                    price = new LinkedHashMap<>();
                    price.put("accessToken", me);
                    price = stub.add("prices", price, "priceId");
                }
                price.put("area", p.get("area"));
                price.put("price", p.get("price"));
                return BackendStub.ok(price);
            }
            case "priceFirst": { // moves the price to the top of the list
                Map<String, String> price = stub.find("prices", "priceId", p.get("priceId"));
                if (price == null) return BackendStub.fail("价格不存在");
                stub.records("prices").remove(price);
                stub.records("prices").add(0, price);
                return BackendStub.ok(null);
            }
            case "assistant": { // assistant <agreeParam>: an assistant message acted on; agreeing to a join sets the team, to a service's ask (type 8) lets it act
                Map<String, String> m = stub.find("assistantMessages", "messageId", p.get("messageId"));
                if (m == null) return BackendStub.fail("消息不存在");
                boolean agree = !"0".equals(p.get(a[1]));
                m.put("button", "");
                m.put("content", m.get("content") + (agree ? "（已同意）" : "（已拒绝）"));
                String joiner = p.get("applyAccessToken") != null ? p.get("applyAccessToken") : agree && p.get("inviteAccessToken") != null ? me : null;
                Map<String, String> u = joiner == null ? null : stub.find("users", "accessToken", joiner);
                if (agree && u != null && p.get("teamId") != null) {
                    u.put("teamId", p.get("teamId"));
                    u.put("teamAdmin", "0"); // a member who joined, not an admin
                }
                if (agree && "8".equals(m.get("type"))) {
                    Map<String, String> q = new LinkedHashMap<>();
                    q.put("accessToken", m.get("accessToken"));
                    q.put("kefu", "1");
                    new TeamsHandler().handle(stub, path, q, new String[]{"permission", "update"});
                }
                return BackendStub.ok(new JSONObject().put("message", new JSONObject(m)));
            }
            case "changePhone": {
                Map<String, String> code = null;
                for (Map<String, String> c : stub.records("smsCodes")) if (c.get("phone").equals(p.get("phone"))) code = c;
                if (code == null || !code.get("smsCode").equals(p.get("smsCode"))) return BackendStub.fail("验证码错误");
                if (stub.find("users", "phone", p.get("phone")) != null) return BackendStub.fail("该手机号已注册");
                Map<String, String> u = stub.find("users", "accessToken", me);
                if (u == null) return BackendStub.fail("未登录");
                u.put("phone", p.get("phone"));
                return BackendStub.ok(null);
            }
            case "weixinBind": { // WeChat's code (WXEntryActivity) binds my account; WeChat's profile can't be had: the avatar is the served placeholder under the code, the name the account's
                Map<String, String> u = stub.find("users", "accessToken", me);
                if (empty(p.get("code")) || u == null) return BackendStub.fail("微信授权失败");
                Map<String, String> b = stub.find("weixinBinds", "accessToken", me);
                if (b == null) b = stub.add("weixinBinds", BackendStub.record("accessToken", me));
                b.put("code", p.get("code"));
                b.put("avatar", stub.url() + "resources/weixin/" + p.get("code") + ".png");
                b.put("name", u.get("name"));
                return BackendStub.ok(null).put("message", "微信绑定成功");
            }
            case "weixinBindInfo": { // my binding; no avatar while unbound
                Map<String, String> b = stub.find("weixinBinds", "accessToken", me);
                return BackendStub.ok(b != null ? b : Collections.singletonMap("avatar", ""));
            }
            case "qr": { // a code the server issued before: what the app is to do with it
                Map<String, String> q = stub.find("qrCodes", "qrcode", p.get("qrcode"));
                if (q == null) return BackendStub.fail("无法识别的二维码");
                return BackendStub.ok(q);
            }
            case "myComments": { // comments on my dynamics, each with its dynamic
                List<Map<String, String>> hit = new ArrayList<>();
                for (Map<String, String> c : stub.records("dynamicComments")) {
                    Map<String, String> d = stub.find("dynamics", "dynamicId", c.get("dynamicId"));
                    if (d == null || me == null || !me.equals(d.get("userAccessToken"))) continue;
                    Map<String, String> o = new LinkedHashMap<>(c);
                    JSONObject dyn = new JSONObject(d);
                    Map<String, String> author = stub.find("users", "accessToken", d.get("userAccessToken"));
                    for (String k : new String[]{"name", "role"}) dyn.put(k, author == null ? "" : String.valueOf(author.get(k)));
                    dyn.put("image", d.getOrDefault("image", ""));
                    o.put("dynamic", dyn.toString());
                    hit.add(o);
                }
                return BackendStub.ok(page(hit, p, "dynamicComments").put("total", hit.size()));
            }
            case "search": { // search <coll> <dataKey> <field>: records whose field holds the keyword
                List<Map<String, String>> hit = new ArrayList<>();
                for (Map<String, String> r : stub.records(a[1])) if (String.valueOf(r.get(a[3])).contains(String.valueOf(p.get("keyword")))) hit.add(r);
                return BackendStub.ok(new JSONObject().put(a[2], new JSONArray(hit)));
            }
            case "auditList": { // uploaded music waiting for audit (audit "2"); the audit list calls the name musicName
                List<Map<String, String>> hit = new ArrayList<>();
                for (Map<String, String> m : stub.records("musicItems")) {
                    if (!"2".equals(m.get("audit"))) continue;
                    Map<String, String> o = new LinkedHashMap<>(m);
                    o.put("musicName", m.get("name"));
                    hit.add(o);
                }
                return BackendStub.ok(page(hit, p, "musicList"));
            }
            case "musicTypes": { // the types, each with the count of music passed into it
                JSONArray arr = new JSONArray();
                for (Map<String, String> t : stub.records("musicTypes")) {
                    int n = 0;
                    for (Map<String, String> m : stub.records("musicItems")) if (inType(m, t.get("musicTypeId"))) n++;
                    arr.put(new JSONObject(t).put("musicCount", String.valueOf(n)));
                }
                return BackendStub.ok(new JSONObject().put("musicTypes", arr));
            }
            case "musicItems": { // musicItems [collected]: a type's music (type 2 by plays, else newest first), or my collected music
                List<Map<String, String>> hit = new ArrayList<>();
                for (Map<String, String> m : stub.records("musicItems")) {
                    boolean collected = collect(stub, me, m.get("musicItemId")) != null;
                    if (a.length > 1 ? !collected : !inType(m, p.get("musicTypeId"))) continue;
                    Map<String, String> o = new LinkedHashMap<>(m);
                    o.put("isCollect", collected ? "1" : "0");
                    hit.add(o);
                }
                Collections.reverse(hit);
                if ("2".equals(p.get("type"))) hit.sort((x, y) -> Integer.parseInt(y.getOrDefault("playCount", "0")) - Integer.parseInt(x.getOrDefault("playCount", "0")));
                return BackendStub.ok(page(hit, p, "musicItemList"));
            }
            case "collect": {
                if (stub.find("musicItems", "musicItemId", p.get("musicItemId")) == null) return BackendStub.fail("音乐不存在");
                if (collect(stub, me, p.get("musicItemId")) == null) {
                    Map<String, String> c = new LinkedHashMap<>();
                    c.put("accessToken", me);
                    c.put("musicItemId", p.get("musicItemId"));
                    stub.add("musicCollects", c);
                }
                return BackendStub.ok(null);
            }
            case "uncollect": {
                Map<String, String> c = collect(stub, me, p.get("musicItemId"));
                if (c == null) return BackendStub.fail("未收藏");
                stub.records("musicCollects").remove(c);
                return BackendStub.ok(null);
            }
            case "downloadInfo": { // free downloads left this week (-1: unlimited) and the mail to send to
                Map<String, String> u = stub.find("users", "accessToken", me);
                return BackendStub.ok(new JSONObject().put("freeDownCount", u == null ? "0" : u.getOrDefault("freeDownCount", "0"))
                        .put("email", u == null ? "" : u.getOrDefault("email", "")));
            }
            case "download": { // the music is mailed: one free download is used up
                Map<String, String> u = stub.find("users", "accessToken", me);
                int left = u == null ? 0 : Integer.parseInt(u.getOrDefault("freeDownCount", "0"));
                if (left == 0) return BackendStub.fail("本周免费下载次数已用完");
                if (left > 0) u.put("freeDownCount", String.valueOf(left - 1));
                Map<String, String> d = new LinkedHashMap<>();
                d.put("accessToken", me);
                d.put("musicItemId", p.get("musicItemId"));
                d.put("email", p.get("email"));
                stub.add("musicDownloads", d);
                return BackendStub.ok(new JSONObject().put("freeDownCount", left > 0 ? left - 1 : left));
            }
            case "played": {
                Map<String, String> m = stub.find("musicItems", "musicItemId", p.get("musicItemId"));
                if (m == null) return BackendStub.fail("音乐不存在");
                m.put("playCount", String.valueOf(Integer.parseInt(m.getOrDefault("playCount", "0")) + 1));
                return BackendStub.ok(null);
            }
            case "schoolInfo": { // the school page of a role: courses by kind, mine bought, my open words
                String role = String.valueOf(p.get("role"));
                JSONObject o = new JSONObject().put("roles", new JSONArray(stub.records("schoolRoles"))).put("advertCourses", new JSONArray())
                        .put("uploadCourseOpen", "0").put("uploadCourseOpenWeixin", "");
                List<Map<String, String>> payed = new ArrayList<>();
                for (Map<String, String> c : stub.records("schoolCourses")) if (!"3".equals(c.get("type")) && bought(stub, me, c)) payed.add(c);
                section(o, "payedCourse", payed);
                String[] kinds = {"", "vipCourse", "payCourse", "freeCourse"};
                for (int k = 1; k <= 3; k++) {
                    List<Map<String, String>> hit = new ArrayList<>();
                    for (Map<String, String> c : stub.records("schoolCourses")) if (String.valueOf(k).equals(c.get("type")) && role.equals(c.get("role"))) hit.add(c);
                    section(o, kinds[k], hit);
                }
                o.put("openWords", new JSONArray(stub.records("openWords")));
                return BackendStub.ok(o);
            }
            case "courses": { // courses [payed]: a kind of a role's courses, or the ones I bought; more = 1 while pages follow
                List<Map<String, String>> hit = new ArrayList<>();
                for (Map<String, String> c : stub.records("schoolCourses")) {
                    boolean keep = a.length > 1 ? !"3".equals(c.get("type")) && bought(stub, me, c)
                            : String.valueOf(p.get("type")).equals(c.get("type")) && String.valueOf(p.get("role")).equals(c.get("role"));
                    if (keep) hit.add(c);
                }
                JSONObject o = page(hit, p, "courses");
                int size = empty(p.get("pageSize")) ? hit.size() : Integer.parseInt(p.get("pageSize"));
                int no = empty(p.get("pageNo")) ? 1 : Integer.parseInt(p.get("pageNo"));
                return BackendStub.ok(o.put("more", no * size < hit.size() ? 1 : 0));
            }
            case "course": { // a course as the viewer sees it: bought or not, its author, details and chapters
                Map<String, String> c = stub.find("schoolCourses", "schoolCourseId", p.get("schoolCourseId"));
                if (c == null) return BackendStub.fail("课程不存在");
                Map<String, String> u = stub.find("users", "accessToken", c.get("userAccessToken"));
                JSONObject o = new JSONObject(c).put("buy", bought(stub, me, c) ? "1" : "0").put("schoolCourseLookId", "")
                        .put("userAccessToken", c.getOrDefault("userAccessToken", "")).put("userName", u == null ? "" : u.get("name"))
                        .put("userRole", u == null ? "" : u.get("role")).put("userAvatar", u == null ? "" : u.getOrDefault("avatar", "")).put("userAttention", "0")
                        .put("details", new JSONArray(c.getOrDefault("details", "[]"))).put("chapters", new JSONArray(c.getOrDefault("chapters", "[]")));
                for (String k : new String[]{"price", "lookCount", "detail", "material", "courseImage"}) if (!o.has(k)) o.put(k, "");
                return BackendStub.ok(o);
            }
            case "order": { // order <coll> <idParam>: a payment order is made; paying is left to the payment app, nothing is paid here
                Map<String, String> o = new LinkedHashMap<>();
                o.put("accessToken", me);
                o.put(a[2], p.get(a[2]));
                o.put("state", "unpaid");
                o = stub.add(a[1], o, "orderId");
                // The orderInfo here carries only out_trade_no. The order string that Alipay's app
                // SDK expects is a signed parameter string with app_id, biz_content and sign, so
                // this value names the order but carries nothing Alipay could verify.
                return BackendStub.ok(new JSONObject().put("orderInfo", "out_trade_no=" + o.get("orderId")));
            }
            case "openWord": { // an open word as the listener sees it: counts, my like, my VIP and mail
                Map<String, String> w = stub.find("openWords", "openWordId", p.get("openWordId"));
                if (w == null) return BackendStub.fail("开口说不存在");
                Map<String, String> u = stub.find("users", "accessToken", me);
                int zans = 0;
                boolean mine = false;
                for (Map<String, String> z : stub.records("openWordZans")) {
                    if (!z.get("openWordId").equals(w.get("openWordId"))) continue;
                    zans++;
                    mine |= z.get("accessToken").equals(me);
                }
                int comments = 0;
                for (Map<String, String> c : stub.records("openWordComments")) if (w.get("openWordId").equals(c.get("openWordId"))) comments++;
                return BackendStub.ok(new JSONObject().put("isVip", u == null ? 0 : Integer.parseInt(u.getOrDefault("vip", "0")))
                        .put("email", u == null ? "" : u.getOrDefault("email", "")).put("commentCount", comments).put("zanCount", String.valueOf(zans))
                        .put("isZan", mine ? "1" : "0").put("attention", "0").put("accessToken", w.getOrDefault("accessToken", "")));
            }
            case "zan": { // zan <coll> <idParam>: my like, once
                for (Map<String, String> z : stub.records(a[1])) if (z.get("accessToken").equals(me) && z.get(a[2]).equals(p.get(a[2]))) return BackendStub.fail("已点赞");
                Map<String, String> z = new LinkedHashMap<>();
                z.put("accessToken", me);
                z.put(a[2], p.get(a[2]));
                stub.add(a[1], z);
                return BackendStub.ok(null);
            }
            case "live": { // a live as the viewer sees it: bought (reserved) or not, my VIP, its author
                Map<String, String> l = stub.find("lives", "liveId", p.get("liveId"));
                if (l == null) return BackendStub.fail("直播不存在");
                Map<String, String> u = stub.find("users", "accessToken", l.get("accessToken"));
                Map<String, String> viewer = stub.find("users", "accessToken", me);
                JSONObject o = new JSONObject(l).put("pay", liveBuy(stub, me, l.get("liveId")) == null ? 0 : 1)
                        .put("vip", viewer == null ? 0 : Integer.parseInt(viewer.getOrDefault("vip", "0")))
                        .put("name", u == null ? "" : u.get("name")).put("role", u == null ? "" : u.get("role"))
                        .put("avatar", u == null ? "" : u.getOrDefault("avatar", "")).put("attention", "0");
                for (String k : new String[]{"vipLook", "share", "lookShort"}) if (!o.has(k)) o.put(k, 0);
                for (String k : new String[]{"logo", "liveTime", "priceDesc", "buttonText", "personCount", "pullUrl", "shareTitle", "defaultShow"}) if (!o.has(k)) o.put(k, "");
                if (!o.has("intro")) o.put("intro", "[]");
                return BackendStub.ok(o);
            }
            case "freeLive": { // reserving a free live
                Map<String, String> l = stub.find("lives", "liveId", p.get("liveId"));
                if (l == null) return BackendStub.fail("直播不存在");
                if (!"0".equals(l.get("price"))) return BackendStub.fail("该直播需要付费");
                if (liveBuy(stub, me, l.get("liveId")) == null) {
                    Map<String, String> b = new LinkedHashMap<>();
                    b.put("accessToken", me);
                    b.put("liveId", l.get("liveId"));
                    stub.add("liveBuys", b);
                }
                return BackendStub.ok(null);
            }
            case "liveEnter": { // entering the room: its state and who is in it
                Map<String, String> l = stub.find("lives", "liveId", p.get("liveId"));
                if (l == null) return BackendStub.fail("直播不存在");
                if (liveBuy(stub, me, l.get("liveId")) == null) return BackendStub.fail("请先购买直播");
                Map<String, String> e = new LinkedHashMap<>();
                e.put("accessToken", me);
                e.put("liveId", l.get("liveId"));
                stub.add("liveEnters", e);
                int online = 0;
                for (Map<String, String> x : stub.records("liveEnters")) if (x.get("liveId").equals(l.get("liveId"))) online++;
                return BackendStub.ok(new JSONObject().put("liveState", Integer.parseInt(l.get("liveState"))).put("onlineCount", String.valueOf(online))
                        .put("systemTitle", l.getOrDefault("systemTitle", "")).put("systemContent", l.getOrDefault("systemContent", "")));
            }
            case "audit": { // pass into the chosen types (audit 1) or refuse with a cause (audit 0)
                Map<String, String> m = stub.find("musicItems", "musicItemId", p.get("musicItemId"));
                if (m == null || !"2".equals(m.get("audit"))) return BackendStub.fail("该音乐已审核");
                if ("1".equals(p.get("audit")) && empty(p.get("musicTypeIds"))) return BackendStub.fail("请选择音乐类型");
                m.put("audit", p.get("audit"));
                m.put("musicTypeIds", String.valueOf(p.get("musicTypeIds")));
                m.put("cause", String.valueOf(p.get("cause")));
                return BackendStub.ok(null);
            }
            default:
                throw new IllegalArgumentException(a[0]);
        }
    }

    static boolean inType(Map<String, String> m, String typeId) {
        return "1".equals(m.get("audit")) && typeId != null && ("," + m.getOrDefault("musicTypeIds", "") + ",").contains("," + typeId + ",");
    }

    static Map<String, String> collect(BackendStub stub, String me, String musicItemId) {
        for (Map<String, String> c : stub.records("musicCollects")) if (c.get("accessToken").equals(me) && c.get("musicItemId").equals(musicItemId)) return c;
        return null;
    }

    static Map<String, String> liveBuy(BackendStub stub, String me, String liveId) {
        for (Map<String, String> b : stub.records("liveBuys")) if (b.get("accessToken").equals(me) && b.get("liveId").equals(liveId)) return b;
        return null;
    }

    /** Free courses, and those paid for. */
    static boolean bought(BackendStub stub, String me, Map<String, String> course) {
        if ("3".equals(course.get("type"))) return true;
        for (Map<String, String> b : stub.records("schoolCourseBuys")) if (b.get("accessToken").equals(me) && b.get("schoolCourseId").equals(course.get("schoolCourseId"))) return true;
        return false;
    }

    /** A school section: its first four courses, and "more" when there are more. */
    static void section(JSONObject o, String name, List<Map<String, String>> hit) throws Exception {
        o.put(name + "s", new JSONArray(hit.subList(0, Math.min(4, hit.size()))));
        o.put(name + "More", hit.size() > 4 ? "1" : "0");
    }

    /** Records matching every posted (non-empty) filter param=field from a[from] on. */
    static List<Map<String, String>> filter(List<Map<String, String>> in, Map<String, String> p, String[] a, int from) {
        List<Map<String, String>> out = new ArrayList<>();
        next:
        for (Map<String, String> r : in) {
            for (int k = from; k < a.length; k++) {
                String[] pf = a[k].split("=", 2);
                String v = p.get(pf[0]);
                if (!empty(v) && !v.equals(r.get(pf.length > 1 ? pf[1] : pf[0]))) continue next;
            }
            out.add(r);
        }
        return out;
    }

    /** data.<key> = the records of page pageNo (pageSize; all when not posted). */
    static JSONObject page(List<Map<String, String>> hit, Map<String, String> p, String key) throws Exception {
        int size = empty(p.get("pageSize")) ? Math.max(1, hit.size()) : Integer.parseInt(p.get("pageSize"));
        int from = empty(p.get("pageNo")) ? 0 : (Integer.parseInt(p.get("pageNo")) - 1) * size;
        JSONArray arr = new JSONArray();
        for (int i = Math.max(0, from); i < Math.min(hit.size(), from + size); i++) arr.put(new JSONObject(hit.get(i)));
        return new JSONObject().put(key, arr);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
