/*
 * Finds classpath resources for tests, as a stream or a File, trying the given path and then the
 * root-absolute form. A missing resource throws IllegalArgumentException rather than returning
 * null.
 */
package com.jalrenor.test;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

public class ResourceTestUtils {

    public static InputStream getResource(String resourcePath) {
        InputStream is = ResourceTestUtils.class.getResourceAsStream(resourcePath);
        // A path without a leading slash is first resolved against this class's package, so
        // "data/x.txt" falls back to the classpath root.
        if (is == null && !resourcePath.startsWith("/")) {
            // Try using a leading "/"
            is = ResourceTestUtils.class.getResourceAsStream("/" + resourcePath);
        }
        assertResourceNotNull(resourcePath, is);
        return is;
    }

    public static File getResourceAsFile(String resourcePath) {
        try {
            URL url = ResourceTestUtils.class.getResource(resourcePath);
            if (url == null && !resourcePath.startsWith("/")) {
                // Try using a leading "/"
                url = ResourceTestUtils.class.getResource("/" + resourcePath);
            }
            assertResourceNotNull(resourcePath, url);
            // File(URI) accepts only file: URIs, so a resource inside a jar fails here.
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Failed to parse resource as a URI: '" + resourcePath + "'", e);
        }
    }

    /**
     * A null stream or URL becomes one error naming the requested path.
     */
    private static void assertResourceNotNull(String resourcePath, Object resourceHandle) {
        if (resourceHandle == null) {
            throw new IllegalArgumentException("Could not find the classpath resource at: '" + resourcePath + "'");
        }
    }
}
