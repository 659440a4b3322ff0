package com.zentevo.framework;

import com.zentevo.data.MultiData;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A group of a loaded configuration. The file is XML: {@code <group key="…">} for a group,
 * {@code <value key="…">text</value>} for a value, {@code <value key="…" file="name"/>} for a value
 * that holds the bytes of a file (named relative to the configuration file).
 */
public class Configurator extends MultiData {

	public static Configurator load(File file) throws TechnicalException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			return read(root, file.getAbsoluteFile().getParentFile());
		} catch (TechnicalException e) {
			throw e;
		} catch (Exception e) {
			throw new TechnicalException("Can't read configuration " + file, e);
		}
	}

	private static Configurator read(Element group, File dir) throws Exception {
		Configurator conf = new Configurator();
		for (Node n = group.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			String key = e.getAttribute("key");
			if (e.getTagName().equals("group")) {
				conf.setData(key, read(e, dir));
			} else if (e.hasAttribute("file")) {
				conf.setObject(key, Files.readAllBytes(new File(dir, e.getAttribute("file")).toPath()));
			} else {
				conf.setString(key, e.getTextContent());
			}
		}
		return conf;
	}
}
