/*
 * Maps a product home to its standard folder paths, under the home's app or var folders, as new
 * File objects on each call, with no disk access. Service getters put the service name under the
 * matching var folder, except logs, which every service shares. The no-argument forms use the name
 * given at construction. Names are checked in the constructor and in each overload, so a null or
 * empty name fails early.
 */
package com.jalrenor.sysconf;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;

/**
 * The folders of a product home and of its services. The getters without a service name are for the layout's
 * own service.
 */
public class SysLayout {
    private final File homeDir;
    private final String serviceName;

    /**
     * @throws NullPointerException     for a null home
     * @throws IllegalArgumentException for an empty service name
     */
    public SysLayout(File homeDir, String serviceName) {
        this.homeDir = Objects.requireNonNull(homeDir, "Home dir must not be null");
        this.serviceName = checkServiceName(serviceName);
    }

    public File getHomeDir() {
        return homeDir;
    }

    public String getServiceName() {
        return serviceName;
    }

    public File getProductApp() {
        return new File(homeDir, "app");
    }

    public File getProductVar() {
        return new File(homeDir, "var");
    }

    /**
     * Config lives under var, not the home root: home /opt/p gives /opt/p/var/etc, and its
     * security folder is /opt/p/var/etc/security.
     */
    public File getProductEtc() {
        return new File(getProductVar(), "etc");
    }

    public File getProductData() {
        return new File(getProductVar(), "data");
    }

    public File getProductLog() {
        return new File(getProductVar(), "log");
    }

    public File getProductBootstrap() {
        return new File(getProductVar(), "bootstrap");
    }

    public File getProductBootstrapAccess() {
        return new File(getProductBootstrap(), "access");
    }

    public File getProductBootstrapAccessEtc() {
        return new File(getProductBootstrapAccess(), "etc");
    }

    /**
     * A folder apart from the etc security one: /opt/p gives
     * /opt/p/var/bootstrap/access/etc/security.
     */
    public File getProductBootstrapAccessEtcSecurity() {
        return new File(getProductBootstrapAccessEtc(), "security");
    }

    public File getProductEtcSecurity() {
        return new File(getProductEtc(), "security");
    }

    public File getServiceEtc() {
        return getServiceEtc(serviceName);
    }

    public File getServiceEtc(String serviceName) {
        return new File(getProductEtc(), checkServiceName(serviceName));
    }

    public File getServiceLog() {
        return getServiceLog(serviceName);
    }

    /**
     * The log folder, one for all services.
     */
    public File getServiceLog(String serviceName) {
        // The name is checked only so that empty input fails; the path ignores it, so "router" and
        // "access" both get /opt/p/var/log.
        checkServiceName(serviceName);
        return getProductLog();
    }

    public File getServiceData() {
        return getServiceData(serviceName);
    }

    public File getServiceData(String serviceName) {
        return new File(getProductData(), checkServiceName(serviceName));
    }

    public File getServiceBackup() {
        return getServiceBackup(serviceName);
    }

    public File getServiceBackup(String serviceName) {
        // Grouped by kind before service: /opt/p with "router" gives /opt/p/var/backup/router, and
        // getServiceWork likewise gives /opt/p/var/work/router.
        return new File(new File(getProductVar(), "backup"), checkServiceName(serviceName));
    }

    public File getServiceWork() {
        return getServiceWork(serviceName);
    }

    public File getServiceWork(String serviceName) {
        return new File(new File(getProductVar(), "work"), checkServiceName(serviceName));
    }

    private static String checkServiceName(String serviceName) {
        // Guava's isNullOrEmpty makes a null name fail here with IllegalArgumentException too,
        // while a blank name such as " " passes.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(serviceName), "Service name must not be empty");
        return serviceName;
    }
}
