package com.jalrodex.mall.order.refund.bean;

import java.util.List;

/**
 * Result of MALL_REFUND_APPLY: the refund types, reasons and ways to choose from, and the most the
 * order may refund (a plain number).
 */
public class RefundApplyBean {
    private List<TypesBean> types;
    private List<TypesBean> causes;
    private List<TypesBean> ways;
    private String maxRefundAmount;

    public List<TypesBean> getTypes() {
        return types;
    }

    public List<TypesBean> getCauses() {
        return causes;
    }

    public List<TypesBean> getWays() {
        return ways;
    }

    public String getMaxRefundAmount() {
        return maxRefundAmount;
    }

    /**
     * One choice of a spinner; the spinner shows toString(), its name.
     */
    public static class TypesBean {
        private int typeId;
        private String typeName;

        public int getTypeId() {
            return typeId;
        }

        @Override
        public String toString() {
            return typeName;
        }
    }
}
