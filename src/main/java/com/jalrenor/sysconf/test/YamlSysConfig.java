package com.jalrenor.sysconf.test;

import javax.annotation.concurrent.Immutable;

import lombok.Builder;
import lombok.Value;

/**
 * The root of a system.yaml: one section a service; unset sections stay null and are left out.
 */
@Immutable
@Builder(toBuilder = true, builderClassName = "Builder")
@Value
public class YamlSysConfig {
    YamlServiceSysConfig shared;
    YamlServiceSysConfig artifactory;
}
