package com.zentevo.services.computation;

import java.io.Externalizable;

/**
 * A cell as it is built: its formula, its parse tree and what it reads.
 */
public interface ICellConfig extends Externalizable {
  public String getName();
  public void setFormula(String f);
  public String getFormula();
  public void setRootNode(Node node);
  public void referenceCell(ICellConfig cellConfig) throws SpreadsheetException;
  public void addSubscribed(SubscribedData data);
  public boolean isCyclicCell(ICellConfig c);
  public int getLevel();
}
