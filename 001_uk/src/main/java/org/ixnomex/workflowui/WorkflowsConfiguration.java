/*
 * Keeps one shared list of user workflows and one of predefined workflows, both read once when the
 * class initialises: the user list from an XML file in the settings directory, the predefined list
 * from a bundled XML resource. Adding or removing user workflows rewrites the whole user file
 * through save, which writes each workflow's name, path, categories and per-category languages.
 * Ids come from one counter shared by load and createWorkflow; the user file is read first, so
 * predefined ids continue after the user ones. Lookup by path checks user workflows before
 * predefined ones.
 */
package org.ixnomex.workflowui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;
import nu.xom.Serializer;
import nu.xom.Text;
import nu.xom.ValidityException;

public class WorkflowsConfiguration {
	private static final String USER_WORKFLOWS_FILENAME = "user-workflows.xml";
	private static final String PREDEFINED_WORKFLOWS_FILENAME = "/descriptors/predefined-workflows.xml";
	
	/**
	 * File that save overwrites on every change to userWorkflows.
	 */
	private File userWorkflowsConfigFile;
	private List<Workflow> userWorkflows;
	private List<Workflow> predefinedWorkflows;
	/**
	 * Next id handed out by load and createWorkflow, which advance it after each use.
	 */
	private int id = 1;
	
	/**
	 * Built in the static block below, so the settings directory must be resolvable when this
	 * class is first touched.
	 */
	private static final WorkflowsConfiguration instance;
	
	static {
		File settingsDirectory = PropertiesManager.getSettingsDirectory();
		instance = new WorkflowsConfiguration(settingsDirectory);
	}

	public static WorkflowsConfiguration getInstance() {
		return instance;
	}
	
	/**
	 * Categories that appear in more than one workflow are counted once because they go into a
	 * set.
	 */
	public synchronized Set<String> getAllUserCategories() {
		Set<String> categories = new HashSet<String>();
		
		for (Workflow workflow : userWorkflows) {
			categories.addAll(workflow.getCategories());
		}
		
		return categories;
	}
	
	/**
	 * Gathers every language under every category of every user workflow, merged into one set.
	 */
	public synchronized Set<String> getAllUserLanguages() {
		Set<String> languages = new HashSet<String>();
		
		for (Workflow workflow : userWorkflows) {
			Set<String> categories = workflow.getCategories();
			for (String category : categories) {
				languages.addAll(workflow.getLanguages(category));
			}
		}
		
		return languages;
	}
	
	/**
	 * The current id is used and then advanced. A failed save is only printed, and the workflow
	 * stays in the in-memory list because addWorkflow adds it before saving.
	 */
	public synchronized Workflow createWorkflow(String name, String path) {
		Workflow workflow = new Workflow(id, path);
		workflow.setName(name);
		id++;
		try {
			addWorkflow(workflow);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return workflow;
	}
	
	/**
	 * Writes the entire user list, so changes to the workflow must already have been made on the
	 * object in that list.
	 */
	public synchronized void updateWorkflow(Workflow workflow) throws IOException {
		save(userWorkflowsConfigFile, userWorkflows);
	}
	
	private WorkflowsConfiguration(File settingsDir) {
		userWorkflowsConfigFile = new File(settingsDir, USER_WORKFLOWS_FILENAME);

		try {
			InputStream is = new FileInputStream(userWorkflowsConfigFile);
			try {
				userWorkflows = load(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			userWorkflows = new ArrayList<Workflow>();
		}
		
		try {
			InputStream is = Resources.getResourceAsStream(PREDEFINED_WORKFLOWS_FILENAME);
			try {
				predefinedWorkflows = load(is);
			} finally {
				// The close is guarded because the resource stream may be null.
				if (is != null)
					is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			predefinedWorkflows = new ArrayList<Workflow>();
		}
	}

	private synchronized void addWorkflow(Workflow workflow) throws IOException {
		userWorkflows.add(workflow);
		save(userWorkflowsConfigFile, userWorkflows);
	}
	
	/**
	 * The workflow's own file is deleted only after save succeeds; if save throws, the file stays
	 * on disk.
	 */
	public synchronized void removeWorkflow(Workflow workflow) throws IOException {
		userWorkflows.remove(workflow);
		save(userWorkflowsConfigFile, userWorkflows);
		workflow.deleteFile();
	}
	
	public synchronized void removeWorkflows(Collection<Workflow> workflows) throws IOException {
		userWorkflows.removeAll(workflows);
		save(userWorkflowsConfigFile, userWorkflows);
		for (Workflow workflow : workflows) {
			workflow.deleteFile();
		}
	}
	
	public List<Workflow> getUserWorkflows() {
		return userWorkflows;
	}
	
	public List<Workflow> getPredefinedWorkflows() {
		return predefinedWorkflows;
	}
	
	/**
	 * Each workflow element needs "path" and "name" children. If one is missing, the resulting
	 * exception is caught and only that workflow is skipped. The id is taken after the path is
	 * read: a missing path uses no id, but a missing name does, so ids can have gaps. A category
	 * without a "languages" child also causes its whole workflow to be skipped.
	 */
	private synchronized List<Workflow> load(InputStream is) throws ValidityException, ParsingException, IOException {
		Builder parser = new Builder();
		Document doc = parser.build(is);
		
		List<Workflow> workflows = new ArrayList<Workflow>();
		Element eWorkflows = doc.getRootElement();
		Elements eWorkflowList = eWorkflows.getChildElements("workflow");
		for (int i = 0; i < eWorkflowList.size(); i++) {
			Element eWorkflow = eWorkflowList.get(i);
			
			try {
				String workflowPath = eWorkflow.getFirstChildElement("path").getValue();
				Workflow workflow = new Workflow(id++, workflowPath);
				workflow.setName(eWorkflow.getFirstChildElement("name").getValue());
				
				Element eCategories = eWorkflow.getFirstChildElement("categories");
				if (eCategories != null) {
					Elements eCategoryList = eCategories.getChildElements("category");
					for (int j = 0; j < eCategoryList.size(); j++) {
						Element eCategory = eCategoryList.get(j);
						String category = eCategory.getFirstChildElement("name").getValue();
						
						Element eLanguages = eCategory.getFirstChildElement("languages");
						Elements eLanguageList = eLanguages.getChildElements("language");
						for (int k = 0; k < eLanguageList.size(); k++) {
							Element eLanguage = eLanguageList.get(k);
							String language = eLanguage.getValue();
							
							workflow.addCategoryLanguage(category, language);
						}
					}
				}
				
				workflows.add(workflow);
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}
		
		return workflows;
	}
	
	/**
	 * Replaces the file's whole content with a "workflows" root, indented four spaces, with a
	 * maximum line length of 64.
	 */
	private static void save(File file, List<Workflow> workflows) throws IOException {
		Element eWorkflows = new Element("workflows");
		
		for (Workflow workflow : workflows) {
			Element eWorkflow = createElement("workflow", eWorkflows);
			
			createElement("name", workflow.getName(), eWorkflow);
			createElement("path", workflow.getPath(), eWorkflow);
			
			Element eCategories = createElement("categories", eWorkflow);
			for (String category : workflow.getCategories()) {
				Element eCategory = createElement("category", eCategories);
				createElement("name", category, eCategory);
				
				Element eLanguages = createElement("languages", eCategory);
				for (String language : workflow.getLanguages(category)) {
					createElement("language", language, eLanguages);
				}
			}
		}
		
		Document document = new Document(eWorkflows);
		FileOutputStream os = new FileOutputStream(file);
		try {
			Serializer serializer = new Serializer(os);
			serializer.setIndent(4);
	        serializer.setMaxLength(64);
			serializer.write(document);
		} finally {
			os.close();
		}
	}

	private static Element createElement(String name, Element parent) {
		return createElement(name, null, parent);
	}
	
	/**
	 * A null value leaves the element empty; a null parent leaves it unattached.
	 */
	private static Element createElement(String name, String value, Element parent) {
		Element element = new Element(name);

		if (value != null)
			element.appendChild(new Text(value));
		
		if (parent != null)
			parent.appendChild(element);

		return element;
	}

	/**
	 * Returns the first match, user workflows first, or null if no workflow has this path.
	 */
	public Workflow getWorkflow(String path) {
		for (Workflow userWorkflow : userWorkflows) {
			if (userWorkflow.getPath().equals(path)) {
				return userWorkflow;
			}
		}
		
		for (Workflow predefinedWorkflow : predefinedWorkflows) {
			if (predefinedWorkflow.getPath().equals(path)) {
				return predefinedWorkflow;
			}
		}
		
		return null;
	}
}
