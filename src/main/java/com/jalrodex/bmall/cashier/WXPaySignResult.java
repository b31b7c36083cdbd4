/*
 * SignBean holds the parsed sign object; its getters only return the parsed values and nothing
 * changes them afterwards.
 */
package com.jalrodex.bmall.cashier;

import com.google.gson.annotations.SerializedName;

/**
 * Result of CASHIER_WXPAYSIGN: the signed fields copied into the WeChat PayReq.
 */
public class WXPaySignResult {
    private SignBean sign;

    public SignBean getSign() {
        return sign;
    }

    public static class SignBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * The JSON key is package, a Java keyword, so the field is called packageX and mapped back
         * through SerializedName.
         */
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        /**
         * The timestamp stays a string, exactly as read.
         */
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
