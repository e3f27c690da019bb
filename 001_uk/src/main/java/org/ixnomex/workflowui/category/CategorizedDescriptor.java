/*
 * Wraps a UIMA resource specifier with the display data a component list needs: a name, a
 * description, an icon with tooltip and link, and flags for local and modifiable. The constructor
 * derives the name and description once, from the specifier or its metadata, and the getters then
 * return stored fields. isComparableAnalysisEngineAdapter lets callers pick out one particular
 * annotator implementation.
 */
package org.ixnomex.workflowui.category;

import java.net.URL;

import javax.swing.Icon;

import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.resource.URISpecifier;
import org.apache.uima.resource.metadata.Capability;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.resource.metadata.ProcessingResourceMetaData;
import org.ixnomex.workflowui.ComponentDescription;
import org.ixnomex.workflowui.Resources;

public abstract class CategorizedDescriptor implements ComponentDescription {
	
	Icon icon;
	String name;
	String description;
	private ProcessingResourceMetaData md;
	URL url;
	private Import imports;
	private boolean isLocal;
	private ResourceSpecifier specifier;
	private String iconTooltip;
	private String iconUrl;
	private boolean modifiable = true;

	/**
	 * A null specifier sets only the plain fields and leaves specifier, name and description null.
	 * Otherwise the name comes from the URI for a URISpecifier, from the source URL when no
	 * metadata is given, and from the metadata in all other cases; only that last case also
	 * supplies a description.
	 */
	CategorizedDescriptor(ResourceSpecifier specifier, Import imports, ProcessingResourceMetaData md, URL url, String iconFilePath, boolean isLocal, boolean modifiable) {

		try {
			this.md = md;
			this.url = url;
			this.isLocal = isLocal;
			this.imports = imports;
			this.modifiable = modifiable;

			if (specifier == null) {
				return;
			}
			// The stored specifier is a clone, so later edits to the caller's object do not reach
			// this descriptor.
			this.specifier = (ResourceSpecifier) specifier.clone();
			if (specifier instanceof URISpecifier) {
				name = ((URISpecifier) specifier).getUri();
				description = null;
			} else if (md == null) {
				name = specifier.getSourceUrlString();
				description = null;
			} else {
				name = md.getName();
				description = md.getDescription();
			}
		} catch (Throwable e) {
			throw e;
		}
	}

	public Capability[] getCapabilities() {
		// Null when no metadata was passed in.
		return md == null ? null : md.getCapabilities();
	}

	public URL getUrl() {
		return url;
	}

	public ResourceSpecifier getSpecifier() {
		return specifier;
	}

	public String getName() {
		return name;
	}

	public Import getImport() {
		return imports;
	}

	public boolean isModifiable(){
		return modifiable;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setIcon(String iconPath, String iconTooltip, String iconUrl) {
		// The icon is loaded through Resources straight away; the tooltip and URL are only stored.
		icon = Resources.getImageIcon(iconPath);
		this.iconTooltip = iconTooltip;
		this.iconUrl = iconUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getIconTooltip() {
		return iconTooltip;
	}

	public Icon getIcon() {
		return icon;
	}

	public String toString() {
		// Needs a non-null import, since getImport().getName() is called without a check.
		return getName() + " <import name=\"" + getImport().getName() + "\">";
	}
	
	public boolean isComparableAnalysisEngineAdapter () {

		// True only for a primitive analysis engine description whose annotator implementation
		// class is the adapter name below; aggregates, other specifier kinds and a null specifier
		// give false.
		if (specifier == null || !(specifier instanceof AnalysisEngineDescription)) {
			return false;
		}

		AnalysisEngineDescription analysisEngineDescription =
				(AnalysisEngineDescription) specifier;

		if (!analysisEngineDescription.isPrimitive()) {
			return false;
		}

		return analysisEngineDescription.getAnnotatorImplementationName()
				.equals("org.ixnomex.comparable.analysis_engine.ComparableAnalysisEngineAdapter");
	}
}
