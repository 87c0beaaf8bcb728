package com.jalrenor.sysconf;

import com.google.common.collect.Maps;
import com.jalrenor.test.ResourceTestUtils;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Setup system properties, env variables and system yaml, and check that keys resolve by priorities.
 */
class SysConfigPrioritiesTest {

    /**
     * Built once in setup and shared by every test, which only read from it.
     */
    private static SysConfig config;

    @BeforeAll
    static void setup() {
        // System properties must be in place before the config is built; a SysPropsSource only
        // sees properties present when it is constructed.
        setupSystemProps();
        config = new SysConfig.Builder()
                .withHome("test")
                .withSystemYaml(ResourceTestUtils.getResource("/jfrog.system.yaml"))
                .withMockEnvVars(setupEnvVars())
                .withDefaults(setupDefaults())
                .build();
    }

    @Test
    void keyInYamlOnlyResolvedFromServiceFirst() {
        assertThat(config.get("router.routerSharedYaml"))
                .hasValue("router yaml");
    }

    @Test
    void keyInYamlOnlyResolvedFromServiceOnly() {
        assertThat(config.get("router.routerOnlyYaml"))
                .hasValue("router yaml");
        // A shared key never falls back to a service value, even when only the service defines it.
        assertThat(config.get("shared.routerOnlyYaml"))
                .isEmpty();
    }

    @Test
    void keyInYamlOnlyResolvedFromSharedWhenServiceMissing() {
        assertThat(config.get("router.sharedOnlyYaml"))
                .hasValue("shared yaml");
    }

    @Test
    void keyInYamlOnlyResolvedFromShared() {
        assertThat(config.get("shared.sharedOnlyYaml"))
                .hasValue("shared yaml");
    }

    @Test
    void keyInAllResolvedFromServiceSystemProperty() {
        // "router.inAll" is set as a service and shared system property, env var and default; the
        // service system property outranks all of them.
        assertThat(config.get("router.inAll"))
                .hasValue("router sys prop");
    }

    @Test
    void keyInAllSharedResolvedFromSharedSystemProperty() {
        assertThat(config.get("shared.inAll"))
                .hasValue("shared sys prop");
    }

    @Test
    void keyInAllButSysPropsResolvedFromServiceEnvVars() {
        assertThat(config.get("router.inAllButSysProps"))
                .hasValue("router env var");
    }

    @Test
    void keyInAllButSysPropsSharedResolvedFromSharedEnvVars() {
        assertThat(config.get("shared.inAllButSysProps"))
                .hasValue("shared env var");
    }

    @Test
    void keyInSysPropsOnlyResolvedSharedAndService() {
        // Only "jf.shared.sharedOnlySysProp" is set; a service key with no value of its own
        // resolves through its shared key.
        assertThat(config.get("shared.sharedOnlySysProp"))
                .hasValue("shared sys prop");
        assertThat(config.get("service.sharedOnlySysProp"))
                .hasValue("shared sys prop");
    }

    @Test
    void keyInEnvVarsOnlyResolvedSharedAndService() {
        assertThat(config.get("shared.sharedOnlyEnvVar"))
                .hasValue("shared env var");
        assertThat(config.get("service.sharedOnlyEnvVar"))
                .hasValue("shared env var");
    }

    @Test
    void keyInDefaultsOnlyResolvedSharedAndService() {
        assertThat(config.get("shared.sharedOnlyDefaults"))
                .hasValue("shared defaults");
        assertThat(config.get("router.sharedOnlyDefaults"))
                .hasValue("shared defaults");
    }

    @Test
    void keyInYamlServiceOverridesDefault() {
        // Only a shared default exists for this key, so the service yaml value wins over it.
        assertThat(config.get("router.routerOnlyYamlAndDefaults"))
                .hasValue("router yaml");
    }

    @Test
    void keyInYamlSharedOverridesDefault() {
        assertThat(config.get("shared.sharedYamlAndDefaults"))
                .hasValue("shared yaml");
        assertThat(config.get("router.sharedYamlAndDefaults"))
                .hasValue("shared yaml");
    }

    private static void setupSystemProps() {
        // Override yaml and env vars with shared and service sys props:
        System.setProperty("jf.shared.inAll", "shared sys prop");
        System.setProperty("jf.router.inAll", "router sys prop");
        // Only set shared for key:
        System.setProperty("jf.shared.sharedOnlySysProp", "shared sys prop");
    }

    /**
     * This map is the mocked environment; keys use the JF_ upper-case form, e.g.
     * "JF_ROUTER_INALL" for "router.inAll".
     */
    private static Map<String, String> setupEnvVars() {
        Map<String, String> envVars = Maps.newHashMap();
        // Override yaml with shared and service env vars:
        envVars.put("JF_SHARED_INALL", "shared env var");
        envVars.put("JF_ROUTER_INALL", "router env var");
        envVars.put("JF_SHARED_INALLBUTSYSPROPS", "shared env var");
        envVars.put("JF_ROUTER_INALLBUTSYSPROPS", "router env var");
        // Only set shared for key:
        envVars.put("JF_SHARED_SHAREDONLYENVVAR", "shared env var");
        return envVars;
    }

    private static Map<String, String> setupDefaults() {
        // This map holds the defaults; it starts as a copy of the real process environment, so
        // those entries also become defaults under their own names.
        Map<String, String> defaults = Maps.newHashMap(System.getenv());

        // Shared and service default values for keys that are also set in the other sources:
        // *** This is outside the JVM system - these values don't come from the system but from config in the code. ***
        defaults.put("shared.inAll", "shared defaults");
        defaults.put("router.inAll", "router defaults");
        defaults.put("shared.routerOnlyDefaults", "shared defaults");
        // Overridden by yaml:
        defaults.put("shared.sharedYamlAndDefaults", "shared defaults");
        defaults.put("shared.routerOnlyYamlAndDefaults", "shared defaults");
        // Only set shared for key:
        defaults.put("shared.sharedOnlyDefaults", "shared defaults");
        return defaults;
    }

    @AfterAll
    static void cleanup() {
        // Clears the properties so other tests running in the same JVM don't resolve these keys.
        clearSystemProps();
    }

    private static void clearSystemProps() {
        System.clearProperty("jf.shared.inAll");
        System.clearProperty("jf.router.inAll");
        System.clearProperty("jf.shared.sharedOnlySysProp");
    }
}
