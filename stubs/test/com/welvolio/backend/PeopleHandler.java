// Backend stand-in: the people and feed endpoints that the plain ops can't say (works, their uploads and the
// HunYu cycle feed with likes, comments and reports; follows, fans and visits; home pages;
// cooperation). Everything answered was posted before or is derived from the request and the
// stored users; "me" is the posted accessToken.
package com.welvolio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PeopleHandler implements BackendStub.Handler {

    @Override
    public JSONObject handle(BackendStub stub, String path, Map<String, String> p, String[] a) throws Exception {
        String me = p.get("accessToken");
        switch (a[0]) {
            case "publish": { // publish <type>: a work of the poster (1 images, 2 video, 3 image-text)
                Map<String, String> d = new LinkedHashMap<>(p);
                d.remove("authToken");
                d.remove("accessToken");
                d.put("userAccessToken", me);
                d.put("type", a[1]);
                d.put("images", images(p.get("images")).toString());
                d.put("submitTime", now());
                d.put("time", String.valueOf(System.currentTimeMillis()));
                d.put("zanCount", "0");
                d.put("commentCount", "0");
                d.putIfAbsent("publish", "1");
                if (a[1].equals("3")) { // the blocks: an image block's content is its image key
                    JSONArray blocks = new JSONArray(String.valueOf(p.get("content")));
                    for (int i = 0; i < blocks.length(); i++)
                        if ("1".equals(blocks.getJSONObject(i).optString("type"))) blocks.getJSONObject(i).put("image", blocks.getJSONObject(i).optString("content"));
                    d.put("teletexts", blocks.toString());
                    d.put("content", String.valueOf(p.get("title")));
                    d.put("image", String.valueOf(p.get("file")));
                }
                return BackendStub.ok(stub.add("dynamics", d, "dynamicId"));
            }
            case "dynamics": { // dynamics <dataKey> <filter>...: newest first, a page of pageNo/pageSize, as the viewer sees them
                List<Map<String, String>> hit = new ArrayList<>();
                for (Map<String, String> d : stub.records("dynamics")) if (matches(stub, d, p, me, a)) hit.add(d);
                Collections.reverse(hit);
                int size = p.get("pageSize") == null ? hit.size() : Integer.parseInt(p.get("pageSize"));
                int from = p.get("pageNo") == null ? 0 : (Integer.parseInt(p.get("pageNo")) - 1) * size;
                JSONArray arr = new JSONArray();
                for (int i = from; i < Math.min(hit.size(), from + size); i++) arr.put(seen(stub, hit.get(i), me));
                return BackendStub.ok(new JSONObject().put(a[1], arr).put("total", hit.size()));
            }
            case "dynamic": {
                Map<String, String> d = stub.find("dynamics", "dynamicId", p.get("dynamicId"));
                return d == null ? BackendStub.fail("动态已被删除") : BackendStub.ok(seen(stub, d, me));
            }
            case "zan": { // zan=1 likes, zan=0 takes the like back
                Map<String, String> d = stub.find("dynamics", "dynamicId", p.get("dynamicId"));
                if (d == null) return BackendStub.fail("动态已被删除");
                Map<String, String> z = link(stub, "dynamicZans", "dynamicId", d.get("dynamicId"), me);
                if ("1".equals(p.get("zan")) && z == null) {
                    Map<String, String> n = user(stub, me, "zan");
                    n.put("dynamicId", d.get("dynamicId"));
                    n.put("zanDate", now());
                    stub.add("dynamicZans", n, "dynamicZanId");
                } else if ("0".equals(p.get("zan")) && z != null) {
                    stub.records("dynamicZans").remove(z);
                }
                d.put("zanCount", String.valueOf(count(stub, "dynamicZans", "dynamicId", d.get("dynamicId"))));
                return BackendStub.ok(null);
            }
            case "comment": { // type 0 on the dynamic, 1 a reply to a comment, 2 a reply to a like
                String dynamicId = p.get("dynamicId");
                Map<String, String> to = null;
                if ("1".equals(p.get("type"))) to = stub.find("dynamicComments", "dynamicCommentId", p.get("dynamicCommentId"));
                if ("2".equals(p.get("type"))) to = stub.find("dynamicZans", "dynamicZanId", p.get("dynamicZanId"));
                if (to != null) dynamicId = to.get("dynamicId");
                Map<String, String> d = stub.find("dynamics", "dynamicId", dynamicId);
                if (d == null) return BackendStub.fail("动态已被删除");
                if (p.get("content") == null || p.get("content").isEmpty()) return BackendStub.fail("请输入评论内容");
                Map<String, String> c = user(stub, me, "comment");
                c.put("dynamicId", dynamicId);
                c.put("type", p.get("type"));
                c.put("content", p.get("content"));
                c.put("commentDate", now());
                if (to != null) {
                    String who = to.containsKey("commentAccessToken") ? "comment" : "zan";
                    c.put("accessToken", to.get(who + "AccessToken"));
                    c.put("name", to.get(who + "Name"));
                    c.put("role", to.get(who + "Role"));
                }
                stub.add("dynamicComments", c, "dynamicCommentId");
                d.put("commentCount", String.valueOf(count(stub, "dynamicComments", "dynamicId", dynamicId)));
                return BackendStub.ok(null);
            }
            case "uncomment": {
                Map<String, String> c = stub.find("dynamicComments", "dynamicCommentId", p.get("dynamicCommentId"));
                if (c == null) return BackendStub.fail("评论已被删除");
                stub.records("dynamicComments").remove(c);
                Map<String, String> d = stub.find("dynamics", "dynamicId", c.get("dynamicId"));
                if (d != null) d.put("commentCount", String.valueOf(count(stub, "dynamicComments", "dynamicId", d.get("dynamicId"))));
                return BackendStub.ok(null);
            }
            case "list": { // list <coll> <dataKey> <param>[=field]: with total, e.g. the comments or likes of a dynamic
                List<Map<String, String>> hit = new ArrayList<>();
                String[] pf = a[3].split("=", 2);
                for (Map<String, String> r : stub.records(a[1]))
                    if (String.valueOf(p.get(pf[0])).equals(r.get(pf.length > 1 ? pf[1] : pf[0]))) hit.add(r);
                return BackendStub.ok(new JSONObject().put(a[2], array(hit)).put("total", hit.size()));
            }
            case "myZans": { // likes of my dynamics, each with the dynamic it likes
                JSONArray arr = new JSONArray();
                for (Map<String, String> z : stub.records("dynamicZans")) {
                    Map<String, String> d = stub.find("dynamics", "dynamicId", z.get("dynamicId"));
                    if (d == null || me == null || !me.equals(d.get("userAccessToken"))) continue;
                    JSONObject o = new JSONObject(z);
                    o.put("name", z.get("zanName")).put("role", z.get("zanRole")).put("avatar", z.get("zanAvatar"));
                    arr.put(o.put("dynamic", seen(stub, d, me).toString()));
                }
                return BackendStub.ok(new JSONObject().put("dynamicZans", arr).put("total", arr.length()));
            }
            case "report": { // a user's report: the dynamic waits for an admin
                Map<String, String> d = stub.find("dynamics", "dynamicId", p.get("dynamicId"));
                if (d == null) return BackendStub.fail("动态已被删除");
                Map<String, String> r = new LinkedHashMap<>();
                r.put("dynamicId", d.get("dynamicId"));
                r.put("type", p.get("type"));
                r.put("accessToken", me);
                stub.add("dynamicReports", r);
                d.put("reported", "1");
                d.put("reportContent", "举报" + count(stub, "dynamicReports", "dynamicId", d.get("dynamicId")) + "次");
                return BackendStub.ok(null);
            }
            case "reportCount": {
                int n = 0;
                for (Map<String, String> d : stub.records("dynamics")) if ("1".equals(d.get("reported"))) n++;
                return BackendStub.ok(new JSONObject().put("dynamicReportCount", n));
            }
            case "handleReport": { // cmd 6/7 delete, 5/8/9 hide from the cycle, 1 recommend, 10 ignore
                Map<String, String> d = stub.find("dynamics", "dynamicId", p.get("dynamicId"));
                if (d == null) return BackendStub.fail("动态已被删除");
                String cmd = p.get("cmd");
                if ("6".equals(cmd) || "7".equals(cmd)) stub.records("dynamics").remove(d);
                if ("5".equals(cmd) || "8".equals(cmd) || "9".equals(cmd)) d.put("hidden", "1");
                if ("1".equals(cmd)) d.put("recommend", "1");
                d.put("reported", "0");
                d.put("cmd", cmd);
                stub.records("dynamicReports").removeIf(r -> d.get("dynamicId").equals(r.get("dynamicId")));
                return BackendStub.ok(null);
            }
            case "set": { // set <coll> <param> <key=value>...
                Map<String, String> r = stub.find(a[1], a[2], p.get(a[2]));
                if (r == null) return BackendStub.fail("记录不存在");
                for (int i = 3; i < a.length; i++) r.put(a[i].split("=", 2)[0], a[i].split("=", 2)[1]);
                return BackendStub.ok(null);
            }
            case "link": { // link <coll> <param>: me and the posted id, once (follow, collect, cooperate)
                if (link(stub, a[1], a[2], p.get(a[2]), me) == null) {
                    Map<String, String> r = new LinkedHashMap<>(p);
                    r.remove("authToken");
                    stub.add(a[1], r);
                }
                return BackendStub.ok(null);
            }
            case "unlink": {
                Map<String, String> r = link(stub, a[1], a[2], p.get(a[2]), me);
                if (r == null) return BackendStub.fail("记录不存在");
                stub.records(a[1]).remove(r);
                return BackendStub.ok(null);
            }
            case "linked": { // linked <coll> <param> <dataKey>: "1" when me and the posted id are linked
                boolean yes = link(stub, a[1], a[2], p.get(a[2]), me) != null;
                return BackendStub.ok(new JSONObject().put(a[3], yes ? "1" : "0"));
            }
            case "fans": { // fans [city]: users following me; city: users of my city
                Map<String, String> mine = stub.find("users", "accessToken", me);
                List<Map<String, String>> hit = new ArrayList<>();
                for (Map<String, String> u : stub.records("users")) {
                    if (u.get("accessToken") == null || u.get("accessToken").equals(me)) continue;
                    boolean fan = link(stub, "attentions", "attentionAccessToken", me, u.get("accessToken")) != null;
                    boolean near = mine != null && String.valueOf(mine.get("city")).equals(u.get("city"));
                    if (a.length > 1 ? near : fan) hit.add(seenUser(stub, u, me));
                }
                return BackendStub.ok(new JSONObject().put("users", array(hit)).put("total", hit.size()));
            }
            case "visit": { // a visit of a home page (not counted for its owner), then its count
                String owner = p.get("userAccessToken") == null ? me : p.get("userAccessToken");
                if (me != null && !me.equals(owner)) {
                    Map<String, String> v = user(stub, me, "");
                    v.put("userAccessToken", owner);
                    v.put("accessDate", now());
                    stub.add("accesses", v);
                }
                return BackendStub.ok(new JSONObject().put("totalAccessCount", count(stub, "accesses", "userAccessToken", owner)));
            }
            case "home": { // someone's home page: the user, and whether I follow / cooperate with them
                Map<String, String> u = stub.find("users", "accessToken", p.get("userAccessToken"));
                if (u == null) return BackendStub.fail("用户不存在");
                JSONObject o = new JSONObject(seenUser(stub, u, me));
                Map<String, String> c = link(stub, "cooperationUsers", "userAccessToken", u.get("accessToken"), me);
                o.put("cooperation", c == null ? "0" : "1");
                o.put("price", c == null ? "" : String.valueOf(c.get("marketPrice")));
                o.put("cooperationPrice", c == null ? "" : String.valueOf(c.get("cooperationPrice")));
                o.put("homeCount", count(stub, "accesses", "userAccessToken", u.get("accessToken")));
                o.put("totalAccessCount", String.valueOf(o.get("homeCount")));
                JSONArray works = new JSONArray(), schedules = new JSONArray();
                for (Map<String, String> d : stub.records("dynamics")) if (u.get("accessToken").equals(d.get("userAccessToken"))) works.put(seen(stub, d, me));
                for (Map<String, String> r : stub.records("schedules")) if (u.get("accessToken").equals(r.get("accessToken"))) schedules.put(new JSONObject(r));
                o.put("works", works).put("workTotal", works.length()).put("schedules", schedules);
                o.put("schedulePermission", "1").put("cooperationOpen", "0").put("newPrice", o.get("price"));
                o.put("scheduleAccurate", "0").put("scheduleAccurateText", "").put("scheduleAccurateUrl", "");
                share(o, u.get("name"), u.get("avatar"), u.get("homeUrl"));
                if (a.length > 1) { // work: one of their dynamics as well
                    Map<String, String> d = stub.find("dynamics", "dynamicId", p.get("dynamicId"));
                    if (d == null) return BackendStub.fail("作品已被删除");
                    o.put("dynamic", seen(stub, d, me).toString());
                }
                return BackendStub.ok(o);
            }
            case "team": { // a company's home: its members, and whether I cooperate with it
                Map<String, String> t = stub.find("teams", "teamId", p.get("teamId"));
                if (t == null) return BackendStub.fail("团队不存在");
                List<Map<String, String>> members = new ArrayList<>();
                for (Map<String, String> u : stub.records("users")) if (t.get("teamId").equals(u.get("teamId"))) members.add(seenUser(stub, u, me));
                JSONObject o = new JSONObject(t).put("users", array(members));
                for (String k : new String[]{"name", "logo", "province", "city"}) if (!o.has(k)) o.put(k, "");
                o.put("cooperation", link(stub, "cooperationTeams", "teamId", t.get("teamId"), me) == null ? "0" : "1");
                share(o, t.get("name"), t.get("logo"), "");
                return BackendStub.ok(o);
            }
            case "free": { // partners (of a role, or members of a team) free or booked on scheduleDate
                List<Map<String, String>> all = new ArrayList<>(), free = new ArrayList<>(), booked = new ArrayList<>();
                if (p.get("teamId") != null) {
                    for (Map<String, String> u : stub.records("users")) if (p.get("teamId").equals(u.get("teamId"))) all.add(u);
                } else {
                    for (Map<String, String> c : stub.records("cooperationUsers")) {
                        Map<String, String> u = me == null || !me.equals(c.get("accessToken")) ? null : stub.find("users", "accessToken", c.get("userAccessToken"));
                        if (u != null && String.valueOf(p.get("role")).equals(u.get("role"))) all.add(u);
                    }
                }
                for (Map<String, String> u : all) (busy(stub, u.get("accessToken"), p.get("scheduleDate")) ? booked : free).add(u);
                int percent = all.isEmpty() ? 0 : free.size() * 100 / all.size();
                JSONObject o = new JSONObject().put("users", array(free)).put("yiDingUsers", array(booked))
                        .put("percent", percent).put("advice", free.isEmpty() ? "当天没有空闲的伙伴" : free.size() + "位伙伴有空");
                share(o, p.get("scheduleDate") + "有空的伙伴", "", "");
                return BackendStub.ok(o);
            }
            case "scheduleText": { // whether one partner is free on scheduleDate
                boolean busy = busy(stub, p.get("userAccessToken"), p.get("scheduleDate"));
                return BackendStub.ok(new JSONObject().put("scheduleText", p.get("scheduleDate") + (busy ? " 已有档期" : " 档期空闲")));
            }
            case "homeUrl": { // a new home page address, at most twice, not taken by another user
                Map<String, String> u = stub.find("users", "accessToken", me);
                Map<String, String> other = stub.find("users", "homeUrl", p.get("homeUrl"));
                if (u == null) return BackendStub.fail("用户不存在");
                if (other != null && other != u) return BackendStub.fail("该网址已被使用");
                int n = u.get("homeCount") == null ? 0 : Integer.parseInt(u.get("homeCount"));
                if (n >= 2) return BackendStub.fail("个人网址已修改过两次");
                u.put("homeUrl", p.get("homeUrl"));
                u.put("homeCount", String.valueOf(n + 1));
                return BackendStub.ok(null);
            }
            case "cooperations": { // partners of one role: the users (and their companies) I cooperate with
                List<Map<String, String>> users = new ArrayList<>(), teams = new ArrayList<>();
                for (Map<String, String> c : stub.records("cooperationUsers")) {
                    Map<String, String> u = me == null || !me.equals(c.get("accessToken")) ? null : stub.find("users", "accessToken", c.get("userAccessToken"));
                    if (u == null || (p.get("role") != null && !p.get("role").equals(u.get("role")))) continue;
                    Map<String, String> o = seenUser(stub, u, me);
                    o.put("userAccessToken", u.get("accessToken"));
                    o.put("price", String.valueOf(c.get("marketPrice")));
                    users.add(o);
                }
                for (Map<String, String> c : stub.records("cooperationTeams")) {
                    Map<String, String> t = me == null || !me.equals(c.get("accessToken")) ? null : stub.find("teams", "teamId", c.get("teamId"));
                    if (t != null) teams.add(t);
                }
                return BackendStub.ok(new JSONObject().put("users", array(users)).put("userTotal", users.size())
                        .put("teams", array(teams)).put("teamTotal", teams.size())
                        .put("cooperationOpen", "0").put("cooperationUrl", ""));
            }
            case "search": { // users, teams and dynamics whose name or text holds the key
                String key = String.valueOf(p.get("key"));
                List<Map<String, String>> users = new ArrayList<>(), teams = new ArrayList<>();
                for (Map<String, String> u : stub.records("users")) if (String.valueOf(u.get("name")).contains(key)) users.add(seenUser(stub, u, me));
                for (Map<String, String> t : stub.records("teams")) if (String.valueOf(t.get("name")).contains(key)) teams.add(t);
                JSONArray dyn = new JSONArray();
                for (Map<String, String> d : stub.records("dynamics")) if (String.valueOf(d.get("content")).contains(key)) dyn.put(seen(stub, d, me));
                return BackendStub.ok(new JSONObject().put("users", array(users)).put("teams", array(teams)).put("dynamics", dyn).put("total", dyn.length()));
            }
            case "keyword": { // keyword <coll> <dataKey>: the records whose title holds the keyword
                List<Map<String, String>> hit = new ArrayList<>();
                for (Map<String, String> r : stub.records(a[1])) if (String.valueOf(r.get("title")).contains(String.valueOf(p.get("keyword")))) hit.add(r);
                return BackendStub.ok(new JSONObject().put(a[2], array(hit)));
            }
            case "videoCount": {
                int n = 0;
                for (Map<String, String> d : stub.records("dynamics")) if ("2".equals(d.get("type")) && me != null && me.equals(d.get("userAccessToken"))) n++;
                return BackendStub.ok(new JSONObject().put("total", n));
            }
            case "prices": { // someone's prices by city
                JSONArray arr = new JSONArray();
                for (Map<String, String> r : stub.records("userPrices"))
                    if (String.valueOf(p.get("userAccessToken")).equals(r.get("accessToken")))
                        arr.put(new JSONObject().put("city", r.get("city")).put("price", r.get("marketPrice") + "元"));
                return BackendStub.ok(new JSONObject().put("prices", arr));
            }
            case "uploadToken": { // uploadToken <dataKey> [<keyDir>]: a Qiniu upload token for me (policy: scope, deadline, the body an upload answers); keyDir adds an uploadKey for the posted filePath
                // A real Qiniu token joins an access key, an HMAC signature of the encoded policy
                // and the encoded policy with colons. This stub puts "welvolio" and the count of
                // tokens issued so far in the first two places, and upload reads back only the
                // third part, the URL-safe Base64 policy.
                JSONObject policy = new JSONObject().put("scope", "welvolio").put("deadline", System.currentTimeMillis() / 1000 + 3600)
                        .put("returnBody", "{\"result\":\"success\",\"key\":$(key)}");
                String token = "welvolio:" + stub.records("uploadTokens").size() + ":" + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
                stub.records("uploadTokens").add(BackendStub.record("accessToken", me, "uploadToken", token));
                JSONObject o = new JSONObject().put(a[1], token);
                if (a.length > 2) o.put("uploadKey", a[2] + new File(String.valueOf(p.get("filePath"))).getName());
                return BackendStub.ok(o);
            }
            case "upload": { // the Qiniu form upload (token, key, file) to the up host: the file's name is stored under its key, the answer is the token's returnBody
                Map<String, String> t = stub.find("uploadTokens", "uploadToken", p.get("token"));
                // Qiniu verifies the token's signature, refuses uploads after the policy's
                // deadline and restricts them to its scope. This stub only looks the token up
                // among those it issued and never reads the deadline or the scope.
                if (t == null) return new JSONObject().put("error", "bad token");
                stub.add("uploads", BackendStub.record("key", p.get("key"), "file", p.get("file"), "accessToken", t.get("accessToken")));
                JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(p.get("token").split(":")[2]), StandardCharsets.UTF_8));
                // Qiniu fills every magic variable it finds in returnBody; this stub replaces only
                // $(key), written as a quoted JSON string.
                return new JSONObject(policy.getString("returnBody").replace("$(key)", JSONObject.quote(p.get("key"))));
            }
            default:
                throw new IllegalArgumentException(a[0]);
        }
    }

    /** Filters of "dynamics": circle (published, not hidden), owner (of userAccessToken or me), mine, reported, key=value. */
    private static boolean matches(BackendStub stub, Map<String, String> d, Map<String, String> p, String me, String[] a) {
        String owner = p.get("userAccessToken") == null || p.get("userAccessToken").isEmpty() ? me : p.get("userAccessToken");
        for (int i = 2; i < a.length; i++) {
            String f = a[i];
            if (f.equals("circle") && !inCircle(stub, d, p, me)) return false;
            if (f.equals("owner") && !String.valueOf(owner).equals(d.get("userAccessToken"))) return false;
            if (f.equals("mine") && !String.valueOf(me).equals(d.get("userAccessToken"))) return false;
            if (f.equals("reported") && !"1".equals(d.get("reported"))) return false;
            if (f.contains("=") && !f.split("=", 2)[1].equals(d.get(f.split("=", 2)[0]))) return false;
        }
        return true;
    }

    /** The HunYu cycle pages: cycleType 1 with clickType 1 only whom I follow, 2 only what I
     *  collected; roleType -1/-2/-3 images / image-text / video, 1..28 the author's role. */
    private static boolean inCircle(BackendStub stub, Map<String, String> d, Map<String, String> p, String me) {
        if ("0".equals(d.get("publish")) || "1".equals(d.get("hidden"))) return false;
        String cycle = String.valueOf(p.get("cycleType")), roleType = String.valueOf(p.get("roleType"));
        if (cycle.equals("1") && "1".equals(p.get("clickType")) && link(stub, "attentions", "attentionAccessToken", d.get("userAccessToken"), me) == null) return false;
        if (cycle.equals("2") && link(stub, "dynamicCollects", "dynamicId", d.get("dynamicId"), me) == null) return false;
        if (cycle.equals("0") && "3".equals(p.get("clickType")) && !"2".equals(d.get("type"))) return false;
        String type = roleType.equals("-1") ? "1" : roleType.equals("-2") ? "3" : roleType.equals("-3") ? "2" : null;
        if (type != null && !type.equals(d.get("type"))) return false;
        if (roleType.matches("\\d+")) {
            Map<String, String> u = stub.find("users", "accessToken", d.get("userAccessToken"));
            if (u == null || !roleType.equals(u.get("role"))) return false;
        }
        return true;
    }

    /** The dynamic as the viewer sees it: its author's profile, whether the viewer liked it and follows the author. */
    private static JSONObject seen(BackendStub stub, Map<String, String> d, String me) throws Exception {
        JSONObject o = new JSONObject(d);
        Map<String, String> u = stub.find("users", "accessToken", d.get("userAccessToken"));
        for (String k : new String[]{"name", "role", "avatar", "teamId", "teamName", "province", "city"})
            o.put(k, u == null || u.get(k) == null ? "" : u.get(k));
        o.put("accessToken", d.get("userAccessToken"));
        o.put("zan", link(stub, "dynamicZans", "dynamicId", d.get("dynamicId"), me) == null ? "0" : "1");
        o.put("attention", link(stub, "attentions", "attentionAccessToken", d.get("userAccessToken"), me) == null ? "0" : "1");
        o.put("images", new JSONArray(d.get("images") == null ? "[]" : d.get("images")));
        for (String k : new String[]{"time", "zanCount", "commentCount", "pvCount"}) if (!o.has(k)) o.put(k, "0");
        if (!o.has("teletexts")) o.put("teletexts", "[]");
        return o;
    }

    /** The user as the viewer sees them: attention "1" when the viewer follows them. */
    private static Map<String, String> seenUser(BackendStub stub, Map<String, String> u, String me) {
        Map<String, String> o = new LinkedHashMap<>();
        for (String k : new String[]{"name", "role", "avatar", "province", "city", "teamId", "teamName", "phone", "homeUrl", "homeImage", "signature", "intro", "rongUserId"}) o.put(k, "");
        o.putAll(u);
        o.remove("password");
        o.put("attention", link(stub, "attentions", "attentionAccessToken", u.get("accessToken"), me) == null ? "0" : "1");
        return o;
    }

    /** The record of coll whose field equals value and whose accessToken is me. */
    private static Map<String, String> link(BackendStub stub, String coll, String field, String value, String me) {
        for (Map<String, String> r : stub.records(coll))
            if (value != null && value.equals(r.get(field)) && me != null && me.equals(r.get("accessToken"))) return r;
        return null;
    }

    /** A new record naming me: accessToken plus my name, role and avatar under the prefix given. */
    private static Map<String, String> user(BackendStub stub, String me, String prefix) {
        Map<String, String> u = stub.find("users", "accessToken", me);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("accessToken", me);
        r.put(prefix.isEmpty() ? "accessToken" : prefix + "AccessToken", me);
        for (String k : new String[]{"name", "role", "avatar"}) {
            String v = u == null || u.get(k) == null ? "" : u.get(k);
            r.put(prefix.isEmpty() ? k : prefix + Character.toUpperCase(k.charAt(0)) + k.substring(1), v);
        }
        return r;
    }

    /** The share fields of a page: its title, logo and address. */
    private static void share(JSONObject o, String title, String logo, String url) throws Exception {
        for (String k : new String[]{"share", "shareCooperation", "shareSearchResult"})
            o.put(k + "Title", String.valueOf(title)).put(k + "Logo", String.valueOf(logo)).put(k + "Url", String.valueOf(url));
        o.put("shareContent", String.valueOf(title));
    }

    /** A schedule of the user on that date. */
    private static boolean busy(BackendStub stub, String who, String date) {
        for (Map<String, String> r : stub.records("schedules"))
            if (who != null && who.equals(r.get("accessToken")) && date != null && date.equals(r.get("scheduleDate"))) return true;
        return false;
    }

    private static int count(BackendStub stub, String coll, String field, String value) {
        int n = 0;
        for (Map<String, String> r : stub.records(coll)) if (value != null && value.equals(r.get(field))) n++;
        return n;
    }

    /** The posted image keys (comma-joined) as the lists read them. */
    private static JSONArray images(String keys) throws Exception {
        JSONArray arr = new JSONArray();
        if (keys != null) for (String k : keys.split(",")) if (!k.isEmpty()) arr.put(new JSONObject().put("image", k).put("width", "100").put("height", "100"));
        return arr;
    }

    private static JSONArray array(List<Map<String, String>> list) {
        JSONArray arr = new JSONArray();
        for (Map<String, String> r : list) arr.put(new JSONObject(r));
        return arr;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
