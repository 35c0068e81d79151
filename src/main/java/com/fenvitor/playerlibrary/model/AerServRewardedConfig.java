/*
 * Triggered ad config subtype that declares no fields or methods.
 */
package com.fenvitor.playerlibrary.model;

import java.io.Serializable;

public class AerServRewardedConfig extends TriggeredAdConfig implements Serializable {
}
