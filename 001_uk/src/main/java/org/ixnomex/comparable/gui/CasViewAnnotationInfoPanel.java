/*
 * Shows the AnnotationTableTabbedPane of one registered AnnotatedCasViewPanel at a time, and adds
 * a combo box of view names once more than one panel is registered. Registering a panel hooks
 * handlers on it and on its tabbed pane. A view change or a tab-pane change then makes that panel
 * current, as does picking a name in the box. Each such change goes through
 * setCurrentAnnotationInfo into updateView, which rebuilds the panel's contents.
 */
package org.ixnomex.comparable.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.uima.jcas.JCas;

/**
 * A container for showing the AnnotationTableTabbedPane associated with each view of a CAS.
 */

public class CasViewAnnotationInfoPanel extends JPanel {

  private static final long serialVersionUID = -8678340012102420382L;


  /**
   * Stays null until the first registration, so until then updateView adds no tabbed pane.
   */
  private AnnotatedCasViewPanel currentView;
  private JComboBox box;
  private List<AnnotatedCasViewPanel> viewPanels = new ArrayList<AnnotatedCasViewPanel>();

  private ActionListener boxListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
      String viewName = (String) box.getSelectedItem();
      // The first registered panel with the selected name wins, so later panels sharing that view
      // name can't be reached through the box.
      for (AnnotatedCasViewPanel panel : viewPanels) {
        if (viewName.equals(panel.getCasView().getViewName())) {
          setCurrentAnnotationInfo(panel);
          return;
        }
      }
    }
  };

  /**
   * Ctor
   *
   */
  public CasViewAnnotationInfoPanel() {
    super(new BorderLayout());
    // updateView adds the box to the panel only when more than one panel is registered.
    box = new JComboBox();
  }


  /**
   * Register a window panel for the CasView paired to this AnnotationInfoPanel.
   *
   * @param viewPanel The AnnotatedCasViewpanel to register.
   */
  public void registerAnnotationCasViewPanel(AnnotatedCasViewPanel viewPanel) {
    synchronized (viewPanels) {
      viewPanels.add(viewPanel);
      viewPanel.addHandler(new ViewPanelHandler(viewPanel));
      viewPanel.getAnnotationTableTabbedPane().addHandler(new AnnotationInfoHandler(viewPanel));
      setCurrentAnnotationInfo(viewPanel);
    }
  }

  /**
   * Static, so this one lock is shared by all instances.
   */
  private static Integer currentViewSync = 1;

  private void setCurrentAnnotationInfo(AnnotatedCasViewPanel viewPanel) {
    synchronized (currentViewSync) {
      currentView = viewPanel;
      updateView();
    }
  }

  private void updateView() {
    synchronized (box) {
      // Detaching the listener while items are removed, added and selected keeps those changes
      // from firing it and re-entering setCurrentAnnotationInfo.
      box.removeActionListener(boxListener);
      box.removeAllItems();
      removeAll();
      synchronized (viewPanels) {
        if (viewPanels.size() > 1) {
          // The set drops duplicate view names, and its iteration order, not registration order,
          // decides the item order.
          Set<String> viewNames = new HashSet<String>();
          for (AnnotatedCasViewPanel panel : viewPanels) {
            viewNames.add(panel.getCasView().getViewName());
          }
          for (String viewName : viewNames) {
            box.addItem(viewName);
          }
          JLabel label = new JLabel("View: ");
          JPanel p = new JPanel(new FlowLayout());
          p.add(label);
          p.add(box);
          add(p, BorderLayout.NORTH);
        }
      }
      synchronized (currentViewSync) {
        if (currentView != null) {
          AnnotationTableTabbedPane pane = currentView.getAnnotationTableTabbedPane();
          // Without a constraint, BorderLayout puts the pane in the center, below the selector.
          add(pane);
          String viewName = currentView.getCasView().getViewName();
          // With a single panel the box is empty, so this selection has no effect.
          box.setSelectedItem(viewName);
        }
      }
      box.validate();
      box.repaint();
      validate();
      box.addActionListener(boxListener);
    }
  }

  class AnnotationInfoHandler implements AnnotationTableTabbedPane.Handler {

    private AnnotatedCasViewPanel viewPanel;

    public AnnotationInfoHandler(AnnotatedCasViewPanel viewPanel) {
      this.viewPanel = viewPanel;
    }

    @Override
    public void onChange() {
      setCurrentAnnotationInfo(this.viewPanel);
    }
  }


  class ViewPanelHandler implements AnnotatedCasViewPanel.AnnotatedCasViewPanelHandler {

    private AnnotatedCasViewPanel viewPanel;

    public ViewPanelHandler(AnnotatedCasViewPanel viewPanel) {
      this.viewPanel = viewPanel;
    }

    @Override
    public void onViewChange(JCas jcas) {
      // Each view change registers another handler on the panel's tabbed pane before making this
      // panel current.
      viewPanel.getAnnotationTableTabbedPane().addHandler(
              new AnnotationInfoHandler(this.viewPanel));
      setCurrentAnnotationInfo(this.viewPanel);
    }
  }

}
