/*
 * Builds a pane with tabs on the left, each holding one AnnotationTable for a type key. Tabs come
 * first from each derivation ID's keys, using the pool's View of annotations. Next come the pool's
 * independent non-span feature structures, grouped by class name under the dummy derivation ID.
 * Each tab header is a panel with a check box that shows or hides that key's annotations in the
 * AnnotationViewer, a label, and an underline border in the key's color. The selection methods
 * search every tab's table row by row, and selecting or jumping to a row notifies the registered
 * Handlers.
 */
package org.ixnomex.comparable.gui;

import d.D;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.MatteBorder;

import calbezo.gui.NavigationMenuPanel;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator.DerivationID;
import org.ixnomex.comparable.gui.AnnotationComparator.DerivationIDCheckBox;
import org.ixnomex.comparable.gui.AnnotationComparator.TypeIdkey;
import org.ixnomex.comparable.gui.AnnotationViewer.View;

public class AnnotationTableTabbedPane extends JTabbedPane {

    public AnnotationTableTabbedPane(AnnotationPool<TypeIdkey> annotationPool, HashMap<DerivationID, ArrayList<TypeIdkey>> typeIdKeys, final ComparisonListTabbedPane comparisonListTabbedPane, final AnnotationViewer annotationViewer, NavigationMenuPanel navigationMenuPanel, NavigationMenuPanel.OuterPanel outerPanel, JCas jcas) {
	// Tabs sit on the left and scroll rather than wrapping into several rows when there are many.
	super(JTabbedPane.LEFT, JTabbedPane.SCROLL_TAB_LAYOUT);
	for (DerivationID derivationID : typeIdKeys.keySet()) {
	    ArrayList<TypeIdkey> idKeys = typeIdKeys.get(derivationID);
	    for (TypeIdkey idkey : idKeys) {
		// The View is passed where a list of structures is expected; addAnnotationTable later
		// tests for View to pick the underline color instead of the highlight color.
		View annotations = annotationPool.getAnnotations(idkey);
		if (D.d) {
		    System.out.println("idkey = " + idkey + " " + Thread.currentThread().getStackTrace()[1]);
		}
		if (D.d) {
		    System.out.println("annotations = " + annotations + " " + Thread.currentThread().getStackTrace()[1]);
		}
		addAnnotationTable(annotationPool, comparisonListTabbedPane, annotationViewer, navigationMenuPanel, outerPanel, derivationID, idkey, annotations);
	    }

	}
	
	/*
	 * Group independentNonSpanFeatureStructures by type:
	 */
	HashMap<TypeIdkey, ArrayList<AnnotationFeatureStructure>> map = 
	    new HashMap<TypeIdkey, ArrayList<AnnotationFeatureStructure>>();
	ArrayList<AnnotationFeatureStructure> independentNonSpanFeatureStructures = annotationPool.getIndependentNonSpanFeatureStructures();
	for (AnnotationFeatureStructure annotationFeatureStructure : independentNonSpanFeatureStructures) {
	    TOP uimaAnnotation = annotationPool.getUimaAnnotation(annotationFeatureStructure);
	    if (D.d) {
		System.out.println("annotationFeatureStructure = " + annotationFeatureStructure + " " + Thread.currentThread().getStackTrace()[1]);
	    }
	    if (D.d) {
		System.out.println("uimaAnnotation = " + uimaAnnotation + " " + Thread.currentThread().getStackTrace()[1]);
	    }
	    // There is no derivation ID for annotationFeatureStructures (uimaAnnotation):
	    TypeIdkey typeIdkey = new TypeIdkey(DerivationID.getDummyId(), uimaAnnotation.getClass().getName(), jcas.getTypeSystem());
	    if (D.d) {
		System.out.println("typeIdkey = " + typeIdkey + " " + Thread.currentThread().getStackTrace()[1]);
	    }
	    ArrayList<AnnotationFeatureStructure> list = map.get(typeIdkey);
	    if (list == null) {
		list = new ArrayList<AnnotationFeatureStructure>();
		map.put(typeIdkey, list);
	    }
	    list.add(annotationFeatureStructure);
	}
	
	// These tabs follow the HashMap's iteration order, so their order among themselves is
	// unspecified.
	for (TypeIdkey idkey : map.keySet()) {
	    if (D.d) {
		System.out.println("idkey = " + idkey + " " + Thread.currentThread().getStackTrace()[1]);
	    }
	    ArrayList<AnnotationFeatureStructure> annotations = map.get(idkey);
	    addAnnotationTable(annotationPool, comparisonListTabbedPane, annotationViewer, navigationMenuPanel, outerPanel, idkey.getDerivationID(), idkey, annotations);
	}
	
    }

    /**
     * Listeners told of row selections made through selectRow and jumpTo; clearAllSelections and
     * removeSelection do not notify them.
     */
    private List<Handler> handlers = new ArrayList<Handler>();

    public interface Handler {
	/**
	 * This method will be called for every:
	 * <li>Change of the selected row of any {@link AnnotationTable}.
	 *
	 */
	public void onChange();
    }

    /****************************************************************************************************************
     * Methods
     ****************************************************************************************************************/

    public void addHandler(Handler handler) {
	handlers.add(handler);
    }

    private void notifyOnChange() {
	for (Handler handler : handlers) {
	    handler.onChange();
	}
    }

    private void addAnnotationTable(AnnotationPool<TypeIdkey> annotationPool, final ComparisonListTabbedPane comparisonListTabbedPane, final AnnotationViewer annotationViewer, NavigationMenuPanel navigationMenuPanel, NavigationMenuPanel.OuterPanel outerPanel, DerivationID derivationID, final TypeIdkey idkey, ArrayList<AnnotationFeatureStructure> annotations) {
	String type = idkey.getType();
	idkey.getDerivationID();
	// The model turns each structure in the list into one row, with columns for its features.
	AnnotationViewerLinkedTable annotationTable = new AnnotationTable(new AnnotationTableModel(annotations, annotationPool), annotationViewer, navigationMenuPanel, outerPanel, annotationPool);
	JScrollPane scrollPane = new JScrollPane(annotationTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	addTab(idkey.toString(), scrollPane);
	annotationTable.adjustColumnWidth();
	annotationTable.adjustHeaderHeight();
	
	DerivationIDCheckBox checkBox = new DerivationIDCheckBox(derivationID);
	checkBox.setSelected(true);
	checkBox.setToolTipText(type);
	checkBox.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// The derivation ID's own selected flag mirrors the box, and the comparison pane is
		// repainted to reflect it before the viewer shows or hides this key's annotations.
		checkBox.getDerivationID().setSelected(checkBox.isSelected());
		if (comparisonListTabbedPane != null) {
		    comparisonListTabbedPane.repaint();
		}
		if (checkBox.isSelected()) {
		    // Annotations are fetched again from the pool by idkey rather than reusing the list
		    // the table was built from.
		    annotationViewer.showView(annotationPool.getAnnotations(idkey));
		} else {
		    annotationViewer.hideView(annotationPool.getAnnotations(idkey));
		}
		annotationViewer.repaint();
	    }
	});
	
	checkBox.setOpaque(false);
	/*
	 * The tab component is a panel holding the JCheckBox, a JLabel with the
	 * check box's text and horizontal glue.
	 */
	JPanel panel = new JPanel();
	BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.X_AXIS);
	panel.setLayout(boxLayout);
	String key = idkey.getSuperType();
	if (key == null) {
	    key = idkey.getType();
	}
	Color color;
	// The color comes from the comparison pane per derivation ID when there is one; otherwise a
	// View gets the viewer's underline color and any other list, such as a group of independent
	// structures, gets its highlight color.
	if (comparisonListTabbedPane != null) {
	    color = comparisonListTabbedPane.getColor(derivationID);
	} else {
	    if (annotations instanceof View) {
		View view = (View)annotations;
		color = annotationViewer.getUnderlineColor(view);
	    } else {
		color = annotationViewer.getHighlightColor(annotations);
	    }
	}
	MatteBorder innerMatteBorder = new AnnotationComparator.UnderlineBorder(annotationViewer.getUnderlineThickness(), null, color, annotationViewer.getUnderlineStroke(), annotationViewer.getBorderStroke(), annotationViewer.getUnderlineThickness());
	StringBuilder stringBuilder = new StringBuilder();
	// The dummy ID adds no prefix, so those labels start with ": " followed by the type.
	if (!derivationID.equals(DerivationID.getDummyId())) {
	    stringBuilder = DerivationID.toHtmlString(derivationID, stringBuilder);
	}
	String htmlString = "<html>" + stringBuilder + ": " + type + "</html>";
	// The short form keeps the text after the last dot, for example "a.b.Token" gives "Token";
	// with no dot, lastIndexOf returns -1 and the whole name is kept.
	String htmlStringShort = "<html>" + stringBuilder + ": " + type.substring(type.lastIndexOf(".") + 1) + "</html>";
	checkBox.setText(htmlStringShort);
	// This replaces the earlier tooltip holding only the type with the full HTML form.
	checkBox.setToolTipText(htmlString);
	panel.setBorder(innerMatteBorder);
	panel.setOpaque(false);
	panel.add(checkBox);
	// The HTML text moves from the check box into a separate JLabel, so the box itself shows only
	// its square.
	String checkBoxLabel = checkBox.getText();
	checkBox.setText("");
	panel.add(new JLabel(checkBoxLabel));
	panel.add(Box.createHorizontalGlue());
	// The tab just added is the last one, so getTabCount() - 1 addresses it.
	setTabComponentAt(getTabCount() - 1, panel);
    }

    /**
     * Removes the selection of every selected {@link AnnotationTable} row.
     *
     */
    public void clearAllSelections() {
	for (int i = 0; i < getTabCount(); i++) {
	    AnnotationTable table = getTableOf(i);
	    table.clearAllSelections();
	}
    }

    public void removeSelection(AnnotationFeatureStructure annotationFeatureStructure) {
	// Finds the first tab whose table holds a row for the structure.
	int tabIndex = tabIndexOf(annotationFeatureStructure);
	AnnotationTable table = getTableOf(tabIndex);
	table.removeSelection(annotationFeatureStructure);
    } 

    /**
     * @return the first AnnotationFeatureStructure for each row that was merely click-selected.
     * @see AnnotationTable#getClickSelectedComponents()
     */
    public ArrayList<AnnotationFeatureStructure> getClickSelectedStructures() {
	ArrayList<AnnotationFeatureStructure> list = new ArrayList<AnnotationFeatureStructure>();
	for (int i = 0; i < getTabCount(); i++) {
	    AnnotationTable table = getTableOf(i);
	    ArrayList<AnnotationFeatureStructure> clickSelectedComponents = table.getClickSelectedComponents();
	    list.addAll(clickSelectedComponents);
	}
	return list;
    }

    public void selectRow(AnnotationFeatureStructure annotationFeatureStructure) {
	for (int i = 0; i < getTabCount(); i++) {
	    AnnotationTable table = getTableOf(i);
	    // findRowOf gives a model row, which is converted to a view index because the table's rows
	    // may be sorted differently in the view.
	    int findRowOf = table.findRowOf(annotationFeatureStructure);
	    if (findRowOf >= 0) {
		int view = table.convertRowIndexToView(findRowOf);
		// addSelectionInterval extends the current selection instead of replacing it, and only the
		// first tab holding the structure is touched.
		table.getSelectionModel().addSelectionInterval(view, view);
		notifyOnChange();
		break;
	    }
	}
    }

    public void jumpTo(AnnotationFeatureStructure annotationFeatureStructure) {
	for (int i = 0; i < getTabCount(); i++) {
	    AnnotationTable table = getTableOf(i);
	    int findRowOf = table.findRowOf(annotationFeatureStructure);
	    if (findRowOf >= 0) {
		if (D.d) {
		    System.out.println("findRowOf = " + findRowOf + " " + Thread.currentThread().getStackTrace()[1]);
		}
		// Unlike selectRow, this also brings the matching tab to the front before selecting the
		// row.
		setSelectedIndex(i);
		int view = table.convertRowIndexToView(findRowOf);
		table.getSelectionModel().addSelectionInterval(view, view);
		notifyOnChange();
		break;
	    }
	}
    }

    private int tabIndexOf(AnnotationFeatureStructure annotationFeatureStructure) {
	for (int i = 0; i < getTabCount(); i++) {
	    AnnotationTable table = getTableOf(i);
	    int findRowOf = table.findRowOf(annotationFeatureStructure);
	    if (findRowOf >= 0) {
		return i;
	    }
	}
	return -1;
    }

    private AnnotationTable getTableOf(int i) {
	// Every tab is added by addAnnotationTable as a JScrollPane whose view is an AnnotationTable;
	// any other tab content would fail these casts.
	JScrollPane scrollPane = (JScrollPane)getComponentAt(i);
	return (AnnotationTable)scrollPane.getViewport().getView();
    }

    private static final long serialVersionUID = -7660650945186406833L;

}
