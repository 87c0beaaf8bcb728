/*
 * Immutable value holding a single enabled flag, which is false unless set on the builder.
 */
package com.jalrenor.sysconf.test;

import javax.annotation.concurrent.Immutable;

import lombok.Builder;
import lombok.Value;

@Immutable
@Value
@Builder(toBuilder = true, builderClassName = "Builder")
public class YamlDbMetricsConfig {
    boolean enabled;
}
