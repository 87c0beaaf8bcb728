/*
 * Runs DefaultSecretKeyMatcher over sample keys: names ending in joinKey, masterKey, password,
 * token or secret count as secret regardless of case, while a secret word followed by more text,
 * as in key.password.test, does not.
 */
package com.jalrenor.sysconf;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class DefaultSecretKeyMatcherTest {

    @ParameterizedTest
    @CsvSource(textBlock = """
    shared.joinKey, true
    service.masterKey, true
    service.password, true
    SOME.TOKEN, true
    my.secret, true
    some_secret, true
    test.username, false
    key.password.test, false
""")
    void isSecretKey(String key, boolean expected) {
        DefaultSecretKeyMatcher matcher = new DefaultSecretKeyMatcher();
        Assertions.assertEquals(expected, matcher.isSecretKey(key));
    }

}
