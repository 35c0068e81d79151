/*
 * Triggered ad config whose only Jackson subtype name listed here is DFPVastConfig.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;

import java.io.Serializable;

@JsonSubTypes({
        @JsonSubTypes.Type(name = "DFPVastConfig", value = DFPVastConfig.class),
})
public class EmbeddedAdConfig extends TriggeredAdConfig implements Serializable {
}
