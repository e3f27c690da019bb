/*
 * Builds table columns from a FeatureWeightTableModel, groups neighbouring columns under shared
 * header groups, and keeps text highlights in an AnnotationViewer in step with the cell selection.
 * The constructor sets a renderer, a groupable header, mouse handling and one selection listener.
 * That listener is attached to both the row and the column selection models. On each selection
 * event it compares the current selected rows and columns with the arrays saved in the two fields.
 * It then removes highlights for cells that left the selection and adds them for cells that
 * entered it, keeping each highlight tag in a map so it can be removed later.
 */
package org.ixnomex.comparable.gui;

import d.D;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import calbezo.gui.NavigationMenuPanel;

import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.DiscontinuousAnnotation;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;

import treebank.DerivationNode;

public class FeatureWeightTable extends AnnotationViewerLinkedTable {

   
    /**
     * Snapshots of getSelectedRows and getSelectedColumns from the last selection event; both stay
     * null until the first event, and the diff helper then reports nothing as removed, so the
     * removal loops never read them while null.
     */
    private int[] previousSelectedRows;
    private int[] previousSelectedColumns;

    
    
    public FeatureWeightTable(final FeatureWeightTableModel annotationTableModel, final AnnotationViewer annotationViewer,
            final NavigationMenuPanel navigationMenuPanel, final NavigationMenuPanel.OuterPanel outerPanel, final AnnotationPool annotationPool) {
        super(annotationTableModel, annotationViewer, navigationMenuPanel, outerPanel, annotationPool);
        
        // Cells of this class show no text when null and the fixed text "[Select]" for any other
        // value, whatever the value holds.
        super.setDefaultRenderer(DiscontinuousAnnotation.class, new DefaultTableCellRenderer() {
            
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                    int column) {
                JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                if (value == null) {
                    label.setText("");
                } else {
                                                 
                    String datestring = "[Select]";
                    
                    label.setText(datestring);
                }
                return label;
            }
        });
      
        
       
        // The custom column model must be in place before the header is built on it and before
        // columns are added below.
        final NewGroupableTableColumnModel tableColumnModel = new NewGroupableTableColumnModel();
        setColumnModel(tableColumnModel);
        // Registers the UI class name under the key "NewGroupableTableHeaderUI" so Swing's
        // UIManager can resolve the header's UI delegate.
        UIManager.put("NewGroupableTableHeaderUI", NewGroupableTableHeaderUI.class.getName());
        final NewGroupableTableHeader groupableTableHeader = new NewGroupableTableHeader(tableColumnModel) {
            public String getToolTipText(MouseEvent e) {
                int c = columnAtPoint(e.getPoint());
                String columnName = getTable().getColumnName(c);
                return super.getToolTipText(e);
            }
            
            public boolean getResizingAllowed() {
            	return true;
            }
        };

        groupableTableHeader.setResizingAllowed(true);
        groupableTableHeader.setDefaultRenderer(new CasURLHeaderRenderer(" "));
        setTableHeader(groupableTableHeader);
        
        if(D.d) System.out.println("this.getColumnCount() = "+this.getColumnCount()+" "+Thread.currentThread().getStackTrace()[1]);
          
        String prefix = null;
        NewColumnGroup columnGroup = null;
       // Columns are created by hand, one per model column with model index i, so the initial view
       // order matches the model order.
       for (int i=0;i<annotationTableModel.getColumnCount();i++) {
            String columnName = annotationTableModel.getColumnName(i);
            
        	if(D.d) System.out.println("columnName = "+columnName+" "+Thread.currentThread().getStackTrace()[1]);
            
        	
            TableColumn column = new TableColumn(i);
            addColumn(column);

           
            column.setHeaderRenderer(new CasURLHeaderRenderer(" "));
                       
           
            // The name is split on single whitespace characters, and its last token is the group
            // key. For example, "weight en" and "score en" share group "en", and a following "rank
            // de" opens group "de".
            String columnNames[] =  columnName.split("\\s");
            // JTable.addColumn set the header value from the model's column name, so looking the
            // column up by that name returns the TableColumn just added.
            column = this.getColumn(columnName);
            
            // A name without whitespace is left ungrouped and does not reset prefix, so "a en",
            // "b", "c en" places a and c in the same group.
            if(columnNames.length>1) { // for some columns there is no namespace / prefix etc... only columns with this data are included in groups
            	String currentPrefix = columnNames[columnNames.length-1];
            
	            if(prefix==null) {
	            	prefix = currentPrefix;
	            	// tableHeader now refers to groupableTableHeader, so the group header is drawn
	            	// with the CasURLHeaderRenderer set above.
	            	columnGroup = new NewColumnGroup(tableHeader.getDefaultRenderer(), prefix);
	            
	            
	            	groupableTableHeader.addGroup(columnGroup);
	                columnGroup.add(column);
	            	
	            } else if(!prefix.equals(currentPrefix)) {
	            	prefix = currentPrefix;
	            	columnGroup = new NewColumnGroup(tableHeader.getDefaultRenderer(), prefix);
	                groupableTableHeader.addGroup(columnGroup);
	                columnGroup.add(column);
	            } else {
	            	columnGroup.add(column);
	            }
            }
        }
    	

        
        // With both row and column selection enabled, the selected cells are every pairing of a
        // selected row with a selected column; the listener below relies on this cross product.
        super.setColumnSelectionAllowed(true);
        super.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        super.addMouseListener(new MouseAdapter() {
            private int targetRow = -1;

            // Remembers the model row of a press on an AnnotationFeatureStructure column; view
            // indices are converted so that sorting or column moves do not change which model cell
            // is meant.
            public void mousePressed(MouseEvent e) {
                Point pt = e.getPoint();

                JTable table = ((JTable)e.getComponent());
                int mcol = table.convertColumnIndexToModel(table.columnAtPoint(pt));
                int vrow = table.rowAtPoint(e.getPoint());
                int mrow = (vrow >= 0)?table.convertRowIndexToModel(vrow):-1;

                Class columnClass = table.getModel().getColumnClass(mcol);
                if (mrow >= 0 && columnClass.equals(AnnotationFeatureStructure.class)) {
                    targetRow = mrow;
                }
                           
            }

            // On release over a DiscontinuousAnnotation cell, the cell value is read from the
            // model as a LinkedAnnotationSet and printed.
            public void mouseReleased(MouseEvent e) {
                JTable table = ((JTable)e.getComponent());

            	Point pt = e.getPoint();

                int mcol = table.convertColumnIndexToModel(table.columnAtPoint(pt));
                int vrow = table.rowAtPoint(e.getPoint());
                int mrow = (vrow >= 0) ? table.convertRowIndexToModel(vrow) : -1;

                Class columnClass = table.getModel().getColumnClass(mcol);
                if (mrow >= 0 && columnClass.equals(DiscontinuousAnnotation.class)) {
                	
                
                	// These casts require the table to sit in a JScrollPane whose parent is a
                	// FeatureWeightTabbedPane; any other containment throws ClassCastException
                	// here.
                	JViewport viewport = (JViewport) table.getParent();                		
                   	JScrollPane scrollPane = (JScrollPane) viewport.getParent();                
                    FeatureWeightTabbedPane tab = (FeatureWeightTabbedPane) scrollPane.getParent();
                    
                    
                    FeatureWeightTableModel relationTableModel = (FeatureWeightTableModel) table.getModel();
                    LinkedAnnotationSet valueAt = (LinkedAnnotationSet) relationTableModel.getValueAt(mrow, mcol);


                    
                    if(D.d) System.out.println("valueAt = "+valueAt+" "+Thread.currentThread().getStackTrace()[1]);

                    
                    if(valueAt != null) {

                        System.out.println("valueAt = "+valueAt+" "+Thread.currentThread().getStackTrace()[1]);

                    }


                }
                
            	// Cleared on every release, so a press only counts until the next release.
            	targetRow=-1;    
            }
        });

        
        // A single instance serves both selection models, so one click can fire it twice; because
        // each call diffs against the saved arrays, the second call only handles what the first
        // did not.
        final ListSelectionListener selectionListener = new ListSelectionListener() {
        			
            private Point[] previousSelectedPoints;
        	// Maps each highlighted Annotation to the tag returned by addHighlight, which
        	// removeHighlight later needs.
        	private HashMap<Annotation, Object> annotationFeatureStructureToTagMap = new HashMap<Annotation, Object>();
            
			public void valueChanged(ListSelectionEvent e) {
            	
            	int selectedRow = getSelectedRow();
            	
            	int[] selectedRows = getSelectedRows();            	
               	
            	int selectedColumn = getSelectedColumn();            	
               	
            	int[] selectedColumns = getSelectedColumns();
              
            	ArrayList<Integer> rowsAdded = new ArrayList<Integer>();
            	ArrayList<Integer> rowsRemoved = new ArrayList<Integer>();
                getNewlySelectedIndexes(selectedRows, previousSelectedRows, rowsAdded, rowsRemoved);

            	ArrayList<Integer> columnsAdded = new ArrayList<Integer>();
            	ArrayList<Integer> columnsRemoved = new ArrayList<Integer>();
                getNewlySelectedIndexes(selectedColumns, previousSelectedColumns, columnsAdded, columnsRemoved);

              
                // Cells that left the selection are the removed columns paired with the previous
                // rows, plus the removed rows paired with the previous columns.
                for(Integer column : columnsRemoved) {
                    for(int i = 0; i < previousSelectedRows.length; i++) {
                    	int row = previousSelectedRows[i];
                    	removeHighlights(annotationViewer, column, row);
                    }
                }

                for(Integer row : rowsRemoved) {
                    for(int i = 0; i < previousSelectedColumns.length; i++) {
                    	int column = previousSelectedColumns[i];
                    	removeHighlights(annotationViewer, column, row);
                    }
                }

                
                // Cells that entered the selection are the added columns paired with the current
                // rows, plus the added rows paired with the current columns.
                for(Integer column : columnsAdded) {
                    for(int i = 0; i < selectedRows.length; i++) {
                    	int row = selectedRows[i];
                    	addHighlights(annotationViewer, column, row);
                    }
                }

                for(Integer row : rowsAdded) {
                    for(int i = 0; i < selectedColumns.length; i++) {
                    	int column = selectedColumns[i];
                    	// Skips cells already highlighted by the loop above. For example, going
                    	// from rows {1} and columns {2} to rows {1,3} and columns {2,4} gives
                    	// (1,4) and (3,4) in the first loop, then (3,2) here, with (3,4) skipped.
                    	if(columnsAdded.contains(column)) continue;
                    	addHighlights(annotationViewer, column, row);
                    }
                }

                
                // Saved only after both diffs are applied, so the next event compares against this
                // selection.
                previousSelectedColumns = selectedColumns;
                previousSelectedRows = selectedRows;
                
                
                // The repaint is queued on the event thread to run after the current selection
                // event has finished.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        navigationMenuPanel.repaint();
                    }
            	});

            }            

            private void removeHighlights(
                    AnnotationViewer annotationViewer, Integer column, int row) {
                AnnotationTableModel annotationTableModel = (AnnotationTableModel) getModel();
                LinkedAnnotationSet linkedAnnotationSet = (LinkedAnnotationSet) annotationTableModel.getValueAt(row, column);
                // Cells with no set or no linked annotations have nothing to remove.
                if(linkedAnnotationSet==null || linkedAnnotationSet.getLinkedAnnotations()==null) return;
                FSArray fragments = linkedAnnotationSet.getLinkedAnnotations();



                for(int j = 0; j < fragments.size(); j++) {
                    // only annotations were highlighted in addHighlights
                    if(!(fragments.get(j) instanceof Annotation)) continue;
                    Annotation fragment = (Annotation)fragments.get(j);
                    Object tag = annotationFeatureStructureToTagMap.get(fragment);
                    annotationViewer.removeHighlight(tag);
                    // Dropping the entry after removal keeps the map limited to highlights still
                    // shown.
                    annotationFeatureStructureToTagMap.remove(fragment);


                }  
            }

            private void addHighlights(
                    AnnotationViewer annotationViewer, Integer column, int row) {                	
            	AnnotationTableModel annotationTableModel = (AnnotationTableModel)getModel();
                LinkedAnnotationSet linkedAnnotationSet = (LinkedAnnotationSet) annotationTableModel.getValueAt(row, column);                
                
                
                if(D.d) System.out.println("column = "+column+" "+Thread.currentThread().getStackTrace()[1]);

                if(D.d) System.out.println("row = "+row+" "+Thread.currentThread().getStackTrace()[1]);
                
                
                
                if(linkedAnnotationSet==null || linkedAnnotationSet.getLinkedAnnotations()==null) return;
                FSArray fragments = linkedAnnotationSet.getLinkedAnnotations();
 
                for(int j = 0; j < fragments.size(); j++) {
                	Object fs = fragments.get(j);

                	// Only Annotation fragments get a highlight. Other feature structures are
                	// looked up in the pool for debug output only, which is why removeHighlights
                	// skips them.
                	if(fs instanceof Annotation) {
	               		
	                	Annotation fragment = (Annotation) fs;
	                	if(D.d) System.out.println("fragment = "+fragment+" "+Thread.currentThread().getStackTrace()[1]);
	                		
	                	// The highlight covers the fragment's begin to end offsets in the viewer's
	                	// text.
	                	Object tag = annotationViewer.addHighlight(fragment.getBegin(), fragment.getEnd(), AnnotationViewer.SELECTION_HIGHLIGHT_PAINTER);
	                	annotationFeatureStructureToTagMap.put(fragment, tag);
                	} else {
                		
                		AnnotationFeatureStructure afs = annotationPool.getAnnotationFeatureStructure(fs);
                    	
                		DerivationNode outerSkeletonDerivationNode = afs.getOuterSkeletonDerivationNode();
                    	
                        if(D.d) System.out.println("annotationFeatureStructure = "+afs+" "+Thread.currentThread().getStackTrace()[1]);
                        if(D.d) System.out.println("outerSkeletonDerivationNode = "+outerSkeletonDerivationNode+" "+Thread.currentThread().getStackTrace()[1]);

                		
                	
                	}
                	
                }
                
                
            }

        };
        super.getSelectionModel().addListSelectionListener(selectionListener);
        getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);
    }

	/**
	 * Fills the two lists with indices added to and removed from the selection.
	 * Arrays.binarySearch requires both arrays in ascending order, which JTable's getSelectedRows
	 * and getSelectedColumns provide. For example, previous [1,3] and current [3,5] give added [5]
	 * and removed [1]. A null previous array marks every current index as added and none as
	 * removed.
	 */
	private static void getNewlySelectedIndexes(final int[] selectedRows, final int[] previousSelectedRows,
			ArrayList<Integer> newlySelectedIndexes, ArrayList<Integer> newlyRemovedIndexes) {
		int row;
		for(int i = 0; i < selectedRows.length; i++) {
		    row = selectedRows[i];
		    if(previousSelectedRows == null || Arrays.binarySearch(previousSelectedRows, row) < 0) {
		    	newlySelectedIndexes.add(row);
		    }
		}
		if(previousSelectedRows != null) {
			for(int i = 0; i < previousSelectedRows.length; i++) {
			    row = previousSelectedRows[i];
			    if(selectedRows == null || Arrays.binarySearch(selectedRows, row) < 0) {
			    	newlyRemovedIndexes.add(row);
			    }
			}
		}
	}
	

    
}
