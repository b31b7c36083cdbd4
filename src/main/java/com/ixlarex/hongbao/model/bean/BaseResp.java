/*
 * Empty Serializable base type for response classes to extend.
 */
package com.ixlarex.hongbao.model.bean;

import java.io.Serializable;

public class BaseResp implements Serializable {
}
