/*
 * Checks that SysLayout turns a home directory and a service name into a fixed directory tree. app
 * and var sit directly under home, while etc, data, log, backup, work and bootstrap sit under var.
 * etc, data, backup and work get a per-service subfolder, but log does not. Overloads that take a
 * service name use it in place of the one given at construction, and an empty name is rejected
 * both there and in the constructor.
 */
package com.jalrenor.sysconf;

import java.io.File;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SysLayoutTest {
    /**
     * Made absolute so equality with new File(home, ...) compares identical path forms.
     */
    private final File home = new File("home").getAbsoluteFile();
    /**
     * Bound to "router", so the service paths that take no argument are expected to end in router.
     */
    private final SysLayout sysLayout = new SysLayout(home, "router");

    @Test
    void defaultConstructor() {
        assertEquals(home, new SysLayout(home, "access").getHomeDir());
        assertEquals("access", new SysLayout(home, "access").getServiceName());
    }

    @Test
    void failNullHomeDir() {
        // A null home fails at construction with NullPointerException, while an empty service name
        // below gives IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> new SysLayout(null, "artifactory"));
    }

    @Test
    void failEmptyServiceName() {
        assertThrows(IllegalArgumentException.class, () -> new SysLayout(home, ""));
    }

    @Test
    void getProductApp() {
        assertEquals(new File(home, "app"), sysLayout.getProductApp());
    }

    @Test
    void getProductVar() {
        assertEquals(new File(home, "var"), sysLayout.getProductVar());
    }

    @Test
    void getProductEtc() {
        // etc lives under var, not directly under home.
        assertEquals(new File(home, "var/etc"), sysLayout.getProductEtc());
    }

    @Test
    void getProductData() {
        assertEquals(new File(home, "var/data"), sysLayout.getProductData());
    }

    @Test
    void getProductLog() {
        assertEquals(new File(home, "var/log"), sysLayout.getProductLog());
    }

    @Test
    void getProductBootstrap() {
        assertEquals(new File(home, "var/bootstrap"), sysLayout.getProductBootstrap());
    }

    @Test
    void getProductBootstrapAccess() {
        // The bootstrap access folders are fixed to "access" whatever service the layout was built
        // with ("router" here).
        assertEquals(new File(home, "var/bootstrap/access"), sysLayout.getProductBootstrapAccess());
    }

    @Test
    void getProductBootstrapAccessEtc() {
        assertEquals(new File(home, "var/bootstrap/access/etc"), sysLayout.getProductBootstrapAccessEtc());
    }

    @Test
    void getProductBootstrapAccessEtcSecurity() {
        assertEquals(new File(home, "var/bootstrap/access/etc/security"), sysLayout.getProductBootstrapAccessEtcSecurity());
    }

    @Test
    void getProductEtcSecurity() {
        assertEquals(new File(home, "var/etc/security"), sysLayout.getProductEtcSecurity());
    }

    @Test
    void getServiceEtc() {
        assertEquals(new File(home, "var/etc/router"), sysLayout.getServiceEtc());
    }

    @Test
    void getServiceLog() {
        // Logs go to var/log with no service subfolder, for both the default service and a named
        // one below.
        assertEquals(new File(home, "var/log"), sysLayout.getServiceLog());
    }

    @Test
    void getServiceData() {
        assertEquals(new File(home, "var/data/router"), sysLayout.getServiceData());
    }

    @Test
    void getServiceBackup() {
        assertEquals(new File(home, "var/backup/router"), sysLayout.getServiceBackup());
    }

    @Test
    void getServiceWork() {
        assertEquals(new File(home, "var/work/router"), sysLayout.getServiceWork());
    }

    @Test
    void getNonDefaultServiceEtc() {
        // The explicit service name replaces "router" for this call only.
        assertEquals(new File(home, "var/etc/access"), sysLayout.getServiceEtc("access"));
    }

    @Test
    void getNonDefaultServiceLog() {
        assertEquals(new File(home, "var/log"), sysLayout.getServiceLog("access"));
    }

    @Test
    void getNonDefaultServiceData() {
        assertEquals(new File(home, "var/data/access"), sysLayout.getServiceData("access"));
    }

    @Test
    void getNonDefaultServiceBackup() {
        assertEquals(new File(home, "var/backup/artifactory"), sysLayout.getServiceBackup("artifactory"));
    }

    @Test
    void getNonDefaultServiceWork() {
        assertEquals(new File(home, "var/work/metadata"), sysLayout.getServiceWork("metadata"));
    }

    @Test
    void failGetNonDefaultServiceEtcEmptyService() {
        // The per-call overload applies the same empty-name check as the constructor.
        assertThrows(IllegalArgumentException.class, () -> sysLayout.getServiceEtc(""));
    }
}
