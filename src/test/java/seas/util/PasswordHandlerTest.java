/*
 * Checks PasswordHandler.verifyPassword(stored, given): a {SHA}-prefixed stored value matches only
 * the plain password it digests, not the digest itself; any other stored value must equal the
 * given one exactly, case included; a null stored value gives false.
 */
package seas.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordHandlerTest {

  @Test
  public void shaAndPlain() {
    // {SHA} + base64(SHA-1("bob123")), as LDAP userPassword holds it
    assertTrue(PasswordHandler.verifyPassword("{SHA}CkK2udzVafmQ3N5A9P9zxaJOuQQ=", "bob123"));
    assertFalse(PasswordHandler.verifyPassword("{SHA}CkK2udzVafmQ3N5A9P9zxaJOuQQ=", "bob124"));
    assertFalse(PasswordHandler.verifyPassword("{SHA}CkK2udzVafmQ3N5A9P9zxaJOuQQ=", "{SHA}CkK2udzVafmQ3N5A9P9zxaJOuQQ="));
    assertTrue(PasswordHandler.verifyPassword("secret", "secret"));
    assertFalse(PasswordHandler.verifyPassword("secret", "Secret"));
    assertFalse(PasswordHandler.verifyPassword(null, "secret"));
  }
}
