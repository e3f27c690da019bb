/*
 * Shows one view of a UIMA CAS as an annotated text panel. When the CAS has several views and
 * selection is allowed, it adds a combo box to switch between them. The constructor builds the
 * panel for the given view through createViewCasPanel and then collects all view names. Picking a
 * name swaps the center panel for one built from that view and calls each registered handler's
 * onViewChange. Every panel build replaces the annotationViewer and annotationTableTabbedPane
 * fields, so the getters return the objects of the view shown last. Fonts come from per-language
 * properties read in getFont.
 */
package org.ixnomex.comparable.gui;

import d.D;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import calbezo.gui.NavigationMenuPanel;

import org.apache.uima.cas.CASException;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.JCas;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator;
import org.ixnomex.workflowui.CpmFrame;
import org.ixnomex.workflowui.PropertiesManager;

public class AnnotatedCasViewPanel extends JPanel {
	private static final long serialVersionUID = 5291931077745063626L;
	
	/*
	 * Handlers that are notified whenever the displayed view of this panel
	 * is changed.
	 */
	private List<AnnotatedCasViewPanelHandler> handlers = new ArrayList<AnnotatedCasViewPanelHandler>();
	
	/**
	 * Callback that receives the newly selected view after the panel has already been swapped,
	 * validated and repainted.
	 */
	public interface AnnotatedCasViewPanelHandler {
		public void onViewChange(JCas jcas);
	}
	
	private AnnotationTableTabbedPane annotationTableTabbedPane;
	/**
	 * View currently displayed; it starts as the constructor's CAS and is replaced each time a
	 * view is chosen in the combo box.
	 */
	private JCas currentCas;
	/**
	 * Set anew by every createViewCasPanel call, so it belongs to the view built last.
	 */
	private AnnotationViewer annotationViewer;
	
	public AnnotatedCasViewPanel(final JCas viewCas, boolean allowViewSelection) {
		super(new BorderLayout());
		currentCas = viewCas;
		// The panel for the initial view goes in the BorderLayout center; a view switch removes
		// and replaces exactly this component.
		final JPanel viewPanel = createViewCasPanel(viewCas);
		add(viewPanel);
		ArrayList<String> viewNames = new ArrayList<String>();
		// Collects the names of all views in the CAS; if iteration fails, the given view's own
		// name is added so the list is not empty.
		try {
			Iterator<JCas> it = viewCas.getViewIterator();
			JCas view;
			while(it.hasNext()) {
				view = it.next();
				viewNames.add(view.getViewName());
			}
		} catch (CASException e) {
			e.printStackTrace();
			viewNames.add(viewCas.getViewName());
		}
		// With a single view name or none, no selector is shown and the panel holds only the view
		// content.
		if(viewNames.size()<=1) return;
		if(allowViewSelection) {
			JComboBox box = new JComboBox(viewNames.toArray());
			box.addActionListener(new ActionListener() {
				// Tracks the panel now in the center so the next switch knows which component to
				// remove.
				private JPanel currentViewPanel = viewPanel;
				private final Integer sync = 1;
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						synchronized (sync) {
							JComboBox cb = (JComboBox) e.getSource();
							String viewName = (String) cb.getSelectedItem();
							// getView returns the named view of the same CAS; the old panel is
							// removed before the new one is added, and validate lays out the
							// container again before the handlers run.
							currentCas = viewCas.getView(viewName);
							remove(currentViewPanel);
							currentViewPanel = createViewCasPanel(currentCas);
							add(currentViewPanel);
							validate();
							repaint();
							notifyViewChange(currentCas);
						}
					} catch (CASException e1) {
						e1.printStackTrace();
					}
				}
			});
			// Sizes the combo box to the longest view name plus two characters: for names
			// "_InitialView" (12) and "target" (6) the prototype is 14 "X"s, so every name fits
			// without the box resizing.
			int maxLength = 0;
			for(String viewName: viewNames) {
				if( viewName.length() > maxLength)
					maxLength = viewName.length();
			}
			StringBuilder sb = new StringBuilder();
			for(int i=0; i<maxLength + 2; i++) {
				sb.append("X");
			}
			box.setPrototypeDisplayValue(sb.toString());
			JLabel label = new JLabel("View: ");
			JPanel p = new JPanel(new FlowLayout());
			p.add(label);
			p.add(box);
			add(p, BorderLayout.NORTH);
			// Aligns the box with the view already displayed, since an array-backed combo box
			// starts on the first name in the list.
			box.setSelectedItem(viewCas.getViewName());
		}
	}
	
	public AnnotationViewer getAnnotationViewer() {
		return annotationViewer;
	}
	
	public JCas getCasView() {
		return currentCas;
	}
	
	/*
	 * Remove all handlers
	 */
	public void removeAllHandlers() {
		handlers.clear();
	}
	
	/*
	 * Add a handler
	 */
	public void addHandler(AnnotatedCasViewPanelHandler handler) {
		handlers.add(handler);
	}
	
	public AnnotationTableTabbedPane getAnnotationTableTabbedPane() {
		return this.annotationTableTabbedPane;
	}
	
	/*
	 * Callback the handlers
	 */
	private void notifyViewChange(JCas jcas) {
		// Handlers are called in the order they were added, on the thread that fired the combo box
		// event.
		for (AnnotatedCasViewPanelHandler handler : handlers) {
			handler.onViewChange(jcas);
		}
	}
	
	/**
	 * Builds the complete UI for one CAS view: an annotation pool filled with every indexed
	 * feature structure (the top type covers all types), the AnnotationViewer for the document
	 * text, a navigation panel wrapping it, and an AnnotationTableTabbedPane linked back to the
	 * viewer. Returns the outer navigation panel, which the caller places in the center.
	 */
	private JPanel createViewCasPanel(JCas jCas) {
		final TypeSystem typeSystem = jCas.getTypeSystem();
		final AnnotationPool annotationPool = new AnnotationPool<AnnotationFeatureStructure>();
		annotationPool.addAnnotations(jCas.getFSIndexRepository().getAllIndexedFS(typeSystem.getTopType()), null, jCas);
		Font font = getFont(jCas.getDocumentLanguage());
		// Without a language-specific font the viewer is built with the constructor that takes no
		// font.
		if (font == null)
			annotationViewer = new AnnotationViewer(jCas.getDocumentText(), null, annotationPool, false, jCas);
		else
			annotationViewer = new AnnotationViewer(jCas
					.getDocumentText(), null, annotationPool, false, jCas,
					font);

		new TypeGroupedAnnotationsControlPanel(annotationViewer,
				annotationPool);

		NavigationMenuPanel navigationMenuPanel = new NavigationMenuPanel(
				annotationViewer);
		NavigationMenuPanel.OuterPanel outerPanel = new NavigationMenuPanel.OuterPanel(
				navigationMenuPanel, 22, 31);
		navigationMenuPanel.setXScrollLock(true);
		navigationMenuPanel.setYScrollLock(true);
		NavigationMenuPanel.ButtonsPanel buttonsPanel = outerPanel
				.getButtonsPanel();
		buttonsPanel.getShowHidePanel().setVisible(false);
		buttonsPanel.getNorthPanel().add(
				annotationViewer.getShowLinkArcButtonPanel());
		JPanel centerButtonsPanel = new JPanel();
		centerButtonsPanel.add(annotationViewer.getTransparentButtonPanel());
		centerButtonsPanel
				.add(new JLabel(
						"<html>Click underlined sections below to display annotation details.</html>"));
		buttonsPanel.add(centerButtonsPanel, BorderLayout.CENTER);

		// All pool keys go under a single dummy derivation ID, so the tabbed pane receives one
		// group containing every key.
		Set annotationPoolKeySet = annotationPool.keySet();
		HashMap<StatisticalAnnotationComparator.DerivationID, ArrayList<AnnotationComparator.TypeIdkey>> typeIdKeys = new HashMap<StatisticalAnnotationComparator.DerivationID, ArrayList<AnnotationComparator.TypeIdkey>>();
		ArrayList<AnnotationComparator.TypeIdkey> idKeys = new ArrayList<AnnotationComparator.TypeIdkey>();
		idKeys.addAll(annotationPoolKeySet);
		typeIdKeys.put(StatisticalAnnotationComparator.DerivationID.getDummyId(), idKeys);
		annotationTableTabbedPane = new AnnotationTableTabbedPane(
				annotationPool, typeIdKeys, null, annotationViewer,
				navigationMenuPanel, outerPanel, jCas);
		// The viewer and the tabbed pane reference each other; the pane is handed to the viewer
		// only after it has been built.
		annotationViewer
				.setAnnotationTableTabbedPane(annotationTableTabbedPane);

		return outerPanel;
	}
	
	/**
	 * Looks up a display font for a document language in the workflow properties, keyed by a
	 * prefix plus the language code: for language "de" the keys are LanguageFontFamilyPrefixde,
	 * LanguageFontStylePrefixde and LanguageFontSizePrefixde. Returns null for a null language,
	 * when no family is configured (except Japanese, which falls back to the look-and-feel label
	 * font), or when style or size cannot be parsed as an integer.
	 */
	private static Font getFont(String language) {
		Font font = null;
		if(language != null) {
			PropertiesManager propertiesManager = CpmFrame.getCpmFrame(false).getCpmPanel().getPropertiesManager();
			String fontFamily = propertiesManager.getProperty("LanguageFontFamilyPrefix" + language);
			if(fontFamily == null && language.equals("ja"))
				font = UIManager.getFont("Label.font");
			if(fontFamily != null) {
				try {
					// Style is an AWT Font style constant such as 0 for plain or 1 for bold; for
					// family "Serif", style "1" and size "14" the result is a 14-point bold Serif
					// font.
					Integer fontStyle = Integer.parseInt(propertiesManager.getProperty("LanguageFontStylePrefix" + language));
					Integer fontSize = Integer.parseInt(propertiesManager.getProperty("LanguageFontSizePrefix" + language));
					font = new Font (fontFamily, fontStyle, fontSize);
				} catch (NumberFormatException e) {
				}
			}
			if(D.d) System.out.println("font = " + font + " " + Thread.currentThread().getStackTrace()[1]);
		}
		return font;
	}
	
	
}
