/*
 * Turns a YamlSysConfig object tree into block-style YAML text and can write that text to a file.
 * It also holds a JUnit test that checks nested values appear in the output. Both toFile and
 * toYaml go through createYamlDumper, which builds a new SnakeYAML Yaml on each call. That dumper
 * uses a Representer which drops null-valued bean properties and writes YamlSysConfig as a plain
 * map rather than as a tagged object.
 */
package com.jalrenor.sysconf.test;

import com.google.common.base.Charsets;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.introspector.Property;
import org.yaml.snakeyaml.introspector.PropertyUtils;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class SystemYamlBuilder {

    public static void toFile(File yamlFile, YamlSysConfig config) {
        try {
            // Missing parent directories are created first, so a path under a folder that does not
            // exist yet still works. getAbsoluteFile keeps the parent non-null for a bare relative
            // name such as config.yaml.
            if (!yamlFile.exists()) {
                Files.createDirectories(yamlFile.getAbsoluteFile().getParentFile().toPath());
                Files.createFile(yamlFile.toPath());
            }
            // Files.write truncates any existing content, so an existing file is fully replaced.
            // The text is encoded as UTF-8.
            Files.write(yamlFile.toPath(), toYaml(config).getBytes(Charsets.UTF_8));
        } catch (IOException e) {
            // IOException is rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public static String toYaml(YamlSysConfig config) {
        return createYamlDumper().dump(config);
    }

    /**
     * Creates a YAML dumper that generates human-friendly YAML files - block style, 2 spaces indentation
     */
    private static Yaml createYamlDumper() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Getter-only properties, as on the @Value classes here, would otherwise be left out of
        // the output.
        options.setAllowReadOnlyProperties(true);
        options.setPrettyFlow(true);

        Representer representer = createRepresenterIgnoringNulls(options);
        // The class tag has to be registered before the Yaml instance is built from this
        // representer.
        configureSysConfig(representer);

        PropertyUtils propertyUtils = representer.getPropertyUtils();
        propertyUtils.setSkipMissingProperties(true);

        return new Yaml(representer, options);
    }

    private static void configureSysConfig(Representer representer) {
        // Tag.MAP makes the root object print as an untagged mapping instead of starting with a
        // Java class tag.
        representer.addClassTag(YamlSysConfig.class, Tag.MAP);
    }

    /**
     * Creates a representer that ignores null values - not adding those to the output YAML
     */
    private static Representer createRepresenterIgnoringNulls(DumperOptions dumperOptions) {
        return new Representer(dumperOptions) {
            @Override
            protected NodeTuple representJavaBeanProperty(Object javaBean, Property property, Object propertyValue, Tag customTag) {
                // Returning null makes SnakeYAML skip the property entirely rather than write key:
                // null. For example, the shared service in the test, which sets only node,
                // produces no database key.
                return propertyValue == null ? null : super.representJavaBeanProperty(javaBean, property, propertyValue, customTag);
            }
        };
    }

    /**
     * The config has values at several depths, down to lockingdb under database under artifactory.
     * Only substrings are checked, so key order and indentation are not verified.
     */
    @Test
    void testToYaml() {
        YamlServiceSysConfig shared = YamlServiceSysConfig.builder()
                .node(YamlNodeProps.builder().id("shared-node-id").build())
                .build();
        YamlDbConfig artDbConfig = YamlDbConfig.builder()
                .driver("driver")
                .rootPassword("my-root-pass")
                .lockingdb(YamlDbConfig.builder().password("pass-for-lockdb").build())
                .build();
        YamlServiceSysConfig artifactory = YamlServiceSysConfig.builder()
                .database(artDbConfig)
                .build();
        YamlSysConfig config = YamlSysConfig.builder()
                .shared(shared)
                .artifactory(artifactory)
                .build();
        String result = toYaml(config);
        Assertions.assertTrue(result.contains("id: shared-node-id"), "Unexpected result:\n" + result);
        Assertions.assertTrue(result.contains("rootPassword: my-root-pass"), "Unexpected result:\n" + result);
        Assertions.assertTrue(result.contains("lockingdb:"), "Unexpected result:\n" + result);
        Assertions.assertTrue(result.contains("password: pass-for-lockdb"), "Unexpected result:\n" + result);
        System.out.println(result);
    }
}
