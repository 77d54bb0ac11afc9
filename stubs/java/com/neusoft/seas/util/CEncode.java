/*
 * Stand-in for the SEAS encoding helpers (com.neusoft.seas.util.CEncode),
 * written from its callers in this project: SeasLocal (hex encoded filters). Not the SEAS product code.
 */
package com.neusoft.seas.util;

/**
 * Decodes encoded text.
 */
public class CEncode {

  /**
   * Decodes text in the given encoding; only "hex" (two hex digits a byte) is known.
   */
  public static byte[] decode(String text, String encoding) {
    if (!"hex".equalsIgnoreCase(encoding))
      throw new IllegalArgumentException("unknown encoding: " + encoding);
    byte[] bytes = new byte[text.length() / 2];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
    return bytes;
  }
}
