/*
 * Carries the chosen consignee in the same seven string fields and the same constructor order as
 * ConsigneeAddedEvent, so arguments passed in swapped order still compile.
 */
package com.jalrodex.common.eventBus;

public class ConsigneeSelected {
    public String consigneeId;
    public String name;
    public String phone;
    public String province;
    public String city;
    public String district;
    public String address;

    public ConsigneeSelected(String consigneeId, String name, String phone, String province, String city,
              String district, String address) {
        this.consigneeId = consigneeId;
        this.name = name;
        this.phone = phone;
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
    }
}
