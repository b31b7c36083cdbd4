/*
 * Maps the consignee list response: a consignees block holding one page of Consignee entries, the
 * wp string and the isEnd flag. Consignee is also used on its own for a single consignee. Only the
 * default flag can change after parsing, through setDefault, which ConsigneeAdapter uses to move
 * the default mark once the server agrees.
 */
package com.jalrodex.mall.consignee;

import java.util.List;

/**
 * Result of MALL_CONSIGNEE_LIST and _MORE; its Consignee is also the result of MALL_CONSIGNEE.
 */
public class ConsigneeListBean {
    private ConsigneesBean consignees;

    public ConsigneesBean getConsignees() {
        return consignees;
    }

    public static class ConsigneesBean {
        private List<Consignee> list;
        private String wp;
        private boolean isEnd;

        public List<Consignee> getList() {
            return list;
        }

        public String getWp() {
            return wp;
        }

        public boolean isEnd() {
            return isEnd;
        }

        public static class Consignee {
            /**
             * The key that ConsigneeAdapter sends for delete and set-default and passes to onEdit.
             */
            private String consigneeId;
            private String name;
            private String phone;
            private String province;
            private String city;
            private String district;
            private String address;
            private boolean isDefault;

            public String getConsigneeId() {
                return consigneeId;
            }

            public String getName() {
                return name;
            }

            public String getPhone() {
                return phone;
            }

            public String getProvince() {
                return province;
            }

            public String getCity() {
                return city;
            }

            public String getDistrict() {
                return district;
            }

            public String getAddress() {
                return address;
            }

            public boolean isDefault() {
                return isDefault;
            }

            /**
             * After a successful set-default, ConsigneeAdapter leaves this true on exactly one row
             * in its list.
             */
            public void setDefault(boolean isDefault) {
                this.isDefault = isDefault;
            }
        }
    }
}
