package com.zentevo.services.plc.plcprograms.ui.panel;

import com.zentevo.services.plc.plcprograms.Logger;
import com.zentevo.services.plc.plcprograms.PlcProgram;
import com.zentevo.services.plc.plcprograms.PlcProgramContainer;
import com.zentevo.services.plc.plcprograms.builder.PlcProgramReaderInterface;
import com.zentevo.services.plc.plcprograms.comm.MonitorListener;
import com.zentevo.services.plc.plcprograms.comm.MonitorListenerCollection;
import com.zentevo.services.plc.plcprograms.comm.MonitorListenerManager;
import com.zentevo.services.plc.plcprograms.comm.ResynchMonitorListener;
import com.zentevo.services.plc.plcprograms.images.ImagePool;
import com.zentevo.services.plc.plcprograms.ui.tree.CheckTreeSelectionManager;
import com.zentevo.services.plc.plcprograms.ui.tree.IconTreeCellRenderer;
import com.zentevo.services.plc.plcprograms.ui.tree.PlcFolderTreeNode;
import com.zentevo.services.plc.plcprograms.ui.tree.PlcProgramTree;
import com.zentevo.services.plc.plcprograms.ui.tree.PlcProgramTreeBuilder;
import com.zentevo.services.plc.plcprograms.ui.tree.PlcProgramTreeModel;
import com.zentevo.services.plc.plcprograms.ui.tree.PlcProgramTreeNode;
import com.zentevo.services.plc.plcprograms.utils.PlcProgramsResources;
import com.zentevo.services.plc.plcprograms.variables.Variable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * <p>
 * Titre : PlcProgramPanel.java
 * </p>
 * <p>
 * Description : This class displays the plcProgram. The plcProgram can be a
 * 'sfc' or a 'chart' or a 'text'. The plcProgramReader gives the plcProgram to
 * display. The treeview is displayed by default and the console is not; both
 * can be changed with setOption.
 * 
 */
public class PlcProgramPanel extends JPanel implements TreeSelectionListener, MonitorListener, ResynchMonitorListener {

	private JScrollPane jScrollPaneTreeView = null;

	// splits the tree view (left) and the viewer (right)
	private JSplitPane jSplitPane = new JSplitPane();
	// the panel containing the viewer and the console
	private JSplitPane jSplitPaneConsole = null;

	private JTree jTreeView = null;

	// the logo panel displayed on the right when there is no viewer
	private JPanel jPanelLogo = null;

	private CheckTreeSelectionManager selectionMgr = null;

	/**
	 * Holds class names, not Class objects.
	 */
	private Collection excludedClassNode = new Vector();

	// The console for the log messages
	PlcProgramConsole console = null;

	// to hide or not the console
	private boolean showConsole = false;

	// to hide or not the treeview
	private boolean showTreeView = true;

	// to hide or not the variables of the viewer
	private boolean showVariables = false;

	// the plc program Containers
	Collection plcContainers = null;

	// the previous displayed plcProgram
	PlcProgram previousPlcProgram = null;

	// the thread that periodically repaints the current viewer
	PaintThread paintThread = null;

	// The currently showed viewer
	private Component currentViewer = null;

	// guards the access to the current viewer
	private Object mutex = new Object();

	// the host used to update the viewer
	String host = null;

	/**
	 * Written on the Swing thread by valueChanged and read by the paint thread, hence volatile.
	 */
	private volatile boolean treeViewHasRegister = false;

	// The listener for the variables change
	MonitorListenerCollection plcProgramListeners = new MonitorListenerCollection();

	// classes of the tree nodes that get no checkbox
	static Class sfcFolderTreeNodeClass;
	static Class chartProgramTreeNodeClass;
	static Class subPlcProgramTreeNodeClass;

	/**
	 * plcProgram panel without the console
	 */
	public PlcProgramPanel() {
		this(false);
	}

	/**
	 * 
	 * with the possibility to show the console .
	 * 
	 * @param console
	 *            show the console
	 */
	public PlcProgramPanel(boolean console) {

		this.showConsole = console;
		this.setLayout(new BorderLayout());
		// get a logo image
		ImageIcon image = ImagePool.getImage("Logo_SE_Green.jpg");
		// create a JPanelLogo with a JScrollPane to display the logo
		jPanelLogo = new JPanel();
		jPanelLogo.setLayout(new BorderLayout());
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.white);
		panel.add(new JLabel(image), BorderLayout.CENTER);
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setBackground(Color.white);
		jPanelLogo.add(scrollPane, BorderLayout.CENTER);
		jPanelLogo.setBackground(Color.white);

		// build the panel with the treeview ( null jtree at this level )
		this.resetMainComponent();
		this.setCursor(Cursor.getDefaultCursor());

		// The class objects are looked up once and shared by all panels. Nodes of these classes
		// get no checkbox, and the manager receives their names as strings.
		if(sfcFolderTreeNodeClass == null) {
			try {
				sfcFolderTreeNodeClass = Class.forName("com.zentevo.services.plc.plcprograms.ui.tree.SFCFolderTreeNode");
			} catch (ClassNotFoundException e) {
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
		}
		this.excludedClassNode.add(sfcFolderTreeNodeClass.getName());
		if(chartProgramTreeNodeClass == null) {
			try {
				chartProgramTreeNodeClass = Class.forName("com.zentevo.services.plc.plcprograms.ui.tree.ChartProgramTreeNode");
			} catch (ClassNotFoundException e) {
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
		}
		this.excludedClassNode.add(chartProgramTreeNodeClass.getName());
		
		if(subPlcProgramTreeNodeClass == null) {
			try {
				subPlcProgramTreeNodeClass = Class.forName("com.zentevo.services.plc.plcprograms.ui.tree.SubPlcProgramTreeNode");
			} catch (ClassNotFoundException e) {
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
		}
		this.excludedClassNode.add(subPlcProgramTreeNodeClass.getName());

		// This changes the look and feel of the whole application, not only this panel. A failure
		// is only printed.
		try {
			// use the system look and feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Key events are forwarded only when the tree is a PlcProgramTree.
	 */
	public void dispathEventToTreeView(KeyEvent ke) {
		if(jTreeView != null && (jTreeView instanceof PlcProgramTree)) {
			((PlcProgramTree) jTreeView).dispatchKeyEvent(ke);
		}
	}

	/**
	 * Clear the JPanel and add the component use by default of jSplitPane : this
	 * should be called after a change of one of the booleans : showConsole or
	 * showTreeView.
	 * 
	 * @param mainComponent
	 */
	public void setMainComponent(Component mainComponent) {
		this.removeAll();
		if(!showConsole) {
			if(mainComponent != null)
				this.add(mainComponent, BorderLayout.CENTER);
		} else {

			// The console split pane and the console are created once, and the console becomes the
			// Logger's target.
			if(jSplitPaneConsole == null) {
				jSplitPaneConsole = new JSplitPane();
				jSplitPaneConsole.setOrientation(JSplitPane.VERTICAL_SPLIT);
				if(console == null) {
					console = new PlcProgramConsole();
				}
				Logger.setConsole(console);
				jSplitPaneConsole.setBottomComponent(console);

			}
			jSplitPaneConsole.setTopComponent(mainComponent);
			this.add(jSplitPaneConsole, BorderLayout.CENTER);
			this.getHeight();
			// Fixed pixel positions; initConsoleSize later moves the console divider relative to
			// the panel height.
			jSplitPaneConsole.setDividerLocation(600);
			jSplitPane.setDividerLocation(250);
		}
		// Every rebuild resets the right side to the logo; currentViewer is left unchanged.
		this.setRightpanel(jPanelLogo);

	}

	@Override
	public void setSize(final int x, final int y) {
		super.setSize(x, y);
		initConsoleSize();

	}

	/**
	 * inherits from the setMainComponent( the treeview ):this is done to
	 * totally remove all the component on the display
	 */
	public void resetMainComponent() {
		if(showTreeView ) {
			setMainComponent(jSplitPane);
		}  else setMainComponent(getCurrentViewer());
		initConsoleSize();

	}

	/**
	 * Set the treeView. This class manages only the jscrollPane for the left
	 * panel ( the treeview ) and the jpanel on the right side : the one with
	 * the logo and the other one with the viewer
	 */
	public void setTreeView(JTree jtree, boolean check) {

		this.setRightpanel(null);

		// clean the current treeview if there is one
		if(this.jTreeView != null) {
			// Detach from the previous tree so its selection events and checkboxes no longer reach
			// this panel.
			this.jTreeView.removeTreeSelectionListener(this);
			if(this.selectionMgr != null) {
				this.selectionMgr.removeTree(this.jTreeView);
			}
		}

		// if there is currently no tree view added, then create the one
		// ( this is never removed and only its components are cleaned )
		if(this.jScrollPaneTreeView == null) {
			// Created once and reused; later calls only swap its viewport view.
			this.jScrollPaneTreeView = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			jSplitPane.setLeftComponent(this.jScrollPaneTreeView);
		}
		// build the treeview on the jscrollpane
		this.jTreeView = jtree;
		// initialise the keystroke action
		initKeyStrokeAction();
		// add checkboxes to the rooted jtree
		if(check) {
			if(selectionMgr == null) {
				selectionMgr = new CheckTreeSelectionManager(this.jTreeView, this.excludedClassNode);
			} else {
				selectionMgr.setTree(this.jTreeView, this.excludedClassNode);
			}
		} else {
			// Without checkboxes, the check operations do nothing and getSelectedPlcPrograms
			// returns every program.
			selectionMgr = null;
		}

		// The host comes from the "HOST" client property, so it must be put on the panel before
		// the tree is set. Without it, the tree keeps its renderer and nothing is monitored.
		this.host = (String) getClientProperty("HOST");
		if(this.host != null) {
			// The cast requires the tree's current renderer to be a DefaultTreeCellRenderer.
			this.jTreeView.setCellRenderer(new IconTreeCellRenderer((DefaultTreeCellRenderer) this.jTreeView.getCellRenderer()));
		}
		this.jTreeView.setRootVisible(false);
		this.jTreeView.addTreeSelectionListener(this);
		this.jScrollPaneTreeView.setViewportView(this.jTreeView);
		this.expandAll();
		// initialise the variables on the treeview
		this.firstRegisterTreeVariables();
	}

	/**
	 * initialise the variables on the treeview
	 */
	private void firstRegisterTreeVariables() {
		// Precondition: plcContainers must be set whenever the HOST client property is set.
		// setPlcProgramContainers and setPlcProgramReader assign it.
		String host = (String) getClientProperty("HOST");
		if(host != null) {
			for (Iterator iter = plcContainers.iterator(); iter.hasNext();) {
				PlcProgramContainer element = (PlcProgramContainer) iter.next();
				if(element.isLocalHost()) {
					// register in the listener manager this plcProgramsPanel
					// to be called
					for (Iterator iterPlcPrograms = element.getPlcPrograms().iterator(); iterPlcPrograms.hasNext();) {
						PlcProgram pgm = (PlcProgram) iterPlcPrograms.next();
						// Only this method adds condition-managed programs to plcProgramListeners.
						// registerTreeVariables re-registers tree variables but adds no listeners.
						if(pgm.isConditionManaged() && pgm.getVariableConditionName() != null) {
							// programs whose condition variable must be followed
							plcProgramListeners.add(pgm);
						}
					}
					String mastPrefix = element.getPlcPrefix();

					// The panel is passed both as the value listener and as the resynchronisation
					// listener.
					MonitorListenerManager.addToNamespaceAndRegister(host, element.getSignature(), mastPrefix, Variable.getTreeVariables(), new Vector(), this, this);
				} else {
					// Containers that are not on the local host get no monitoring; only a warning
					// is logged.
					if(Logger.isWarnActive()) Logger.warnToConsole(new StringBuffer("Unable to monitor treeview because is not on the plc ").append(element.getPlcPrefix()).append(" is not the localhost but ").append(element.getDeviceAddress()).toString());

				}
			}
		}

	}

	private void registerTreeVariables() {
		String host = (String) getClientProperty("HOST");
		// The flag is set before the loop, even when HOST is unset, so each selection change leads
		// to at most one registration attempt from the paint thread.
		treeViewHasRegister = true;
		if(host != null) {
			for (Iterator iter = plcContainers.iterator(); iter.hasNext();) {
				PlcProgramContainer element = (PlcProgramContainer) iter.next();
				String mastPrefix = element.getPlcPrefix();

				//--------------------------------------------------------------------------------------------------------------
				// Get the variable from the treeview and ask their value to the
				// remote
				// host
				//--------------------------------------------------------------------------------------------------------------
				if(element.isLocalHost() ) {
					String signature = element.getSignature();
					for (Iterator iterator = Variable.getTreeVariables().iterator(); iterator.hasNext();) {
						Variable variable = (Variable) iterator.next();
						MonitorListenerManager.register(host, mastPrefix, variable, this, this);

					}
				} else {
					if(Logger.isWarnActive()) Logger.warnToConsole(new StringBuffer("Unable to monitor treeview because is not on the plc ").append(element.getPlcPrefix()).append(" is not the localhost but ").append(element.getDeviceAddress()).toString());
					
				}
			}
		}

	}

	private void initKeyStrokeAction() {
		final String actionMapKey = "space_key_press";
		KeyStroke spaceKey = KeyStroke.getKeyStroke(' ');
		InputMap inputMap = this.jTreeView.getInputMap();
		inputMap.put(spaceKey, actionMapKey);
		// Space toggles the checkbox of the selected row, or of the lead row when nothing is
		// selected. The Action is always enabled and keeps no properties.
		jTreeView.getActionMap().put(actionMapKey, new Action() {
			public void actionPerformed(ActionEvent event) {
				TreePath selection = jTreeView.getSelectionPath();
				if(selection == null) {
					selection = jTreeView.getLeadSelectionPath();
				}
				if(selection != null)
					toggleCheckPath(selection);
			}

			public boolean isEnabled() {
				return true;
			}

			public void setEnabled(boolean b) {
			}

			public void addPropertyChangeListener(PropertyChangeListener listener) {
			}

			public void removePropertyChangeListener(PropertyChangeListener listener) {
			}

			public Object getValue(String key) {
				return null;
			}

			public void putValue(String key, Object value) {
			}

		});
	}

	/**
	 * collapses all the nodes
	 */
	public void collapseAll() {
		int row = jTreeView.getRowCount();
		while (row > 0) {
			row--;
			jTreeView.collapseRow(row);
		}
	}

	/**
	 * expands all the nodes
	 */
	public void expandAll() {
		collapseAll();
		jTreeView.expandRow(0);
		int row = jTreeView.getRowCount();
		// The row count is read after row 0 is expanded; with 10 rows, rows 9, 8 and 7 are
		// expanded.
		jTreeView.expandRow(row - 1);
		jTreeView.expandRow(row - 2);
		jTreeView.expandRow(row - 3);
	}

	/**
	 * set the plcProgramReader, with checkboxes in the treeview
	 * 
	 * @param plcProgramReader
	 *            the reader giving the plc programs
	 * 
	 **/
	public void setPlcProgramReader(PlcProgramReaderInterface plcProgramReader) {
		this.setPlcProgramReader(plcProgramReader, true);
	}

	public void setPlcProgramContainers(Collection plcProgramContainers, boolean check) {

		this.plcContainers = plcProgramContainers;
		try {
			//	set the treeview to display
			setTreeView(PlcProgramTreeBuilder.getTree(plcProgramContainers), check);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * set the plcProgramReader
	 * 
	 * @param plcProgramReader
	 *            the reader giving the plc programs
	 * @param check
	 *            the jtree has a checkbox
	 * 
	 **/
	public void setPlcProgramReader(PlcProgramReaderInterface plcProgramReader, boolean check) {

		// build the treeview; the container is kept for the monitoring of a HOST, as
		// setPlcProgramContainers does
		PlcProgramContainer container = plcProgramReader.getPlcProgramContainer(null);
		this.plcContainers = Collections.singletonList(container);
		setTreeView(PlcProgramTreeBuilder.getTree(container), check);
	}

	public void setPlcProgramsAndVariables(PlcProgramContainer container) {
		setTreeView(PlcProgramTreeBuilder.getTree(container));
	}

	/**
	 * mark the specified PlcPrograms objects as selected
	 * 
	 * @param plcPrograms
	 *            a collection of PlcPrograms objects
	 */
	public void setSelectedPlcPrograms(Collection plcPrograms) {
		if(this.selectionMgr != null && plcPrograms != null) {
			// get the TreePath of all PlcPrograms to check
			for (Iterator iter = plcPrograms.iterator(); iter.hasNext();) {
				PlcProgram plcProgram = (PlcProgram) iter.next();
				TreePath selectionPath = findPath(this.jTreeView, plcProgram);
				// check the specified TreePath
				this.selectionMgr.checkPath(selectionPath);
			}
		}
	}

	public void setOption(String opt, String value) {
		if(opt != null) {
			if(value != null) {
				// Only "1" or "true", in any case, mean true; any other value means false. Unknown
				// option names are ignored. The new flags take effect at the next
				// resetMainComponent.
				boolean bValue = value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true");
				if(opt.equalsIgnoreCase("showTreeview")) {
					this.showTreeView = bValue;
				} else if(opt.equalsIgnoreCase("showConsole")) {
					this.showConsole = bValue;
				} else if(opt.equalsIgnoreCase("showVariables")) {
					this.showVariables = bValue;
					Logger.infoToConsole("Show Variables is active");
				}
			}

		}

	}

	/**
	 * Make a specific plcProgram as the selected one.
	 * 
	 * @param plcProgram
	 */
	public void setSelectedPlcProgram(PlcProgram plcProgram) {
		if(plcProgram != null) {
			this.resetMainComponent();
			this.validate();
			TreePath path = PlcProgramPanel.findPath(this.jTreeView, plcProgram);
			this.jTreeView.setSelectionPath(path);
		}
	}

	/**
	 * select the plcProgram using the plcProgram name . The string is the plc
	 * program name @container name
	 * 
	 * @param plcProgramNameID
	 */
	public void setSelectedPlcProgram(String plcProgramNameID) {
		// The panel stays hidden while the main component and selection are rebuilt, so
		// intermediate layouts are not painted.
		this.setVisible(false);
		PlcProgram plcProgram = null;
		// Only the first two '@'-separated parts are used: "Main@PLC1" looks up program "Main" in
		// container "PLC1". The first container and the first program with an exact name match
		// win.
		if(plcProgramNameID.indexOf('@') >= 0) {
			// search the plcProgram
			String tab[] = plcProgramNameID.split("@");
			String containerName = tab[1];
			String pgmName = tab[0];
			PlcProgramContainer container = null;
			Iterator iter = this.plcContainers != null ? this.plcContainers.iterator() : null;
			while ( this.plcContainers != null && iter.hasNext()) {
				PlcProgramContainer cont = (PlcProgramContainer) iter.next();
				if(cont.getName().equals(containerName)) {
					container = cont;
					break;
				}
			}
			if(container != null) {
				Iterator iter2 = container.getPlcPrograms().iterator();
				while (iter2.hasNext()) {
					PlcProgram pgm = (PlcProgram) iter2.next();
					if(pgm.getName().equals(pgmName)) {
						plcProgram = pgm;
						break;
					}
				}
			}
		} else {
			if(Logger.isWarnActive()) Logger.warnToConsole(new StringBuffer(String.valueOf(PlcProgramsResources.getString("com.zentevo.services.plc.plcprograms.ui.panel.PlcProgramPanel.selected_section_error"))).append(plcProgramNameID).toString());
		}
		if(plcProgram != null)
			this.setSelectedPlcProgram(plcProgram);
		this.setVisible(true);

	}

	/**
	 * Finds the tree path of the node holding the given plcProgram.
	 * 
	 * @param treeView
	 * @param plcProgram
	 * @return the path, or null if the program is not in the tree
	 */
	private static TreePath findPath(JTree treeView, PlcProgram plcProgram) {
		TreePath path = null;
		// The root is hidden, so row 0 is the first visible node, not the model root. Only that
		// node's descendants are searched, and the result is null unless that node is a
		// PlcFolderTreeNode.
		Object rootNode = treeView.getPathForRow(0).getLastPathComponent();
		if(rootNode instanceof PlcFolderTreeNode) {
			TreeNode node = _findNode(((PlcFolderTreeNode) rootNode), plcProgram);
			if(node != null && node instanceof DefaultMutableTreeNode) {
				path = new TreePath(((DefaultMutableTreeNode) node).getPath());
			}
		}
		return path;
	}

	/**
	 * Programs match on task, section and name, each compared with compareTo, so those three must
	 * be non-null. Two distinct objects with the same three values match.
	 */
	private static boolean equals(PlcProgram p1, PlcProgram p2) {
		boolean res = false;
		if(p1 != null && p2 != null) {
			int cmpCaption = 0;
			cmpCaption = p1.getTask().compareTo(p2.getTask());
			if(cmpCaption == 0) {
				cmpCaption = p1.getSection().compareTo(p2.getSection());
				if(cmpCaption == 0) {
					cmpCaption = p1.getName().compareTo(p2.getName());
				}
			}
			res = (cmpCaption == 0);
		}
		return res;
	}

	private static TreeNode _findNode(TreeNode parentNode, PlcProgram plcProgram) {
		TreeNode node = null;
		// check allChildren of the rootNode
		for (int i = 0; i < parentNode.getChildCount(); i++) {
			TreeNode subNode = parentNode.getChildAt(i);
			// return the node of the matching program, else search below
			if(subNode instanceof PlcProgramTreeNode && ((PlcProgramTreeNode) subNode).getPlcProgram() != null && equals(((PlcProgramTreeNode) subNode).getPlcProgram(), plcProgram)) {
				node = subNode;
				break;
			} else {
				TreeNode foundNode = _findNode(subNode, plcProgram);
				if(foundNode != null) {
					node = foundNode;
					break;
				}
			}
		}
		return node;
	}

	/**
	 * check all tree nodes
	 */
	public void checkAll() {
		if(this.selectionMgr != null) {
			this.selectionMgr.checkAll();
		}
	}

	public void toggleCheckPath(TreePath path) {
		if(this.selectionMgr != null) {
			this.selectionMgr.toggleCheckPath(path);
		}
	}

	/**
	 * remove tree nodes that are checked
	 */
	public void removeChecked() {
		Collection selectedPlcPrograms = this.getSelectedPlcPrograms();
		Collection allPrograms = this.getPlcPrograms();
		Collection remainingPlcPrograms = new ArrayList();

		for (Iterator iterator = allPrograms.iterator(); iterator.hasNext();) {
			Object pgm = iterator.next();
			if(pgm instanceof PlcProgram) {
				// Membership uses PlcProgram.equals, not the task/section/name comparison used for
				// tree lookups.
				if(!selectedPlcPrograms.contains(pgm)) {
					remainingPlcPrograms.add(pgm);
				}
			}
		}
		PlcProgramContainer container = this.getPlcProgramContainer();
		// The container is changed in place and the tree is rebuilt from it, with checkboxes.
		container.setPlcPrograms(remainingPlcPrograms);
		this.setPlcProgramsAndVariables(container);

	}

	private PlcProgramTreeModel _getTreeModel() {
		if(jTreeView.getModel() instanceof PlcProgramTreeModel) {
			return (PlcProgramTreeModel) jTreeView.getModel();
		} else {
			return null;
		}
	}

	/**
	 * uncheck all tree nodes
	 */
	public void uncheckAll() {
		if(this.selectionMgr != null) {
			this.selectionMgr.uncheckAll();
		}
	}

	private Collection getPlcPrograms() {
		Collection PlcProgramTreeNodes = null;
		PlcProgramTreeModel treeModel = this._getTreeModel();
		if(treeModel != null) {
			PlcProgramTreeNodes = treeModel.getPlcPrograms();
		}
		return PlcProgramTreeNodes;
	}

	public PlcProgramContainer getPlcProgramContainer() {
		PlcProgramTreeModel treeModel = this._getTreeModel();
		if(treeModel != null) {
			return treeModel.getPlcProgramContainer();
		} else {
			return null;
		}
	}

	/**
	 * returns the selected plc programs
	 * 
	 * @return a sorted collection of the checked PlcProgram objects, or all the
	 *         programs of the tree when there are no checkboxes
	 */
	public Collection getSelectedPlcPrograms() {
		if(this.selectionMgr == null) {
			// This path returns the model's programs unsorted, or null when the tree model is not
			// a PlcProgramTreeModel.
			return this.getPlcPrograms();
		}
		List selectedPlcPrograms = new ArrayList();

		Collection selectedPlcProgramTreeNodes = this._getSelectedPlcProgramTreeNode();
		for (Iterator iter = selectedPlcProgramTreeNodes.iterator(); iter.hasNext();) {
			Object o = iter.next();
			if(o instanceof PlcProgramTreeNode) {
				PlcProgram plcProgram = ((PlcProgramTreeNode) o).getPlcProgram();
				if(plcProgram != null) {
					selectedPlcPrograms.add(plcProgram);
				}
			}
		}
		// PlcProgram must be Comparable, otherwise sorting throws ClassCastException.
		Collections.sort(selectedPlcPrograms);
		return selectedPlcPrograms;
	}

	private Collection _getSelectedPlcProgramTreeNode() {
		if(this.selectionMgr == null) {
			return this.getPlcPrograms();
		}
		return this._getPlcProgramTreeNode(this.selectionMgr.getSelectionModel().getSelectionPaths());
	}

	/**
	 * @param tps
	 *            the selected paths
	 * @return the program nodes under the selected paths
	 */
	private Collection _getPlcProgramTreeNode(TreePath[] tps) {
		Collection plcProgramTreeNodes = new ArrayList();
		Stack stack = new Stack();
		for (int i = 0; tps != null && i < tps.length; i++) {
			Object pathComponent = tps[i].getLastPathComponent();
			this._pushPlcProgramTreeNode(pathComponent, stack);
		}
		return stack;
	}

	/**
	 * pushes the program node, or the program nodes below a folder node
	 * 
	 * @param object
	 * @param stack
	 */
	private void _pushPlcProgramTreeNode(Object object, Stack stack) {
		if(object instanceof PlcProgramTreeNode) {
			stack.push(object);
		} else if(object instanceof PlcFolderTreeNode) {

			PlcFolderTreeNode ftn = (PlcFolderTreeNode) object;
			Enumeration children = ftn.children();
			while (children.hasMoreElements()) {
				PlcProgramTreeNode ptn = null;
				Object childObject = children.nextElement();
				if(childObject instanceof PlcProgramTreeNode) {
					stack.push(childObject);
				} else {
					// Non-program children are searched recursively. Nodes that are neither
					// programs nor folders contribute nothing.
					this._pushPlcProgramTreeNode(childObject, stack);
				}
			}
		}
	}

	public void valueChanged(TreeSelectionEvent e) {

		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.repaint();

		try {

			this.getCurrentViewer();

			TreePath pathToUnselect = e.getOldLeadSelectionPath();
			// the currently viewed component need a refresh
			if(this.host != null) {
				// The paint thread is started lazily, once per panel, and only when setTreeView
				// found a HOST client property.
				if(this.paintThread == null) {
					this.paintThread = new PaintThread(this);
					this.paintThread.start();
				}
			}
			TreePath nextPathToSelect = e.getNewLeadSelectionPath();
			// Identity comparison of the two paths. The early return still runs the finally block,
			// which restores the cursor.
			if(nextPathToSelect == pathToUnselect)
				return;
			Object o = nextPathToSelect != null ? nextPathToSelect.getLastPathComponent() : null;

			PlcProgram plcProgram = null;
			if(o instanceof PlcProgramTreeNode) {
				plcProgram = ((PlcProgramTreeNode) o).getPlcProgram();

			}
			// A non-null old lead path means a viewer may be showing, so its monitoring is stopped
			// before the new one is built.
			this.programChanged(plcProgram, pathToUnselect != null);

			// a new path is selected : the tree variables must be registered again
			treeViewHasRegister = false;

		} finally {

			this.setCursor(Cursor.getDefaultCursor());
		}

	}

	/**
	 * @param plcProgram
	 *            the program to view, or null to show the logo
	 */
	public void programChanged(PlcProgram plcProgram, boolean isPathToUnselect) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.repaint();

		try {

			Component viewer = this.getCurrentViewer();
			if(this.host != null) {
				if(this.paintThread == null) {
					this.paintThread = new PaintThread(this);
					this.paintThread.start();
				}
			}

			if(isPathToUnselect) {
				if(viewer instanceof JScrollPane) {
					viewer = ((JScrollPane) viewer).getViewport().getView();
				}

				if(viewer instanceof MonitoringViewerInterface) {
					((MonitoringViewerInterface) viewer).monitoring(false, this.host);
				}
			}

			// Clearing the current viewer before the factory builds the new one keeps the paint
			// thread from repainting a viewer that is being replaced.
			this.setCurrentViewer(null);
			JComponent newViewer = null;
			PlcProgramViewerFactory.cleanViewer();
			if(plcProgram != null) {
				// The previously shown program is handed to the factory. previousPlcProgram only
				// advances when a program is shown, so selecting a folder keeps the last program.
				newViewer = PlcProgramViewerFactory.getViewer(plcProgram.getPlcProgramContainer().getSignature(), plcProgram.getPlcProgramContainer().getPlcPrefix(), plcProgram, this.previousPlcProgram, this.host, this.showVariables, this);
				this.previousPlcProgram = plcProgram;
			}

			this.setCurrentViewer(newViewer);
			this.setRightpanel(newViewer);
			// Called even when plcProgram is null, that is, when a folder or nothing is selected.
			PlcProgramViewerFactory.monitorViewer(true, plcProgram, this.host, this.showVariables);

		} finally {

			this.setCursor(Cursor.getDefaultCursor());
		}

	}

	private void setCurrentViewer(Component component) {
		synchronized (mutex) {
			this.currentViewer = component;
		}
	}

	private Component getCurrentViewer() {
		synchronized (mutex) {
			return this.currentViewer;
		}
	}

	private void repaintCurrentViewer() {
		synchronized (mutex) {
			Component component = this.getCurrentViewer();
			if(component != null) {
				component.repaint();
				// Tree variables are registered from the paint thread, and only while a viewer is
				// showing. valueChanged clears the flag, so the first tick after a selection
				// change registers them again.
				if(!treeViewHasRegister) {
					registerTreeVariables();
				}
			}
		}

	}

	/**
	 * Manages the display of the Console and The Viewer within a SplitPane
	 * according to the height of the panel
	 */
	public void initConsoleSize() {

		if(this.showConsole && this.jSplitPaneConsole != null) {
			int higher = this.getHeight();
			// minimum height used to place the console
			if(higher <= 150) {
				higher = 150;
			}

			// Keeps 100 pixels for the console: a height of 400 puts the divider at 300. Heights
			// up to 150 are clamped, so the divider never goes above 50.
			jSplitPaneConsole.setDividerLocation(higher - 100);
			if(this.console != null) {
				console.scrollToLastLine();
				console.validate();
			}
		}
	}

	public void refresh() {
		if(this.jSplitPane != null) {
			int location = this.jSplitPane.getDividerLocation();
			// Moving the divider by one pixel and back forces the split pane to lay out again.
			this.jSplitPane.setDividerLocation(location + 1);
			this.jSplitPane.setDividerLocation(location);
		}

	}

	// ---------- private method for managing the right panel
	private void setRightpanel(Component component) {

		if(this.showTreeView) {

			int divider = jSplitPane.getDividerLocation();
			if(jSplitPane.getRightComponent() != null) {
				jSplitPane.remove(jSplitPane.getRightComponent());
			}
			if(component != null) {
				jSplitPane.setRightComponent(component);
			} else {
				jSplitPane.setRightComponent(this.jPanelLogo);
			}
			// Same nudge as refresh, by 10 pixels, so the new right component is laid out at the
			// old divider position.
			jSplitPane.setDividerLocation(divider - 10);
			jSplitPane.validate();
			jSplitPane.repaint();
			jSplitPane.setDividerLocation(divider);
			jSplitPane.validate();
		} else if(this.showConsole) {
			if(component != null)
				this.jSplitPaneConsole.setTopComponent(component);
			this.add(this.jSplitPaneConsole, BorderLayout.CENTER);
		} else if(component != null) {
			this.add(component, BorderLayout.CENTER);
		}
		this.repaint();

	}

	public void setTreeView(JTree jtree) {
		this.setTreeView(jtree, true);
	}

	/**
	 * Synchronized on the panel, so change notifications are handled one at a time.
	 */
	public synchronized void monitoredVariableChanged(String variableName, String newValue) {
		plcProgramListeners.fireListeners(variableName, newValue);
		// repaint the treeview
		this.jTreeView.repaint();
	}

	/**
	 * Unregisters everything monitored for this host; host is null when no HOST property was set.
	 */
	public void stop() {
		// use the MonitorListenerManager to stop the current variable
		// monitoring
		MonitorListenerManager.unRegister(host);
		// the next selection starts a new paint thread
		if (this.paintThread != null) {
			this.paintThread.interrupt();
			this.paintThread = null;
		}
	}

	public void ResetToResynchronize() {
		return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zentevo.services.plc.plcprograms.comm.ResynchMonitorListener
	 * #needToResynchronize()
	 */
	public void needToResynchronize() {
		// Row 0 is the first visible node, because the root is hidden. Moving the selection there
		// and back turns the second call into a real change, so valueChanged rebuilds the viewer
		// and re-registers. When the saved path is row 0 itself, neither call changes the
		// selection.
		TreePath firstPath = this.jTreeView.getSelectionPath();
		TreePath rootPath = this.jTreeView.getPathForRow(0);
		this.jTreeView.setSelectionPath(rootPath);
		this.jTreeView.setSelectionPath(firstPath);

	}

	// inner class repainting the current viewer every 1/2 seconds
	private static class PaintThread extends Thread {
		final PlcProgramPanel owner;

		PaintThread(PlcProgramPanel owner) {
			this.owner = owner;
		}

		public void run() {
			while (!this.isInterrupted()) {
				// The lock is this thread object itself, which owner.paintThread holds until stop().
				// The 500 ms sleep happens while holding it, and repaintCurrentViewer then takes
				// the panel's mutex inside.
				synchronized (this) {
					owner.repaintCurrentViewer();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// stop() ends the thread: the flag that the sleep cleared is set again
						this.interrupt();
					}
				}
			}

		}

	}

}
