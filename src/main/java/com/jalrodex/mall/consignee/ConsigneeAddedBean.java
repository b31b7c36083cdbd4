/*
 * Holds the consignee id that ConsigneeEditActivity reads back from an add response by
 * round-tripping it through Gson.
 */
package com.jalrodex.mall.consignee;

import java.io.Serializable;

public class ConsigneeAddedBean implements Serializable{
    private String consigneeId;

    public String getConsigneeId() {
        return consigneeId;
    }

    public void setConsigneeId(String consigneeId) {
        this.consigneeId = consigneeId;
    }
}
