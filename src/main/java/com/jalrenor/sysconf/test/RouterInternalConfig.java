/*
 * Immutable Lombok value that holds an optional router internal port and is built through a nested
 * Builder.
 */
package com.jalrenor.sysconf.test;

import javax.annotation.concurrent.Immutable;

import lombok.Builder;
import lombok.Value;

@Immutable
@Value
@Builder(toBuilder = true, builderClassName = "Builder")
public class RouterInternalConfig {
    Integer port;
}
