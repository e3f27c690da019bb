/*
 * A feature-structure panel that holds a FeatureStructureFilter and a TreeViewer and shows feature
 * types as clickable labels. Each TypeToggleButton wraps one SelectableFeatureType and shows
 * whether it is selected by its background colour. A click flips that state and calls
 * fireFeatureSelectionChanged on the FeatureSelector, which the button reaches through its
 * XMLFeatureStructureButtonRenderer. The renderer keeps that back-reference in a field filled by
 * setSelector, so it has to be set before any button is clicked.
 */
package treeviewer.hpsg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.text.html.StyleSheet;

import treebank.DerivationNode;

import treeviewer.TreeViewer;

public class FeatureSelector extends HPSGFeatureStructurePanel {

  private TreeViewer treeViewer;

  private FeatureStructureFilter filter;

  /**
   * A label acting as a toggle: the selected flag is kept in this class rather than in a button
   * model, and it is shown only through the background colour.
   */
  static class TypeToggleButton extends JLabel {
    FeatureStructureFilter.SelectableFeatureType sft;
    XMLFeatureStructureButtonRenderer renderer;
    private Color backgournd = Color.WHITE;
    private Color selectedBackground;

    boolean selected;

    public boolean isSelected() {
      return selected;
    }

    /**
     * Changing the flag through this method also resets the background, so selection should change
     * here rather than by writing the field directly.
     */
    public void setSelected(boolean selected) {
      this.selected = selected;
      if (selected) {
        this.setBackground(this.selectedBackground);
      } else {
        this.setBackground(this.backgournd);
      }
    }

    private TypeToggleButton(FeatureStructureFilter.SelectableFeatureType type, XMLFeatureStructureButtonRenderer render) {
      super(type.toString());
      System.out.println("typetogglecreated! ");
      this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

      this.setBackground(this.backgournd);
      // A label paints its background only when opaque.
      this.setOpaque(true);
      // The smaller font is derived from the label's current font, so it keeps that font's family
      // and style at 9 points.
      Font font = this.getFont();
      Font miniFont = font.deriveFont(9f);
      this.setFont(miniFont);

      this.renderer = render;
      this.sft = type;
      this.addMouseListener(new MouseAdapter() {

        // Each click flips the selection and then notifies the selector. renderer.selector is read
        // at click time, so it must have been set through setSelector by then.
        public void mouseClicked(MouseEvent e) {
          setSelected(!isSelected());
          renderer.selector.fireFeatureSelectionChanged();
        }
      });
    }
  }

  public FeatureSelector(FeatureStructureFilter filter, StyleSheet sheet, TreeViewer viewer) {
    super(null, null, null);
    throw new Error("Unresolved compilation problems: \n\tImplicit super constructor HPSGFeatureStructureLabelRenderer() is undefined for default constructor. Must define an explicit constructor\n\ttype cannot be resolved or is not a field\n\tThe constructor HPSGFeatureStructurePanel(HPSGFeatureStructure, null, StyleSheet, new FeatureSelector.XMLFeatureStructureButtonRenderer(){}) is undefined\n\tThe constructor HPSGFeatureStructureNodeRenderer(FeatureStructureFilter, StyleSheet) is undefined\n");
  }

  /**
   * Holds the back-reference that its toggle buttons use to reach the owning FeatureSelector.
   */
  static class XMLFeatureStructureButtonRenderer extends HPSGFeatureStructureLabelRenderer {
    FeatureSelector selector;

    private XMLFeatureStructureButtonRenderer() {
      super(false);
      throw new Error("Unresolved compilation problems: \n\tImplicit super constructor HPSGFeatureStructureLabelRenderer() is undefined for default constructor. Must define an explicit constructor\n\ttype cannot be resolved or is not a field\n\tThe constructor HPSGFeatureStructurePanel(HPSGFeatureStructure, null, StyleSheet, new FeatureSelector.XMLFeatureStructureButtonRenderer(){}) is undefined\n\tThe constructor HPSGFeatureStructureNodeRenderer(FeatureStructureFilter, StyleSheet) is undefined\n");
    }

    public void setSelector(FeatureSelector selector) {
      this.selector = selector;
    }

    public Component getFeatureLabel(DerivationNode node, String s, String s1, StyleSheet sheet) {
      throw new Error("Unresolved compilation problem: \n\ttype cannot be resolved or is not a field\n");
    }
  }

  public void fireFeatureSelectionChanged() {
    throw new Error("Unresolved compilation problem: \n\tThe constructor HPSGFeatureStructureNodeRenderer(FeatureStructureFilter, StyleSheet) is undefined\n");
  }
}
