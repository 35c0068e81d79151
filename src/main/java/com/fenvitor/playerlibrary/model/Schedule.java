/*
 * Serializable model type that declares no fields or methods.
 */
package com.fenvitor.playerlibrary.model;

import java.io.Serializable;

public class Schedule implements Serializable {
}
