package com.zentevo.services.computation;

/**
 * A spreadsheet that can't be built or computed.
 */
public class SpreadsheetException extends Exception {

  public SpreadsheetException(String message) {
    super(message);
  }
}
