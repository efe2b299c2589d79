// Backend stand-in: the team, company, wallet, VIP and sign-in endpoints that the plain ops can't
// say. Everything answered was posted before or is derived from the request and the stored records;
// "me" is the posted accessToken. Users carry teamId, teamAdmin, teamKefu, echelonId and level;
// money moves only between these records, and an order stays unpaid until a test marks it paid.
package com.welvolio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers each request by the op name in a[0], with the caller found in the "users" records by the
 * posted accessToken and the result built from, or written into, the string-map records that
 * BackendStub keeps, so a later request sees what an earlier one changed. Several ops reuse others
 * by calling handle again with a new op array: apply, invite and askKefu end in "mine", userMoneys
 * reads teamUsers, scheduleInfo runs teamSchedules twice, free reads members, and signCenter runs
 * sign on the first visit of the day, while memberSchedules passes the request to ScheduleHandler.
 * Wallet, free-VIP and permission records are created the first time they are read, and an op name
 * not listed throws IllegalStateException.
 */
public class TeamsHandler implements BackendStub.Handler {

    @Override
    public JSONObject handle(BackendStub stub, String path, Map<String, String> p, String[] a) throws Exception {
        String me = p.get("accessToken");
        Map<String, String> self = stub.find("users", "accessToken", me);
        String myTeam = self == null ? "" : self.getOrDefault("teamId", "");
        switch (a[0]) {
            case "createTeam": { // the creator becomes the team's admin
                if (self == null) return BackendStub.fail("请先登录");
                if (!myTeam.isEmpty()) return BackendStub.fail("您已经加入了团队");
                Map<String, String> t = BackendStub.record("name", p.get("name"), "logo", p.getOrDefault("img", ""), "province", self.getOrDefault("province", ""),
                        "createAccessToken", me, "createId", self.getOrDefault("hunyu", ""), "createName", self.getOrDefault("name", ""),
                        "homeUrl", "", "homeCount", "0", "homeImage", "", "phone", "", "address", "", "intro", "", "priceDesc", "", "totalAccessCount", "0");
                t = stub.add("teams", t, "teamId");
                self.put("teamId", t.get("teamId"));
                self.put("teamAdmin", "1");
                return BackendStub.ok(BackendStub.record("teamId", t.get("teamId")));
            }
            case "teamSearch": { // name holds the key; or, with no name, the province
                JSONArray teams = new JSONArray();
                for (Map<String, String> t : stub.records("teams")) {
                    String name = p.getOrDefault("name", "");
                    boolean hit = name.isEmpty() ? t.getOrDefault("province", "").equals(p.get("province")) : t.get("name").contains(name);
                    if (hit) teams.put(new JSONObject(t));
                }
                return BackendStub.ok(new JSONObject().put("teams", teams));
            }
            case "userSearch": { // users whose name holds the key or whose phone is it; teamId -1 = my team invited them
                String key = p.getOrDefault("key", "");
                JSONArray users = new JSONArray();
                for (Map<String, String> u : stub.records("users")) {
                    if (!u.getOrDefault("name", "").contains(key) && !key.equals(u.get("phone"))) continue;
                    JSONObject o = new JSONObject(u);
                    boolean invited = false;
                    for (Map<String, String> i : stub.records("teamInvites")) invited |= u.get("accessToken").equals(i.get("inviteAccessToken")) && myTeam.equals(i.get("teamId"));
                    o.put("teamId", u.getOrDefault("teamId", "").isEmpty() && invited ? "-1" : u.getOrDefault("teamId", ""));
                    users.put(o);
                }
                return BackendStub.ok(new JSONObject().put("users", users));
            }
            case "mine": { // mine <coll>: the posted params with the poster, kept
                Map<String, String> r = new LinkedHashMap<>(p);
                r.remove("authToken");
                return BackendStub.ok(stub.add(a[1], r));
            }
            case "apply": { // kept, and each admin of the team gets the request to agree to (assistant type 2)
                Map<String, String> t = stub.find("teams", "teamId", p.get("teamId"));
                if (self == null || t == null) return BackendStub.fail("团队不存在");
                for (Map<String, String> u : team(stub, t.get("teamId"))) if ("1".equals(u.get("teamAdmin"))) message(stub, u.get("accessToken"), "2", self.get("name") + "申请加入团队",
                        "同意,拒绝", new JSONObject().put("applyName", self.get("name")).put("teamId", t.get("teamId")).put("applyAccessToken", me));
                return handle(stub, path, p, new String[]{"mine", "teamApplies"});
            }
            case "invite": { // kept, and the invitee gets the invitation to agree to (assistant type 1)
                Map<String, String> t = stub.find("teams", "teamId", p.get("teamId"));
                if (t == null) return BackendStub.fail("团队不存在");
                if (stub.find("users", "accessToken", p.get("inviteAccessToken")) == null) return BackendStub.fail("用户不存在");
                message(stub, p.get("inviteAccessToken"), "1", "邀请您加入" + t.get("name") + "团队", "同意,拒绝",
                        new JSONObject().put("teamName", t.get("name")).put("teamId", t.get("teamId")).put("inviteAccessToken", p.get("inviteAccessToken")));
                return handle(stub, path, p, new String[]{"mine", "teamInvites"});
            }
            case "askKefu": { // kept, and the member gets the request to agree to (assistant type 8; 同意 posts only the message)
                if (self == null || stub.find("users", "accessToken", p.get("memberAccessToken")) == null) return BackendStub.fail("用户不存在");
                message(stub, p.get("memberAccessToken"), "8", self.get("name") + "请求管理您的档期/作品/资料", "同意", new JSONObject().put("kefuAccessToken", me));
                return handle(stub, path, p, new String[]{"mine", "kefuPermissionAsks"});
            }
            case "members": { // members <teamParam> [dataKey] [field=value]: the team's users grouped by echelon
                String team = p.getOrDefault(a[1], myTeam);
                JSONArray groups = new JSONArray();
                List<Map<String, String>> echelons = new ArrayList<>(echelons(stub, team));
                echelons.add(BackendStub.record("echelonId", "", "name", ""));
                for (Map<String, String> e : echelons) {
                    JSONArray users = new JSONArray();
                    for (Map<String, String> u : team(stub, team)) {
                        if (!e.get("echelonId").equals(u.getOrDefault("echelonId", ""))) continue;
                        if (a.length > 3 && !a[3].split("=")[1].equals(u.get(a[3].split("=")[0]))) continue;
                        Map<String, String> perm = stub.find("permissions", "accessToken", u.get("accessToken"));
                        users.put(user(u).put("kefuPermission", perm == null ? "0" : perm.get("kefu")));
                    }
                    if (users.length() > 0) groups.put(new JSONObject().put("echelonId", e.get("echelonId")).put("echelonName", e.get("name")).put("userList", users));
                }
                return BackendStub.ok(new JSONObject().put(a.length > 2 ? a[2] : "members", groups));
            }
            case "sort": { // data: [{accessToken, level, echelonId}]
                JSONArray data = new JSONArray(p.get("data"));
                for (int i = 0; i < data.length(); i++) {
                    Map<String, String> u = stub.find("users", "accessToken", data.getJSONObject(i).getString("accessToken"));
                    if (u == null || !myTeam.equals(u.get("teamId"))) return BackendStub.fail("成员不在团队中");
                    u.put("level", data.getJSONObject(i).getString("level"));
                    u.put("echelonId", data.getJSONObject(i).getString("echelonId"));
                }
                return BackendStub.ok(null);
            }
            case "userSet": { // userSet <param> <field=value>...: on the user whose accessToken was posted as param
                Map<String, String> u = stub.find("users", "accessToken", p.get(a[1]));
                if (u == null) return BackendStub.fail("用户不存在");
                for (int i = 2; i < a.length; i++) u.put(a[i].split("=", 2)[0], a[i].split("=", 2)[1]);
                return BackendStub.ok(null);
            }
            case "teamUsers": { // teamUsers <teamParam> <dataKey>
                JSONArray users = new JSONArray();
                for (Map<String, String> u : team(stub, p.getOrDefault(a[1], myTeam))) users.put(user(u));
                return BackendStub.ok(new JSONObject().put(a[2], users));
            }
            case "userMoneys": { // the team's members, each with the cut last set for it (state 2: asked, the member has not agreed)
                JSONArray users = handle(stub, path, p, new String[]{"teamUsers", "teamId", "teamUsers"}).getJSONObject("data").getJSONArray("teamUsers");
                for (Map<String, String> m : stub.records("teamUserMoneys")) {
                    JSONArray set = new JSONArray(m.getOrDefault("datas", "[]"));
                    for (int i = 0; i < set.length(); i++) for (int j = 0; j < users.length(); j++) {
                        if (!users.getJSONObject(j).getString("accessToken").equals(set.getJSONObject(i).optString("userAccessToken"))) continue;
                        users.getJSONObject(j).put("type", set.getJSONObject(i).optString("type")).put("num", set.getJSONObject(i).optString("num")).put("state", "2");
                    }
                }
                return BackendStub.ok(new JSONObject().put("teamUsers", users));
            }
            case "echelons": {
                JSONArray arr = new JSONArray();
                for (Map<String, String> e : echelons(stub, p.get("teamId"))) arr.put(new JSONObject(e));
                return BackendStub.ok(new JSONObject().put("echelons", arr));
            }
            case "upEchelon": { // swaps the level with the echelon above
                List<Map<String, String>> list = echelons(stub, p.get("teamId"));
                for (int i = 1; i < list.size(); i++) {
                    if (!list.get(i).get("echelonId").equals(p.get("id"))) continue;
                    String level = list.get(i).get("level");
                    list.get(i).put("level", list.get(i - 1).get("level"));
                    list.get(i - 1).put("level", level);
                    return BackendStub.ok(null);
                }
                return BackendStub.fail("已经是第一个梯队");
            }
            case "transferMembers": {
                JSONArray arr = new JSONArray();
                for (Map<String, String> u : team(stub, myTeam)) if (!u.get("accessToken").equals(me)) arr.put(user(u));
                return BackendStub.ok(new JSONObject().put("members", arr));
            }
            case "transfer": { // only the creator hands the team over, to a member of it
                Map<String, String> t = stub.find("teams", "teamId", myTeam);
                Map<String, String> to = stub.find("users", "accessToken", p.get("userAccessToken"));
                if (t == null || !me.equals(t.get("createAccessToken"))) return BackendStub.fail("团队创建人操作可转移权限！");
                if (to == null || !myTeam.equals(to.get("teamId"))) return BackendStub.fail("请选择团队成员");
                t.put("createAccessToken", to.get("accessToken"));
                t.put("createId", to.getOrDefault("hunyu", ""));
                t.put("createName", to.getOrDefault("name", ""));
                to.put("teamAdmin", "1");
                return BackendStub.ok(null);
            }
            case "rank": { // schedules per member in the months from startMonth to endMonth, most first
                List<JSONObject> rows = new ArrayList<>();
                for (Map<String, String> u : team(stub, p.get("teamId"))) {
                    int n = 0;
                    for (Map<String, String> s : schedules(stub, u)) {
                        String m = s.getOrDefault("scheduleDate", "").substring(0, 7);
                        if (m.compareTo(p.get("startMonth")) >= 0 && m.compareTo(p.get("endMonth")) <= 0) n++;
                    }
                    if (n > 0) rows.add(new JSONObject().put("name", u.get("name")).put("number", String.valueOf(n)));
                }
                rows.sort((x, y) -> y.optInt("number") - x.optInt("number"));
                return BackendStub.ok(new JSONObject().put("scheduleRanks", new JSONArray(rows)));
            }
            case "teamSchedules": { // teamSchedules <dateField>: the team's schedules whose dateField is the posted date (default today)
                String day = p.getOrDefault("scheduleDate", today());
                JSONArray arr = new JSONArray();
                List<String> people = new ArrayList<>();
                for (Map<String, String> u : team(stub, p.get("teamId"))) {
                    for (Map<String, String> s : schedules(stub, u)) {
                        if (!day.equals(s.get(a[1]))) continue;
                        arr.put(new JSONObject(s).put("name", u.get("name")).put("submitDate", s.getOrDefault("createDate", "")));
                        if (!people.contains(u.get("accessToken"))) people.add(u.get("accessToken"));
                    }
                }
                return BackendStub.ok(new JSONObject().put("schedules", arr).put("personCount", people.size()));
            }
            case "scheduleInfo": {
                int news = handle(stub, path, p, new String[]{"teamSchedules", "createDate"}).getJSONObject("data").getJSONArray("schedules").length();
                int dans = handle(stub, path, p, new String[]{"teamSchedules", "scheduleDate"}).getJSONObject("data").getInt("personCount");
                Map<String, String> t = stub.find("teams", "teamId", p.get("teamId"));
                return BackendStub.ok(new JSONObject().put("todayNew", news).put("todayDan", dans).put("memberCount", team(stub, p.get("teamId")).size())
                        .put("vipGroupWeixin", t == null ? "" : t.getOrDefault("vipGroupWeixin", "")));
            }
            case "memberSchedules": { // a member's schedules, as the schedule list shows one's own
                Map<String, String> q = new LinkedHashMap<>(p);
                q.put("accessToken", p.get("userAccessToken"));
                return new ScheduleHandler().handle(stub, path, q, a.length > 1 ? new String[]{"months", "history"} : new String[]{"months"});
            }
            case "scheduleTeamSet": // a member not asked yet shows the team the schedule
                return BackendStub.ok(BackendStub.record("scheduleTeamOpen", self == null ? "1" : self.getOrDefault("scheduleTeamOpen", "1")));
            case "homeUrl": { // two changes at most
                Map<String, String> t = stub.find("teams", "teamId", p.get("teamId"));
                if (t == null || !me.equals(t.get("createAccessToken"))) return BackendStub.fail("只有创建人可以修改网址");
                int count = Integer.parseInt(t.getOrDefault("homeCount", "0"));
                if (count >= 2) return BackendStub.fail("网址已修改过两次");
                for (Map<String, String> o : stub.records("teams")) if (p.get("homeUrl").equals(o.get("homeUrl"))) return BackendStub.fail("网址已被占用");
                t.put("homeUrl", p.get("homeUrl"));
                t.put("homeCount", String.valueOf(count + 1));
                return BackendStub.ok(null);
            }
            case "editTeam": { // editTeam <idParam> <param=field>...: the posted fields, renamed where given
                Map<String, String> t = stub.find("teams", "teamId", p.get(a[1]));
                if (t == null) return BackendStub.fail("团队不存在");
                for (Map.Entry<String, String> e : p.entrySet()) {
                    String field = e.getKey();
                    for (int i = 2; i < a.length; i++) if (a[i].startsWith(field + "=")) field = a[i].split("=")[1];
                    if (!e.getKey().equals(a[1]) && !field.equals("accessToken") && !field.equals("authToken")) t.put(field, e.getValue());
                }
                return BackendStub.ok(new JSONObject(t));
            }
            case "teamInfo": {
                Map<String, String> t = stub.find("teams", "teamId", p.get("id"));
                return t == null ? BackendStub.fail("团队不存在") : BackendStub.ok(new JSONObject().put("teamInfo", team(t)));
            }
            case "homeInfo": {
                Map<String, String> t = stub.find("teams", "teamId", p.get("teamId"));
                if (t == null) return BackendStub.fail("团队不存在");
                boolean admin = self != null && t.get("teamId").equals(myTeam) && "1".equals(self.get("teamAdmin"));
                boolean cooperating = false;
                for (Map<String, String> c : stub.records("cooperations")) cooperating |= me != null && me.equals(c.get("accessToken")) && t.get("teamId").equals(c.get("teamId"));
                JSONObject info = team(t).put("isAdmin", admin ? "1" : "0");
                return BackendStub.ok(new JSONObject().put("teamInfo", info)
                        .put("cooperation", cooperating ? "1" : "0").put("cooperationOpen", t.get("teamId").equals(myTeam) ? "0" : "1")
                        .put("shareTitle", info.optString("name")).put("shareLogo", info.getString("logo")).put("shareUrl", info.getString("homeUrl")));
            }
            case "homeMembers": { // each member with the newest of its works, if any
                JSONArray arr = new JSONArray();
                for (Map<String, String> u : team(stub, p.get("teamId"))) {
                    JSONObject o = user(u).put("echelonName", echelonName(stub, u));
                    for (Map<String, String> d : stub.records("dynamics")) {
                        if (u.get("accessToken").equals(d.get("userAccessToken"))) o.put("dynamicType", d.get("type")).put("dynamicTitle", d.getOrDefault("title", "")).put("dynamicImage", d.getOrDefault("images", ""));
                    }
                    arr.put(o);
                }
                return BackendStub.ok(new JSONObject().put("members", arr));
            }
            case "access": { // one more visit to the team home page
                Map<String, String> t = stub.find("teams", "teamId", p.get("teamId"));
                if (t == null) return BackendStub.fail("团队不存在");
                t.put("totalAccessCount", String.valueOf(Integer.parseInt(t.getOrDefault("totalAccessCount", "0")) + 1));
                return BackendStub.ok(BackendStub.record("totalAccessCount", t.get("totalAccessCount")));
            }
            case "teamDynamics": { // teamDynamics <dataKey> [type]: the works of the team's members, newest first
                JSONArray arr = new JSONArray();
                for (Map<String, String> u : team(stub, p.getOrDefault("teamId", myTeam))) {
                    for (Map<String, String> d : stub.records("dynamics")) {
                        if (u.get("accessToken").equals(d.get("userAccessToken")) && (a.length < 3 || a[2].equals(d.get("type")))) arr.put(new JSONObject(d));
                    }
                }
                return BackendStub.ok(new JSONObject().put(a[1], arr).put("total", arr.length()));
            }
            case "free": { // the members free on the posted date and slot, grouped by echelon
                JSONArray groups = new JSONArray();
                JSONArray all = handle(stub, path, p, new String[]{"members", "teamId"}).getJSONObject("data").getJSONArray("members");
                for (int k = 0; k < all.length(); k++) {
                    JSONObject g = all.getJSONObject(k);
                    JSONArray free = new JSONArray(), users = g.getJSONArray("userList");
                    for (int i = 0; i < users.length(); i++) {
                        boolean busy = false;
                        for (Map<String, String> s : schedules(stub, stub.find("users", "accessToken", users.getJSONObject(i).getString("accessToken")))) {
                            busy |= s.getOrDefault("scheduleDate", "").equals(p.get("scheduleDate")) && (s.getOrDefault("time", "").equals(p.get("time")) || "5".equals(s.get("time")));
                        }
                        if (!busy) free.put(users.getJSONObject(i));
                    }
                    groups.put(g.put("userList", free.toString()));
                }
                return BackendStub.ok(new JSONObject().put("schedules", groups).put("shareUrl", "").put("shareTitle", "").put("shareLogo", ""));
            }
            case "permission": { // my switches (kefu: the team's service may act for me), made on first ask; update sets the posted ones
                Map<String, String> perm = stub.find("permissions", "accessToken", me);
                if (perm == null) { // every switch the settings screens read: privacy off, notices on (as the screens start)
                    perm = BackendStub.record("accessToken", me, "kefu", "0");
                    for (String g : new String[]{"schedule", "teamHomeSchedule", "phone", "price"})
                        for (String s : new String[]{"All", "Attention", "Team", "Planner", "White", "Black", "Me"}) perm.put(g + s, "0");
                    for (String g : new String[]{"taSchedule", "tmSchedule"})
                        for (String s : new String[]{"", "Company", "Planner", "Address", "Price", "Contract", "Comment"}) perm.put(g + s, "0");
                    for (String s : new String[]{"Comment", "Zan", "Attention", "Access", "SendOrder", "CycleSendOrder"}) perm.put("notice" + s, "1");
                    perm = stub.add("permissions", perm, "permissionId");
                }
                if (a.length > 1) {
                    for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("id") && !e.getKey().endsWith("Token")) perm.put(e.getKey(), e.getValue());
                }
                return BackendStub.ok(new JSONObject().put("permission", new JSONObject(perm)));
            }
            case "memberEdit": { // one's own profile, or a member's by the team's service when the member allows it
                Map<String, String> member = stub.find("users", "accessToken", me);
                String kefu = p.get("kefuAccessToken");
                if (member == null) return BackendStub.fail("用户不存在");
                if (kefu != null && !kefu.equals(me)) {
                    Map<String, String> k = stub.find("users", "accessToken", kefu);
                    Map<String, String> perm = stub.find("permissions", "accessToken", me);
                    boolean allowed = k != null && "1".equals(k.get("teamKefu")) && !myTeam.isEmpty() && myTeam.equals(k.get("teamId")) && perm != null && "1".equals(perm.get("kefu"));
                    if (!allowed) return BackendStub.fail("未开放档期/作品/资料管理权限！");
                }
                for (Map.Entry<String, String> e : p.entrySet()) {
                    String field = e.getKey();
                    for (int i = 1; i < a.length; i++) if (a[i].startsWith(e.getKey() + "=")) field = a[i].split("=")[1];
                    if (!e.getKey().endsWith("Token")) member.put(field, e.getValue());
                }
                return BackendStub.ok(new JSONObject(member));
            }
            case "authInfo": {
                Map<String, String> c = stub.find("companyAuths", "accessToken", me);
                if (c == null) return BackendStub.ok(BackendStub.record("state", "0"));
                return BackendStub.ok(new JSONObject(c).put("avatar", self.getOrDefault("avatar", "")).put("role", self.getOrDefault("role", ""))
                        .put("name", self.getOrDefault("name", "")).put("help", "1").put("authDesc", ""));
            }
            case "authSubmit": { // a first or a refused request goes (back) to review
                if (p.getOrDefault("companyName", "").isEmpty() || p.getOrDefault("image", "").isEmpty()) return BackendStub.fail("请上传营业执照并填写公司名称");
                Map<String, String> c = stub.find("companyAuths", "accessToken", me);
                if (c != null && !"3".equals(c.get("state"))) return BackendStub.fail("已提交资料认证，请耐心等待系统审核。");
                if (c == null) c = stub.add("companyAuths", BackendStub.record("accessToken", me), "companyAuthId");
                for (String k : new String[]{"companyName", "image", "idcard1", "idcard2"}) c.put(k, p.getOrDefault(k, ""));
                c.put("state", "2");
                c.put("refuseReason", "");
                return BackendStub.ok(null);
            }
            case "authList": {
                JSONArray arr = new JSONArray();
                for (Map<String, String> c : stub.records("companyAuths")) {
                    Map<String, String> u = stub.find("users", "accessToken", c.get("accessToken"));
                    if ("2".equals(c.get("state"))) arr.put(new JSONObject(c).put("name", u == null ? "" : u.get("name")).put("role", u == null ? "" : u.get("role")));
                }
                return BackendStub.ok(new JSONObject().put("auths", arr));
            }
            case "authSet": {
                Map<String, String> c = stub.find("companyAuths", "companyAuthId", p.get("companyAuthId"));
                if (c == null) return BackendStub.fail("认证不存在");
                c.put("state", a[1].split("=")[1]);
                c.put("refuseReason", p.getOrDefault("refuseReason", ""));
                return BackendStub.ok(null);
            }
            case "authColleagues": { // members of my team whose name holds the key, with whether each is certified
                JSONArray arr = new JSONArray();
                for (Map<String, String> u : team(stub, myTeam)) {
                    if (u.get("accessToken").equals(me) || !u.getOrDefault("name", "").contains(p.getOrDefault("key", ""))) continue;
                    Map<String, String> c = stub.find("companyAuths", "accessToken", u.get("accessToken"));
                    arr.put(new JSONObject(u).put("userAccessToken", u.get("accessToken")).put("auth", c != null && "1".equals(c.get("state")) ? "1" : "0"));
                }
                return BackendStub.ok(new JSONObject().put("users", arr));
            }
            case "authHelp": { // my certified company is given to a colleague
                Map<String, String> mine = stub.find("companyAuths", "accessToken", me);
                if (mine == null || !"1".equals(mine.get("state"))) return BackendStub.fail("您还没有通过认证");
                Map<String, String> c = new LinkedHashMap<>(mine);
                c.remove("companyAuthId");
                c.put("accessToken", p.get("userAccessToken"));
                stub.add("companyAuths", c, "companyAuthId");
                return BackendStub.ok(null);
            }
            case "wallet":
                return BackendStub.ok(new JSONObject(wallet(stub, me)));
            case "page": { // page <coll> <dataKey>: my rows, newest first, a page of 10
                List<Map<String, String>> mine = new ArrayList<>();
                for (Map<String, String> r : stub.records(a[1])) if (me.equals(r.get("accessToken"))) mine.add(0, r);
                int from = (Integer.parseInt(p.getOrDefault("pageNo", "1")) - 1) * 10;
                JSONArray arr = new JSONArray();
                for (int i = from; i < Math.min(from + 10, mine.size()); i++) arr.put(new JSONObject(mine.get(i)));
                return BackendStub.ok(new JSONObject().put(a[2], arr).put("more", mine.size() > from + 10 ? "1" : "0"));
            }
            case "withdrawInfo": { // the account for the posted type, else for the type used last (Alipay first)
                Map<String, String> w = wallet(stub, me), wx = stub.find("weixinBinds", "accessToken", me); // WeChat as weixinAuthLogin.do bound it
                String type = "1".equals(p.get("type")) || "2".equals(p.get("type")) ? p.get("type") : w.getOrDefault("withdrawType", "1");
                return BackendStub.ok(new JSONObject().put("type", Integer.parseInt(type))
                        .put("realName", w.getOrDefault("realName", "")).put("alipayNum", w.getOrDefault("alipayNum", ""))
                        .put("weixinAvatar", wx != null ? wx.get("avatar") : "").put("weixinName", wx != null ? wx.get("name") : "")
                        .put("withdrawHint", "可提现余额：" + w.get("balance") + "元"));
            }
            case "withdraw": { // a withdrawal waits for the code sent to the phone (kept in the record)
                Map<String, String> w = wallet(stub, me);
                double money = Double.parseDouble(p.get("money"));
                if (money <= 0 || money > Double.parseDouble(w.get("balance"))) return BackendStub.fail("提现金额超出可提现余额");
                w.put("realName", p.get("realName"));
                w.put("withdrawType", p.get("type"));
                if (p.containsKey("alipayNum")) w.put("alipayNum", p.get("alipayNum"));
                Map<String, String> r = BackendStub.record("accessToken", me, "money", p.get("money"), "type", p.get("type"), "code", String.valueOf(100000 + stub.records("withdraws").size()), "state", "0");
                r = stub.add("withdraws", r, "withdrawId");
                return BackendStub.ok(BackendStub.record("withdrawId", r.get("withdrawId"), "content", "验证码已发送到您的手机"));
            }
            case "withdrawCheck": { // the right code takes the money off the balance
                Map<String, String> r = stub.find("withdraws", "withdrawId", p.get("withdrawId"));
                if (r == null || !me.equals(r.get("accessToken")) || !"0".equals(r.get("state"))) return BackendStub.fail("提现不存在");
                if (!r.get("code").equals(p.get("code"))) return BackendStub.fail("验证码错误");
                Map<String, String> w = wallet(stub, me);
                w.put("balance", money(Double.parseDouble(w.get("balance")) - Double.parseDouble(r.get("money"))));
                r.put("state", "1");
                stub.add("walletIncomes", BackendStub.record("accessToken", me, "type", "2", "title", "提现", "money", "-" + r.get("money"), "time", now(), "bookId", ""));
                return BackendStub.ok(null).put("message", "提现申请已提交");
            }
            case "teamBalance": {
                Map<String, String> t = stub.find("teams", "teamId", myTeam);
                String balance = t == null ? "0" : t.getOrDefault("balance", "0");
                return BackendStub.ok(BackendStub.record("balance", balance, "balanceWithdrawal", t == null ? "0" : t.getOrDefault("balanceWithdrawal", balance)));
            }
            case "order": { // order <what> <alipay|weixin>: an unpaid order; the pay SDK gets its number
                Map<String, String> o = new LinkedHashMap<>(p);
                o.remove("authToken");
                o.put("what", a[1]);
                o.put("payType", a[2]);
                o.put("teamId", myTeam);
                o.put("paid", "0");
                o = stub.add("orders_" + a[1], o, "orderNo");
                return BackendStub.ok(a[2].equals("alipay") ? BackendStub.record("orderInfo", "out_trade_no=" + o.get("orderNo"))
                        : BackendStub.record("prepayid", "prepay-" + o.get("orderNo"), "noncestr", o.get("orderNo"), "package", "Sign=WXPay"));
            }
            case "walletAdmin": { // the wallet of my team goes to another member
                Map<String, String> t = stub.find("teams", "teamId", p.get("teamId"));
                Map<String, String> to = stub.find("users", "accessToken", p.get("userAccessToken"));
                if (t == null || to == null || !t.get("teamId").equals(to.get("teamId"))) return BackendStub.fail("请选择团队成员");
                t.put("walletAdminAccessToken", to.get("accessToken"));
                return BackendStub.ok(null);
            }
            case "inviteInfo": { // the users who registered with my invitation
                JSONArray arr = new JSONArray();
                for (Map<String, String> u : stub.records("users")) if (me != null && me.equals(u.get("inviterAccessToken"))) arr.put(new JSONObject(u).put("time", u.getOrDefault("registerTime", "")).put("inviteRegisterType", "注册"));
                return BackendStub.ok(new JSONObject().put("inviteUsers", arr).put("inviteUrl", "").put("ruleText", "每邀请一位好友注册，获得免费会员时长")
                        .put("inviteNumText", "已邀请" + arr.length() + "人"));
            }
            case "freeVip": { // hours earned by invitations, less what was already turned into VIP
                Map<String, String> f = freeVip(stub, me);
                List<Map<String, String>> log = new ArrayList<>();
                for (Map<String, String> r : stub.records("freeVipLogs")) if (me.equals(r.get("accessToken"))) log.add(0, r);
                JSONArray arr = new JSONArray();
                for (Map<String, String> r : log) arr.put(new JSONObject(r));
                return BackendStub.ok(new JSONObject().put("balanceHour", f.get("balanceHour")).put("totalHour", f.get("totalHour")).put("freeVipList", arr).put("more", "0"));
            }
            case "freeVipWithdraw": { // the whole balance becomes VIP time
                Map<String, String> f = freeVip(stub, me);
                int hours = Integer.parseInt(f.get("balanceHour"));
                if (hours <= 0) return BackendStub.fail("没有可兑换的会员时长");
                f.put("balanceHour", "0");
                self.put("vipFlag", "1");
                self.put("vipHour", String.valueOf(Integer.parseInt(self.getOrDefault("vipHour", "0")) + hours));
                stub.add("freeVipLogs", BackendStub.record("accessToken", me, "content", "兑换会员" + hours + "小时", "createTime", now()));
                return BackendStub.ok(null).put("message", "已兑换" + hours + "小时会员");
            }
            case "signCenter": { // opening the center signs today in; the center's settings (signCenters) with my points, days and tasks
                JSONObject o = new JSONObject(signSettings(stub));
                if (!signedToday(stub, me)) o.put("newAwardSignIntegral", handle(stub, path, p, new String[]{"sign"}).getJSONObject("data").getString("signIntegral"));
                JSONArray days = new JSONArray();
                int continued = 0;
                for (int i = 0; i < 6; i++) {
                    String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - (5 - i) * 86400000L));
                    boolean signed = false;
                    for (Map<String, String> s : stub.records("signIns")) signed |= me.equals(s.get("accessToken")) && day.equals(s.get("day"));
                    continued = signed ? continued + 1 : 0;
                    days.put(new JSONObject().put("day", day.substring(5)).put("loginFlag", signed ? "1" : "0").put("integral", o.optString("signIntegral", "0")));
                }
                boolean works = false, plans = !schedules(stub, self).isEmpty();
                for (Map<String, String> d : stub.records("dynamics")) works |= me.equals(d.get("userAccessToken"));
                o.put("teamId", myTeam).put("avatar", self.getOrDefault("avatar", "")).put("name", self.getOrDefault("name", "")).put("role", self.getOrDefault("role", ""))
                        .put("vipFlag", self.getOrDefault("vipFlag", "0")).put("vipDesc", "1".equals(self.get("vipFlag")) ? "VIP会员" : "开通会员")
                        .put("integral", self.getOrDefault("integral", "0")).put("rank", String.valueOf(rank(stub, me))).put("signState", "1")
                        .put("continueLoginDay", String.valueOf(continued)).put("loginDatas", days)
                        .put("firstWork", works ? "1" : "0").put("firstSchedule", plans ? "1" : "0").put("joinTeamFlag", myTeam.isEmpty() ? "0" : "1");
                return BackendStub.ok(o);
            }
            case "sign": { // once a day, for the points the center's settings give
                if (signedToday(stub, me)) return BackendStub.fail("今天已经签到过了");
                int before = rank(stub, me);
                String points = signSettings(stub).getOrDefault("signIntegral", "0");
                self.put("integral", String.valueOf(num(self.get("integral")) + Integer.parseInt(points)));
                stub.add("signIns", BackendStub.record("accessToken", me, "day", today(), "signIntegral", points));
                return BackendStub.ok(BackendStub.record("signIntegral", points, "sortUp", String.valueOf(before - rank(stub, me))));
            }
            case "signDouble": { // the video of a started play doubles today's sign-in points once
                Map<String, String> start = stub.find("signVideoStarts", "requestId", p.get("requestId"));
                Map<String, String> sign = null;
                for (Map<String, String> s : stub.records("signIns")) if (me.equals(s.get("accessToken")) && today().equals(s.get("day"))) sign = s;
                if (start == null || sign == null || "1".equals(sign.get("doubled"))) return BackendStub.fail("签到积分翻倍失败");
                sign.put("doubled", "1");
                self.put("integral", String.valueOf(num(self.get("integral")) + Integer.parseInt(sign.get("signIntegral"))));
                return BackendStub.ok(BackendStub.record("signIntegral", sign.get("signIntegral")));
            }
            case "integralSort": { // users by points, a page of them, and where I stand
                List<Map<String, String>> all = byIntegral(stub);
                int size = Integer.parseInt(p.getOrDefault("pageSize", "20"));
                int from = (Integer.parseInt(p.getOrDefault("pageNo", "1")) - 1) * size;
                JSONArray arr = new JSONArray();
                for (int i = from; i < Math.min(from + size, all.size()); i++) arr.put(new JSONObject(all.get(i)).put("integral", all.get(i).getOrDefault("integral", "0")));
                return BackendStub.ok(new JSONObject().put("users", arr).put("total", all.size()).put("sort", String.valueOf(rank(stub, me)))
                        .put("allSort", String.valueOf(rank(stub, me))).put("integral", self.getOrDefault("integral", "0"))
                        .put("totalIntegral", self.getOrDefault("integral", "0")));
            }
            case "meData": { // meData <schedules|incomes>: my schedules, or their paid money, per month of the posted year
                JSONArray months = new JSONArray();
                int yearTotal = 0;
                for (int m = 1; m <= 12; m++) {
                    String month = p.get("year") + "-" + (m < 10 ? "0" + m : "" + m);
                    int n = 0;
                    for (Map<String, String> s : schedules(stub, self)) {
                        if (!s.getOrDefault("scheduleDate", "").startsWith(month)) continue;
                        n += a[1].equals("schedules") ? 1 : (int) Double.parseDouble(s.getOrDefault("paid", "0").isEmpty() ? "0" : s.get("paid"));
                    }
                    yearTotal += n;
                    months.put(new JSONObject().put("month", m + "月").put(a[1].equals("schedules") ? "num" : "income", String.valueOf(n)));
                }
                for (int i = 0; i < 12; i++) {
                    JSONObject o = months.getJSONObject(i);
                    int n = Integer.parseInt(o.optString("num", o.optString("income")));
                    o.put("percent", yearTotal == 0 ? "0" : String.valueOf(n * 100 / yearTotal));
                }
                String key = a[1].equals("schedules") ? "Schedule" : "Income";
                String thisMonth = String.valueOf(months.getJSONObject(new Date().getMonth()).optString("num", months.getJSONObject(new Date().getMonth()).optString("income")));
                return BackendStub.ok(new JSONObject().put(a[1], months).put("year" + key, String.valueOf(yearTotal)).put("month" + key, thisMonth)
                        .put("sortText", "").put("minYear", "2015").put("maxYear", new SimpleDateFormat("yyyy").format(new Date()))
                        .put("todayIntegral", "0").put("weekIntegral", self.getOrDefault("integral", "0")).put("cityText", self.getOrDefault("city", ""))
                        .put("citySort", String.valueOf(rank(stub, me))));
            }
            default:
                throw new IllegalStateException("TeamsHandler: unknown op " + a[0]);
        }
    }

    /** An assistant message (messageList2.do) for the user to act on; the approval posts back its extras. */
    private static void message(BackendStub stub, String to, String type, String content, String button, JSONObject extras) {
        stub.add("assistantMessages", BackendStub.record("accessToken", to, "msgDate", new SimpleDateFormat("MM-dd HH:mm").format(new Date()), "content", content,
                "button", button, "type", type, "extras", extras.toString()), "messageId");
    }

    private static List<Map<String, String>> team(BackendStub stub, String teamId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> u : stub.records("users")) if (teamId != null && !teamId.isEmpty() && teamId.equals(u.get("teamId"))) out.add(u);
        out.sort((x, y) -> num(x.get("level")) - num(y.get("level")));
        return out;
    }

    /** A team as its pages show it, with the fields a team may not have yet and what a share shows. */
    private static JSONObject team(Map<String, String> t) throws Exception {
        JSONObject o = new JSONObject(t);
        for (String k : new String[]{"logo", "homeImage", "homeUrl", "address", "phone", "intro", "priceDesc", "createAccessToken", "createId", "createName"}) if (!o.has(k)) o.put(k, "");
        for (String k : new String[]{"homeCount", "totalAccessCount"}) if (!o.has(k)) o.put(k, "0");
        return o.put("shareTitle", o.optString("name")).put("shareLogo", o.getString("logo")).put("shareUrl", o.getString("homeUrl"));
    }

    /** A user as lists show one, with the fields a user may not have yet. */
    private static JSONObject user(Map<String, String> u) throws Exception {
        JSONObject o = new JSONObject(u).put("userAccessToken", u.get("accessToken"));
        for (String k : new String[]{"name", "avatar", "role", "phone", "teamAdmin", "teamKefu"}) if (!o.has(k)) o.put(k, "");
        return o;
    }

    private static List<Map<String, String>> echelons(BackendStub stub, String teamId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> e : stub.records("echelons")) if (teamId != null && teamId.equals(e.get("teamId"))) out.add(e);
        out.sort((x, y) -> num(x.get("level")) - num(y.get("level")));
        return out;
    }

    private static String echelonName(BackendStub stub, Map<String, String> user) {
        Map<String, String> e = stub.find("echelons", "echelonId", user.getOrDefault("echelonId", ""));
        return e == null ? "" : e.get("name");
    }

    private static List<Map<String, String>> schedules(BackendStub stub, Map<String, String> user) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> s : stub.records("schedules")) if (user != null && user.get("accessToken").equals(s.get("accessToken"))) out.add(s);
        return out;
    }

    private static Map<String, String> wallet(BackendStub stub, String me) {
        Map<String, String> w = stub.find("wallets", "accessToken", me);
        return w != null ? w : stub.add("wallets", BackendStub.record("accessToken", me, "balance", "0", "totalIncome", "0", "noArriveMoney", "0", "moneyDesc", ""));
    }

    private static Map<String, String> freeVip(BackendStub stub, String me) {
        Map<String, String> f = stub.find("freeVips", "accessToken", me);
        return f != null ? f : stub.add("freeVips", BackendStub.record("accessToken", me, "balanceHour", "0", "totalHour", "0"));
    }

    private static boolean signedToday(BackendStub stub, String me) {
        for (Map<String, String> s : stub.records("signIns")) if (me != null && me.equals(s.get("accessToken")) && today().equals(s.get("day"))) return true;
        return false;
    }

    private static Map<String, String> signSettings(BackendStub stub) {
        List<Map<String, String>> all = stub.records("signCenters");
        return all.isEmpty() ? BackendStub.record() : all.get(all.size() - 1);
    }

    private static int num(String v) {
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static List<Map<String, String>> byIntegral(BackendStub stub) {
        List<Map<String, String>> all = new ArrayList<>(stub.records("users"));
        all.sort((x, y) -> num(y.get("integral")) - num(x.get("integral")));
        return all;
    }

    private static int rank(BackendStub stub, String me) {
        List<Map<String, String>> all = byIntegral(stub);
        for (int i = 0; i < all.size(); i++) if (all.get(i).get("accessToken").equals(me)) return i + 1;
        return all.size() + 1;
    }

    private static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
