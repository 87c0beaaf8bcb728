/*
 * Tests how EnvVarsSource maps dotted config keys to environment variable names and looks them up
 * in an injected map. A key becomes JF_ plus the uppercased key with dots turned into underscores
 * and hyphens dropped, e.g. kvothe.family-members becomes JF_KVOTHE_FAMILYMEMBERS.
 */
package com.jalrenor.sysconf;

import com.google.common.collect.Maps;

import java.util.Map;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

class EnvVarsSourceTest {

    @Test
    void getExistingEnvVar() {
        Map<String, String> env = createEnv("JF_KVOTHE_FATHER", "Arliden");
        EnvVarsSource envVarsSource = new EnvVarsSource(env);
        Assertions.assertNotNull(envVarsSource.get("kvothe.father"));
        Assertions.assertEquals("Arliden", envVarsSource.get("kvothe.father"));
    }

    @Test
    void getNonExistingEnvVar() {
        EnvVarsSource envVarsSource = new EnvVarsSource();
        Assertions.assertNull(envVarsSource.get("no.such.env"));
    }

    @Test
    void getNonExistingEnvVarMissingPrefix() {
        Map<String, String> env = createEnv("KVOTHE_HAIR_COLOR", "red");
        EnvVarsSource envVarsSource = new EnvVarsSource(env);
        // Name is missing the 'JF_' prefix
        Assertions.assertNull(envVarsSource.get("kvothe.hair.color"));
    }

    @Test
    void getEmptyValueEnvVar() {
        // An empty value must come back as a present empty string, not as null, so a variable set
        // to nothing still counts as set.
        Map<String, String> env = createEnv("JF_EMPTY", "");
        EnvVarsSource envVarsSource = new EnvVarsSource(env);
        Assertions.assertNotNull(envVarsSource.get("empty"));
    }

    private Map<String, String> createEnv(String key, String val) {
        // System.getenv returns an unmodifiable map, so it is copied into a HashMap before the
        // test variable is added.
        Map<String, String> env = Maps.newHashMap(System.getenv());
        env.put(key, val);
        return env;
    }

    @Test
    void toEnvVarKey() {
        Assertions.assertEquals("JF_KVOTHE_GENDER", EnvVarsSource.toEnvVarKey("kvothe.gender"));
        Assertions.assertEquals("JF_KVOTHE_FAMILYMEMBERS", EnvVarsSource.toEnvVarKey("kvothe.family-members"));
    }
}
