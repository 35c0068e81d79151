/*
 * Embedded ad config subtype, named in EmbeddedAdConfig's list, declaring no members.
 */
package com.fenvitor.playerlibrary.model;

import java.io.Serializable;

public class DFPVastConfig extends EmbeddedAdConfig implements Serializable {
}
