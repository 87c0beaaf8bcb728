/*
 * Checks how ConfigValueSource, built through one factory per origin (default, environment
 * variable, file, system property), reports its value and renders itself for display. Each case
 * hands it a mocked SysConfig that supplies both decryption and the secret-key decision, so the
 * tests pin down only the delegation and formatting rules.
 */
package com.jalrenor.sysconf;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

class ConfigValueSourceTest {

    @Test
    void testValue() {
        SysConfig delegate = mock(SysConfig.class);
        // Stubbed for any arguments, so the returned "val1" differs from the raw "v" and shows
        // that value() hands back the delegate's decrypt result rather than the stored string.
        doReturn("val1").when(delegate).decrypt(anyString(), anyString());

        ConfigValueSource cfg = ConfigValueSource.defaultSource(delegate, "k", "v");

        assertEquals("val1", cfg.value());
        verify(delegate).decrypt(anyString(), anyString());
    }

    @Test
    void testDetails() {
        SysConfig delegate = mock(SysConfig.class);

        ConfigValueSource cfg = ConfigValueSource.defaultSource(delegate, "k", "v");
        assertEquals("", cfg.details());

        // Only the environment origin has details: the key converted to its variable name behind a
        // colon and space, e.g. "key" becomes ": JF_KEY".
        cfg = ConfigValueSource.environmentSource(delegate, "key", "value");
        assertEquals(": JF_KEY", cfg.details());

        cfg = ConfigValueSource.fileSource(delegate, "key", "value");
        assertEquals("", cfg.details());

        cfg = ConfigValueSource.systemPropertySource(delegate, "key", "value");
        assertEquals("", cfg.details());
    }

    @Test
    void testToStringWithSecretValue() {
        SysConfig delegate = mock(SysConfig.class);
        // With the key marked secret, every origin prints five asterisks in place of the value,
        // while the key, the origin label and, for environment sources, the variable name stay
        // visible.
        doReturn(true).when(delegate).isSecretKey(eq("my.key"));

        ConfigValueSource cfg = ConfigValueSource.defaultSource(delegate, "my.key", "secret");
        assertEquals("my.key (Default Value): *****", cfg.toString());

        cfg = ConfigValueSource.environmentSource(delegate, "my.key", "value");
        assertEquals("my.key (Environment Variable: JF_MY_KEY): *****", cfg.toString());

        cfg = ConfigValueSource.fileSource(delegate, "my.key", "value");
        assertEquals("my.key (File): *****", cfg.toString());

        cfg = ConfigValueSource.systemPropertySource(delegate, "my.key", "value");
        assertEquals("my.key (System Property): *****", cfg.toString());
    }

    @Test
    void testToStringWithoutSecretValue() {
        SysConfig delegate = mock(SysConfig.class);
        doReturn(false).when(delegate).isSecretKey(anyString());
        // Echoes the second argument, the raw value, so the printed value is exactly what was
        // passed in, e.g. "val".
        doAnswer(invocation -> {
            return invocation.getArgument(1);
        }).when(delegate).decrypt(anyString(), anyString());

        ConfigValueSource cfg = ConfigValueSource.defaultSource(delegate, "my.config", "val");
        assertEquals("my.config (Default Value): val", cfg.toString());

        cfg = ConfigValueSource.environmentSource(delegate, "my.config", "val");
        assertEquals("my.config (Environment Variable: JF_MY_CONFIG): val", cfg.toString());

        cfg = ConfigValueSource.fileSource(delegate, "my.config", "val");
        assertEquals("my.config (File): val", cfg.toString());

        cfg = ConfigValueSource.systemPropertySource(delegate, "my.config", "val");
        assertEquals("my.config (System Property): val", cfg.toString());
    }

}
