/*
 * Tests how SysYamlSource flattens a YAML resource into a map of dotted keys to string values, and
 * how it reports parse failures. A single reader, loaded from games.system.yaml once before all
 * tests, backs the lookup tests. The null-stream and invalid-file cases build their own instances.
 * The sensitive-data case checks that a parse error is wrapped and that values from the file reach
 * neither the cause message nor the printed stack trace.
 */
package com.jalrenor.sysconf;

import com.jalrenor.sysconf.exception.SystemConfigurationException;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.jfrog.common.JsonSensitiveDataException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.jalrenor.test.ResourceTestUtils.getResource;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SysYamlSourceTest {
    private static SysYamlSource yamlReader;

    @BeforeAll
    static void setup() {
        // Static so that @BeforeAll can assign it. The tests only read from it, so the order in
        // which they run does not matter.
        yamlReader = new SysYamlSource(getResource("/games.system.yaml"));
    }

    @Test
    void sysYamlNoInputStream() {
        // A null stream yields an empty map rather than an exception.
        assertThat(new SysYamlSource(null).getProps()).isEmpty();
    }

    @Test
    void sysYamlToProps() {
        Map<String, String> results = yamlReader.getProps();
        // Nested keys become dotted paths and scalars become strings, e.g. the weight 70 becomes
        // "70" and true becomes "true". The size of 13 pins the total, so an extra or lost key
        // fails even though only six entries are listed.
        assertThat(results).hasSize(13).contains(
                entry("baratheon.sigil", "stag"),
                entry("baratheon.robert.king", "true"),
                entry("baratheon.stannis.weight", "70"),
                entry("stark.motto", "winter is coming"),
                entry("stark.catelyn.nickname", "cat"),
                entry("special.empty", ""));
    }

    @Test
    void sysYamlGetExistingProp() {
        assertNotNull(yamlReader.get("baratheon.robert.king"));
        assertEquals("true", yamlReader.get("baratheon.robert.king"));
    }

    @Test
    void sysYamlGetNonExistingProp() {
        // A missing key gives null, whereas a key with an empty value gives "", as the next test
        // shows.
        assertNull(yamlReader.get("baratheon.robert.missing"));
    }

    @Test
    void sysYamlGetEmptyValueProp() {
        assertNotNull(yamlReader.get("special.empty"));
        assertEquals("", yamlReader.get("special.empty"));
    }

    @Test
    void testInvalidYamlFile() {
        InputStream stream = getResource("/invalid.system.yaml");
        // The failure is expected from the constructor itself, so parsing happens when the source
        // is built.
        assertThrows(SystemConfigurationException.class, () -> new SysYamlSource(stream));
    }

    @Test
    void testInvalidYamlFileWithSensitiveData() {
        // Caught as Throwable so that whatever is thrown is kept and its type, message and cause
        // can be checked below.
        Throwable exception = null;
        try {
            new SysYamlSource(getResource("/invalid.sensitive.system.yaml"));
        } catch (Throwable t) {
            exception = t;
        }
        assertNotNull(exception);
        assertTrue(exception instanceof SystemConfigurationException);
        assertEquals("Failed parsing system configuration file", exception.getMessage());

        assertTrue(exception.getCause() instanceof JsonSensitiveDataException);
        assertNotNull(exception.getCause().getMessage());
        // The cause must carry a message, but that message must not contain the secret-like values
        // from the resource file.
        assertFalse(exception.getCause().getMessage().contains("!d#krkr@"));
        assertFalse(exception.getCause().getMessage().contains("!dd#ff@kkk"));

        // printStackTrace also prints every cause and suppressed exception, so a value appearing
        // at any level makes the test fail.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        assertFalse(sw.toString().contains("!d#krkr@"));
        assertFalse(sw.toString().contains("!dd#ff@kkk"));
    }
}
