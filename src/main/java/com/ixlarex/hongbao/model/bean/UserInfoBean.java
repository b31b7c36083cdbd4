/*
 * An empty bean class with no fields and no methods.
 */
package com.ixlarex.hongbao.model.bean;

public class UserInfoBean {
}
