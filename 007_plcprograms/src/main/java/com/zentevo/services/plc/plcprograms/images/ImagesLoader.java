/*
 * Loads a named image resource either as a Swing ImageIcon or as a decoded AWT Image. Both methods
 * resolve the name with Class.getResource against this class, print a message to standard error
 * when the resource is absent, and return null in that case.
 */
package com.zentevo.services.plc.plcprograms.images;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

class ImagesLoader {
    
    public static ImageIcon getImageIcon(String filename) {
        ImageIcon retIcon = null;
        
        // A name without a leading slash, such as those in Images, is looked up relative to this
        // class's package folder.
        URL imageURL = ImagesLoader.class.getResource(filename);
        
        if (imageURL != null)
            retIcon = new ImageIcon(imageURL);
        else
            System.err.println("ImagesLoader.getImageIcon: Image '" + filename + "' not found !");
        
        return retIcon;

    }
    
    
    public static Image getImage(String filename) {
    	
         URL imageURL = ImagesLoader.class.getResource(filename);
         
         if (imageURL != null) {
			try {
				// ImageIO.read returns null when no registered reader can decode the data. A read
				// error prints its stack trace and then falls through to the same not-found
				// message and null result.
				return ImageIO.read(imageURL);
			} catch (IOException e) {
				e.printStackTrace();
			}
         }
         System.err.println("ImagesLoader.getImage: Image '" + filename + "' not found !");
         
         return null;
 	
    }
}
