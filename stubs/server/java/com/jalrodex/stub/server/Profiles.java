// Stand-in for the app's backend (profiles area): SMS codes, REGISTER, FORGET_PASSWORD, ME and its changes, LOGOUT.
package com.jalrodex.stub.server;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SMS_GET_CODE sends a new code to the log and {@link Accounts#smsOutbox}; a phone whose code passed SMS_CHECK
 * may then REGISTER or FORGET_PASSWORD once. The ME endpoints act on the user whose sign came with the request.
 */
public class Profiles {
    private final Set<String> checkedPhones = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    public Profiles(final StubServer s) {
        final Accounts a = s.accounts;
        s.on("SMS_GET_CODE", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                String phone = r.param("phone");
                if (phone == null || !phone.matches("1\\d{10}")) throw new StubServer.Refusal(1002, "请输入正确的手机号");
                String code = String.format("%06d", random.nextInt(1000000));
                a.smsOutbox.put(phone, code);
                System.out.println("[stub server] SMS to " + phone + ": 验证码 " + code);
                return null;
            }
        });
        s.on("SMS_CHECK", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                String code = a.smsOutbox.get(String.valueOf(r.param("phone")));
                if (code == null || !code.equals(r.param("code"))) throw new StubServer.Refusal(1002, "验证码错误");
                checkedPhones.add(r.param("phone"));
                return null;
            }
        });
        s.on("REGISTER", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                String phone = r.param("phone");
                if (a.userByPhone(phone) != null) throw new StubServer.Refusal(1002, "该手机号已注册");
                passCheck(phone);
                Accounts.User u = a.addUser(String.valueOf(10001 + a.users.size()), phone, r.param("password"),
                        r.param("name"), r.param("gender"),
                        r.image == null ? s.placeholderImage("9B9B9B") : storeImage(s, r.image));
                return a.loginResult(u, "注册成功，欢迎你，" + u.nickName);
            }
        });
        s.on("FORGET_PASSWORD", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Accounts.User u = a.userByPhone(r.param("phone"));
                if (u == null) throw new StubServer.Refusal(1002, "该手机号未注册");
                passCheck(u.phone);
                u.password = r.param("password");
                return null;
            }
        });
        s.on("ME", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Accounts.User u = a.userById(r.user());
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("avatar", u.avatar);
                result.put("nickName", u.nickName);
                result.put("account", u.phone);
                result.put("gender", u.gender);
                return result;
            }
        });
        s.on("ME_CHANGE_AVATAR", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Accounts.User u = a.userById(r.user());
                if (r.image == null || r.image.length == 0) throw new StubServer.Refusal(1002, "请选择图片");
                u.avatar = storeImage(s, r.image);
                return null;
            }
        });
        s.on("ME_CHANGE_NAME", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Accounts.User u = a.userById(r.user());
                String name = r.param("name") == null ? "" : r.param("name").trim();
                if (name.isEmpty()) throw new StubServer.Refusal(1002, "请输入昵称");
                u.nickName = name;
                return null;
            }
        });
        s.on("ME_CHANGE_GENDER", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                Accounts.User u = a.userById(r.user());
                if (!"1".equals(r.param("gender")) && !"2".equals(r.param("gender"))) {
                    throw new StubServer.Refusal(1002, "性别无效");
                }
                u.gender = r.param("gender");
                return null;
            }
        });
        s.on("LOGOUT", new StubServer.Handler() {
            public Object handle(StubServer.Req r) {
                if (r.param("sign") != null) a.signs.remove(r.param("sign"));
                return null;
            }
        });
    }

    /** A phone that passed SMS_CHECK may use it once. */
    private void passCheck(String phone) throws StubServer.Refusal {
        if (phone == null || !checkedPhones.remove(phone)) throw new StubServer.Refusal(1002, "请先验证手机号");
    }

    private static String storeImage(StubServer s, byte[] image) {
        boolean jpeg = image.length > 1 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8;
        return s.storeFile(image, jpeg ? "jpg" : "png");
    }
}
