/*
 * Declares the running side of a spreadsheet: starting and stopping on a channel, sampling inputs,
 * computing cells, publishing the cells marked by toPublish, and looking up values, cells and
 * referenced objects by name.
 */
package com.zentevo.services.computation;

import com.zentevo.data.IData;
import com.zentevo.orb.space.IChannel;

import java.util.Set;

/**
 * A spreadsheet as the service and its cells run it.
 */
public interface ISpreadSheetRuntime {
  public void setComputation(Computation c);
  public void start(IChannel channel);
  public void stop(IChannel channel);
  public void sample();
  public void compute() throws SpreadsheetException;
  public void publish(IChannel channel);
  public void toPublish(String cellName);
  public IData getValue(String name) throws SpreadsheetException;
  public Cell getCell(String name);
  /**
   * ReferencedObject.buildReferences uses this lookup to turn the stored names back into objects
   * after reading.
   */
  public ReferencedObject getReferencedObject(String name);
  public Set getCellNames();
  public ExpressionParserVisitor getCalculatorVisitor();
}
