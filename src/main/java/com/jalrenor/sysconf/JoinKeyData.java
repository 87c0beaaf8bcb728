package com.jalrenor.sysconf;

import javax.annotation.concurrent.Immutable;

import lombok.Builder;
import lombok.Value;

/**
 * A join key, whether it must be verified, and where it was found.
 */
@Immutable
@Value
@Builder(toBuilder = true, builderClassName = "Builder")
public class JoinKeyData {
    String key;
    boolean shouldVerify;
    String source;
}
