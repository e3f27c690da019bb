package org.ixnomex.workflowui;

import java.net.URL;

import org.apache.uima.resource.ResourceCreationSpecifier;
import org.apache.uima.resource.ResourceSpecifier;
import org.apache.uima.resource.metadata.Capability;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.resource.metadata.ResourceMetaData;
import org.apache.uima.analysis_engine.TypeOrFeature;
import org.apache.uima.tools.cpm.MetaDataPanel;

/**
 * What every component card of the workflow holds: the descriptor and where it came from, its
 * configuration panel and metadata, its title and whether it is shown.
 */
public abstract class DescriptionController {

	protected URL specifierUrl;
	protected javax.swing.JPanel parentConfigPanel;
	private final ResourceSpecifier resourceSpecifier;
	private final MetaDataPanel configPanel;
	private final ResourceMetaData metaData;
	private final String title;
	private boolean visible = true;

	public DescriptionController(ResourceSpecifier specifier, URL specifierUrl, MetaDataPanel configPanel, ResourceMetaData metaData, String title) {
		this.resourceSpecifier = specifier;
		this.specifierUrl = specifierUrl;
		this.configPanel = configPanel;
		this.metaData = metaData;
		this.title = title;
	}

	public DescriptionController(URL specifierUrl, MetaDataPanel configPanel, String title) {
		this(null, specifierUrl, configPanel, null, title);
	}

	public abstract Import getImports();

	public Import getImport() {
		return getImports();
	}

	public String getName() {
		return metaData == null ? null : metaData.getName();
	}

	/**
	 * The metadata's description; "" when there is none, as the description field shows it.
	 */
	public String getDescription() {
		return metaData == null || metaData.getDescription() == null ? "" : metaData.getDescription();
	}

	public String getTitle() {
		return title;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public MetaDataPanel getConfigPanel() {
		return configPanel;
	}

	public ResourceMetaData getMetaData() {
		return metaData;
	}

	public ResourceCreationSpecifier getSpecifier() {
		return resourceSpecifier instanceof ResourceCreationSpecifier ? (ResourceCreationSpecifier) resourceSpecifier : null;
	}

	public boolean isEmptyConfigPanel() {
		return getConfigPanel() == null || getConfigPanel().getNrComponents() == 0;
	}

	/**
	 * Whether the component can be run in comparison mode: an analysis engine (the argument) that
	 * declares at least one output type.
	 */
	public boolean getUcompareAvailable(boolean analysisEngine) {
		if (!analysisEngine || metaData == null || !(metaData instanceof org.apache.uima.resource.metadata.ProcessingResourceMetaData)) {
			return false;
		}
		Capability[] capabilities = ((org.apache.uima.resource.metadata.ProcessingResourceMetaData) metaData).getCapabilities();
		if (capabilities != null) {
			for (Capability capability : capabilities) {
				for (TypeOrFeature output : capability.getOutputs()) {
					if (output.isType()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The last path segment of a URL string: "file:/a/b/X.xml" gives "X.xml".
	 */
	public static String getFileNameFromURL(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Makes a valid segment of an import name: every character that is not a letter, a digit or
	 * '_' becomes '_', and a leading digit gets a '_' before it.
	 */
	public static String convertToImportName(String name) {
		String converted = name.replaceAll("[^A-Za-z0-9_]", "_");
		return converted.length() > 0 && Character.isDigit(converted.charAt(0)) ? "_" + converted : converted;
	}
}
