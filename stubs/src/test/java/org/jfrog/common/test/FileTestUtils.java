// Stand-in for the maker's test utilities (org.jfrog.common.test), which can't be had: only what this project's tests call.
package org.jfrog.common.test;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileTestUtils {

    public static String readFileToString(File file) {
        try {
            return Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A new empty folder under the system's temp folder, named after the test class.
     */
    public static File createTempDir(Class<?> testClass) throws IOException {
        return Files.createTempDirectory(testClass.getSimpleName()).toFile();
    }
}
