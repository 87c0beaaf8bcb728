package com.jalrenor.sysconf;

import com.google.common.collect.Maps;

import java.util.Map;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

class EnvVarsSourceTest {

    @Test
    void getExistingEnvVar() {
        // The dotted key "kvothe.father" is looked up under its "JF_" environment name.
        Map<String, String> env = createEnv("JF_KVOTHE_FATHER", "Arliden");
        EnvVarsSource sysProps = new EnvVarsSource(env);
        Assertions.assertNotNull(sysProps.get("kvothe.father"));
        Assertions.assertEquals("Arliden", sysProps.get("kvothe.father"));
    }

    @Test
    void getNonExistingProp() {
        EnvVarsSource sysProps = new EnvVarsSource();
        Assertions.assertNull(sysProps.get("no.such.env"));
    }

    @Test
    void getNonExistingPropMissingPrefix() {
        Map<String, String> env = createEnv("KVOTHE_HAIR_COLOR", "red");
        EnvVarsSource sysProps = new EnvVarsSource(env);
        // Name is missing the 'JF_' prefix
        Assertions.assertNull(sysProps.get("kvothe.hair.color"));
    }

    @Test
    void getEmptyValueProp() {
        Map<String, String> env = createEnv("JF_EMPTY", "");
        EnvVarsSource sysProps = new EnvVarsSource(env);
        // An empty value still counts as present: get returns "" rather than null.
        Assertions.assertNotNull(sysProps.get("empty"));
    }

    private Map<String, String> createEnv(String key, String val) {
        // System.getenv() is unmodifiable, so the extra entry goes into a copy of the real
        // environment.
        Map<String, String> env = Maps.newHashMap(System.getenv());
        env.put(key, val);
        return env;
    }

    @Test
    void toSysPropsKey() {
        Assertions.assertEquals("JF_KVOTHE_GENDER", EnvVarsSource.toEnvVarKey("kvothe.gender"));
        // Hyphens are dropped rather than turned into underscores: "family-members" gives
        // "FAMILYMEMBERS".
        Assertions.assertEquals("JF_KVOTHE_FAMILYMEMBERS", EnvVarsSource.toEnvVarKey("kvothe.family-members"));
    }
}
