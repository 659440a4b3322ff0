package com.zentevo.services.plc.plcprograms;

import org.w3c.dom.Node;

/** CellFactory allows to create programatically Cell/
 */
public class CellFactory {
	
	/**
	 * Create a Cell at position (col, row) with the given name and code
	 * @param col The column
	 * @param row The row
	 * @param name The name of the Cell
	 * @param code The code of the Cell
	 * @return the created Cell with the associated information 
	 */
	public static Cell newCell(CellModel model, double col, double row, String name, Node code) {
		// The name must be set before the code. Parsing the code can replace the name and
		// location, and a later setName would recompute the link and empty flags.
		Cell cell = new Cell(model);
		cell.setLocation(col, row);
		cell.setName(name);
		cell.setCode(code);
		return cell;
	}
	
	/**
	 * Create a link between two cells.
	 * @param sourceCell The cell/connector from which the link should begin 
	 * @param destCell The cell/connector to which the link should end
	 * @return the created link with the associated information 
	 */
	public static Link newLink(CellModel model, String sourceCell, String destCell) {
		// The link is only built here; the model is handed to it but nothing here adds it to the
		// model's links.
		return new Link(sourceCell, destCell, model);
	}
}
