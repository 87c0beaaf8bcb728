/*
 * Immutable aggregate that nests the node, HTTP, gRPC, database, entrypoint, storage and bundle
 * values; toBuilder() copies it so single parts can be replaced.
 */
package com.jalrenor.sysconf.test;

import javax.annotation.concurrent.Immutable;

import lombok.Builder;
import lombok.Value;

@Immutable
@Builder(toBuilder = true, builderClassName = "Builder")
@Value
public class YamlServiceSysConfig {
    YamlNodeProps node;
    YamlHttp http;
    YamlGrpc grpc;
    YamlDbConfig database;
    YamlRouterEntrypoints entrypoints;
    Boolean enabled;
    YamlColdStorageConfig jfrogColdStorage;
    YamlBundleHandlerConfig releaseBundles;
}
