// Backend stand-in: the schedule endpoints the plain ops can't say (档期 saved with reminder ids,
// month lists and the calendar grid, detail with its lunar date and week day, related agenda items,
// search by free date). Everything answered was posted before or is derived from the request.
package com.welvolio.backend;

import com.welvolio.util.LunarDate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScheduleHandler implements BackendStub.Handler {

    private static int nextAlarmId = 1000;

    @Override
    public JSONObject handle(BackendStub stub, String path, Map<String, String> p, String[] a) throws Exception {
        String me = p.get("accessToken");
        switch (a[0]) {
            case "save": { // add, or edit the posted id
                Map<String, String> rec = stub.find("schedules", "scheduleId", p.get("id"));
                Map<String, String> n = rec == null ? new LinkedHashMap<String, String>() : rec;
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!e.getKey().equals("id") && !e.getKey().equals("imgs")) n.put(e.getKey(), e.getValue());
                }
                if (p.containsKey("imgs")) n.put("images", join(p.get("images"), p.get("imgs")));
                n.put("alarms", withAlarmIds(p.get("alarms")));
                n.put("modifyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                if (rec == null) {
                    n.put("createDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    rec = stub.add("schedules", n, "scheduleId");
                }
                return BackendStub.ok(new JSONObject().put("scheduleId", rec.get("scheduleId")));
            }
            case "detail": {
                Map<String, String> rec = stub.find("schedules", "scheduleId", p.get("scheduleId"));
                if (rec == null) return BackendStub.fail("档期不存在");
                JSONObject o = bean(rec);
                JSONArray others = new JSONArray();
                for (Map<String, String> s : stub.records("scheduleOthers")) {
                    if (rec.get("scheduleId").equals(s.get("scheduleId"))) others.put(new JSONObject(s));
                }
                return BackendStub.ok(o.put("scheduleOthers", others.toString()));
            }
            case "months": // months [history]: this month on, or a page of the months before it
            case "deadline": { // reservations whose days have run out
                boolean history = a.length > 1;
                String thisMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
                List<Map<String, String>> hit = new ArrayList<>();
                for (Map<String, String> s : mine(stub, me)) {
                    boolean past = s.get("scheduleDate").substring(0, 7).compareTo(thisMonth) < 0;
                    if (a[0].equals("deadline") ? expired(s) : past == history) hit.add(s);
                }
                if (history) {
                    int size = Integer.parseInt(p.getOrDefault("pageSize", "30"));
                    int from = (Integer.parseInt(p.getOrDefault("pageNo", "1")) - 1) * size;
                    hit.sort((x, y) -> y.get("scheduleDate").compareTo(x.get("scheduleDate")));
                    hit = hit.subList(Math.min(from, hit.size()), Math.min(from + size, hit.size()));
                }
                JSONArray months = new JSONArray();
                for (Map.Entry<String, List<Map<String, String>>> m : byMonth(hit).entrySet()) {
                    JSONArray list = new JSONArray();
                    for (Map<String, String> s : m.getValue()) list.put(bean(s));
                    months.put(new JSONObject().put("date", monthText(m.getKey(), "M月")).put("month", m.getKey()).put("list", list));
                }
                return BackendStub.ok(new JSONObject().put("schedules", months));
            }
            case "calendar": { // calendar [history]: month grids from this month on, or the months before the posted one
                boolean history = a.length > 1;
                String anchor = history ? p.get("month") : new SimpleDateFormat("yyyy-MM").format(new Date());
                TreeMap<String, List<Map<String, String>>> all = byMonth(mine(stub, me));
                TreeMap<String, List<Map<String, String>>> pick = new TreeMap<>(history ? all.headMap(anchor, false) : all.tailMap(anchor, true));
                if (!history) pick.putIfAbsent(anchor, new ArrayList<Map<String, String>>());
                JSONArray months = new JSONArray();
                for (Map.Entry<String, List<Map<String, String>>> m : pick.entrySet()) months.put(monthGrid(m.getKey(), m.getValue()));
                return BackendStub.ok(new JSONObject().put("schedules", months.toString()).put("more", history && !pick.isEmpty() ? 1 : 0));
            }
            case "set": { // set <key=value|key>...: fixed values or posted params on the posted id
                Map<String, String> rec = stub.find("schedules", "scheduleId", p.getOrDefault("id", p.get("scheduleId")));
                if (rec == null) return BackendStub.fail("档期不存在");
                for (int i = 1; i < a.length; i++) {
                    String[] kv = a[i].split("=", 2);
                    rec.put(kv[0], kv.length > 1 ? kv[1] : kv[0].equals("alarms") ? withAlarmIds(p.get("alarms")) : p.get(kv[0]));
                }
                return BackendStub.ok(new JSONObject().put("alarms", rec.get("alarms")));
            }
            case "delete": {
                Map<String, String> rec = stub.find("schedules", "scheduleId", p.get("id"));
                if (rec == null) return BackendStub.fail("档期不存在");
                stub.records("schedules").remove(rec);
                return BackendStub.ok(null);
            }
            case "rite": { // the saved process, the titles that may be added, what a share shows
                Map<String, String> rec = stub.find("schedules", "scheduleId", p.get("scheduleId"));
                if (rec == null) return BackendStub.fail("档期不存在");
                JSONArray titles = new JSONArray();
                for (Map<String, String> t : stub.records("riteTitles")) titles.put(new JSONObject(t));
                JSONObject share = new JSONObject().put("title", rec.get("scheduleDate") + " 婚礼流程")
                        .put("content", rec.get("address")).put("url", stub.url() + "appweb/riteProcess.do?scheduleId=" + rec.get("scheduleId"));
                return BackendStub.ok(new JSONObject().put("riteProcess", rec.getOrDefault("riteProcess", "[]"))
                        .put("addTitles", titles.toString()).put("shareInfo", share));
            }
            case "other": { // a related agenda item, added or edited
                Map<String, String> rec = stub.find("scheduleOthers", "scheduleOtherId", p.get("scheduleOtherId"));
                Map<String, String> n = rec == null ? new LinkedHashMap<String, String>() : rec;
                for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("scheduleOtherId")) n.put(e.getKey(), e.getValue());
                if (rec == null) rec = stub.add("scheduleOthers", n, "scheduleOtherId");
                return BackendStub.ok(new JSONObject().put("scheduleOtherId", rec.get("scheduleOtherId")));
            }
            case "otherDetail": {
                Map<String, String> rec = stub.find("scheduleOthers", "scheduleOtherId", p.get("scheduleOtherId"));
                if (rec == null) return BackendStub.fail("日程不存在");
                Date day = new SimpleDateFormat("yyyy-MM-dd").parse(rec.get("scheduleDate"));
                Map<String, String> related = stub.find("schedules", "scheduleId", rec.get("scheduleId"));
                JSONObject o = new JSONObject(rec).put("scheduleDateDesc", new LunarDate(day) + " " + weekText(day))
                        .put("date", related == null ? "" : related.get("scheduleDate"));
                if (!o.has("scheduleId")) o.put("scheduleId", "");
                return BackendStub.ok(o);
            }
            case "relate": { // the user's schedules from this month on, to relate an agenda item to
                JSONArray months = new JSONArray();
                String thisMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
                for (Map.Entry<String, List<Map<String, String>>> m : byMonth(mine(stub, me)).tailMap(thisMonth, true).entrySet()) {
                    JSONArray list = new JSONArray();
                    for (Map<String, String> s : m.getValue()) list.put(bean(s));
                    months.put(new JSONObject().put("month", monthText(m.getKey(), "yyyy年M月")).put("list", list));
                }
                return BackendStub.ok(new JSONObject().put("schedules", months));
            }
            case "companies": { // companies named in the user's schedules that contain the typed text, with their contacts
                Map<String, JSONArray> found = new LinkedHashMap<>();
                for (Map<String, String> s : mine(stub, me)) {
                    String c = s.get("company");
                    if (c == null || c.isEmpty() || !c.contains(p.getOrDefault("company", ""))) continue;
                    JSONArray persons = found.computeIfAbsent(c, k -> new JSONArray());
                    if (s.get("plannerName") != null && !s.get("plannerName").isEmpty())
                        persons.put(new JSONObject().put("person", s.get("plannerName")).put("phone", s.getOrDefault("plannerPhone", "")));
                }
                JSONArray out = new JSONArray();
                for (Map.Entry<String, JSONArray> e : found.entrySet()) out.put(new JSONObject().put("company", e.getKey()).put("persons", e.getValue()));
                return BackendStub.ok(new JSONObject().put("companys", out));
            }
            case "free": { // users of the role whose schedules leave the posted date and slot free
                JSONArray users = new JSONArray();
                for (Map<String, String> u : stub.records("users")) {
                    if (!String.valueOf(p.get("role")).equals(u.get("role"))) continue;
                    if (p.get("province") != null && !p.get("province").isEmpty() && !"全国".equals(p.get("province"))
                            && !p.get("province").equals(u.get("province"))) continue;
                    boolean busy = false;
                    for (Map<String, String> s : mine(stub, u.get("accessToken"))) {
                        if (s.get("scheduleDate").equals(p.get("scheduleDate"))
                                && ("5".equals(s.get("time")) || "5".equals(p.get("time")) || s.get("time").equals(p.get("time")))) busy = true;
                    }
                    if (!busy) users.put(new JSONObject(u).put("price", u.getOrDefault("price", "")).put("teamName", u.getOrDefault("teamName", "")));
                }
                return BackendStub.ok(new JSONObject().put("users", users).put("total", users.length()));
            }
            case "area": { // area <users|teams> <dataKey> [role=n] [first=n]: the role's users or teams in the posted area, a page of them
                JSONArray page = area(stub, a[1], p, a);
                return BackendStub.ok(new JSONObject().put(a[2], page).put("total", page.length()));
            }
            case "searchType": { // where 一键查档 leads, as the client falls back by role: a planner (1) publishes an order, others search vendors (2)
                Map<String, String> u = stub.find("users", "accessToken", me);
                return BackendStub.ok(new JSONObject().put("type", u != null && "1".equals(u.get("role")) ? "1" : "2"));
            }
            case "home": { // 一键查档 / 查档期 page one: the role's users, teams and dynamics in the posted area
                Map<String, String> q = new LinkedHashMap<>(p);
                for (String f : a) if (f.startsWith("role=")) q.put("role", f.substring(5));
                String province = p.getOrDefault("province", "");
                JSONArray users = area(stub, "users", q, a);
                JSONArray teams = area(stub, "teams", q, new String[0]);
                JSONObject o = new JSONObject().put("hotUsers", first(users, 12)).put("hotUserMore", users.length() > 12 ? "1" : "0")
                        .put("moreUser", users.length() > 12 ? 1 : 0).put("teams", first(teams, 9)).put("teamMore", teams.length() > 9 ? 1 : 0);
                String area = p.get("city") == null || p.get("city").isEmpty() ? province : p.get("city");
                o.put("resultUserTitle1", area).put("resultUserTitle2", province).put("resultUserTitle3", "全国")
                        .put("resultUserTitle2Key", province).put("resultUserTitle3Key", "全国")
                        .put("resultTeamTitle1", area).put("resultTeamTitle2", province).put("resultTeamTitle3", "全国")
                        .put("resultTeamTitle2Key", province).put("resultTeamTitle3Key", "全国");
                q.put("roleType", String.valueOf(p.get("role")));
                q.put("cycleType", "0");
                q.remove("userAccessToken");
                JSONArray recommend = new PeopleHandler().handle(stub, path, new LinkedHashMap<>(q), new String[]{"dynamics", "d", "circle", "recommend=1"})
                        .getJSONObject("data").getJSONArray("d");
                o.put("recommendDynamics", first(recommend, 6)).put("recommendDynamicMore", recommend.length() > 6 ? "1" : "0");
                o.put("dynamics", new PeopleHandler().handle(stub, path, q, new String[]{"dynamics", "d", "circle"}).getJSONObject("data").getJSONArray("d"));
                return BackendStub.ok(o);
            }
            case "recommend": { // the area's recommended dynamics of the role, a page of them
                Map<String, String> q = new LinkedHashMap<>(p);
                q.put("roleType", String.valueOf(p.get("role")));
                q.put("cycleType", "0");
                JSONArray d = new PeopleHandler().handle(stub, path, q, new String[]{"dynamics", "d", "circle", "recommend=1"}).getJSONObject("data").getJSONArray("d");
                return BackendStub.ok(new JSONObject().put("recommendDynamics", d));
            }
            case "teamMembers": { // my team's members and whether each is free on the posted date and slot
                Map<String, String> self = stub.find("users", "accessToken", me);
                String team = self == null ? null : self.get("teamId");
                List<String> chosen = java.util.Arrays.asList(p.getOrDefault("memberAccessTokens", "").split(","));
                JSONArray users = new JSONArray();
                for (Map<String, String> u : stub.records("users")) {
                    if (team == null || team.isEmpty() || !team.equals(u.get("teamId")) || u.get("accessToken").equals(me)) continue;
                    String flag = "0", off = "0";
                    for (Map<String, String> sch : mine(stub, u.get("accessToken"))) {
                        if (!sch.get("scheduleDate").equals(p.get("scheduleDate"))) continue;
                        if ("0".equals(sch.get("time"))) off = "1";
                        else if (sch.get("time").equals(p.get("time")) || "5".equals(sch.get("time"))) flag = "1";
                    }
                    users.put(new JSONObject().put("userAccessToken", u.get("accessToken")).put("avatar", u.getOrDefault("avatar", ""))
                            .put("role", u.getOrDefault("role", "")).put("name", u.getOrDefault("name", "")).put("scheduleFlag", flag)
                            .put("bujiedanFlag", off).put("permissionFlag", u.getOrDefault("schedulePermission", "1"))
                            .put("select", chosen.contains(u.get("accessToken")) ? "1" : "0"));
                }
                return BackendStub.ok(new JSONObject().put("users", users));
            }
            case "find": { // users and teams whose name holds the posted key
                String key = p.getOrDefault("key", "");
                JSONArray users = new JSONArray(), teams = new JSONArray();
                for (Map<String, String> u : stub.records("users")) if (u.getOrDefault("name", "").contains(key)) users.put(new JSONObject(u));
                for (Map<String, String> t : stub.records("teams")) if (t.getOrDefault("name", "").contains(key)) teams.put(new JSONObject(t));
                return BackendStub.ok(new JSONObject().put("users", users).put("teams", teams));
            }
            case "card": { // card <kind> <param>...: the generated image of what was posted (the server draws it)
                StringBuilder name = new StringBuilder(a[1]);
                for (int i = 2; i < a.length; i++) name.append('_').append(p.getOrDefault(a[i], ""));
                JSONObject o = new JSONObject().put("imageUrl", stub.url() + "resources/" + name + ".png");
                if (a[1].equals("poster")) {
                    Map<String, String> chosen = null;
                    for (Map<String, String> r : stub.records("schedulePosters")) if ("1".equals(r.get("select")) || chosen == null) chosen = r;
                    o.put("schedulePosterId", chosen == null ? "" : chosen.get("schedulePosterId"));
                }
                return BackendStub.ok(o);
            }
            case "posterSet": { // the chosen poster becomes the one selected
                for (Map<String, String> r : stub.records("schedulePosters")) r.put("select", r.get("schedulePosterId").equals(p.get("schedulePosterId")) ? "1" : "0");
                return BackendStub.ok(null);
            }
            case "userCard": { // a user's card: profile, whether I follow, this week's and next week's slots, latest work images
                Map<String, String> u = stub.find("users", "accessToken", p.get("memberAccessToken"));
                if (u == null) return BackendStub.fail("用户不存在");
                JSONObject info = new JSONObject(u);
                boolean follows = false;
                for (Map<String, String> r : stub.records("attentions")) {
                    if (u.get("accessToken").equals(r.get("attentionAccessToken")) && String.valueOf(me).equals(r.get("accessToken"))) follows = true;
                }
                info.put("attention", follows ? 1 : 0).put("rongUserId", u.get("accessToken")).put("prices", new JSONArray()).put("priceDesc", "");
                for (String k : new String[]{"teamName", "teamId", "phone", "avatar", "name", "role"}) if (!info.has(k)) info.put(k, "");
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                info.put("currentSchedules", week(stub, u.get("accessToken"), c));
                info.put("nextSchedules", week(stub, u.get("accessToken"), c));
                List<String> images = new ArrayList<>();
                for (Map<String, String> d : stub.records("dynamics")) {
                    if (!u.get("accessToken").equals(d.get("userAccessToken"))) continue;
                    JSONArray arr = new JSONArray(d.getOrDefault("images", "[]"));
                    for (int i = 0; i < arr.length(); i++) images.add(arr.get(i) instanceof JSONObject ? arr.getJSONObject(i).optString("image") : arr.getString(i));
                }
                for (int i = 1; i <= 3; i++) info.put("dynamicImage" + i, images.size() >= i ? images.get(images.size() - i) : "");
                return BackendStub.ok(new JSONObject().put("info", info));
            }
            case "cardInfo": { // cardInfo [set]: my card's switches (a switch never set is off) and its text
                Map<String, String> rec = stub.find("scheduleCardInfos", "accessToken", me);
                if (rec == null) {
                    rec = new LinkedHashMap<>();
                    rec.put("accessToken", me);
                    for (String k : new String[]{"textShow", "phoneShow", "priceShow", "urlShow"}) rec.put(k, "0");
                    rec.put("content", "");
                    rec = stub.add("scheduleCardInfos", rec);
                }
                if (a.length > 1) for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().endsWith("Token")) rec.put(e.getKey(), e.getValue());
                return BackendStub.ok(new JSONObject(rec));
            }
            case "followed": { // the users I follow
                JSONArray users = new JSONArray();
                for (Map<String, String> r : stub.records("attentions")) {
                    Map<String, String> u = String.valueOf(me).equals(r.get("accessToken")) ? stub.find("users", "accessToken", r.get("attentionAccessToken")) : null;
                    if (u != null) users.put(new JSONObject(u).put("userAccessToken", u.get("accessToken")).put("teamName", u.getOrDefault("teamName", "")));
                }
                return BackendStub.ok(new JSONObject().put("users", users).put("total", users.length()));
            }
            default:
                throw new IllegalStateException("ScheduleHandler: unknown op " + a[0]);
        }
    }

    /** Users or teams of the posted role (or role=n) in the posted province ("全国" or none: all), paged when asked. */
    private static JSONArray area(BackendStub stub, String coll, Map<String, String> p, String[] a) throws Exception {
        String role = String.valueOf(p.get("role"));
        for (String f : a) if (f.startsWith("role=")) role = f.substring(5);
        String province = p.getOrDefault("province", "");
        List<JSONObject> hit = new ArrayList<>();
        for (Map<String, String> r : stub.records(coll)) {
            if (!role.equals(r.get("role"))) continue;
            if (!province.isEmpty() && !"全国".equals(province) && !province.equals(r.get("province"))) continue;
            JSONObject o = new JSONObject(r);
            if (coll.equals("teams")) {
                JSONArray members = new JSONArray();
                for (Map<String, String> u : stub.records("users")) if (r.get("teamId").equals(u.get("teamId"))) members.put(new JSONObject(u));
                o.put("teamUsers", members.toString());
            }
            hit.add(o);
        }
        int size = Integer.parseInt(p.getOrDefault("pageSize", String.valueOf(Math.max(1, hit.size()))));
        int from = (Integer.parseInt(p.getOrDefault("pageNo", "1")) - 1) * size;
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(hit.size(), from + size); i++) out.put(hit.get(i));
        return out;
    }

    /** A week from c's day on: a year/month header, then each day's slot (1 free, else the schedule's slot). c moves on a week. */
    private static JSONArray week(BackendStub stub, String owner, Calendar c) throws Exception {
        JSONArray out = new JSONArray().put(new JSONObject().put("year", String.valueOf(c.get(Calendar.YEAR))).put("month", (c.get(Calendar.MONTH) + 1) + "月"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < 7; i++) {
            String day = f.format(c.getTime()), time = "1", type = "";
            for (Map<String, String> s : mine(stub, owner)) if (s.get("scheduleDate").equals(day)) time = s.get("time");
            out.put(new JSONObject().put("day", String.valueOf(c.get(Calendar.DAY_OF_MONTH))).put("time", time).put("type", type));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    private static JSONArray first(JSONArray all, int n) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(n, all.length()); i++) out.put(all.get(i));
        return out;
    }

    private static List<Map<String, String>> mine(BackendStub stub, String owner) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> s : stub.records("schedules")) if (owner != null && owner.equals(s.get("accessToken"))) out.add(s);
        out.sort((x, y) -> x.get("scheduleDate").compareTo(y.get("scheduleDate")));
        return out;
    }

    private static TreeMap<String, List<Map<String, String>>> byMonth(List<Map<String, String>> list) {
        TreeMap<String, List<Map<String, String>>> out = new TreeMap<>();
        for (Map<String, String> s : list) out.computeIfAbsent(s.get("scheduleDate").substring(0, 7), k -> new ArrayList<>()).add(s);
        return out;
    }

    /** A reservation whose days have run out (counted from the day it was made). */
    private static boolean expired(Map<String, String> s) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(s.getOrDefault("createDate", s.get("scheduleDate"))));
        c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(s.getOrDefault("reservedTime", "3")));
        return "2".equals(s.get("type")) && !c.getTime().after(new Date());
    }

    /** The record as the app's Schedule bean reads it, with its lunar date and week day. */
    private static JSONObject bean(Map<String, String> s) throws Exception {
        Date day = new SimpleDateFormat("yyyy-MM-dd").parse(s.get("scheduleDate"));
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        JSONObject o = new JSONObject(s);
        for (String k : new String[]{"specificTime", "company", "plannerName", "plannerPhone", "address", "pricePaid", "priceTotal",
                "comment", "images", "voice", "contract", "riteProcess", "teamScheduleId", "reservedTime", "modifyTime"}) {
            if (!o.has(k)) o.put(k, "");
        }
        if (o.getString("specificTime").isEmpty()) o.put("specificTime", "00:00");
        if (!o.has("alarms")) o.put("alarms", "[]");
        if (!o.has("priceState")) o.put("priceState", 0);
        if (!o.has("type")) o.put("type", 1);
        o.put("members", "[]");
        o.put("voiceSecond", 0);
        o.put("lunar", new LunarDate(day).toString());
        o.put("week", (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
        return o;
    }

    private static String weekText(Date day) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        return "周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    private static String monthText(String month, String pattern) throws Exception {
        Date d = new SimpleDateFormat("yyyy-MM").parse(month);
        boolean thisYear = month.startsWith(new SimpleDateFormat("yyyy").format(new Date()));
        return new SimpleDateFormat(thisYear ? pattern : "yyyy年M月").format(d);
    }

    /** One month of the calendar: title, counts, income and each day that holds a schedule. */
    private static JSONObject monthGrid(String month, List<Map<String, String>> list) throws Exception {
        Map<String, JSONObject> days = new TreeMap<>();
        int count = 0;
        long income = 0;
        for (Map<String, String> s : list) {
            JSONObject day = days.computeIfAbsent(s.get("scheduleDate"), k -> {
                try {
                    return new JSONObject().put("day", k).put("list", new JSONArray()).put("count", "0")
                            .put("yuliu", "").put("payState", "").put("bujiedan", "").put("alarm", "");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            day.getJSONArray("list").put(new JSONObject().put("scheduleId", s.get("scheduleId")).put("scheduleDate", s.get("scheduleDate"))
                    .put("time", s.get("time")));
            if ("0".equals(s.get("time"))) {
                day.put("bujiedan", "不接单");
                continue;
            }
            count++;
            day.put("count", String.valueOf(day.getJSONArray("list").length()));
            if ("2".equals(s.get("type"))) day.put("yuliu", "预留");
            else if ("1".equals(s.get("priceState"))) day.put("payState", "已结清");
            if (s.get("alarms") != null && s.get("alarms").contains("alarmTime")) day.put("alarm", "1");
            try {
                income += Long.parseLong(s.getOrDefault("priceTotal", "0"));
            } catch (NumberFormatException ignored) {
            }
        }
        JSONArray arr = new JSONArray();
        for (JSONObject d : days.values()) arr.put(d);
        return new JSONObject().put("month", month).put("monthTitle", monthText(month, "yyyy年M月"))
                .put("count", String.valueOf(count)).put("totalPrice", String.valueOf(income)).put("days", arr);
    }

    /** Each reminder slot that has no alarm id yet gets a new one, as the app sets its system alarms by them. */
    private static String withAlarmIds(String alarms) throws Exception {
        if (alarms == null || alarms.isEmpty()) return "[]";
        JSONArray arr = new JSONArray(alarms);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject al = arr.getJSONObject(i);
            for (int n = 1; n <= 2; n++) {
                if (al.optString("alarmAndroidId" + n).isEmpty()) {
                    al.put("alarmAndroidId" + n, String.valueOf(nextAlarmId++));
                }
            }
        }
        return arr.toString();
    }

    private static String join(String a, String b) {
        if (a == null || a.isEmpty()) return b == null ? "" : b;
        return b == null || b.isEmpty() ? a : a + "," + b;
    }
}
