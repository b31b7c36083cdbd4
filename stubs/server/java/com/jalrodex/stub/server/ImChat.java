// Stand-in for the app's backend (IM chat area): what a chat's title bar shows, from the accounts and the IM
// service's groups (com.tencent.TIMStandIn).
package com.jalrodex.stub.server;

import com.tencent.TIMStandIn;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * IM_SESSION_INFO (sessionId, type = c2c or group) → {name, link}: the user's nickname and a link to the profile, or
 * the group's name and a link to its info. An unknown user or group is refused.
 */
public class ImChat {
    public ImChat(final StubServer s) {
        s.on("IM_SESSION_INFO", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                r.user();
                String id = r.param("sessionId");
                Map<String, Object> info = new LinkedHashMap<>();
                if ("group".equals(r.param("type"))) {
                    String name = id == null ? null : TIMStandIn.groupName(id);
                    if (name == null) throw new StubServer.Refusal(1002, "群不存在");
                    info.put("name", name);
                    info.put("link", "jalrodex://groupInfo?groupId=" + id);
                } else {
                    Accounts.User u = s.accounts.userById(id);
                    if (u == null) throw new StubServer.Refusal(1002, "用户不存在");
                    info.put("name", u.nickName);
                    info.put("link", "jalrodex://userInfo?userId=" + id);
                }
                return info;
            }
        });
    }
}
