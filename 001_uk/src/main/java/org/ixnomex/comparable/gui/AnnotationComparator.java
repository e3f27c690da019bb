/*
 * A UIMA annotator that, for each CAS, builds a Swing view of the annotation groups a shared
 * ComparisonListTabbedPane knows about, then blocks until the user closes that view. process reads
 * the input URL and caller hash code parameters and finds the shared pane through the hash code.
 * It gathers spanned annotations per derivation ID and type into an AnnotationPool keyed by
 * TypeIdkey, then builds an AnnotationViewer with one checkbox per key. It registers matched pairs
 * from each ComparisonSet as hidden colour-overriding views and adds the result as a tab on the
 * Swing thread. Closing that tab unregisters the viewer and its listeners from the shared pane and
 * releases the semaphore that process waits on.
 */
package org.ixnomex.comparable.gui;

import d.D;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

import calbezo.gui.NavigationMenuPanel;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator.DerivationID;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator.ID;
import org.ixnomex.comparable.utils.FSListIterator;
import org.ixnomex.shared.comparable.AnnotationGroup;
import org.ixnomex.shared.comparable.ComparisonSet;
import org.ixnomex.shared.comparable.MatchedPair;
import org.ixnomex.workflowui.CpmFrame;
import org.ixnomex.workflowui.gui.CloseButtonTabbedPane;
import org.ixnomex.workflowui.gui.TabClosingListener;
import org.ixnomex.workflowui.gui.VerticalOnlyViewportLayout;
import org.ixnomex.workflowui.session.SessionResultFrame;

public class AnnotationComparator extends JCasAnnotator_ImplBase {

  @Override
  public void initialize(UimaContext aContext)
      throws ResourceInitializationException
  {
    super.initialize(aContext);
  }
  
  /**
   * Name of the configuration parameter holding the document URL; process turns it into a URL and
   * uses its last path segment as the tab title.
   */
  public static String PARAM_INPUT_FILE_URL = "InputFileUrl";

  /**
   * Name of the configuration parameter whose Integer value selects the ComparisonListTabbedPane
   * through ComparisonListTabbedPane.getComparisonListTabbedPane.
   */
  public static String PARAM_CALLER_OBJECT_HASH_CODE = "CallerObjectHashCode";

  private Vector analysisEngines;

  /**
   * Linearly scans every indexed AnnotationGroup in the CAS and returns the first one the
   * derivation ID reports as identical. It returns null when none matches, and process then skips
   * that derivation ID entirely.
   */
  private AnnotationGroup getIdenticalAnnotationGroup(DerivationID derivationID, JCas jcas)
  {
    FSIterator annotationGroupIt = jcas.getFSIndexRepository().getAllIndexedFS(
        jcas.getTypeSystem().getType(AnnotationGroup.class.getName()));
    while (annotationGroupIt.hasNext())
    {
      AnnotationGroup annotationGroup = (AnnotationGroup) annotationGroupIt.next();

      if (derivationID.derivationIdIdenticalTo(annotationGroup)) { return annotationGroup; }
    }
    return null;
  }
  /**
   * Border that reserves a bottom inset of thickness plus 5 pixels and draws one horizontal line
   * inside it, used under each type checkbox to show the derivation's colour.
   */
  public static class UnderlineBorder extends MatteBorder
  {

    private Stroke borderStroke;
    private Stroke underlineStroke;
    private Color underlineColor;
    private Color borderColor;
    private float halfBorderThickncess;

    /**
     * Only thickness, the two strokes and borderColor affect painting. The line is drawn with
     * underlineStroke in borderColor, so callers can pass null for underlineColor, as process
     * does.
     */
    public UnderlineBorder(int thickness, Color underlineColor, Color borderColor,
        Stroke underlineStroke,
        Stroke borderStroke, float borderThickness) {
      super(0, 0, thickness+5, 0, underlineColor);
      this.borderStroke = borderStroke;
      this.underlineStroke = underlineStroke;
      this.borderColor = borderColor;
      this.underlineColor = underlineColor;
      this.halfBorderThickncess = borderThickness / 2;
    }
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      // The line sits at the middle of the bottom inset. For example, thickness 3 gives a bottom
      // inset of 8, so on a 30-pixel-high component the line is drawn at y = 26. It spans from the
      // left inset to width minus the right inset.
      Insets insets = getBorderInsets(c);
      Color oldColor = g.getColor();
      // Coordinates are made relative to the border's origin and translated back afterwards, so
      // the caller's Graphics keeps its offset; the colour is restored the same way.
      g.translate(x, y);
      Graphics2D g2d = (Graphics2D) g;
      g2d.setStroke(underlineStroke);
      g2d.setColor(borderColor);
      g2d.draw(new Line2D.Float(insets.left, height - insets.bottom / 2, width - insets.right, 
          height - insets.bottom / 2));
      g.translate(-x, -y);
      g.setColor(oldColor);
    }
  }

  @Override
  public void process(JCas jcas)
  throws AnalysisEngineProcessException
  {
    if(D.d){
      System.out.println("process called in AnnotationComparator " + Thread.currentThread().getStackTrace()[1]);
    }

    // The caller hash code must name a registered ComparisonListTabbedPane, because its used
    // derivation IDs decide which annotation groups are shown at all.
    Integer callerObjectHashCode = (Integer) getContext().getConfigParameterValue(
        PARAM_CALLER_OBJECT_HASH_CODE);
    String inputFileUrl = (String) getContext().getConfigParameterValue(PARAM_INPUT_FILE_URL);
    // A missing or malformed InputFileUrl stops processing with an exception.
    URL urlTemp = null;
    try {
      urlTemp = new URL(inputFileUrl);
    } catch (MalformedURLException e) {
      throw new AnalysisEngineProcessException(e);
    }
    final URL url = urlTemp;
    final ComparisonListTabbedPane comparisonListTabbedPane = ComparisonListTabbedPane.getComparisonListTabbedPane(callerObjectHashCode);
    TypeSystem typeSystem = jcas.getTypeSystem();
    AnnotationPool annotationPool = new AnnotationPool();
    ArrayList<AnnotationViewer.View> viewsToShow = new ArrayList<AnnotationViewer.View>();

    Set<DerivationID> usedDerivationIDs = comparisonListTabbedPane.getUsedDerivationIDs();

    // Keyed by derivation ID; an entry exists only when a matching AnnotationGroup was found, and
    // its list holds one key per type that produced pool annotations.
    HashMap<DerivationID, ArrayList<TypeIdkey>> typeIdKeys = new HashMap<DerivationID, ArrayList<TypeIdkey>>();
    for (final Iterator iterator = usedDerivationIDs.iterator(); iterator.hasNext();) {
      final DerivationID derivationID = (DerivationID) iterator.next();
      AnnotationGroup annotationGroup = getIdenticalAnnotationGroup(derivationID, jcas);
      if (D.d) {
        System.out.println("derivationID = " + derivationID + " "
            + Thread.currentThread().getStackTrace()[1]);
      }
      if (annotationGroup != null) {

        ArrayList<TypeIdkey> typeIdKey = new ArrayList<TypeIdkey>();

        typeIdKeys.put(derivationID, typeIdKey);

        StringArray types = annotationGroup.getTypes();
        // Insertion-ordered, so when several collected types subsume the same annotation, the type
        // listed first in the group wins.
        LinkedHashMap<Type, ArrayList<TOP>> typeToAnnotationsMap = new LinkedHashMap<Type, ArrayList<TOP>>();
        for (int i = 0; i < types.size(); i++) {
          String typeStr = types.get(i);
          Type type = jcas.getTypeSystem().getType(typeStr);
          try {
            // Metadata, system and non-spanned classes are skipped. If the class cannot be loaded,
            // the exception is only printed and the type is still kept.
            Class type_ = Class.forName(typeStr);
            if (AnnotationPool.isMetadataClass(type_) || AnnotationPool.isSystemType(type_)) continue;
            if (!AnnotationPool.isSpannedAnnotation(type_)) continue;
          } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
          }
          typeToAnnotationsMap.put(type, new ArrayList<TOP>());
        }
        Set<Type> typesSet = typeToAnnotationsMap.keySet();

        FSListIterator annotationIterator = new FSListIterator(annotationGroup.getAnnotations());
        // Annotations whose type is neither equal to nor subsumed by any collected type are
        // dropped here.
        while (annotationIterator.hasNext()) {
          TOP annotation = (TOP) annotationIterator.next();
          Type annotationType = annotation.getType();

          // put the annotation under the first collected type that is or subsumes its type
          for (Iterator iterator2 = typesSet.iterator(); iterator2.hasNext();) {
            Type superType = (Type) iterator2.next();
            if (superType != null && typeSystem != null) {
              if (superType.equals(annotationType) || typeSystem.subsumes(superType, annotationType)) {
                ArrayList<TOP> list = typeToAnnotationsMap.get(superType);
                list.add(annotation);
                break;
              }
            }
          }

        }

        // Types are removed after the loop rather than inside it, because removing from the map
        // while iterating its key set would break the iterator.
        ArrayList<Type> typesTobeRemoved = new ArrayList<Type>(); 
        for (Iterator iterator2 = typeToAnnotationsMap.keySet().iterator(); iterator2.hasNext();) {
          Type type = (Type) iterator2.next();
          ArrayList<TOP> annotations = typeToAnnotationsMap.get(type);
          // Types with no annotations, or whose annotations the pool refuses, get no TypeIdkey, no
          // checkbox and no view.
          if (annotations.isEmpty()) {
            typesTobeRemoved.add(type);
            continue;
          }
          TypeIdkey typeIdKey2 = new TypeIdkey(derivationID, type.getName(), typeSystem);

          if (!annotationPool.addAnnotations(annotations.iterator(), typeIdKey2, jcas)) {
            typesTobeRemoved.add(type);
            continue;
          }
          typeIdKey.add(typeIdKey2);

          AnnotationViewer.View annotationsInPool = annotationPool.getAnnotations(typeIdKey2);

          // Only views of derivation IDs already selected are shown initially; the others sit in
          // the pool until a checkbox turns them on.
          if (derivationID.isSelected()) {
            viewsToShow.add(annotationsInPool);
          }
        }
        for (int i = 0; i < typesTobeRemoved.size(); i++) {
          Type type = typesTobeRemoved.get(i);
          typeToAnnotationsMap.remove(type);
        }
      }

    }
    
    
    
    // The viewer is registered with the shared pane both as this URL's viewer and as a selection
    // listener. Both registrations are undone when the tab closes.
    final AnnotationViewer annotationViewer = new AnnotationViewer(jcas.getDocumentText(), url,
        annotationPool, false, comparisonListTabbedPane, viewsToShow, jcas);
    comparisonListTabbedPane.putAnnotationViewer( url, annotationViewer);
    comparisonListTabbedPane.addAnnotationGroupSelectionListener(annotationViewer);
    final ArrayList<DerivationIDCheckBox> checkBoxes = new ArrayList<DerivationIDCheckBox>();

    final JPanel idCheckboxPanel = new JPanel();
    idCheckboxPanel.setLayout(new BoxLayout(idCheckboxPanel, BoxLayout.Y_AXIS));


    JPanel checkAllPanel = new JPanel();
    checkAllPanel.setLayout(new BoxLayout(checkAllPanel, BoxLayout.X_AXIS));
    JButton checkAllOnButton = new JButton("All On");
    // doClick is used instead of setSelected so that each box's own ActionListener runs and
    // updates the derivation selection and the viewer; boxes already in the target state are left
    // alone.
    checkAllOnButton.addActionListener(new ActionListener(){

      @Override
      public void actionPerformed(ActionEvent e) {
        for(int i = 0; i < checkBoxes.size(); i++){
          JCheckBox box = (JCheckBox)checkBoxes.get(i);
          if(!box.isSelected()){
            box.doClick();
          }
        }

      }});
    JButton checkAllOffButton = new JButton("All Off");
    checkAllOffButton.addActionListener(new ActionListener(){

      @Override
      public void actionPerformed(ActionEvent e) {
        for(int i = 0; i < checkBoxes.size(); i++){
          JCheckBox box = (JCheckBox)checkBoxes.get(i);
          if(box.isSelected()){
            box.doClick();
          }
        }

      }});

    checkAllPanel.add(checkAllOffButton);
    checkAllPanel.add(checkAllOnButton);
    idCheckboxPanel.add(checkAllPanel);


    // Panel order follows the HashMap's iteration, not the order of the used derivation IDs. A
    // derivation with an empty key list gets no titled panel.
    for (Iterator iterator = typeIdKeys.keySet().iterator(); iterator.hasNext();) {

      DerivationID derivationID = (DerivationID) iterator.next();
      ArrayList<TypeIdkey> typeIdKeyList = typeIdKeys.get(derivationID);
      if (!typeIdKeyList.isEmpty()) {
        JPanel panel_ = new JPanel();
        panel_.setLayout(new BoxLayout(panel_, BoxLayout.Y_AXIS));
        panel_.setBorder(BorderFactory.createTitledBorder(derivationID.getUserObject()
            .getComponentID()));
        panel_.setToolTipText(derivationID.toHtmlString());
        idCheckboxPanel.add(panel_);
        for (Iterator iterator2 = typeIdKeyList.iterator(); iterator2.hasNext();) {
          final TypeIdkey typeIdkey = (TypeIdkey) iterator2.next();
          String type = typeIdkey.getType();
          DerivationIDCheckBox checkBox = new DerivationIDCheckBox(derivationID);
          checkBox.setSelected(true);
          // The label is the simple type name, e.g. "org.x.Token" becomes "Token"; a name without
          // dots is kept whole because lastIndexOf returns -1.
          checkBox.setText(type.substring(type.lastIndexOf(".") + 1));
          checkBox.setToolTipText(type);
          // The selection flag is stored on the DerivationID, which every checkbox of that
          // derivation shares. Toggling one type therefore changes the flag for the whole
          // derivation, while only this key's view is shown or hidden.
          checkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              checkBox.getDerivationID().setSelected(checkBox.isSelected());
              comparisonListTabbedPane.repaint();
              if(checkBox.isSelected()){

                annotationViewer.showView(annotationPool.getAnnotations(typeIdkey));
              } else {
                annotationViewer.hideView(annotationPool.getAnnotations(typeIdkey));
              }
              annotationViewer.repaint();

            }
          });
          checkBoxes.add(checkBox);
          // Replaces the full type name tooltip set above with the derivation's HTML description.
          checkBox.setToolTipText(derivationID.toHtmlString());
          final JPanel checkBoxPanel = new JPanel();
          BoxLayout boxLayout = new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS);
          checkBoxPanel.setLayout(boxLayout);

          String key = typeIdkey.getSuperType();
          if(key == null){
            key = typeIdkey.getType();
          }

          // The underline takes the colour the shared pane assigns to this derivation ID, matching
          // how the viewer colours its annotations.
          MatteBorder innerMatteBorder = new UnderlineBorder(annotationViewer.getUnderlineThickness(), 
              null, comparisonListTabbedPane.getColor(typeIdkey.getDerivationID()), 
              annotationViewer.getUnderlineStroke(), annotationViewer.getBorderStroke(), 
              annotationViewer.getUnderlineThickness());
          checkBoxPanel.setBorder(innerMatteBorder);
          if(D.d){
            System.out.println("checkBox = " + checkBox + " " + Thread.currentThread().getStackTrace()[1]);
          }
          checkBoxPanel.add(checkBox);
          checkBoxPanel.add(Box.createHorizontalGlue());
          panel_.add(checkBoxPanel);
        }
      }
    }

      // Matched pairs are registered before the pool's annotation-to-feature-structure map is
      // cleared, since registration looks up a pool feature structure for every gold and test
      // annotation.
      registerComparedAnnotations(jcas, annotationPool, annotationViewer);


      annotationPool.clearAnnotationToFeatureStructureMap();
      idCheckboxPanel.add(Box.createVerticalGlue());
      // Keeps the checkboxes in step when the selection changes elsewhere. setSelected does not
      // fire ActionEvents, so this does not loop back into the checkbox listeners or the viewer.
      final AnnotationGroupSelectionListener checkBoxSyncListener = new AnnotationGroupSelectionListener() {

        @Override
        public void highlightMatchedSelectionChanged(DerivationID annotationGroupID, boolean selected) {
        }

        @Override
        public void annotationGroupSelectionChanged(TypeIdkey typeIdkey, boolean selected) {
          for (int i = 0; i < checkBoxes.size(); i++) {
            DerivationIDCheckBox derivationIDCheckBox = checkBoxes.get(i);
            if (derivationIDCheckBox.getDerivationID().equals(typeIdkey.derivationID)) {
              derivationIDCheckBox.setSelected(selected);
            }
          }
        }
      };
      comparisonListTabbedPane.addAnnotationGroupSelectionListener(checkBoxSyncListener);
    if (D.d) {
      System.out.println("viewer created. " + Thread.currentThread().getStackTrace()[1]);
    }

    final NavigationMenuPanel navPanel = new NavigationMenuPanel(annotationViewer);
    navPanel.setXScrollLock(true);
    navPanel.setYScrollLock(true);

    final NavigationMenuPanel.OuterPanel panel = new NavigationMenuPanel.OuterPanel(navPanel, 22, 31);

    final JScrollPane scrollPane = panel.getScrollPane();
    
    // A separate window holds the annotation table tabs. It is disposed only when the result tab
    // closes.
    JFrame frame = new JFrame("test");
    final AnnotationTableTabbedPane annotationTableTabbedPane = new AnnotationTableTabbedPane(annotationPool, 
        typeIdKeys, comparisonListTabbedPane, annotationViewer, navPanel, panel, jcas);
    annotationViewer.setAnnotationTableTabbedPane(annotationTableTabbedPane);
    frame.getContentPane().add(annotationTableTabbedPane);
    frame.pack();
    frame.setVisible(true);


    NavigationMenuPanel.ButtonsPanel buttonsPanel = panel.getButtonsPanel();
    // Puts the viewer's link-arc and transparency controls and a usage hint into the navigation
    // panel's button area, and hides the panel's own show/hide controls.
    buttonsPanel.getShowHidePanel().setVisible(false);
    buttonsPanel.getNorthPanel().add(annotationViewer.getShowLinkArcButtonPanel());
    JPanel centerButtonsPanel = new JPanel();
    centerButtonsPanel.add(annotationViewer.getTransparentButtonPanel());
    centerButtonsPanel.add(new JLabel("<html>Click underlined sections below to display annotation details.</html>"));

    buttonsPanel.add(centerButtonsPanel, BorderLayout.CENTER);

    panel.add(new JScrollPane(idCheckboxPanel), BorderLayout.EAST);
    if(D.d){
      System.out.println("idCheckboxPanel = " + idCheckboxPanel + " " + Thread.currentThread().getStackTrace()[1]);
    }

    // Non-spanned annotations appear in a left-hand panel only when the viewer returns one; a null
    // result leaves the west side empty.
    JPanel createIndependentNonspanAnnotationsPanel = 
      annotationViewer.createIndependentNonspanAnnotationsPanel();
    if (createIndependentNonspanAnnotationsPanel != null) {
      JScrollPane nonspannedScrollPane = new JScrollPane(
          createIndependentNonspanAnnotationsPanel);
      nonspannedScrollPane.setBorder(BorderFactory.createTitledBorder("Other Annotations"));
      panel.add(nonspannedScrollPane, BorderLayout.WEST);
    }
    scrollPane.getViewport().setLayout(new VerticalOnlyViewportLayout());

    // Starts with no permits, so acquire below waits until the tab-closing listener releases one.
    // process must not run on the Swing event thread, because the job that installs that listener
    // runs there.
    final Semaphore semaphore =new Semaphore(0); 

    // All Swing frame work happens on the event thread. The tab title is the last URL path
    // segment, e.g. "file:/data/doc1.xmi" gives "doc1.xmi", and the new tab is selected.
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        CpmFrame cpmFrame = CpmFrame.getCpmFrame(true);
        SessionResultFrame sessionResultFrame = CpmFrame.getSessionResultFrame(cpmFrame.getCpmPanel());
        CloseButtonTabbedPane closeButtonTabbedPane = sessionResultFrame.addComponent(comparisonListTabbedPane, panel, 
            url.getPath().substring(url.getPath().lastIndexOf("/") + 1), inputFileUrl);
        closeButtonTabbedPane.setSelectedIndex(closeButtonTabbedPane.getTabCount()-1);
        closeButtonTabbedPane.addTabClosingListeners( new TabClosingListener() {

          @Override
          public void tabClosed(int index) {
          }

          // Always allows closing. Only when the closing tab holds this document's panel are the
          // viewer and sync listener unregistered, the table window disposed and the waiting
          // process released.
          @Override
          public boolean tabClosing(int index) {
            Component component = closeButtonTabbedPane.getComponentAt(index);
            if(D.d){
              System.out.println("index = " + index + " " + Thread.currentThread().getStackTrace()[1]);
            }
            if(D.d){
              System.out.println("component = " + component + " " + Thread.currentThread().getStackTrace()[1]);
            }
            if(component.equals(panel)){
              if(D.d){
                System.out.println("removed " + Thread.currentThread().getStackTrace()[1]);
              }

              comparisonListTabbedPane.removeAnnotationGroupSelectionListener(annotationViewer);
              comparisonListTabbedPane.removeAnnotationGroupSelectionListener(checkBoxSyncListener);
              comparisonListTabbedPane.removeAnnotationViewer(annotationViewer);
              frame.dispose();

              semaphore.release();
            }
            return true;
          }
        });
        // On a "property_closed" change of the scroll pane, the same unregistration is done but
        // the semaphore is not released, so process keeps waiting until the tab closes.
        scrollPane.addPropertyChangeListener("property_closed", 
             new PropertyChangeListener() {
                   
                   @Override
                   public void propertyChange(PropertyChangeEvent evt) {
                     if(D.d){
                       System.out.println("null! " + Thread.currentThread().getStackTrace()[1]);
                     }
                     comparisonListTabbedPane.removeAnnotationGroupSelectionListener(annotationViewer);
                     comparisonListTabbedPane.removeAnnotationGroupSelectionListener(checkBoxSyncListener);
                     comparisonListTabbedPane.removeAnnotationViewer(annotationViewer);
                   }
             });

        annotationViewer.setFrame(sessionResultFrame);

      }
    });

    // block until the result tab has been closed
    try {
      // Returns once the tab is closed. On interruption the interrupt flag is set again so the
      // caller can still see it, and process returns without waiting further.
      semaphore.acquire();
    } catch (InterruptedException e) {
      e.printStackTrace();
      Thread.currentThread().interrupt();
    }
  }

  /**
   * For each ComparisonSet in the CAS, collects the pool feature structures of every matched
   * pair's gold and test annotation into one view for its derivation ID. The view starts hidden
   * and is handed to the viewer as a colour-overriding view.
   */
  private void registerComparedAnnotations(JCas jcas, AnnotationPool annotationPool,
      final AnnotationViewer annotationViewer) {
    Type compariosnSetType = jcas.getTypeSystem().getType(ComparisonSet.class.getName());
    FSIterator comparisonSetFS = jcas.getFSIndexRepository().getAllIndexedFS(compariosnSetType);
    while(comparisonSetFS.hasNext()){
      ComparisonSet comparisonSet = (ComparisonSet)comparisonSetFS.next();
      DerivationID id = DerivationID.getDerivationID(comparisonSet);

      FSArray matchedAnnotations = comparisonSet.getMatchedAnnotations();

      AnnotationViewer.View view = new AnnotationViewer.View(id);
      view.setVisible(false);
      ArrayList viewList = new ArrayList();
      for (int i = 0; i < matchedAnnotations.size(); i++) {
        MatchedPair matchedPair = (MatchedPair)matchedAnnotations.get(i);
        view.add(annotationPool.getAnnotationFeatureStructure(matchedPair.getGoldAnnotation()));
        view.add(annotationPool.getAnnotationFeatureStructure(matchedPair.getTestAnnotation()));
      }
      annotationViewer.addColorOverridingView(view);
    }
  }

  /**
   * Pool key naming a derivation ID, a type name and, when found, the first listed super type of
   * the derivation that covers that type.
   */
  public static class TypeIdkey implements Comparable<TypeIdkey>
  {
    public DerivationID getDerivationID()
    {
      return derivationID;
    }


    public String getType()
    {
      return type;
    }
    @Override
    public String toString()
    {
      if(derivationID == null)
        return type + " " + superType;
      else 
        return type + " " + superType + " " + derivationID.toHtmlString();
    }

    public String getSuperType()
    {
      return superType;
    }

    private String superType;
    private String type;
    private DerivationID derivationID;
    /**
     * Resolves super types through the CAS type system. The first listed super type that equals or
     * subsumes the type is kept; when none does, superType stays null. For example, with super
     * types [a.Base] and type a.Token under a.Base, superType becomes "a.Base".
     */
    public TypeIdkey(DerivationID derivationID, String type, TypeSystem typeSystem)
    {
      this.derivationID = derivationID;
      this.type = type;
      Type type2 = typeSystem.getType(type);

      ArrayList<String> superTypes = derivationID.getUserObject().getSuperTypes();
      if (superTypes != null)
        for (int i = 0; i < superTypes.size(); i++) {
          String superTypeId = superTypes.get(i);
          Type superType = typeSystem.getType(superTypeId);
          boolean subsumes = typeSystem.subsumes(superType, type2);
          if (subsumes || superType.equals(type2)) {
            this.superType = superTypeId;
            break;
          }

        }

    }
    /**
     * Variant that resolves super types through Java classes with isAssignableFrom. A null
     * derivation ID makes the type its own super type. A class that cannot be loaded leaves
     * superType null, or at the value set before the failing lookup.
     */
    public TypeIdkey(DerivationID derivationID, String type) {
      this.derivationID = derivationID;
      this.type = type;
      try {
        Class typeClass = Class.forName(type);

        if (derivationID != null) {
          ArrayList<String> superTypes = derivationID.getUserObject().getSuperTypes();
          if (superTypes != null)
          for (int i = 0; i < superTypes.size(); i++) {
            String superTypeId = superTypes.get(i);
            Class superType = Class.forName(superTypeId);
            boolean subsumes = superType.isAssignableFrom(typeClass);
            if (subsumes) {
              this.superType = superTypeId;
              break;
            }
          }
        } else {
          superType = type;
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }
    /**
     * A constant hash keeps keys that equals treats as the same in one bucket, since equality may
     * rest on either the type or the super type name, which no single field hash would respect.
     */
    @Override
    public int hashCode() {
      return 0;
    }
    @Override
    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      }
      if (obj instanceof TypeIdkey) {
        TypeIdkey typeIdkey2 = (TypeIdkey) obj;
        // Keys match when their derivation IDs match, both null or equal, and either the type
        // names match or a non-null super type matches. For example, a.Token and a.Chunk with the
        // same derivation and super type a.Base are equal.
        boolean equals = derivationID == null && typeIdkey2.derivationID == null
            || derivationID != null && derivationID.equals(typeIdkey2.derivationID);
        if(D.d){
          System.out.println("equals = " + equals + " " + Thread.currentThread().getStackTrace()[1]);
        }
        boolean equalTypes = type.equals(typeIdkey2.type) ;
        boolean equalSuperTypes = superType != null && superType.equals(typeIdkey2.superType);
        if(equals && (equalTypes||equalSuperTypes)){
          return true;
        }
        return false;

      } else {
        return false;
      }
    }

    @Override
    public int compareTo(TypeIdkey o) {
      if (this.equals(o)) {
        return 0;
      } else {
        return this.hashCode() - o.hashCode();
      }
    }


  }

  private static class IndependentAnnotationComparator
  {

    public ArrayList getMatchedView1()
    {
      return matchedView1;
    }


    public ArrayList getMatchedView2()
    {
      return matchedView2;
    }


    public ArrayList getUnmatchedView1()
    {
      return unmatchedView1;
    }


    public ArrayList getUnmatchedView2()
    {
      return unmatchedView2;
    }


    /**
     * Pairs each item of view1 with the first item of view2 the comparator reports as equal. One
     * item of view2 may be matched by several items of view1. Items of view2 matched by none go to
     * unmatchedView2; contains uses equals, which SampleAnnotation does not override, so this is
     * an identity test.
     */
    private void compareViews(List view1, List view2) {
      for (int i = 0; i < view1.size(); i++) {
        SampleAnnotation annotation1 = (SampleAnnotation) view1.get(i);
        boolean found = false;
        LOOP2: for (int j = 0; j < view2.size(); j++) {
          SampleAnnotation annotation2 = (SampleAnnotation) view2.get(j);
          if (fullTokenComparator.compare(annotation1, annotation2) == 0) {
            matchedView1.add(annotation1);
            matchedView2.add(annotation2);
            found = true;
            break LOOP2;
          }
        }
        if (!found)
          unmatchedView1.add(annotation1);
      }
      for (int i = 0; i < view2.size(); i++) {
        Object annotation  = view2.get(i);
        if (!matchedView2.contains(annotation))
          unmatchedView2.add(annotation);
      }
    }

    /**
     * The result lists are never cleared, so repeated compareViews calls on one instance add to
     * earlier results.
     */
    ArrayList matchedView1 = new ArrayList();
    ArrayList matchedView2 = new ArrayList();
    ArrayList unmatchedView1 = new ArrayList();
    ArrayList unmatchedView2 = new ArrayList();

  }
  /**
   * Checkbox tied to a DerivationID. The constructor's label (component ID) and selection (the
   * derivation's flag) are later overridden by process, which sets the type name and selects it.
   */
  public static class DerivationIDCheckBox extends JCheckBox
  {

    private DerivationID derivationID;

    public DerivationIDCheckBox(DerivationID derivationID) {
      super(derivationID.getUserObject().getComponentID(), derivationID.isSelected());
      this.derivationID = derivationID;
    }

    public DerivationID getDerivationID()
    {
      return derivationID;
    }

  }
  /**
   * Prints, when D.d is set, the begin method the viewer resolves for Annotation and all public
   * methods of Annotation. The reflection exception is only printed.
   */
  public static void main(String[] args) {
    try {
      if (D.d) {
        System.out.println(AnnotationViewer.getBeginMethod(Annotation.class));
      }
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
    if (D.d) {
      System.out.println(Arrays.deepToString(Annotation.class.getMethods()));
    }
  }
  /**
   * Plain holder of span offsets and a pos string, compared by fullTokenComparator.
   */
  public static class SampleAnnotation{
    int begin;
    int end;
    String pos;
    public int getBegin()
    {
      return begin;
    }
    public int getEnd()
    {
      return end;
    }
    public String getPos()
    {
      return pos;
    }
    public SampleAnnotation(int begin, int end, String pos) {
      this.begin = begin;
      this.end = end;
      this.pos = pos;
    }

  }
  /**
   * Returns 0 only when begin, end and pos all match, and -1 otherwise in either argument order,
   * so it serves as an equality test and not as an ordering. o1's pos must be non-null.
   */
  private static Comparator fullTokenComparator = new Comparator<SampleAnnotation>()
  {
    @Override
    public int compare(SampleAnnotation o1, SampleAnnotation o2)
    {
      if (o1 == null && o2 == null)
        return 0;
      if (o1 == null || o2 == null)
        return -1;
      boolean beginEqual = o1.getBegin() == o2.getBegin();
      boolean endEqual = o1.getEnd() == o2.getEnd();
      boolean posEqual = o1.getPos().equals(o2.getPos());
      if (beginEqual &&
          endEqual &&
          posEqual) {
        return 0;
      }
      return -1;
    }
  };
}
