/*
 * Checks that SysPropsSource reads JVM system properties that carry the "jf." prefix, looked up by
 * the key without it, and that it takes a snapshot at construction. Each test sets and clears the
 * properties it uses.
 */
package com.jalrenor.sysconf;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class SysPropsSourceTest {
    @Test
    void getExistingProp() {
        System.setProperty("jf.farseer.shrewd.gender", "male");
        SysPropsSource sysPropsSource = new SysPropsSource();
        // The lookup key leaves out the "jf." prefix that the stored property carries.
        assertNotNull(sysPropsSource.get("farseer.shrewd.gender"));
        assertEquals("male", sysPropsSource.get("farseer.shrewd.gender"));
        System.clearProperty("jf.farseer.shrewd.gender");
    }

    @Test
    void getNonExistingProp() {
        assertNull(new SysPropsSource().get("no.such.prop"));
    }

    @Test
    void getNonExistingPropMissingPrefix() {
        System.setProperty("farseer.shrewd.residence", "Buckkeep");
        // A property set without the "jf." prefix is not visible to the source.
        assertNull(new SysPropsSource().get("farseer.shrewd.residence"));
        System.clearProperty("farseer.shrewd.residence");
    }

    @Test
    void getEmptyValueProp() {
        System.setProperty("jf.empty", "");
        // An empty value is returned as "" rather than null, so it counts as set.
        assertNotNull(new SysPropsSource().get("empty"));
        System.clearProperty("jf.empty");
    }

    @Test
    void sysPropsSourceNotModifiedAfterCreation() {
        System.setProperty("jf.find", "me");
        SysPropsSource sysPropsSource = new SysPropsSource();
        // Set after the source was built, so the snapshot does not contain it and the lookup below
        // returns null.
        System.setProperty("jf.but.not", "me");
        assertEquals("me", sysPropsSource.get("find"));
        assertNull(sysPropsSource.get("but.not"));
        System.clearProperty("jf.find");
        System.clearProperty("jf.but.not");
    }

    @Test
    void toSysPropsKey() {
        assertEquals("jf.farseer.verity.status", SysPropsSource.toSysPropsKey("farseer.verity.status"));
    }
}
