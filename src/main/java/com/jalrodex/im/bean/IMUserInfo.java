/*
 * Represents a conversation entry, contact or group member, identified by userId. Equality and
 * hashing use userId alone, so sets and maps treat two objects with the same id as one entry.
 * processHeader fills initial from the display name, for grouping under index letters.
 */
package com.jalrodex.im.bean;

import android.text.TextUtils;
import android.util.Log;

import com.jalrodex.common.util.ChnToSpell;

import java.io.Serializable;

/**
 * Describe:会话联系人，联系人，群组内人员
 */

public class IMUserInfo implements Serializable {

    public static final String SPECIAL_ID_NEW_FRIEND = "special_id_new_friend";
    public static final String SPECIAL_ID_BLACK_LIST = "special_id_black_list";
    public static final String SPECIAL_ID_GROUP = "special_id_group";
    public static final String SPECIAL_ID_SYSTEM_TIPS = "special_id_system_tips";
    public static final String SPECIAL_ID_ADD_MEMBER = "special_id_add_member";
    public static final String SPECIAL_ID_DELETE_MEMBER = "special_id_delete_member";

    private String userId;
    private String name;
    private String avatar;
    private String initial;
    private String specialId;
    private long unReadNum;

    /**
     * An empty or null name falls back to userId.
     */
    public String getDisplayUserName() {
        return TextUtils.isEmpty(name) ? userId : name;
    }

    public String getSpecialId() {
        return specialId;
    }

    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public long getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(long unReadNum) {
        this.unReadNum = unReadNum;
    }

    /**
     * Two objects with null userId compare equal, which matches hashCode returning 0 for both.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object != null) {
            if (object == this) {
                result = true;
            } else if (object instanceof IMUserInfo) {
                IMUserInfo entity = (IMUserInfo) object;
                result = TextUtils.equals(entity.userId, this.userId);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }

    /**
     * Uses name, or userId when name is empty. A leading digit gives "#". Otherwise the first
     * letter from ChnToSpell is upper-cased and kept only if it is A to Z. Any other result, or
     * any exception in the lookup, gives "#". Name "9lives" gives "#". At least one of name and
     * userId must be non-empty, because charAt(0) runs before the try block.
     */
    public void processHeader() {
        String headerName;
        if (!TextUtils.isEmpty(name)) {
            headerName = name;
        } else {
            headerName = userId;
        }
        if (Character.isDigit(headerName.charAt(0))) {
            this.initial = "#";
        } else {
            try {
                this.initial = ChnToSpell.getFirstLetter(headerName.substring(0, 1)).substring(0, 1).toUpperCase();
                char tmpHeader = this.initial.toLowerCase().charAt(0);
                if (tmpHeader < 'a' || tmpHeader > 'z') {
                    this.initial = "#";
                }
            } catch (Exception e) {
                Log.e("IMUserInfo", headerName + ":" + e.getMessage());
                this.initial = "#";
            }
        }

    }
}
