package com.jalrenor.sysconf;

import com.jalrenor.sysconf.exception.SystemConfigurationException;

import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import org.jfrog.common.JsonSensitiveDataException;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.MarkedYAMLException;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * The keys of a system.yaml, flattened: nested maps give dotted keys, and every scalar is a string.
 */
public class SysYamlSource {

    private final Map<String, String> props = new TreeMap<>();

    /**
     * Reads the stream, which the caller closes; a null stream gives no props.
     *
     * @throws SystemConfigurationException when the stream isn't valid YAML
     */
    public SysYamlSource(InputStream yaml) {
        if (yaml != null && load(yaml) instanceof Map<?, ?> root) {
            flatten("", root);
        }
    }

    public Map<String, String> getProps() {
        return props;
    }

    public String get(String key) {
        return props.get(key);
    }

    private static Object load(InputStream yaml) {
        try {
            // SafeConstructor builds only plain maps, lists and scalars, never a class that the file names
            return new Yaml(new SafeConstructor(new LoaderOptions())).load(yaml);
        } catch (YAMLException e) {
            // The parser's message quotes the file, which may hold secrets: keep only where it failed
            String where = e instanceof MarkedYAMLException marked && marked.getProblemMark() != null
                    ? " at line " + (marked.getProblemMark().getLine() + 1)
                    + ", column " + (marked.getProblemMark().getColumn() + 1)
                    : "";
            throw new SystemConfigurationException("Failed parsing system configuration file",
                    new JsonSensitiveDataException("Invalid YAML" + where));
        }
    }

    private void flatten(String prefix, Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> nested) {
                flatten(prefix + key + ".", nested);
            } else {
                props.put(prefix + key, value == null ? "" : String.valueOf(value));
            }
        });
    }
}
