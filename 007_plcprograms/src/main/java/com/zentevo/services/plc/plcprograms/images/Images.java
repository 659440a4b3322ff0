/*
 * File names of the icons and the logo image, kept as bare names with no folder, so a
 * Class.getResource lookup from a class in this package resolves them inside this package's
 * resource folder.
 */
package com.zentevo.services.plc.plcprograms.images;

public class Images {

    /**
     * Each name must match a resource file in this package exactly, including case and extension;
     * a mismatch only shows as a null icon at load time.
     */
    public final static String ICON_FOLDER_OPEN 	= "folder.png";
    public final static String ICON_FOLDER_CLOSED 	= "folderclosed.png";
    public final static String ICON_ST          	= "script.png";
    public final static String ICON_LD          	= "ladder.png";
    public final static String ICON_IL          	= "il.png";
    public final static String ICON_SFC         	= "sfc.png";
    public final static String ICON_SFC_OPENED   	= "sfc_opened.png";
    public final static String ICON_SFC_CLOSED    	= "sfc_closed.png";
    public final static String ICON_UNKNOWN     	= "unknown.png";
    public final static String ICON_FBD         	= "fbd.png";
    public final static String ICON_EMPTY       	= "empty.png";
    public final static String LOGO_SE              = "Logo_SE_Green.jpg";
}
