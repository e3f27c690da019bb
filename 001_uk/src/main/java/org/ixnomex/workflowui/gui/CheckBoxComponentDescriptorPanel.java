package org.ixnomex.workflowui.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.ixnomex.workflowui.ComponentDescription;
import org.ixnomex.workflowui.Resources;
import org.ixnomex.workflowui.category.Category;

/**
 * One row per component: a check box to take it, optionally a second check box (the "sub"
 * selection, e.g. the components offered in the library), its name and its descriptor path. Only
 * the components isDisplayableComponent accepts are shown; it is asked in the constructor.
 */
public class CheckBoxComponentDescriptorPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private final List<ComponentDescription> components;
	private final Category category;
	private final JCheckBox[] checkBoxes;
	private final JCheckBox[] subCheckBoxes;

	public CheckBoxComponentDescriptorPanel(List<ComponentDescription> components, Category category) {
		this(components, category, null, null, null, null);
	}

	public CheckBoxComponentDescriptorPanel(List<ComponentDescription> components, Category category,
			JLabel subHeader, JLabel header, JLabel nameHeader, JLabel pathHeader) {
		super(new GridBagLayout());
		this.components = components;
		this.category = category;
		checkBoxes = new JCheckBox[components.size()];
		subCheckBoxes = new JCheckBox[components.size()];
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 4, 1, 4);
		int row = 0;
		if (header != null) {
			c.gridy = row++;
			c.gridx = 0;
			add(subHeader, c);
			c.gridx = 1;
			add(header, c);
			c.gridx = 2;
			add(nameHeader, c);
			c.gridx = 3;
			add(pathHeader, c);
		}
		for (int i = 0; i < components.size(); i++) {
			ComponentDescription component = components.get(i);
			if (!isDisplayableComponent(component)) {
				continue;
			}
			c.gridy = row++;
			if (subHeader != null) {
				subCheckBoxes[i] = new JCheckBox();
				c.gridx = 0;
				add(subCheckBoxes[i], c);
			}
			checkBoxes[i] = new JCheckBox();
			c.gridx = 1;
			add(checkBoxes[i], c);
			c.gridx = 2;
			add(new JLabel(component.getName()), c);
			c.gridx = 3;
			String importName = component.getImport() == null ? null : component.getImport().getName();
			add(new JLabel(importName == null ? "" : Resources.convertNameToLocation(importName)), c);
		}
	}

	/**
	 * Whether a component gets a row; all do unless a subclass says otherwise.
	 */
	public boolean isDisplayableComponent(ComponentDescription componentDescription) {
		return true;
	}

	public boolean isSelected(int index) {
		return checkBoxes[index] != null && checkBoxes[index].isSelected();
	}

	public void setAllCheckboxes(boolean selected) {
		for (JCheckBox checkBox : checkBoxes) {
			if (checkBox != null) {
				checkBox.setSelected(selected);
			}
		}
	}

	public ArrayList<ComponentDescription> getSelectedDescriptors() {
		return selected(checkBoxes);
	}

	public ArrayList<ComponentDescription> getSelectedSubDescriptors() {
		return selected(subCheckBoxes);
	}

	private ArrayList<ComponentDescription> selected(JCheckBox[] boxes) {
		ArrayList<ComponentDescription> list = new ArrayList<ComponentDescription>();
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i] != null && boxes[i].isSelected()) {
				list.add(components.get(i));
			}
		}
		return list;
	}

	/**
	 * Whether a selected component has the import name of one already in the category, or of
	 * another selected one.
	 */
	public boolean isDuplicatedNameExist() {
		Set<String> names = new HashSet<String>();
		for (ComponentDescription component : getSelectedDescriptors()) {
			if (component.getImport() == null) {
				continue;
			}
			String name = component.getImport().getName();
			if (!names.add(name) || (category != null && category.containsDescriptorByName(name))) {
				return true;
			}
		}
		return false;
	}
}
