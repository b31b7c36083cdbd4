/*
 * Holds a permission name as a string constant for code to reference.
 */
package com.ixlarex.hongbao;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE_MSG="com.guazhou.ixlarex.permission.RECEIVE_MSG";
  }
}
