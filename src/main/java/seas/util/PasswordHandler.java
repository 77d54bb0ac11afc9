package seas.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Password checks against a stored password.
 */
public class PasswordHandler {

  static final String SHA = "{SHA}";

  /**
   * @param stored a stored password, not null
   * @return true if it is held as "{SHA}" + base64(SHA-1), not as plain text
   */
  public static boolean isHashed(String stored) {
    // The prefix test ignores case, so {sha} counts too. It throws on null, where verifyPassword
    // answers false.
    return stored.regionMatches(true, 0, SHA, 0, SHA.length());
  }

  /**
   * Checks a given password against a stored one: an LDAP userPassword
   * "{SHA}" + base64(SHA-1 of the password), or plain text.
   * @param stored the stored password, may be null
   * @param given the password to check
   * @return true if the given password matches the stored one
   */
  public static boolean verifyPassword(String stored, String given) {
    if (stored == null || given == null) {
      return false;
    }
    if (isHashed(stored)) {
      try {
        // Hashes the UTF-8 bytes. A 20-byte SHA-1 becomes 28 base64 characters with one '=' of
        // padding.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(given.getBytes(StandardCharsets.UTF_8));
        return stored.substring(SHA.length()).equals(Base64.getEncoder().encodeToString(digest));
      } catch (NoSuchAlgorithmException e) {
        // Every Java platform must provide SHA-1, so this branch is not expected to run.
        throw new IllegalStateException(e);
      }
    }
    return stored.equals(given);
  }
}
