/*
 * Checks TestUtils.assertLogContains against a log written at var/log/router-request.log under a
 * temporary home: a WARN line holding the text passes, while text found only on an INFO line fails
 * with AssertionError.
 */
package com.jalrenor.sysconf.test;

import ch.qos.logback.classic.Level;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertThrows;

class TestUtilsTest {

    @TempDir
    File home;

    @Test
    void assertLogContains() throws IOException {
        // System properties are JVM-wide state, so cleanSystemProps clears this one after each
        // test to keep it from reaching other tests in the same JVM.
        System.setProperty("jf.product.home", home.getAbsolutePath());
        File log = new File(home, "var/log/router-request.log");
        Files.createDirectories(log.getParentFile().toPath());
        Files.write(log.toPath(), List.of("2026-12-17 [INFO] started", "2026-12-17 [WARN] port taken"),
                StandardCharsets.UTF_8);

        TestUtils.assertLogContains("port taken", Level.WARN, "router", "request");
        // Both the level and the text are there, but not on one line
        assertThrows(AssertionError.class, () -> TestUtils.assertLogContains("started", Level.WARN, "router", "request"));
    }

    @AfterEach
    void cleanSystemProps() {
        System.clearProperty("jf.product.home");
    }
}
