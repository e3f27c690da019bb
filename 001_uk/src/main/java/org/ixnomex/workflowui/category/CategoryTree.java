/*
 * Builds the component library tree and writes the user's part back to the settings file. The
 * constructor reads the predefined category file and then the user file if it is not empty,
 * merging categories by name through getCategory, and makes sure the custom category exists.
 * Entries load through Category.loadOrDummy, so a broken descriptor becomes an error leaf instead
 * of stopping the read. Dragging copies the selected paths out as a TreePathSource. The categories
 * map and the tree model are the shared state, and every insert or refresh goes through the model
 * so the view updates.
 */
package org.ixnomex.workflowui.category;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

import org.ixnomex.workflowui.PropertiesManager;
import org.ixnomex.workflowui.Resources;

/**
 * The component library: one node per category, one leaf per component descriptor. It is read
 * from /descriptors/categories.xml on the class path and from the user's
 * <settings>/component-categories.xml (which may be empty), both of the form
 * <categories><category name="..."><component path="descriptors/.../X.xml"/>...</category>...</categories>.
 * Categories of the same name are merged. The user's own category (Resources.customCategoryName)
 * always exists; the user's categories are written back by the save-components button.
 */
public class CategoryTree extends JTree {

	private static final long serialVersionUID = 1L;
	private final DefaultTreeModel model;
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Components");
	/**
	 * Maps each name to its category in insertion order, which is also the order of the category
	 * nodes under the root.
	 */
	private final Map<String, Category> categories = new LinkedHashMap<String, Category>();
	private final File userFile;
	private final JButton saveComponentsButton = new JButton("Save Components");

	public CategoryTree(PropertiesManager propertiesManager) {
		model = new DefaultTreeModel(root);
		setModel(model);
		userFile = propertiesManager.getCustomCategorySettingFile();
		read(Resources.getResourceAsStream(Resources.predefinedCategoryXmlString), false);
		// A file of length 0 (empty or absent) is skipped, so a new, empty settings file causes no
		// parse error.
		if (userFile.length() > 0) {
			try {
				read(new java.io.FileInputStream(userFile), true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Creates the custom category as a user category if neither file named it.
		getCategory(Resources.customCategoryName, true);
		setRootVisible(false);
		setShowsRootHandles(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				if (o instanceof CategorizedDescriptor) {
					CategorizedDescriptor d = (CategorizedDescriptor) o;
					setText(d.getName());
					setToolTipText(o instanceof DummyCategorizedDescriptor ? ((DummyCategorizedDescriptor) o).getException().toString() : d.getDescription());
					// Icon precedence: failed load first, then reader, CAS consumer, aggregate and
					// remote service, with primitive last.
					setIcon(o instanceof DummyCategorizedDescriptor ? Resources.unavailableSmallIcon
							: d.isCollectionReader() ? Resources.collectionReaderSmallIcon
							: d.isCasConsumer() ? Resources.casConsumerIcon
							: d.isAggregate() ? Resources.aggregateSmallIcon
							: !d.isLocal() ? Resources.webServiceIcon : Resources.primitiveSmallIcon);
				}
				return this;
			}
		});
		// Registration is needed for the per-node tool tips set by the renderer to appear.
		javax.swing.ToolTipManager.sharedInstance().registerComponent(this);
		setDragEnabled(true);
		setDropMode(DropMode.ON);
		setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1L;

			public int getSourceActions(JComponent c) {
				return COPY;
			}

			protected java.awt.datatransfer.Transferable createTransferable(JComponent c) {
				TreePath[] paths = getSelectionPaths();
				// With no selection there is nothing to transfer, so no drag starts.
				return paths == null ? null : new TreePathSource(paths);
			}
		});
		saveComponentsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					save();
				} catch (IOException ex) {
					ex.printStackTrace();
					javax.swing.JOptionPane.showMessageDialog(CategoryTree.this, "Could not save components: " + ex.getMessage(), "Save Components", javax.swing.JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		expandPath(new TreePath(root));
	}

	/**
	 * A null stream, when the resource is absent, is ignored. A parse error is printed and ends
	 * the reading of that file, but entries added before it stay. The stream is closed in every
	 * case.
	 */
	private void read(InputStream in, boolean user) {
		if (in == null) {
			return;
		}
		try {
			Document document = new Builder().build(in);
			Elements eCategories = document.getRootElement().getChildElements("category");
			for (int i = 0; i < eCategories.size(); i++) {
				Element eCategory = eCategories.get(i);
				// The user flag counts only when a category is first created, so a user-file
				// category that shares a predefined name stays predefined.
				Category category = getCategory(eCategory.getAttributeValue("name"), user);
				Elements eComponents = eCategory.getChildElements("component");
				for (int j = 0; j < eComponents.size(); j++) {
					// Components from the user file are marked modifiable and those from the
					// predefined file are not; save uses this mark to tell them apart within a
					// shared category.
					add(category, Category.loadOrDummy(eComponents.get(j).getAttributeValue("path"), user));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private Category getCategory(String name, boolean user) {
		Category category = categories.get(name);
		if (category == null) {
			category = new Category(name, user);
			category.node = new DefaultMutableTreeNode(category);
			category.model = model;
			categories.put(name, category);
			// Appended as the last child of the root, so categories show in the order they were
			// first met.
			model.insertNodeInto(category.node, root, root.getChildCount());
		}
		return category;
	}

	private void add(Category category, CategorizedDescriptor descriptor) {
		// Created with allowsChildren false, so the entry is always a leaf.
		model.insertNodeInto(new DefaultMutableTreeNode(descriptor, false), category.node, category.node.getChildCount());
	}

	public List<Category> getCategories() {
		// A copy, so callers cannot add or remove categories through it.
		return new ArrayList<Category>(categories.values());
	}

	public void addToCustomCategory(CategorizedDescriptor descriptor) {
		Category custom = getCategory(Resources.customCategoryName, true);
		add(custom, descriptor);
		// Scrolls to the entry just appended, which is the custom category's last child.
		scrollPathToVisible(new TreePath(((DefaultMutableTreeNode) custom.node.getLastChild()).getPath()));
	}

	public DefaultMutableTreeNode getCustomCategoryNode() {
		return getCategory(Resources.customCategoryName, true).node;
	}

	public JButton getSaveComponentsButton() {
		return saveComponentsButton;
	}

	/**
	 * Loads again every entry with this import name, after its descriptor changed.
	 */
	public void recreateDescriptor(String name) {
		for (Category category : categories.values()) {
			for (int i = 0; i < category.node.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) category.node.getChildAt(i);
				CategorizedDescriptor old = (CategorizedDescriptor) child.getUserObject();
				if (name.equals(old.getImport().getName())) {
					// Replacing the user object in place keeps the node and its position, and the
					// old entry's modifiable flag carries over; nodeChanged makes the view redraw
					// it.
					child.setUserObject(Category.loadOrDummy(Resources.convertNameToLocation(name), old.isModifiable()));
					model.nodeChanged(child);
				}
			}
		}
	}

	/**
	 * Writes the user's categories to component-categories.xml.
	 */
	public void save() throws IOException {
		Element eCategories = new Element("categories");
		for (Category category : categories.values()) {
			Element eCategory = new Element("category");
			eCategory.addAttribute(new nu.xom.Attribute("name", category.getName()));
			for (CategorizedDescriptor descriptor : category.getDescriptors()) {
				// A predefined category that the settings name too holds the user's components
				// beside its own; only the user's are written.
				if (!category.isUserCategory() && !descriptor.isModifiable()) {
					continue;
				}
				Element eComponent = new Element("component");
				eComponent.addAttribute(new nu.xom.Attribute("path", Resources.convertNameToLocation(descriptor.getImport().getName())));
				eCategory.appendChild(eComponent);
			}
			// User categories are written even when empty so they survive a reload; a predefined
			// category is written only if it holds user components.
			if (category.isUserCategory() || eCategory.getChildCount() > 0) {
				eCategories.appendChild(eCategory);
			}
		}
		// Rewrites the whole user file in UTF-8 with the user's entries only; the predefined
		// category file is never written.
		Writer writer = new OutputStreamWriter(new FileOutputStream(userFile), StandardCharsets.UTF_8);
		try {
			writer.write(new Document(eCategories).toXML());
		} finally {
			writer.close();
		}
	}
}
