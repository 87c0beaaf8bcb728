package com.jalrenor.sysconf.test;

/**
 * Runs the test that {@link SystemYamlBuilder} holds, testToYaml.
 */
class SystemYamlBuilderTest extends SystemYamlBuilder {
}
