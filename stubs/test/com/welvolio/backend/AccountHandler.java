// Backend stand-in: accounts (guest login, SMS codes, register, login, logout, password reset/change).
// Users live in collection "users", SMS codes in "smsCodes" (a test reads the code there, as a
// user reads the SMS). No code is ever sent anywhere.
package com.welvolio.backend;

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
            default:
                throw new IllegalArgumentException(args[0]);
        }
    }

    private static Map<String, String> lastCode(BackendStub stub, String phone) {
        Map<String, String> last = null;
        for (Map<String, String> c : stub.records("smsCodes")) if (c.get("phone").equals(phone)) last = c;
        return last;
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
