package com.zentevo.services.computation;

/**
 * A failure inside a visitor, which can't throw a checked exception.
 */
public class SpreadSheetRuntimeException extends RuntimeException {

  public SpreadSheetRuntimeException(String message) {
    super(message);
  }

  public SpreadSheetRuntimeException(Throwable cause) {
    super(cause);
  }
}
