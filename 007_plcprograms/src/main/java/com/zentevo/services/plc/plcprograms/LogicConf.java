package com.zentevo.services.plc.plcprograms;

import com.zentevo.services.plc.plcprograms.parser.ParserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Classe représentant le applicatif logiciel.
 *
 */
public class LogicConf {
	/**
	 * Correspond au fichier logic conf ou l'affectation programme taches et refetence croisé entre les modules 
	 * fonctionnels.
	 */
	private String logicConfSource;
	/**
	 * sectionByTask.
	 * Map (nom de tache;taskMap).
	 * TaskMap
	 * Map avec comme clef le type ("section" ou "SR") et comme valeur la sectionMap.
	 * sectionMap
	 * Map avec comme clef le nom de programme et comme valeur la programMap.
	 * programMap
	 * Map avec comme clef le nom de l'attribut et comme valeur la valeur de l'attribut 
	 * + un attribut numOrder qui représente l'ordre du programme par rapport aux autres.
	 */
	private Map sectionByTask;

	/** Modules fonctionnels (FuncModule) indexés par leur identifiant FMId.
	*/
	private Map functionModuleById;


	/**
	 * Keys are zone names. Calling initLogicConf again for a zone replaces its earlier
	 * configuration.
	 */
	private static Map logicConfByPlc = new TreeMap();


	/**
	 * Initialise la classe avec le un nouveau contenu.
	 * @param zone identifiant de la zone du logic conf
	 * @param source le contenu xml du applicatif logiciel.
	 */
	public static void initLogicConf(String zone, String source) {
		LogicConf logicConf = new LogicConf(source);
		logicConfByPlc.put(zone, logicConf);
	}

	public static boolean isInit(String zone) {
		if (((LogicConf) logicConfByPlc.get(zone)) != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Renvoie l'instance du logic conf pour la zone passée en paramètre
	 * @param zone une String pour identifier la zone du logic conf
	 */
	public static LogicConf getInstance(String zone) {
		LogicConf res = (LogicConf) logicConfByPlc.get(zone);
		if (res == null) {
			// Callers must initialize the zone first. Every static lookup here throws when it has
			// not been.
			throw new NullPointerException("logic Conf is not initialize. You must call LogicConf.initLogicConf(String source) before!!");
		}
		return res;
	}

	/**
	 * Renvoie les attributs du prgrame passé en paramètre. Utilise le logic conf.
	 * @param program programme contenant la tâche, la section et le nom utilisés pour la recherche
	 * @return les attributs trouvés, sinon null
	 */
	public static Map getPlcProgramDesc(String zone, PlcProgram program) {
		return getPlcProgramDesc(zone, program.getTask().getId(), program
				.getSection().getId(), program.getName());
	}

	/**
	 * Renvoie les attributs du prgrame passé en paramètre. 
	 * Utilise le logic conf.
	 * @param task nom de la tache
	 * @param section nom de la section
	 * @param program nom du programme
	 * @return les attributs trouvés, sinon null
	 */
	public static Map getPlcProgramDesc(String zone, String task, String section,
			String program) {
		// With any null argument the method returns null before the zone is checked.
		if (task != null && section != null && program != null) {
			Map res=null;
			Map tmp = (Map) (getInstance(zone).sectionByTask).get(task);
			if (tmp != null) {
				// The keys at this level are "section" or "SR", so the section argument chooses
				// between those two maps.
				tmp = (Map) tmp.get(section);
				if (tmp != null) {
					res = (Map) tmp.get(program);
				}
			}
			return res;					
		} else
			return null;
	}

	/**
	 * Renvoie le module fonctionnel racine "ROOT".
	 * @return le module racine
	 * @see FuncModule
	 */
	public static FuncModule getRootFuncModule(String zone) {
		// Returns null when no module has FMId "ROOT".
		return (FuncModule) getInstance(zone).functionModuleById.get("ROOT");
	}

	private LogicConf(String source) {
		sectionByTask = new TreeMap();
		functionModuleById = new TreeMap();
		logicConfSource = source;
		parse();
	}

	private void parse() {
		if (logicConfSource != null) {
			try {
				Document doc = ParserUtils.getXmlDocument(logicConfSource);
				if (doc == null)
					return;
				NodeList lstTaskDesc = doc.getElementsByTagName("taskDesc");
				if (lstTaskDesc != null) {
					int end = lstTaskDesc.getLength();
					for (int i = 0; i < end; i++) {
						Node task = lstTaskDesc.item(i);
						// A taskDesc without a task attribute throws. The catch below then stops
						// the whole parse and leaves the maps partly filled.
						Map taskMap = getMap(task.getAttributes().getNamedItem("task").getNodeValue(), sectionByTask);
						if (task instanceof Element) {
							// getElementsByTagName returns descendants at any depth, not only
							// direct children.
							NodeList lstSryDesc = ((Element) task).getElementsByTagName("sectionDesc");
							extractProgramDesc(lstSryDesc,getMap("section", taskMap));
							lstSryDesc = ((Element) task).getElementsByTagName("SRDesc");
							extractProgramDesc(lstSryDesc, getMap("SR", taskMap));
						}
					}
				}
				NodeList lstFuncModule;
				lstFuncModule = doc.getElementsByTagName("FMDesc");
				if (lstFuncModule != null) {
					if (lstFuncModule.getLength() > 0)
						extractFuncModule(lstFuncModule.item(0), null);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/** 
	 * Extrait les attributs d'un node FM et, récursivement, de ses enfants.
	 * @param node noeud à extraire
	 * @param parent module fonctionnel parent
	 * @return le module extrait, ou null si le noeud n'a pas d'attributs name et FMId
	 */
	private FuncModule extractFuncModule(Node node, FuncModule parent) {
		String name = null;
		String id = null;
		Node objNode = null;
		try {
			objNode = node.getAttributes().getNamedItem("name");
			name = objNode.getNodeValue();
			objNode = node.getAttributes().getNamedItem("FMId");
			id = objNode.getNodeValue();
		} catch (Exception e) {
			// Nodes lacking name or FMId, such as text nodes, are skipped along with their
			// subtree.
			return null;
		}
		FuncModule mf = new FuncModule();
		mf.name = name;
		mf.fmId = id;
		mf.parent = parent;
		// A repeated FMId replaces the earlier entry in the map, but the earlier module stays in
		// its parent's childs.
		functionModuleById.put(mf.fmId, mf);
		NodeList children = node.getChildNodes();
		if (children != null) {
			int end = children.getLength();
			for (int i = 0; i < end; i++) {
				Node child = children.item(i);
				FuncModule me = extractFuncModule(child, mf);
				if (mf != null && me != null)
					mf.childs.add(me);
			}

		}
		return mf;
	}
	/**
	 * Extrait les sections et les réserves.
	 * @param lstSryDesc
	 * @param parentMap <section, map>
	 */
	private void extractProgramDesc(NodeList lstSryDesc, Map parentMap) {
		int end = lstSryDesc.getLength();
		for (int j = 0; j < end; j++) {
			Node current = lstSryDesc.item(j);
			Node objNode = current.getAttributes().getNamedItem("name");
			String sec = objNode.getNodeValue();
			Map sectionTask = getMap(sec, parentMap);
			int nbAttr = current.getAttributes().getLength();
			// numOrder is the position in this list. When a name repeats, both sets of attributes
			// are merged and the later position wins.
			int numOrder = j;
			sectionTask.put("numOrder", new Integer(numOrder));
			for (int pos = 0; pos < nbAttr; pos++) {
				Node attr = current.getAttributes().item(pos);
				// An XML attribute called numOrder overwrites the computed position.
				if (attr != null)
					sectionTask.put(attr.getNodeName(), attr.getNodeValue());
			}

		}

	}

	/**
	 * Returns the inner map stored under elt, creating and storing an empty one when it is
	 * missing.
	 */
	private static Map getMap(String elt, Map token) {
		Map map = (Map) token.get(elt);
		if (map == null) {
			map = new TreeMap();
			token.put(elt, map);
		}
		return map;
	}
	/**
	 * Classe interne pour les Modules Fonctionnels.
	 */
	public class FuncModule {

		public FuncModule parent;
		public String name;
		public String fmId;
		public List childs;

		public String toString() {
			return (new StringBuffer(String.valueOf(name))).append(" ").append(
					fmId).toString();
		}
		public FuncModule() {
			parent = null;
			name = null;
			fmId = null;
			childs = new ArrayList();
		}
	}
}
