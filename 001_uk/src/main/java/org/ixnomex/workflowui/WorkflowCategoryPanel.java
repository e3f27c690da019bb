/*
 * Collects, in a dialog, the categories a user workflow is filed under and the languages that go
 * with them. The constructor gathers the categories of every user workflow from
 * WorkflowsConfiguration for the hint label and prefills the language field with every user
 * language. OK splits both fields and maps each typed category to the one language list, then
 * disposes. Callers check wasCancelled first and then read the result through
 * getSelectedCategories and getSelectedLanguages.
 */
package org.ixnomex.workflowui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Asks the categories a saved workflow is filed under, and the languages per category. Categories
 * and languages are typed comma-separated; the names already used are offered as the start.
 */
public class WorkflowCategoryPanel extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts true and is cleared only by OK, so Cancel, or closing the window, leaves the dialog
	 * reported as cancelled.
	 */
	private boolean cancelled = true;
	private final JTextField categoriesField = new JTextField(30);
	private final JTextField languagesField = new JTextField(30);
	/**
	 * Filled only by OK. Keys keep the typed order, and a category typed twice keeps its first
	 * position.
	 */
	private final Map<String, List<String>> selection = new LinkedHashMap<String, List<String>>();

	public WorkflowCategoryPanel(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		// A LinkedHashSet, so a category used by several workflows is listed once, in order of
		// first appearance.
		Set<String> categories = new LinkedHashSet<String>();
		for (Workflow workflow : WorkflowsConfiguration.getInstance().getUserWorkflows()) {
			categories.addAll(workflow.getCategories());
		}
		languagesField.setText(String.join(", ", WorkflowsConfiguration.getInstance().getAllUserLanguages()));
		JPanel fields = new JPanel(new java.awt.GridLayout(0, 1));
		fields.add(new JLabel("Categories (comma-separated), known: " + String.join(", ", categories)));
		fields.add(categoriesField);
		fields.add(new JLabel("Languages (comma-separated)"));
		fields.add(languagesField);
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				List<String> languages = split(languagesField.getText());
				for (String category : split(categoriesField.getText())) {
					// Every category gets the same list instance, so all chosen categories share
					// one set of languages; for example "A, B" with "en, de" gives A to [en, de]
					// and B to [en, de].
					selection.put(category, languages);
				}
				cancelled = false;
				dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JScrollPane(fields), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Splits on commas, trims each piece and drops blank ones: " x, ,y," gives [x, y], and an
	 * empty text gives an empty list.
	 */
	private static List<String> split(String text) {
		List<String> list = new ArrayList<String>();
		for (String s : Arrays.asList(text.split(","))) {
			if (s.trim().length() > 0) {
				list.add(s.trim());
			}
		}
		return list;
	}

	public boolean wasCancelled() {
		return cancelled;
	}

	public Iterable<String> getSelectedCategories() {
		return selection.keySet();
	}

	/**
	 * Returns null for a category that was not selected.
	 */
	public java.util.Collection<String> getSelectedLanguages(String category) {
		return selection.get(category);
	}
}
