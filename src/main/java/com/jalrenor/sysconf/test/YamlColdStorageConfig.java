/*
 * Immutable value pairing a cold-instance enabled flag with its URL. The flag is false unless set.
 */
package com.jalrenor.sysconf.test;

import javax.annotation.concurrent.Immutable;

import lombok.Builder;
import lombok.Value;

@Immutable
@Value
@Builder(toBuilder = true, builderClassName = "Builder")
public class YamlColdStorageConfig {
    boolean coldInstanceEnabled;
    String coldInstanceUrl;
}
