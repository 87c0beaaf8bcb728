/*
 * Immutable database settings; Lombok makes fields private final with getters, and toBuilder
 * copies an instance with chosen fields changed.
 */
package com.jalrenor.sysconf.test;

import javax.annotation.concurrent.Immutable;

import lombok.Builder;
import lombok.Value;

@Immutable
@Builder(builderClassName = "Builder", toBuilder = true)
@Value
public class YamlDbConfig {
  String type;
  String url;
  String driver;
  String username;
  String password;
  String root;
  String rootPassword;
  String secretsManagerAlias;
  String poolType;
  YamlDbMetricsConfig metrics;
  /**
   * Nests another config of this same type, left null when the builder never sets it.
   */
  YamlDbConfig lockingdb;
  /**
   * Being primitive, defaults to false if unset.
   */
  boolean allowNonPostgresql;
}
