package com.fenvitor.player.radioespn980;

public final class Manifest {

  /**
   * This name starts with the application id, not the Java package of this class.
   */
  public static final class permission {
    /**
     * Permission required to receive PUSH messages
     */
    public static final String C2D_MESSAGE = "com.fenvitor.player.cina.permission.C2D_MESSAGE";
  }
}
