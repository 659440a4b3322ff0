package com.zentevo.services.plc.plcprograms.ui;

import com.zentevo.services.plc.plcprograms.Cell;
import com.zentevo.services.plc.plcprograms.Link;

import java.util.Map;

public class CellViewFactory
{
   private static final String VIEW_CLASS_SUFFIX = "View";
   private static final String VIEW_CLASS_PREFIX = "Cell";
   static Class cellViewClass;
   /**
    * Creates a new cell view based on the cell name
    * @param cell
    * @param functionBlocks
    * @return The view or null if the view can't be created
    */
   public static CellView newCellView(Cell cell, Map functionBlocks)
   {
      // The cell must not be null, since its name is read directly.
      CellView cellView = newCellView(cell.getName());
      if (cellView != null)
         cellView.setCell(cell, functionBlocks);      
      return cellView;
   }
   /**
    * Creates a new Link view based on the link name (FB link)
    * @param fbLink
    * @return The view or null if the view can't be created
    */
   public static CellView newCellView(Link fbLink)
   {
      CellView cellView = newCellView(fbLink.getName());
      if (cellView != null)
         cellView.setLink(fbLink);
      return cellView;
   }
   
   private static CellView newCellView ( String cell )
   {
      Object view;
      // Empty placeholders have no view. An empty name throws from substring, which sits outside
      // the try.
      if ( cell != null && !"emptyCell".equals(cell) && !"emptyLine".equals(cell)) {
         int l = cell.length();
         String fl = cell.substring(0,1);
         String name = cell.substring(1,l);
         // The name maps to a class in this package, e.g. "contact" gives CellContactView.
         StringBuffer buffer = new StringBuffer( VIEW_CLASS_PREFIX );
         buffer.append( fl.toUpperCase() );
         buffer.append( name );
         buffer.append( VIEW_CLASS_SUFFIX );
         try {
            // The CellView class is looked up once and cached only to obtain the package name.
            Class c = cellViewClass;
            if ( c == null ) {
               try {
                  c = Class.forName( "com.zentevo.services.plc.plcprograms.ui.CellView");
               } catch (java.lang.ClassNotFoundException e) {
                  throw new NoClassDefFoundError(e.getMessage());
               }
               cellViewClass = c;
            }
            StringBuffer className = new StringBuffer( c.getPackage().getName() ) ;
            className.append(".");
            className.append(buffer);
            // Needs a public no-argument constructor; a missing class, a failed construction or a
            // class that is not a CellView all end in the catch and give null.
            view = (CellView)(Class.forName(className.toString())).newInstance();
         } catch (Exception e) {
            System.err.println("CellView Not Yet Implemented for "+cell+
                    ": The CellView should named "+buffer+"\n");
            view = null;
         }
      } else {
         view = null;
      }
      return (CellView)view;
   }
   
}
