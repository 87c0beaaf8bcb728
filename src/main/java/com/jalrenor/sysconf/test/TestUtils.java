/*
 * Test-only helper that asserts a service's log file has a line containing both a given log level
 * and a given text. It finds the log directory through SysLayout under the home of a default
 * SysConfig and then streams the file line by line.
 */
package com.jalrenor.sysconf.test;

import ch.qos.logback.classic.Level;

import com.jalrenor.sysconf.SysConfig;
import com.jalrenor.sysconf.SysLayout;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.stream.Stream;

import lombok.SneakyThrows;
import lombok.experimental.UtilityClass;

import org.fest.assertions.Assertions;

/**
 * Various utility functions that are meant to be used only on tests
 */
@UtilityClass
public class TestUtils {

    @SneakyThrows
    public static void assertLogContains(String expectedString, Level level, String serviceName, String logName) {
            // The home comes from a freshly built default SysConfig, not from any per-test setup.
            // The file name is serviceName-logName.log, e.g. router-request.log.
            String logDir = new SysLayout(new SysConfig.Builder().build().getHomeDir().toFile(), serviceName).getProductLog().getAbsolutePath();
            File logFile = new File(logDir, serviceName + "-" + logName + ".log");

            try (Stream<String> stream = Files.lines(logFile.toPath())) {
                // The level and the text only need to be somewhere in the same line, in either
                // order. A missing file makes Files.lines throw, and @SneakyThrows passes that
                // through.
                boolean hasLog = stream.anyMatch(line -> line.contains(level.levelStr) && line.contains(expectedString));

                Assertions.assertThat(hasLog)
                        .as(() -> MessageFormat.format("Log file {0} does not contain a log level {1} with the string {2}", logFile, level.levelStr, expectedString))
                        .isTrue();
            }
    }

}
