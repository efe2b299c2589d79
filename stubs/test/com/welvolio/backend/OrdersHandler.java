// Backend stand-in: the order endpoints that the plain ops can't say (wedding orders and grabbing,
// planner orders by month, bookings, payment orders). Everything answered was posted before or is
// derived from the request; nothing is ever paid here (no payment notice reaches this server).
package com.welvolio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrdersHandler implements BackendStub.Handler {

    @Override
    public JSONObject handle(BackendStub stub, String path, Map<String, String> p, String[] a) throws Exception {
        String me = p.get("accessToken");
        switch (a[0]) {
            case "upsert": { // upsert <coll> <idField> [key=value...]: edit the record with the posted id, else add one (with those values)
                Map<String, String> rec = stub.find(a[1], a[2], p.get(a[2]));
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                if (rec == null) {
                    Map<String, String> n = new LinkedHashMap<>(p);
                    if (n.get(a[2]) == null || n.get(a[2]).isEmpty()) n.remove(a[2]); // a new id
                    n.put("createTime", now);
                    n.put("modifyTime", "");
                    for (int i = 3; i < a.length; i++) n.put(a[i].split("=", 2)[0], a[i].split("=", 2)[1]);
                    rec = stub.add(a[1], n, a[2]);
                } else {
                    rec.putAll(p);
                    rec.put("modifyTime", now);
                }
                return BackendStub.ok(rec);
            }
            case "getx": { // getx <coll> <param>[=field] <key>...: the record, each listed key it lacks as ""
                Map<String, String> rec = one(stub, a[1], a[2], p);
                if (rec == null) return BackendStub.fail("记录不存在");
                return BackendStub.ok(withKeys(rec, a, 3));
            }
            case "workbook": { // workbook <title> <key>...: a planner order's table, its presets ([] unless set) and what sharing it shows
                Map<String, String> rec = stub.find("plannerOrders", "plannerOrderId", p.get("plannerOrderId"));
                if (rec == null) return BackendStub.fail("订单不存在");
                JSONObject d = withKeys(rec, a, 2);
                if (d.optString("addTitles").isEmpty()) d.put("addTitles", "[]");
                return BackendStub.ok(d.put("shareInfo", new JSONObject().put("title", a[1]).put("desc", rec.get("weddingDate"))
                        .put("image", "").put("url", path.replace(".do", "") + "?plannerOrderId=" + rec.get("plannerOrderId"))));
            }
            case "mine": { // mine <coll> <key>...: this user's record of coll, each listed key it lacks as ""
                Map<String, String> rec = stub.find(a[1], "accessToken", me);
                return BackendStub.ok(withKeys(rec == null ? new LinkedHashMap<>() : rec, a, 2));
            }
            case "set": { // set <coll> <param>[=field] <key=value>...: the posted fields and fixed ones on the record
                Map<String, String> rec = one(stub, a[1], a[2], p);
                if (rec == null) return BackendStub.fail("记录不存在");
                for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().endsWith("Token")) rec.put(e.getKey(), e.getValue());
                for (int i = 3; i < a.length; i++) rec.put(a[i].split("=", 2)[0], a[i].split("=", 2)[1]);
                return BackendStub.ok(null);
            }
            case "page": { // page <coll> <dataKey> <param>[=field]...: list plus total and more
                List<Map<String, String>> hit = filter(stub.records(a[1]), p, a, 3);
                return BackendStub.ok(new JSONObject().put(a[2], array(hit)).put("total", hit.size()).put("more", "0"));
            }
            case "orderUsers": { // the grabs of an order, with each vendor's name, role, avatar, and auth: whether I am certified to see cooperation prices
                Map<String, String> c = stub.find("companyAuths", "accessToken", me);
                JSONArray rows = new JSONArray();
                for (Map<String, String> g : filter(stub.records("weddingOrderUsers"), p, new String[]{"weddingOrderId"}, 0)) {
                    Map<String, String> u = stub.find("users", "accessToken", g.get("userAccessToken"));
                    JSONObject o = new JSONObject(g).put("auth", c != null && "1".equals(c.get("state")) ? "1" : "0");
                    for (String k : new String[]{"name", "role", "avatar"}) o.put(k, u == null || u.get(k) == null ? "" : u.get(k));
                    rows.put(o);
                }
                return BackendStub.ok(new JSONObject().put("weddingOrderUsers", rows).put("total", rows.length()).put("more", "0"));
            }
            case "publish": { // a wedding order: date, role and price range said the way the lists show them
                Map<String, String> rec = new LinkedHashMap<>(p);
                rec.put("date", p.get("weddingOrderDate"));
                rec.put("address", p.get("province") + " " + p.get("city") + " " + p.get("county"));
                rec.put("price", "0".equals(p.get("minPrice")) ? "价格详谈" : p.get("minPrice") + "-" + p.get("maxPrice") + "元");
                rec.put("state", "1");
                rec.put("lastLookTime", "");
                rec.put("submitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                rec.put("weixinProgramShareInfo", "");
                return BackendStub.ok(stub.add("weddingOrders", rec, "weddingOrderId"));
            }
            case "weddingOrderDetail": {
                Map<String, String> rec = stub.find("weddingOrders", "weddingOrderId", p.get("weddingOrderId"));
                if (rec == null) return BackendStub.fail("订单不存在");
                return BackendStub.ok(view(stub, rec, me));
            }
            case "weddingOrders": { // weddingOrders all|mine|grabbed: the grab list (by province and trade), a planner's own, the ones I grabbed
                Map<String, String> where = new LinkedHashMap<>(p);
                if ("全国".equals(where.get("province"))) where.remove("province"); // nationwide
                JSONArray out = new JSONArray();
                for (Map<String, String> o : filter(stub.records("weddingOrders"), where, a[1].equals("all") ? new String[]{"province", "role"} : new String[0], 0)) {
                    boolean grabbed = grab(stub, o, me) != null;
                    if (a[1].equals("mine") ? me != null && me.equals(o.get("accessToken")) : a[1].equals("grabbed") ? grabbed : true) out.put(view(stub, o, me));
                }
                return BackendStub.ok(new JSONObject().put("weddingOrders", out).put("total", out.length()));
            }
            case "qiangDan": { // 1 grabbed, 2 a notice (own or already grabbed), 3 first give a price for the city
                Map<String, String> order = stub.find("weddingOrders", "weddingOrderId", p.get("weddingOrderId"));
                if (order == null) return BackendStub.fail("订单不存在");
                if (me != null && me.equals(order.get("accessToken"))) return answer(2, "不能抢自己发布的订单", null);
                if (grab(stub, order, me) != null) return answer(2, "您已抢过该订单", null);
                Map<String, String> price = cityPrice(stub, me, order.get("city"));
                if (price == null && p.get("marketPrice") == null) {
                    return answer(3, "请先设置" + order.get("city") + "的接单价格", new JSONObject().put("marketPrice", "").put("cooperationPrice", ""));
                }
                if (price == null) {
                    price = new LinkedHashMap<>();
                    price.put("accessToken", me);
                    price.put("province", order.get("province"));
                    price.put("city", order.get("city"));
                    price = stub.add("userPrices", price);
                }
                if (p.get("marketPrice") != null) {
                    price.put("marketPrice", p.get("marketPrice"));
                    price.put("cooperationPrice", p.get("cooperationPrice"));
                }
                Map<String, String> grab = new LinkedHashMap<>();
                grab.put("weddingOrderId", order.get("weddingOrderId"));
                grab.put("userAccessToken", me);
                grab.put("marketPrice", price.get("marketPrice"));
                grab.put("cooperationPrice", price.get("cooperationPrice"));
                grab.put("select", "0");
                grab.put("collect", "0");
                stub.add("weddingOrderUsers", grab, "weddingOrderUserId");
                Map<String, String> set = stub.find("weddingOrderSets", "accessToken", me);
                return answer(1, "抢单成功", new JSONObject().put("openAutoQiangDan", set == null ? "0" : set.get("autoQiangDan")));
            }
            case "plannerSchedules": { // this planner's contracts, each with the weekday of its date (1 = Monday)
                JSONArray out = new JSONArray();
                for (Map<String, String> r : stub.records("plannerSchedules")) {
                    if (me == null || !me.equals(r.get("accessToken"))) continue;
                    java.util.Calendar c = java.util.Calendar.getInstance();
                    c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(r.get("scheduleDate")));
                    out.put(new JSONObject(r).put("week", String.valueOf((c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1)));
                }
                return BackendStub.ok(new JSONObject().put("plannerSchedules", out));
            }
            case "sendOrders": { // sendOrders [mine]: send orders with their poster, grab count and whether I grabbed
                JSONArray out = new JSONArray();
                Map<String, String> where = new LinkedHashMap<>(p);
                if ("全国".equals(where.get("province"))) where.remove("province"); // nationwide
                for (Map<String, String> o : filter(stub.records("sendOrders"), where, new String[]{"province", "role"}, 0)) {
                    if (a.length > 1 && (me == null || !me.equals(o.get("accessToken")))) continue;
                    Map<String, String> poster = stub.find("users", "accessToken", o.get("accessToken"));
                    int grabs = 0;
                    boolean mine = false;
                    for (Map<String, String> u : stub.records("sendOrderUsers"))
                        if (o.get("sendOrderId").equals(u.get("sendOrderId"))) {
                            grabs++;
                            mine |= me != null && me.equals(u.get("accessToken"));
                        }
                    JSONObject d = new JSONObject(o).put("sendOrderUserAccessToken", o.get("accessToken"))
                            .put("personCount", String.valueOf(grabs)).put("qiangdan", mine ? "1" : "0");
                    for (String k : new String[]{"name", "role", "avatar"}) d.put("sendOrderUser" + Character.toUpperCase(k.charAt(0)) + k.substring(1), poster == null ? "" : poster.get(k));
                    out.put(d);
                }
                return BackendStub.ok(new JSONObject().put("sendOrders", out));
            }
            case "teamOrders": { // the orders of the team's members, by wedding date: [{date, list}]
                TreeMap<String, JSONArray> days = new TreeMap<>();
                for (Map<String, String> o : stub.records("orders")) {
                    Map<String, String> member = stub.find("users", "accessToken", o.get("accessToken"));
                    if (member == null || p.get("teamId") == null || !p.get("teamId").equals(member.get("teamId"))) continue;
                    days.computeIfAbsent(o.get("orderDate"), k -> new JSONArray()).put(new JSONObject(o).put("orderId", o.get("id")).put("name", member.get("name")));
                }
                JSONArray out = new JSONArray();
                for (Map.Entry<String, JSONArray> d : days.entrySet()) out.put(new JSONObject().put("date", d.getKey()).put("list", d.getValue()));
                return BackendStub.ok(new JSONObject().put("orders", out));
            }
            case "cityPrice": { // add or edit this user's price for a city
                Map<String, String> price = cityPrice(stub, me, p.get("city"));
                if (price == null) stub.add("userPrices", new LinkedHashMap<>(p));
                else price.putAll(p);
                return BackendStub.ok(null);
            }
            case "cityPriceDelete": {
                Map<String, String> price = cityPrice(stub, me, p.get("city"));
                if (price == null) return BackendStub.fail("记录不存在");
                stub.records("userPrices").remove(price);
                return BackendStub.ok(null);
            }
            case "cityPrices": { // the whole list of city prices, as the edit screen posts it
                JSONArray prices = new JSONArray(p.get("prices"));
                stub.records("userPrices").removeIf(r -> me != null && me.equals(r.get("accessToken")));
                for (int i = 0; i < prices.length(); i++) {
                    Map<String, String> rec = new LinkedHashMap<>();
                    for (String k : new String[]{"province", "city", "marketPrice", "cooperationPrice"}) rec.put(k, prices.getJSONObject(i).optString(k));
                    rec.put("accessToken", me);
                    stub.add("userPrices", rec);
                }
                return BackendStub.ok(null);
            }
            case "plannerOrders": { // this planner's orders of one month (the latest, or the one before "month"), after a header row
                TreeMap<String, List<Map<String, String>>> months = new TreeMap<>();
                for (Map<String, String> o : stub.records("plannerOrders"))
                    if (me != null && me.equals(o.get("accessToken")))
                        months.computeIfAbsent(o.get("weddingDate").substring(0, 7), k -> new ArrayList<>()).add(o);
                String month = p.get("month") == null || p.get("month").isEmpty() ? months.isEmpty() ? null : months.lastKey() : months.lowerKey(p.get("month"));
                JSONArray rows = new JSONArray();
                if (month != null) {
                    rows.put(new JSONObject().put("month", month).put("count", String.valueOf(months.get(month).size())));
                    for (Map<String, String> o : months.get(month)) rows.put(withKeys(o, new String[]{"weddingTimeDesc", "demo"}, 0));
                }
                return BackendStub.ok(new JSONObject().put("orders", rows).put("month", month == null ? p.get("month") : month));
            }
            case "deleteDemo":
                stub.records("plannerOrders").removeIf(o -> "1".equals(o.get("demo")) && me != null && me.equals(o.get("accessToken")));
                return BackendStub.ok(null);
            case "addBook": { // deposit bookings answer 2 with what the chosen payment SDK needs
                Map<String, String> vendor = stub.find("users", "accessToken", p.get("userAccessToken"));
                if (vendor == null) return BackendStub.fail("预订对象不存在");
                Map<String, String> rec = new LinkedHashMap<>(p);
                rec.put("state", "1");
                rec.put("pay", "0");
                Map<String, String> book = stub.add("books", rec, "bookId");
                if ("1".equals(p.get("type"))) return answer(2, "请支付定金", payment(book.get("bookId"), p.get("orderPrice"), p.get("payType")).put("bookId", book.get("bookId")));
                return answer(1, "成功", new JSONObject().put("bookId", book.get("bookId")));
            }
            case "bookDetail": { // the booking with the booked vendor's name, role and avatar
                Map<String, String> book = stub.find("books", "bookId", p.get("bookId"));
                if (book == null) return BackendStub.fail("预订不存在");
                Map<String, String> vendor = stub.find("users", "accessToken", book.get("userAccessToken"));
                JSONObject d = withKeys(book, new String[]{"bookDateDesc", "timeDesc", "tradeDesc", "complain", "reason", "del"}, 0);
                for (String k : new String[]{"avatar", "role", "name"}) d.put(k, vendor == null || vendor.get(k) == null ? "" : vendor.get(k));
                if (d.optString("orderPrice").isEmpty()) d.put("orderPrice", "0");
                return BackendStub.ok(d);
            }
            case "books": { // bookings I made (type 1) and those made to me (type 2), by list tab
                String tab = p.get("type");
                JSONArray out = new JSONArray();
                for (Map<String, String> b : stub.records("books")) {
                    String kind = me != null && me.equals(b.get("accessToken")) ? "1" : me != null && me.equals(b.get("userAccessToken")) ? "2" : null;
                    if (kind == null || !inTab(tab, b.get("state"))) continue;
                    out.put(new JSONObject(b).put("type", kind).put("title", "预订 " + b.get("bookDate")).put("content", b.get("hotel")));
                }
                return BackendStub.ok(new JSONObject().put("books", out));
            }
            case "bookCount": {
                JSONObject d = new JSONObject();
                for (int t = 0; t < 5; t++) {
                    int n = 0;
                    for (Map<String, String> b : stub.records("books"))
                        if (me != null && (me.equals(b.get("accessToken")) || me.equals(b.get("userAccessToken"))) && inTab(String.valueOf(t), b.get("state")) && !"1".equals(b.get("look"))) n++;
                    d.put("count" + t, String.valueOf(n));
                }
                return BackendStub.ok(d);
            }
            case "pay": { // pay <coll> <idField> <alipay|weixin>: an order for the deposit still owed
                Map<String, String> rec = stub.find(a[1], a[2], p.get(a[2]));
                if (rec == null) return BackendStub.fail("记录不存在");
                return BackendStub.ok(payment(rec.get(a[2]), rec.get("pricePaid"), a[3].equals("alipay") ? "1" : "2"));
            }
            default:
                throw new IllegalStateException("orders: unknown op " + a[0]);
        }
    }

    /** My grab of a wedding order, or null. */
    private static Map<String, String> grab(BackendStub stub, Map<String, String> order, String me) {
        for (Map<String, String> u : stub.records("weddingOrderUsers"))
            if (order.get("weddingOrderId").equals(u.get("weddingOrderId")) && me != null && me.equals(u.get("userAccessToken"))) return u;
        return null;
    }

    /** A wedding order as the lists and the detail show it: trade name, poster, grab counts, my grab state. */
    private static JSONObject view(BackendStub stub, Map<String, String> o, String me) throws Exception {
        int grabs = filter(stub.records("weddingOrderUsers"), o, new String[]{"weddingOrderId"}, 0).size();
        Map<String, String> poster = stub.find("users", "accessToken", o.get("accessToken"));
        JSONObject d = withKeys(o, new String[]{"comment", "lastLookTime", "auth", "bottomText", "inviteQiangDanOpen", "qiangDanVipChat", "userChatId", "phone", "select", "submitTime"}, 0);
        d.put("role", com.welvolio.util.RoleNames.getRoleNameByCode(o.get("role")));
        for (String k : new String[]{"name", "avatar"}) d.put(k, poster == null || poster.get(k) == null ? "" : poster.get(k));
        d.put("orderUserAccessToken", o.get("accessToken")).put("orderUserRole", poster == null ? "" : poster.get("role"));
        String n = String.valueOf(grabs);
        return d.put("qiangDanCount", n).put("scheduleCount", n).put("askCount", n).put("newCount", n)
                .put("qiangDanState", grab(stub, o, me) == null ? "0" : "1");
    }

    /** Booking list tabs: 0 all, 1 waiting, 2 accepted, 3 refund, 4 finished. */
    private static boolean inTab(String tab, String state) {
        switch (tab == null ? "0" : tab) {
            case "1": return "1".equals(state);
            case "2": return "4".equals(state) || "8".equals(state);
            case "3": return "5".equals(state) || "6".equals(state) || "7".equals(state);
            case "4": return "9".equals(state) || "2".equals(state) || "3".equals(state);
            default: return true;
        }
    }

    /** What Alipay (orderInfo) or WeChat (prepay fields) is handed; the SDKs answer unpaid here. */
    private static JSONObject payment(String id, String amount, String payType) throws Exception {
        // WeChat Pay's app payment expects a prepayid issued by its unified-order call and a
        // merchant signature over these fields. In this stub, the prepayid is built from the id,
        // the noncestr is the id itself, the timestamp is fixed at "0" and the sign is empty.
        if ("2".equals(payType)) return new JSONObject().put("prepayid", "prepay-" + id).put("noncestr", id).put("timestamp", "0").put("package", "Sign=WXPay").put("sign", "");
        // Alipay's order string also carries app_id, method, biz_content and a sign. This stub
        // hands over only out_trade_no and total_amount, and the amount is whatever was posted or
        // stored, so it can be null.
        return new JSONObject().put("orderInfo", "out_trade_no=" + id + "&total_amount=" + amount);
    }

    private static JSONObject answer(int code, String message, JSONObject data) throws Exception {
        return new JSONObject().put("result", code).put("message", message).put("data", data == null ? new JSONObject() : data);
    }

    private static Map<String, String> cityPrice(BackendStub stub, String me, String city) {
        for (Map<String, String> r : stub.records("userPrices"))
            if (me != null && me.equals(r.get("accessToken")) && city != null && city.equals(r.get("city"))) return r;
        return null;
    }

    private static Map<String, String> one(BackendStub stub, String coll, String spec, Map<String, String> p) {
        String[] pf = spec.split("=", 2);
        return stub.find(coll, pf.length > 1 ? pf[1] : pf[0], p.get(pf[0]));
    }

    private static List<Map<String, String>> filter(List<Map<String, String>> in, Map<String, String> p, String[] specs, int from) {
        List<Map<String, String>> out = new ArrayList<>(in);
        for (int i = from; i < specs.length; i++) {
            String[] pf = specs[i].split("=", 2);
            String v = p.get(pf[0]);
            if (v != null && !v.isEmpty()) out.removeIf(r -> !v.equals(r.get(pf.length > 1 ? pf[1] : pf[0])));
        }
        return out;
    }

    private static JSONObject withKeys(Map<String, String> rec, String[] keys, int from) throws Exception {
        JSONObject d = new JSONObject(rec);
        for (int i = from; i < keys.length; i++) if (!d.has(keys[i])) d.put(keys[i], "");
        return d;
    }

    private static JSONArray array(List<Map<String, String>> list) {
        JSONArray arr = new JSONArray();
        for (Map<String, String> r : list) arr.put(new JSONObject(r));
        return arr;
    }
}
