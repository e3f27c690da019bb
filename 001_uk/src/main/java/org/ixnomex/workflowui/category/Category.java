/*
 * Groups library entries under a name and loads descriptors into entries. A category keeps no list
 * of its own: its entries are the children of its tree node, and changes go through the shared
 * tree model. CategoryTree sets both right after construction, so they must be set before any
 * instance method that reads entries is called. The static loaders parse a classpath descriptor,
 * pick the entry type from the kind of specifier, and fall back to a placeholder entry that
 * carries the failure.
 */
package org.ixnomex.workflowui.category;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.collection.CasConsumerDescription;
import org.apache.uima.collection.CollectionReaderDescription;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.resource.URISpecifier;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.resource.metadata.ProcessingResourceMetaData;
import org.apache.uima.util.InvalidXMLException;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.workflowui.Resources;

/**
 * A named group of the component library; its tree node holds its descriptors as children.
 */
public class Category {

	private final String name;
	private final boolean user;
	/**
	 * Set by CategoryTree after construction; getDescriptors, containsDescriptorByName and
	 * deleteDescriptorByName read it.
	 */
	DefaultMutableTreeNode node;
	/**
	 * Removals go through this model so the tree view is told of them.
	 */
	DefaultTreeModel model;

	Category(String name, boolean user) {
		this.name = name;
		this.user = user;
	}

	public String getName() {
		return name;
	}

	/**
	 * Whether the category is kept in the user's settings (component-categories.xml).
	 */
	public boolean isUserCategory() {
		return user;
	}

	public List<CategorizedDescriptor> getDescriptors() {
		List<CategorizedDescriptor> list = new ArrayList<CategorizedDescriptor>();
		// Each child's user object is taken as a CategorizedDescriptor. The list is a fresh copy,
		// so changing it leaves the tree untouched.
		for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
			list.add((CategorizedDescriptor) ((DefaultMutableTreeNode) e.nextElement()).getUserObject());
		}
		return list;
	}

	public boolean containsDescriptorByName(String importName) {
		for (CategorizedDescriptor descriptor : getDescriptors()) {
			if (importName.equals(descriptor.getImport().getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes every descriptor whose import name is the given one.
	 */
	public void deleteDescriptorByName(String importName) {
		// Walks backwards so that removing a child does not shift the indices still to visit; for
		// example, with matches at 1 and 2, removing 2 first leaves 1 where it was.
		for (int i = node.getChildCount() - 1; i >= 0; i--) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			if (importName.equals(((CategorizedDescriptor) child.getUserObject()).getImport().getName())) {
				model.removeNodeFromParent(child);
			}
		}
	}

	@Override
	public String toString() {
		return name;
	}

	public static CategorizedDescriptor loadPredefinedCategorySpecifier(String path) throws InvalidXMLException, ResourceInitializationException {
		return loadPredefinedCategorySpecifier(path, true);
	}

	/**
	 * Reads the descriptor at a classpath path ("descriptors/.../X.xml") into a library entry that
	 * is imported by name.
	 */
	public static CategorizedDescriptor loadPredefinedCategorySpecifier(String path, boolean modifiable) throws InvalidXMLException, ResourceInitializationException {
		URL url = Resources.getURL(path);
		// A path missing from the class path is reported as a ResourceInitializationException
		// wrapping FileNotFoundException, so callers handle one family of exceptions.
		if (url == null) {
			throw new ResourceInitializationException(new java.io.FileNotFoundException(path));
		}
		Import imports = UIMAFramework.getResourceSpecifierFactory().createImport();
		// The entry is referenced by an import name derived from its location, not by its URL.
		imports.setName(Resources.convertLocationToName(path));
		ResourceSpecifier specifier;
		try {
			specifier = UIMAFramework.getXMLParser().parseResourceSpecifier(new XMLInputSource(url));
		} catch (java.io.IOException e) {
			throw new ResourceInitializationException(e);
		}
		// Readers are checked first and get their own entry type; every other accepted kind
		// becomes an AE entry.
		if (specifier instanceof CollectionReaderDescription) {
			CollectionReaderDescription cr = (CollectionReaderDescription) specifier;
			return new CategorizedCRDescriptor(cr, imports, cr.getCollectionReaderMetaData(), url, null, true, modifiable);
		}
		ProcessingResourceMetaData md = null;
		if (specifier instanceof AnalysisEngineDescription) {
			md = ((AnalysisEngineDescription) specifier).getAnalysisEngineMetaData();
		} else if (specifier instanceof CasConsumerDescription) {
			md = ((CasConsumerDescription) specifier).getCasConsumerMetaData();
		} else if (!(specifier instanceof URISpecifier)) {
			throw new InvalidXMLException(InvalidXMLException.INVALID_DESCRIPTOR_FILE, new Object[] { path });
		}
		// A service specifier has no metadata (md stays null) and is marked not local, which
		// CategoryTree shows with the web-service icon.
		return new CategorizedAEDescriptor(specifier, imports, md, url, null, !(specifier instanceof URISpecifier), modifiable);
	}

	/**
	 * Never throws: any failure becomes a DummyCategorizedDescriptor with the same import name, so
	 * the entry stays in the tree and shows its error.
	 */
	static CategorizedDescriptor loadOrDummy(String path, boolean modifiable) {
		try {
			return loadPredefinedCategorySpecifier(path, modifiable);
		} catch (Exception e) {
			Import imports = UIMAFramework.getResourceSpecifierFactory().createImport();
			imports.setName(Resources.convertLocationToName(path));
			return new DummyCategorizedDescriptor(imports, e);
		}
	}
}
