package com.zentevo.services.computation;

/**
 * A spreadsheet as it is built: its cells, the data they subscribe to, their order.
 */
public interface ISpreadSheetConfig {
  public void setInstance(String name);
  public ICellConfig createCell(String name) throws SpreadsheetException;
  public SubscribedData getSubscribed(String name);
  public String[] getSynonymous(String name) throws SpreadsheetException;
  public boolean isNameOk(String name);
  public boolean isCellName(String name);
  public void orderCells();
}
