/*
 * Stand-in for the SEAS core exception (com.neusoft.seas.core.exception.CNsException),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.exception;

/**
 * A failure of the SEAS core.
 */
public class CNsException extends Exception {

  private static final long serialVersionUID = 1L;

  public CNsException(String message) {
    super(message);
  }
}
