/*
 * Immutable value of one node's settings; Lombok generates getters, equality and a builder whose
 * toBuilder() copies an instance.
 */
package com.jalrenor.sysconf.test;

import javax.annotation.concurrent.Immutable;

import lombok.Builder;
import lombok.Value;

@Immutable
@Builder(toBuilder = true, builderClassName = "Builder")
@Value
public class YamlNodeProps {
    String id;
    String name;
    String ip;
    /**
     * Boxed types let a setting stay null when unset, unlike false or zero.
     */
    Boolean primary;
    Boolean haEnabled;
    Integer membershipPort;
    String haDataDir;
    String haDataBackup;
    String crossZoneOrder;
    String taskAffinity;
}
