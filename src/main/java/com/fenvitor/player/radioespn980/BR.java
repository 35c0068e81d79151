/*
 * Declares two public int constants, 0 and 1, with no behaviour.
 */
package com.fenvitor.player.radioespn980;

public class BR {
  public static final int _all = 0;

  public static final int data = 1;
}
