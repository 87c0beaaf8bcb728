/*
 * Lombok value with one primitive metrics interval in milliseconds, which is 0 when unset.
 */
package com.jalrenor.sysconf.test;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(toBuilder = true, builderClassName = "Builder")
public class YamlBundleHandlerConfig {
    long dbMetricsIntervalMillis;
}
