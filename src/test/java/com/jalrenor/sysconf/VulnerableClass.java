/*
 * Constructing an instance runs the given string as an operating-system process through
 * Runtime.exec.
 */
package com.jalrenor.sysconf;

import java.io.IOException;

public class VulnerableClass {
    public String command;
    public VulnerableClass(String command) throws IOException {
        Runtime.getRuntime().exec(command);
    }

}
