/*
 * Shows a UIMA type system as a tree rooted at its top type and reports the type the user picks.
 * The constructor only sets fields, size and place. The tree is built later on the event thread by
 * build. build gets the types from createTypeSystemDescription, resolves its imports and makes a
 * CAS to obtain the resolved TypeSystem, then walks it recursively through addType. Each node is
 * mapped to its Type in nodeToType, which select uses to give a TypeSystemSelectionListener the
 * Type behind the selected node. The window becomes visible only when build has finished.
 */
package org.ixnomex.workflowui.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowFocusListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.util.CasCreationUtils;
import org.ixnomex.workflowui.Resources;

/**
 * A window showing a type system as a tree of types under their supertypes. The type system is
 * that of createTypeSystemDescription (by default every type of the program). A double click or
 * "Select" tells the listener the chosen type: a TypeSystemSelectionListener gets the Type, an
 * ActionListener an event whose source is the type's tree node.
 */
public class TypeSystemBrowser extends JFrame {

	private static final long serialVersionUID = 1L;
	private final TypeSystemSelectionListener selectionListener;
	private final ActionListener actionListener;
	/**
	 * Filled by addType as the tree is built. Tree nodes compare by identity, so each node maps to
	 * exactly one type.
	 */
	private final Map<DefaultMutableTreeNode, org.apache.uima.cas.Type> nodeToType = new HashMap<DefaultMutableTreeNode, org.apache.uima.cas.Type>();
	/**
	 * Null until build has run. select is reached only through listeners that build adds after
	 * setting this field, so select never sees null.
	 */
	private JTree tree;

	public TypeSystemBrowser(TypeSystemSelectionListener selectionListener) {
		this(selectionListener, null, null);
	}

	public TypeSystemBrowser(ActionListener actionListener, JFrame owner, WindowFocusListener ownerFocusListener) {
		this(null, actionListener, owner);
	}

	private TypeSystemBrowser(TypeSystemSelectionListener selectionListener, ActionListener actionListener, JFrame owner) {
		super("Type System Browser");
		this.selectionListener = selectionListener;
		this.actionListener = actionListener;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Subclasses may override createTypeSystemDescription, so the tree is built once they are
		// constructed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				build();
			}
		});
		// Size and place are set while the tree is still pending; with a null owner the window is
		// centred on the screen.
		setSize(400, 600);
		setLocationRelativeTo(owner);
	}

	/**
	 * The type system shown: by default the program's whole type system.
	 */
	public TypeSystemDescription createTypeSystemDescription() {
		// The description holds no types of its own, only an import by name, which build resolves
		// through the program's resource manager.
		TypeSystemDescription description = UIMAFramework.getResourceSpecifierFactory().createTypeSystemDescription();
		Import typeSystemImport = UIMAFramework.getResourceSpecifierFactory().createImport();
		typeSystemImport.setName("descriptors.typeSystem.AllTypes");
		description.setImports(new Import[] { typeSystemImport });
		return description;
	}

	private void build() {
		TypeSystemDescription description = createTypeSystemDescription();
		// A subclass may return null; the window then disposes itself without ever being shown.
		if (description == null) {
			dispose();
			return;
		}
		DefaultMutableTreeNode root;
		try {
			description.resolveImports(Resources.getDefaultResourceManager());
			// A CAS is made only to obtain the fully resolved type system, built-in types
			// included, whose top type becomes the root.
			CAS cas = CasCreationUtils.createCas(description, null, null, null, Resources.getDefaultResourceManager());
			TypeSystem typeSystem = cas.getTypeSystem();
			root = addType(typeSystem, typeSystem.getTopType());
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the tree is a single node holding the error message. The string
			// concatenation shows the text null when the exception has no message.
			root = new DefaultMutableTreeNode("" + e.getMessage());
		}
		tree = new JTree(root);
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					select();
				}
			}
		});
		JButton selectButton = new JButton("Select");
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				select();
			}
		});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		getContentPane().add(selectButton, BorderLayout.SOUTH);
		validate();
		setVisible(true);
	}

	private DefaultMutableTreeNode addType(TypeSystem typeSystem, org.apache.uima.cas.Type type) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(type.getName());
		nodeToType.put(node, type);
		// Recurses depth first over the direct subtypes, so the tree follows the inheritance
		// hierarchy and each type appears once.
		for (Iterator<org.apache.uima.cas.Type> it = typeSystem.getDirectSubtypes(type).iterator(); it.hasNext();) {
			node.add(addType(typeSystem, it.next()));
		}
		return node;
	}

	private void select() {
		// Nothing happens when no node is selected, as after a double click on empty space.
		if (tree.getSelectionPath() == null) {
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		if (selectionListener != null) {
			// nodeToType gives null for a node that addType did not make, such as the error node.
			selectionListener.typeSelected(nodeToType.get(node), this);
		}
		if (actionListener != null) {
			// The event's source is the node, and its command is the node's text, which is the
			// type name.
			actionListener.actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, node.toString()));
		}
	}
}
