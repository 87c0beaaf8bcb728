package com.jalrenor.sysconf;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

class SysConfTestUtils {

    /**
     * Never returns null; the caller must close the stream.
     */
    static InputStream getResource(String resourcePath) {
        InputStream is = SysConfTestUtils.class.getResourceAsStream(resourcePath);
        // A relative path resolves against this class's package first; the retry resolves it from
        // the classpath root.
        if (is == null && !resourcePath.startsWith("/")) {
            // Try using a leading "/"
            is = SysConfTestUtils.class.getResourceAsStream("/" + resourcePath);
        }
        assertResourceNotNull(resourcePath, is);
        return is;
    }

    static File getResourceAsFile(String resourcePath) {
        try {
            URL url = SysConfTestUtils.class.getResource(resourcePath);
            if (url == null && !resourcePath.startsWith("/")) {
                // Try using a leading "/"
                url = SysConfTestUtils.class.getResource("/" + resourcePath);
            }
            assertResourceNotNull(resourcePath, url);
            // File(URI) accepts only file: URIs, so a resource inside a jar throws
            // IllegalArgumentException.
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Failed to parse resource as a URI: '" + resourcePath + "'", e);
        }
    }

    private static void assertResourceNotNull(String resourcePath, Object resourceHandle) {
        if (resourceHandle == null) {
            throw new IllegalArgumentException("Could not find the classpath resource at: '" + resourcePath + "'");
        }
    }
}
