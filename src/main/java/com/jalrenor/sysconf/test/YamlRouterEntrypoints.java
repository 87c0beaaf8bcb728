/*
 * Immutable pair of port numbers with Lombok getters and a builder; either port may be null.
 */
package com.jalrenor.sysconf.test;

import javax.annotation.concurrent.Immutable;

import lombok.Builder;
import lombok.Value;

@Immutable
@Builder(toBuilder = true, builderClassName = "Builder")
@Value
public class YamlRouterEntrypoints {
    Integer internalPort;
    Integer externalPort;
}
