package com.jalrodex.mall.order.refund.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of MALL_REFUND_HISTORY: the refund's status (1 applied .. 6 refused), the time in epoch
 * seconds at which an unhandled application is agreed, and the records of both sides.
 */
public class RefundHistoryBean {
    private int status;
    private long expireTime;
    private List<RefundInfosBean> refundInfos;

    public int getStatus() {
        return status;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public List<RefundInfosBean> getRefundInfos() {
        return refundInfos;
    }

    /**
     * One record: type 1 the customer's, 2 the seller's.
     */
    public static class RefundInfosBean {
        private int type;
        private String title;
        private String time;
        private String desc;
        private ArrayList<String> images;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getDesc() {
            return desc;
        }

        public ArrayList<String> getImages() {
            return images;
        }
    }
}
