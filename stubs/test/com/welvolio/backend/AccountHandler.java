// Backend stand-in: accounts (guest login, SMS codes, register, login, logout, password reset/change).
// Users live in collection "users", SMS codes in "smsCodes" (a test reads the code there, as a
// user reads the SMS). No code is ever sent anywhere.
package com.welvolio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountHandler implements BackendStub.Handler {

    @Override
    public JSONObject handle(BackendStub stub, String path, Map<String, String> p, String[] args) throws Exception {
        String phone = p.get("phone");
        Map<String, String> user = phone == null ? null : stub.find("users", "phone", phone);
        switch (args[0]) {
            case "sendSms": // new phones only
            case "sendResetSms": { // registered phones only
                if (phone == null || phone.isEmpty()) return BackendStub.fail("请输入手机号码");
                if (args[0].equals("sendSms") && user != null) return BackendStub.fail("该手机号已注册");
                if (args[0].equals("sendResetSms") && user == null) return BackendStub.fail("该手机号未注册");
                Map<String, String> code = new HashMap<>();
                code.put("phone", phone);
                code.put("smsCode", String.format("%06d", new Random().nextInt(1000000)));
                code.put("checked", "0");
                stub.add("smsCodes", code);
                return BackendStub.ok(null);
            }
            case "checkSms": {
                Map<String, String> code = lastCode(stub, phone);
                if (code == null || !code.get("smsCode").equals(p.get("smsCode"))) return BackendStub.fail("验证码错误");
                code.put("checked", "1");
                return BackendStub.ok(null);
            }
            case "register": {
                Map<String, String> code = lastCode(stub, phone);
                if (code == null || !"1".equals(code.get("checked"))) return BackendStub.fail("请先验证手机号码");
                if (user != null) return BackendStub.fail("该手机号已注册");
                Map<String, String> rec = new LinkedHashMap<>(p);
                rec.remove("authToken");
                if (rec.containsKey("file")) rec.put("avatar", rec.remove("file"));
                rec.put("accessToken", UUID.randomUUID().toString());
                user = stub.add("users", rec, "hunyu");
                return session(user);
            }
            case "login": {
                if (user == null || !user.get("password").equals(p.get("password"))) return BackendStub.fail("手机号或密码错误");
                return session(user);
            }
            case "guest": {
                Map<String, String> rec = new LinkedHashMap<>(p);
                rec.remove("authToken");
                rec.put("accessToken", UUID.randomUUID().toString());
                rec.put("role", "0");
                rec.put("province", "");
                rec.put("city", "");
                rec.put("guest", "1");
                user = stub.add("users", rec, "hunyu");
                JSONObject answer = session(user);
                // the client checks checkSign == HashUtils.hash(hunyu + accessToken)
                Object hash = Class.forName("com.welvolio.util.HashUtils", true, getClass().getClassLoader())
                        .getMethod("hash", String.class).invoke(null, user.get("hunyu") + user.get("accessToken"));
                answer.getJSONObject("data").put("checkSign", hash);
                return answer;
            }
            case "resetPwd": {
                Map<String, String> code = lastCode(stub, phone);
                if (user == null || code == null || !"1".equals(code.get("checked"))) return BackendStub.fail("请先验证手机号码");
                user.put("password", p.get("password"));
                code.put("checked", "0");
                return BackendStub.ok(null);
            }
            case "changePwd": {
                user = stub.find("users", "accessToken", p.get("accessToken"));
                if (user == null || !String.valueOf(user.get("password")).equals(p.get("oldPwd"))) return BackendStub.fail("原密码错误");
                user.put("password", p.get("newPwd"));
                return BackendStub.ok(null);
            }
            case "logout": { // the session's auth token is no longer valid
                user = stub.find("users", "accessToken", p.get("accessToken"));
                if (user == null) return BackendStub.fail("未登录");
                user.put("authToken", "");
                return BackendStub.ok(null);
            }
            case "info": { // userInfo.do: data.info = my record
                user = stub.find("users", "accessToken", p.get("accessToken"));
                if (user == null) return BackendStub.fail("用户不存在");
                return BackendStub.ok(new JSONObject().put("info", profile(stub, user, p.get("accessToken"))));
            }
            case "profile": { // getUserInfo.do: data = someone's record as I see it
                user = stub.find("users", "accessToken", p.get("userAccessToken"));
                if (user == null) return BackendStub.fail("用户不存在");
                return BackendStub.ok(profile(stub, user, p.get("accessToken")));
            }
            default:
                throw new IllegalArgumentException(args[0]);
        }
    }

    private static Map<String, String> lastCode(BackendStub stub, String phone) {
        Map<String, String> last = null;
        for (Map<String, String> c : stub.records("smsCodes")) if (c.get("phone").equals(phone)) last = c;
        return last;
    }

    /**
     * A user record as the profile endpoints answer it: what the app posted for it (register,
     * editInfo, editInfoAvatar, submitPrice's prices, changeHomeImage, updateHomeUrl, the team
     * endpoints), a field never set yet as "" (newPrice: no endpoint sets it), and what follows
     * from other records: teamName, whether me follows them (attention), their visits
     * (totalAccessCount), their certified company (authCompanyName), their chat id (rongUserId =
     * hunyu, the id LoginActivity signs in to chat with).
     */
    private static JSONObject profile(BackendStub stub, Map<String, String> u, String me) throws Exception {
        JSONObject o = new JSONObject(u);
        o.remove("password");
        for (String k : new String[]{"avatar", "name", "role", "sex", "phone", "province", "city", "county", "birthday", "age", "height",
                "weight", "intro", "signature", "priceDesc", "newPrice", "homeImage", "homeUrl", "teamId"}) if (!o.has(k)) o.put(k, "");
        o.put("prices", new JSONArray(u.getOrDefault("prices", "[]")));
        o.put("homeCount", u.getOrDefault("homeCount", "0")); // changes of homeUrl made (updateHomeUrl.do)
        Map<String, String> team = stub.find("teams", "teamId", u.get("teamId"));
        o.put("teamName", team == null ? "" : team.get("name"));
        boolean follows = false;
        for (Map<String, String> a : stub.records("attentions"))
            follows |= String.valueOf(me).equals(a.get("accessToken")) && u.get("accessToken").equals(a.get("attentionAccessToken"));
        o.put("attention", follows ? "1" : "0");
        int visits = 0;
        for (Map<String, String> v : stub.records("accesses")) if (u.get("accessToken").equals(v.get("userAccessToken"))) visits++;
        o.put("totalAccessCount", visits);
        Map<String, String> auth = stub.find("companyAuths", "accessToken", u.get("accessToken"));
        o.put("authCompanyName", auth != null && "1".equals(auth.get("state")) ? auth.get("companyName") : "");
        o.put("rongUserId", u.getOrDefault("hunyu", ""));
        return o;
    }

    /** A new session for the user: fresh auth and login tokens, the profile fields the app stores. */
    private static JSONObject session(Map<String, String> user) throws Exception {
        user.put("authToken", UUID.randomUUID().toString());
        user.put("lastLoginToken", UUID.randomUUID().toString());
        user.putIfAbsent("rongToken", UUID.randomUUID().toString());
        Map<String, String> data = new LinkedHashMap<>(user);
        data.remove("password");
        for (String k : new String[]{"province", "city", "role"}) data.putIfAbsent(k, "");
        return BackendStub.ok(data);
    }
}
