package com.zentevo.services.computation;

import com.zentevo.data.IData;

import java.io.Externalizable;

/**
 * A cell as the spreadsheet computes it.
 */
public interface ICellRuntime extends Externalizable {
  public String getName();
  public IData getValue();
  public void compute() throws SpreadsheetException;
  public void buildReferences();
}
