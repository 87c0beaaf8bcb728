/*
 * Holds one immutable flag for curation as a service; instances come from the Lombok builder or
 * the package-private constructor, whose @ConstructorProperties name lets bean-aware deserializers
 * bind it.
 */
package com.jalrenor.sysconf.test;

import java.beans.ConstructorProperties;

import javax.annotation.concurrent.Immutable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Immutable
@Value
@lombok.Builder(builderClassName = "Builder", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE, onConstructor_ = @ConstructorProperties("curationAsAServiceEnabled"))
public class YamlCurationAsServiceConfig {
    /**
     * Left unset on the builder, this stays false.
     */
    boolean curationAsAServiceEnabled;
}
