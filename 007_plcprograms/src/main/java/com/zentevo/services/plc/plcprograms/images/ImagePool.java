/*
 * Caches icons by name in one shared instance: the first request for a name loads it through
 * ImagesLoader, and later requests return the same object.
 */
package com.zentevo.services.plc.plcprograms.images;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * The viewer's icons, each loaded once by ImagesLoader.
 */
public class ImagePool {

	private static final ImagePool instance = new ImagePool();

	/**
	 * Used only inside the synchronized getIcon; a null result is cached as well, because the key
	 * is tested rather than the value.
	 */
	private final Map icons = new HashMap();

	public static ImagePool getInstance() {
		return instance;
	}

	public synchronized ImageIcon getIcon(String name) {
		if (!icons.containsKey(name))
			icons.put(name, ImagesLoader.getImageIcon(name));
		return (ImageIcon) icons.get(name);
	}

	public static ImageIcon getImage(String name) {
		return instance.getIcon(name);
	}
}
