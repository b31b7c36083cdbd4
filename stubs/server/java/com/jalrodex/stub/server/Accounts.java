// Stand-in for the app's backend (accounts area): users, signs (sessions), LOGIN, UPLOAD_IMAGE, CITY_LIST.
package com.jalrodex.stub.server;

import com.tencent.TIMStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users and their sessions. A LOGIN hands out a new sign; every later request names its user by it.
 * <p>
 * CITY_LIST (GET, no params) answers the province → city → district tree:
 * <pre>
 * {"provinces":[{"name":"广东省","cities":[{"name":"深圳市","districts":["南山区","福田区"]}, ...]}, ...]}
 * </pre>
 */
public class Accounts {
    public static final int SDK_APP_ID = 1400000001;
    public static final String ACCOUNT_TYPE = "36862";

    public static class User {
        public String userId, phone, password, nickName, avatar, gender;
    }

    /** Province, then "city:district,district,..." per city. */
    private static final String[][] CITIES = {
            {"北京市", "北京市:东城区,西城区,朝阳区,海淀区"},
            {"上海市", "上海市:黄浦区,徐汇区,浦东新区"},
            {"广东省", "广州市:天河区,越秀区,海珠区", "深圳市:南山区,福田区,罗湖区"},
            {"浙江省", "杭州市:西湖区,上城区,滨江区", "宁波市:海曙区,鄞州区"},
    };

    final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, String> signs = new ConcurrentHashMap<>();
    /** phone → the last SMS code sent to it (see Profiles). */
    public final Map<String, String> smsOutbox = new ConcurrentHashMap<>();

    public Accounts(final StubServer s) {
        addUser("10001", "13800138000", "123456", "小明", "1", s.placeholderImage("4A90D9"));
        addUser("10002", "13800138001", "123456", "小红", "2", s.placeholderImage("E86A92"));

        s.on("LOGIN", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                User u = userByPhone(r.param("phone"));
                if (u == null || !u.password.equals(r.param("password"))) {
                    throw new StubServer.Refusal(1002, "手机号或密码错误");
                }
                return loginResult(u, "欢迎回来，" + u.nickName);
            }
        });
        s.on("UPLOAD_IMAGE", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                r.user();
                if (r.image == null || r.image.length == 0) throw new StubServer.Refusal(1002, "请选择图片");
                boolean jpeg = r.image.length > 1 && r.image[0] == (byte) 0xFF && r.image[1] == (byte) 0xD8;
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("url", s.storeFile(r.image, jpeg ? "jpg" : "png"));
                return result;
            }
        });
        final Map<String, Object> cityTree = cityTree();
        s.on("CITY_LIST", new StubServer.Handler() {
            public Object handle(StubServer.Req r) {
                return cityTree;
            }
        });
    }

    public User userById(String userId) {
        return userId == null ? null : users.get(userId);
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    public String userIdBySign(String sign) {
        return sign == null ? null : signs.get(sign);
    }

    /** A new session for u: {user:{userId, sign}, tip, im:{sdkAppId, accountType, identifier, appIdAt3rd, userSig}}. */
    public Map<String, Object> loginResult(User u, String tip) {
        String sign = UUID.randomUUID().toString().replace("-", "");
        signs.put(sign, u.userId);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", u.userId);
        user.put("sign", sign);
        Map<String, Object> im = new LinkedHashMap<>();
        im.put("sdkAppId", SDK_APP_ID);
        im.put("accountType", ACCOUNT_TYPE);
        im.put("identifier", u.userId);
        im.put("appIdAt3rd", String.valueOf(SDK_APP_ID));
        im.put("userSig", TIMStandIn.registerUser(u.userId, u.nickName, u.avatar));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("user", user);
        result.put("tip", tip);
        result.put("im", im);
        return result;
    }

    User addUser(String userId, String phone, String password, String nickName, String gender, String avatar) {
        User u = new User();
        u.userId = userId;
        u.phone = phone;
        u.password = password;
        u.nickName = nickName;
        u.gender = gender;
        u.avatar = avatar;
        users.put(userId, u);
        return u;
    }

    private static Map<String, Object> cityTree() {
        List<Object> provinces = new ArrayList<>();
        for (String[] p : CITIES) {
            List<Object> cities = new ArrayList<>();
            for (int i = 1; i < p.length; i++) {
                String[] c = p[i].split(":");
                Map<String, Object> city = new LinkedHashMap<>();
                city.put("name", c[0]);
                city.put("districts", Arrays.asList(c[1].split(",")));
                cities.add(city);
            }
            Map<String, Object> province = new LinkedHashMap<>();
            province.put("name", p[0]);
            province.put("cities", cities);
            provinces.add(province);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("provinces", provinces);
        return result;
    }
}
