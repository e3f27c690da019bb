package org.ixnomex.comparable.gui;

import d.D;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Shows a checkbox for each annotation type in the pool, together with "All On" and "All Off" buttons.
 */
public class TypeGroupedAnnotationsControlPanel extends JPanel {
	/**
	 * Required because JPanel is Serializable; the value is fixed at 1.
	 */
	private static final long serialVersionUID = 1L;
	public static class AnnotationPattern{};


	/**
	 * Used to toggle a single type
	 */
	static class TypeButton extends JCheckBox {
		private static final long serialVersionUID = 1L;

		Color highlightColor;

		public Color getUnderlineColor() {
			return underlineColor;
		}

		private Color underlineColor;
		AnnotationViewer annotationViewer;
		AnnotationViewer.View view;

		private TypeButton(AnnotationViewer annotationViewer, AnnotationComparator.TypeIdkey typeIdKey, AnnotationViewer.View annotations) {
			// The label is the part of the type name after the last '.', so "a.b.Token" shows as
			// "Token". With no dot, lastIndexOf gives -1 and the whole name is used. The box
			// starts selected.
			super(
				typeIdKey.getType().substring(
						typeIdKey.getType().lastIndexOf(".")+1),
				true);
			this.annotationViewer=annotationViewer;
			view=annotations;
			String type = typeIdKey.getType();
			// The tooltip keeps the full type name, because the label drops the package prefix.
			setToolTipText(type);

			// color used for the underlines of this type
			underlineColor=annotationViewer.getUnderlineColor(annotations);

			// color used for the highlights of this type
			highlightColor=annotationViewer.getHighlightColor(annotations);

			// set up and synchronize checkbox for this type
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
				if (D.d) System.out.println("this="+this+" checkBox="+this+" activated="+actionEvent+" "+Thread.currentThread().getStackTrace()[1]);
				if (isSelected()) {
					annotationViewer.showView(view);
				} else {
					annotationViewer.hideView(view);
				}
				annotationViewer.repaint();
				}
			});

		}

	}


	/**
	 * Construct the control panel. 
	 */
	public TypeGroupedAnnotationsControlPanel(final AnnotationViewer annotationViewer, AnnotationPool<Object> annotationPool) {

		JPanel typeSelectorPanel=new JPanel();
		BoxLayout layout=new BoxLayout(typeSelectorPanel, BoxLayout.Y_AXIS);
		typeSelectorPanel.setLayout(layout);
		// Final so the All On and All Off listeners can capture it. They read it at click time, so
		// boxes added after the listeners were made are still reached.
		final ArrayList<JCheckBox> checkBoxes= new ArrayList<JCheckBox>();

		// set up the "check all" and "uncheck all" buttons. clicking on one of these automatically clicks on other checkboxes
		// accordingly

		final JPanel checkAllPanel=new JPanel();
		checkAllPanel.setLayout(new BoxLayout(checkAllPanel, BoxLayout.X_AXIS));
		final JButton checkAllOnButton=new JButton("All On");
		checkAllOnButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// doClick fires each box's own action listener as a user click would. Only boxes
				// whose state must change are clicked, so none is toggled twice.
				for (int i=0; i<checkBoxes.size(); ++i) {
					final JCheckBox cB=checkBoxes.get(i);
					if (cB.isSelected()==false) {
						cB.doClick();
					}
				}
				
			}});
		final JButton checkAllOffButton=new JButton("All Off");
		checkAllOffButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				for (int i=0; i<checkBoxes.size(); ++i) {
					final JCheckBox cB=checkBoxes.get(i);
					if (cB.isSelected()==true) {
						cB.doClick();
					}
				}
				
			}});
		// Off is added first, so it sits to the left of On.
		checkAllPanel.add(checkAllOffButton);
		checkAllPanel.add(checkAllOnButton);
		typeSelectorPanel.add(checkAllPanel);

		// create a checkbox for every annotation type in the pool
		for (Object typeIdKey : annotationPool.keySet()) {
			if (D.d) System.out.println("type adding to view = "+typeIdKey+" "+Thread.currentThread().getStackTrace()[1]);

			AnnotationViewer.View annotations = annotationPool.getAnnotations(typeIdKey);
			// Every view is shown at start, which matches each checkbox starting selected.
			annotationViewer.showView(annotations);

			// Pool keys must be TypeIdkey; any other key type throws ClassCastException here.
			final TypeButton checkBox=new TypeButton(annotationViewer, (AnnotationComparator.TypeIdkey) typeIdKey, annotations);

			// underline the checkbox in the color of its corresponding annotations
			final JPanel buttonAndColorPanel= new JPanel();
			BoxLayout boxLayout=new BoxLayout(buttonAndColorPanel, BoxLayout.X_AXIS);
			buttonAndColorPanel.setLayout(boxLayout);
			// Only the bottom edge gets a border, of the viewer's underline thickness, in this
			// type's underline color.
			buttonAndColorPanel.setBorder(BorderFactory.createMatteBorder(
				0, 0, annotationViewer.getUnderlineThickness(), 0, checkBox.getUnderlineColor()));

			buttonAndColorPanel.add(checkBox);
			// The glue keeps the checkbox at the left so the underline spans the row.
			buttonAndColorPanel.add(Box.createHorizontalGlue());
			typeSelectorPanel.add(buttonAndColorPanel);
			checkBoxes    .add(checkBox);
		}

		// display the control panel
		this.add(typeSelectorPanel);
	}
}
