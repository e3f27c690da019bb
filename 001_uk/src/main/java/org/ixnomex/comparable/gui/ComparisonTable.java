/*
 * Shows annotation comparison results as a sortable Swing table whose rows pair gold-standard and
 * test derivation ids with their per-metric scores. The main constructor installs a custom row
 * sorter, per-type cell renderers, a groupable header with its own mouse handling, and a click
 * listener that toggles derivation selection and notifies the owning ComparisonListTabbedPane. The
 * sorter and the number renderer both read getLastGoldColumnIndex, which depends on header names,
 * so the column layout must exist before rendering or sorting. replaceTableValues writes one
 * document's statistics into the row vectors from totalTabResults, which must be set beforehand
 * through setTotalTabResults.
 */
package org.ixnomex.comparable.gui;

import d.D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.RowFilter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator.DerivationID;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator.F1ScoreResult;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator.ID;

import treebank.GraphNode;

/**
 * Column layout relied on by replaceTableValues and the tooltips: id columns first (gold half,
 * then test half), then groups of statistic columns; gold columns carry the gold marker in their
 * names.
 */
public class ComparisonTable extends JTable {

	/**
	 * Pairs a display number with an optional derivation id; ordering uses only the number, so two
	 * entries with equal numbers compare as equal even when their ids differ.
	 */
	public static class MatchedDerivationID implements Comparable<MatchedDerivationID>{
		
		/**
		 * Boxed, so compareTo can delegate to Integer.compareTo; the constructor always fills it
		 * from an int, so it is never null.
		 */
		private Integer number;
		private DerivationID derivationId;
		
		public MatchedDerivationID(int number, DerivationID derivationId) {
			this.number = number;
			this.derivationId = derivationId;
		}

		@Override
		public int compareTo(MatchedDerivationID o) {
			return number.compareTo(o.number);
		}

		/** The number the table shows (none without a derivation id), e.g. in its CSV. */
		@Override
		public String toString() {
			return derivationId == null ? "" : number.toString();
		}
	}
	
	/**
	 * Draws a MatchedDerivationID cell as a checkbox labelled with its number; the check mirrors
	 * the id's selected flag, and a 3-pixel underline marks selection.
	 */
	private final class MatchedDerivationIDTableCellRenderer extends JCheckBox implements TableCellRenderer  {

		private MatchedDerivationID matchedDerivationID;

		public MatchedDerivationIDTableCellRenderer() {
			setHorizontalTextPosition(SwingConstants.RIGHT);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Colours follow the table's selection colours so the checkbox blends in with both
			// selected and unselected rows.
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}

			matchedDerivationID = (MatchedDerivationID) value;
			DerivationID derivationID = matchedDerivationID.derivationId;
			// Without an id the cell is a blank, unchecked, opaque checkbox returned directly
			// rather than wrapped in a panel.
			if (derivationID == null) {
				setText("");
				setSelected(false);
				setOpaque(true);
				return this;
			}

			setText(Integer.toString(matchedDerivationID.number));
			setSelected(derivationID.isSelected());

			Color color = AnnotationViewer.OVERRIDE_COLOUR;

			// A new panel on each call carries the underline border; the checkbox is made
			// non-opaque so the panel's background shows through it.
			JPanel panel = new JPanel();
			BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.X_AXIS);
			panel.setLayout(boxLayout);

			panel.add(this);
			panel.setBackground(getBackground());
			setOpaque(false);
			
			int underlineThickness = 3; 

			if (derivationID.isSelected()) {
				panel.setBorder(BorderFactory.createMatteBorder(0, 0,
						underlineThickness, 0, color));
				return panel;
			} else {
				// Unselected cells still get a 3-pixel border, drawn in the background colour, so
				// row height and text position match selected cells.
				panel.setBorder(BorderFactory.createMatteBorder(0, 0,
						underlineThickness, 0, getBackground()));
				return panel;
			}
		}
	}

   /**
    * Row sorter that reverses numeric order and, while firstColumnFirstKey is true, puts the last
    * gold column in front of any user-chosen key.
    */
   private final class TableRowSorterExtension extends TableRowSorter<TableModel> {
	  private boolean firstColumnFirstKey = true;

	  public boolean isFirstColumnFirstKey() {
		  return firstColumnFirstKey;
	  }

	  public void setFirstColumnFirstKey(boolean firstColumnFirstKey) {
		  this.firstColumnFirstKey = firstColumnFirstKey;
	  }

	private TableRowSorterExtension(TableModel model) {
		  super(model);
	  }

	  @Override
	  @SuppressWarnings("unchecked")
      public Comparator<?> getComparator(int column) {
		  // The comparator is chosen from the model's declared column class, not from the cell
		  // values.
		  Class<?> columnClass = getModel().getColumnClass(column);
		  if (D.d) {
			  System.out.println("columnClass = " + columnClass + " " + Thread.currentThread().getStackTrace()[1]);
		  }

		  if (Number.class.isAssignableFrom(columnClass)) {
			  if (D.d) {
				  System.out.println("columnClass = " + columnClass + " " + Thread.currentThread().getStackTrace()[1]);
			  }

			  // Reversed numeric order: o2 - o1 makes larger values sort first under ascending.
			  // Values are compared exactly, so 45.9 sorts before 45.3.
			  return new Comparator<Number>() {

				  @Override
				  public int compare(Number o1, Number o2) {
					  double diff = o2.doubleValue() - o1.doubleValue();
					  if (D.d) {
						  System.out.println("o1 = " + o1 + " " + Thread.currentThread().getStackTrace()[1]);
					  }
					  if (D.d) {
						  System.out.println("o2 = " + o2 + " " + Thread.currentThread().getStackTrace()[1]);
					  }
					  if (D.d) {
						  System.out.println("diff = " + diff + " " + Thread.currentThread().getStackTrace()[1]);
					  }
					  return Double.compare(o2.doubleValue(), o1.doubleValue());
				  }
			  };
		  }
		  else if (MatchedDerivationID.class.isAssignableFrom(columnClass)) {
			  return new Comparator<MatchedDerivationID>() {

				  @Override
				  public int compare(MatchedDerivationID o1, MatchedDerivationID o2) {
					  // Subtracting o1 from o2 gives descending number order under an ascending
					  // key: comparing 3 with 7 yields 4, so 7 comes first.
					  double diff = o2.number - o1.number;
					  return (int)diff;
				  }
			  };
		  }
		  else {
			  return super.getComparator(column);
		  }

	  }

	/**
	 * Returns a new key for the same column with the opposite order; any order other than
	 * ASCENDING, UNSORTED included, becomes ASCENDING.
	 */
	private SortKey toggle(SortKey key) {
		if (key.getSortOrder() == SortOrder.ASCENDING) {
		       return new SortKey(key.getColumn(), SortOrder.DESCENDING);
	    }
		return new SortKey(key.getColumn(), SortOrder.ASCENDING);
	}

	private void checkColumn(int column) {
	       if (column < 0 || column >= getModelWrapper().getColumnCount()) {
	           throw new IndexOutOfBoundsException(
	               "column beyond range of TableModel");
	       }
	}

   /**
    * Works on the list returned by getSortKeys, so under firstColumnFirstKey index 0 is the
    * prepended gold key and index 1 the user's primary key. Clicking that primary column again
    * flips its order, a column that is not yet a key is inserted at the front as ASCENDING, and
    * any other existing key is moved to the front as ASCENDING.
    */
   @Override
   public void toggleSortOrder(int column) {
	       checkColumn(column);
	       if (isSortable(column)) {
	           List<SortKey> keys = new ArrayList(getSortKeys());
			   // The scan includes index 0, and -1 means the column is not yet a key.
			   int maxSortIndex = 0;
			   int sortIndex;
			   for (sortIndex = keys.size()-1; sortIndex >= maxSortIndex; sortIndex--) {
	               if (keys.get(sortIndex).getColumn() == column) {
	            	   break;
	               }
	           }
	           // Example with keys [gold, colA, colB] and firstColumnFirstKey set: clicking colA
	           // (index 1) toggles it in place, while clicking colB (index 2) removes it and
	           // inserts colB ASCENDING at index 0, ahead of the gold key.
	           if (sortIndex == -1) {
	               // Key doesn't exist
	               SortKey sortKey = new SortKey(column, SortOrder.ASCENDING);
	               keys.add(0, sortKey);
	           }
			   else if (firstColumnFirstKey && sortIndex == 1 || !firstColumnFirstKey && sortIndex == 0) {
				   if (firstColumnFirstKey) {
					   keys.set(1, toggle(keys.get(1)));
				   }
				   else {
					   keys.set(0, toggle(keys.get(0)));
				   }
	           }
			   else {
	               keys.remove(sortIndex);
	        	   keys.add(0, new SortKey(column, SortOrder.ASCENDING));
	           }
	           // Only keep maxKeys around
	           if (keys.size() > getMaxSortKeys()) {
	               // The sublist keeps the front of the list, so the most recently clicked keys
	               // stay and the keys at the end are dropped.
	               keys = keys.subList(0, getMaxSortKeys());
	           }
	           setSortKeys(keys);
	       }
	   }

	   /**
	    * With firstColumnFirstKey set, returns a new list with the last gold column DESCENDING in
	    * front of the stored keys and the first stored key's order flipped; otherwise returns the
	    * stored keys unchanged. Example: stored [colA ASCENDING] becomes [gold DESCENDING, colA
	    * DESCENDING].
	    */
	   @Override
	public List<? extends SortKey> getSortKeys() {
		if (!firstColumnFirstKey) {
			return super.getSortKeys();
		}
		List<? extends SortKey> keys = super.getSortKeys();
		ArrayList<SortKey> newKeys = new ArrayList();
		newKeys.add(new SortKey(getLastGoldColumnIndex(), SortOrder.DESCENDING));
		newKeys.addAll(keys);
		// Toggle second column descending/ascending
		if (newKeys.size() > 1) {
			SortKey sortKey = newKeys.remove(1);
			SortKey toggledKey = toggle(sortKey);
			newKeys.add(1, toggledKey);
		}
		return newKeys;
	}
   }

	/**
	 * Scans header names from the left and stops at the first name without the gold marker,
	 * returning the last marked index. It returns 0 when no column is marked or the first is
	 * unmarked. Example: names [A<!--Gold-->, B<!--Gold-->, C] give 1.
	 */
	public int getLastGoldColumnIndex() {
		int index = 0;
		for(int i = 0;i < getColumnCount();i++) {
			String columnName = getColumnName(i);
			if (!columnName.contains("<!--Gold-->")) {
				break;
			}
			index = i;
		}
		return index;
	}

	/**
	 * Reaches the custom sorter through the field kept by the constructor; the filter is passed on
	 * as a raw type.
	 */
	public void setRowFilter(RowFilter filter) {
		sorter.setRowFilter(filter);
	}

	/**
	 * Only sets the flag; no re-sort is started here.
	 */
	public void switchTableSorter(boolean firstColumnFirstKey) {
		sorter.setFirstColumnFirstKey(firstColumnFirstKey);
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		// Builds an HTML tooltip for the row under the mouse from the header's top-level group
		// names. Gold-group cells are joined with commas, then a line break comes before the
		// comparison-group cells, and the first column of any other group closes the HTML and ends
		// the scan. Example: gold "a" and comparisons "b", "c" give <html>a<br>b, c<br></html>.
		int rowAtPoint = rowAtPoint(e.getPoint());
		// The view row is converted to a model row because the model is read directly while the
		// view may be sorted or filtered.
		int row = convertRowIndexToModel(rowAtPoint);
		TableModel m = getModel();
		StringBuilder stringBuilder = new StringBuilder("<html>");
		NewGroupableTableHeader groupableTableHeader = (NewGroupableTableHeader)getTableHeader();
		boolean comparison = false;
		for(int i = 0;i < getColumnCount();i++) {
			NewColumnGroup columnGroup = groupableTableHeader.getColumnGroupAt(i, 0);
			String columnName = columnGroup.getName();
			if (columnName.equals("Assumed Gold Standard")) {
				// No comma goes before column 0, so the gold group is taken to start at the first
				// column.
				if (i != 0) {
					stringBuilder.append(", ");
				}
				stringBuilder.append(getComponentID(m.getValueAt(row, i)));
			}
			else if (columnName.equals("Comparison Components")) {
				if (!comparison) {
					comparison = true;
					stringBuilder.append("<br>");
				}
				else {
					stringBuilder.append(", ");
				}
				stringBuilder.append(getComponentID(m.getValueAt(row, i)));
			}
			else {
				stringBuilder.append("<br></html>");
				break;
			}
		}
		return stringBuilder.toString();
	}

	// Strips the html tags and keeps the last line of the cell's text
	private String getComponentID(Object valueAt0) {
		// A null cell gives a single space. Example: "<html>x<br>y</html>" yields "y".
		String value0 = " ";
		if (valueAt0 != null) {
			value0 = valueAt0.toString().replaceAll("\\<html\\>|\\<\\/html\\>", "");
			String[] split0 = value0.split("\\<br\\>");
			value0 = split0[split0.length - 1];
		}
		return value0;
	}

	/**
	 * Right-aligned number cell that keeps its value for painting: doubles, read as percentages,
	 * get a yellow bar proportional to the value, while integers get a full background tinted from
	 * the row's gold derivation colour.
	 */
	private class NumberTableCellRenderer extends DefaultTableCellRenderer {

		private Number number;
		private Color bgColor;

		@Override
		protected void setValue(Object value) {
			number = (Number)value;
			// 100.0 is special-cased because scoreNumberFormat allows only two integer digits and
			// would drop the leading 1; other doubles show two decimals, e.g. 45.678 as 45.68 in
			// an English locale.
			if (value instanceof Double) {
				Double data = (Double)(value);
				if (data == 100.0d) {
					super.setValue(value100percent);
				}
				else {
					super.setValue(scoreNumberFormat.format(data));
				}
			}
			else if (value instanceof Integer) {
				// Integers are passed on unformatted.
				Integer integer = (Integer)value;
				super.setValue(integer);
			}
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			
			Component tableCellRendererComponent = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);

			ComparisonTable comparisonTable = (ComparisonTable)table;

			// Background color taken from the last gold standard column
			int lastGoldColumnIndex = comparisonTable.getLastGoldColumnIndex();
			// table.getValueAt takes view indexes, so the id comes from the same displayed row;
			// the cast requires the last gold column to hold DerivationID values.
			DerivationID derivationID = (DerivationID)table.getValueAt(row, lastGoldColumnIndex);
			Color color = ((ComparisonTable)table).comparisonTabbedPane.getColor(derivationID);
			// Saturation 0.2 gives a pale tint of the id's colour; only integer cells paint it.
			bgColor = AnnotationViewer.createColor(color, saturation, 1.0f);

			JLabel label = (JLabel)tableCellRendererComponent;
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			return label;
		}
		private final Color barColor = Color.decode("#feffa0");

		private static final String value100percent = "100.0";

		@Override
		protected void paintComponent(Graphics g) {
			Color previousColor = g.getColor();
			Rectangle clipBounds = g.getClipBounds();
			if (number instanceof Double) {
				g.setColor(barColor);
				// Bar width is clip width times value over 100: 45.0 in an 80-pixel clip fills 36
				// pixels, and the label text is painted over it afterwards.
				g.fillRect(0, 0, (int)((clipBounds.width * number.doubleValue() / 100)), clipBounds.height);
			}
			else {
				g.setColor(bgColor);
				g.fillRect(0, 0, clipBounds.width, clipBounds.height);
			}
			// The previous colour is restored before the label paints itself with the same
			// Graphics.
			g.setColor(previousColor);
			super.paintComponent(g);
		}
	}

	/**
	 * Draws a DerivationID cell as a checkbox named after its component; selected ids get a pale
	 * tint of their colour as background and a 3-pixel underline in the full colour.
	 */
	private static class DerivationIdSelectionRenderer
			extends JCheckBox implements TableCellRenderer {
		private Color selectedBackgroundColor;

		public DerivationIdSelectionRenderer() {
			super();
			selectedBackgroundColor = new Color(255, 150, 150);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
													   Object value,
													   boolean isSelected,
													   boolean hasFocus,
													   int row, int column) {
            //Before we forget, set foreground and background colors
            if (isSelected){
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }else{
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
			DerivationID derivationID = (DerivationID)value;
			String shortName;
			if (derivationID == null) {
				setText("");
				return DerivationIdSelectionRenderer.this;
			}
			// A comparison set is named by joining its linked nodes' short component names with "
			// && ", e.g. "A && B", in the order linkingNodeIterator returns them.
			if (derivationID.isComparisonSet()) {
				shortName = "";

				Iterator<GraphNode<ID, List<String>, ID>> linkIterator = derivationID.linkingNodeIterator();
				while (linkIterator.hasNext()) {
					GraphNode<ID, List<String>, ID> linkedNode = linkIterator.next();
					ID id = linkedNode.getUserObject();
					String name = DerivationID.getShortName(id.getComponentID());
					if (!shortName.equals("")) {
						shortName += " && ";
					}
					shortName += name;
					if (D.d) {
						System.out.println("shortName = " + shortName + " " + Thread.currentThread().getStackTrace()[1]);
					}
				}
			}
			else {
				// A single id is named after its own component id.
				ID id = derivationID.getUserObject();

				shortName = DerivationID.getShortName(id.getComponentID());
			}
			setText(shortName);
			setSelected(derivationID.isSelected());

			// The colour comes from the tabbed pane for this id and is used for both the tint and
			// the underline.
			Color color =((ComparisonTable)table).comparisonTabbedPane.getColor(derivationID);

			JPanel panel = new JPanel();
			BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.X_AXIS);
			panel.setLayout(boxLayout);

			panel.add(this);
			panel.setBackground(getBackground());
			setOpaque(false);
			
			int underlineThickness = 3;

			if (derivationID.isSelected()) {
				panel.setBackground(AnnotationViewer.createColor(color, saturation, 1.0f));
				panel.setBorder(BorderFactory.createMatteBorder(0, 0,
						underlineThickness, 0, color));
				return panel;
			} else {
				panel.setBorder(BorderFactory.createMatteBorder(0, 0,
						underlineThickness, 0, getBackground()));
				return panel;
			}
		}
	}

	/**
	 * Header mouse handling that hit-tests the buttons drawn by CasURLHeaderRenderer and gives
	 * them press, release and click behaviour.
	 */
	private final class ComparisonTableHeaderMouseListener extends MouseAdapter {
		private final JTableHeader th;
		private final JTable table;
		private MouseListener[] mouseListeners;

		private ComparisonTableHeaderMouseListener(JTableHeader th, JTable table) {
			this.th = th;
			this.table = table;
			// Removes every listener already on the header and re-adds them to the header's
			// default renderer, keeping the array so mouseClicked can forward clicks outside
			// column groups. This runs before the table constructor adds this listener to the
			// header, so it is not among those removed.
			MouseListener[] mouseListeners = th.getMouseListeners();
			for(int i = 0;i < mouseListeners.length;i++) {
				th.removeMouseListener(mouseListeners[i]);
			}

			this.mouseListeners = mouseListeners;
			for(int i = 0;i < mouseListeners.length;i++) {
				((CasURLHeaderRenderer)th.getDefaultRenderer()).addMouseListener(mouseListeners[i]);
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Only a press that lands on a component of the header renderer counts; that column's
			// renderer button is shown pressed, and the table is revalidated.
			Component clickedComponent = isMouseInBounds(th, e);
			if (clickedComponent != null) {
				if (D.d) {
					System.out.println("pressed. " + Thread.currentThread().getStackTrace()[1]);
				}
				int c = columnAtPoint(e.getPoint());
				TableColumn column = th.getColumnModel().getColumn(c);
				CasURLHeaderRenderer hr = (CasURLHeaderRenderer) column.getHeaderRenderer();
				hr.button.setSelected(true);
				table.revalidate();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			Component clickedComponent = isMouseInBounds(th, e);
			if (clickedComponent != null) {
				if (D.d) {
					System.out.println("released. " + Thread.currentThread().getStackTrace()[1]);
				}
				int c = columnAtPoint(e.getPoint());
				TableColumn column = th.getColumnModel().getColumn(c);
				CasURLHeaderRenderer hr = (CasURLHeaderRenderer) column.getHeaderRenderer();
				hr.button.setSelected(false);
				table.revalidate();
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			Component clickedComponent = isMouseInBounds(th, e);
			if (clickedComponent != null) {
				if (D.d) {
					System.out.println("clicked. " + Thread.currentThread().getStackTrace()[1]);
				}
				// doClick fires the button's actions; it is then deselected so the toggle button
				// behaves as a momentary button.
				synchronized(this) {
					if (clickedComponent instanceof AbstractButton) {
						AbstractButton button = (AbstractButton)clickedComponent;
						button.doClick();
						button.setSelected(false);
					}
				}
			}
			// Clicks where no column group is found are consumed and handed to the listeners taken
			// from the header, so those listeners still see clicks on ungrouped columns.
			int c = ComparisonTable.this.columnAtPoint(e.getPoint());
			NewColumnGroup columnGroup;
			NewGroupableTableHeader gth = (NewGroupableTableHeader) th;
			columnGroup = gth.getColumnGroupAt(c, e.getPoint().y);
			if (columnGroup == null) {
				e.consume();
				for(int i = 0;i < mouseListeners.length;i++) {
					MouseListener mouseListener = mouseListeners[i];
					mouseListener.mouseClicked(e);
				}

				return;
			}
		}

		/**
		 * Hit-tests the header renderer under the mouse. It returns the renderer's child at the
		 * point, or the renderer's button when the point is inside the button but no child is
		 * found. It returns null when there is no column at the point or the renderer is not a
		 * CasURLHeaderRenderer.
		 */
		private Component isMouseInBounds(JTableHeader th, MouseEvent e) {

			int c = ComparisonTable.this.columnAtPoint(e.getPoint());

			if (D.d) {
				System.out.println("column index = " + c + " " + Thread.currentThread().getStackTrace()[1]);
			}
			if (c == -1) {
				return null;
			}
			th.getColumnModel().getColumn(c);
			NewColumnGroup columnGroup;
			NewGroupableTableHeader gth = (NewGroupableTableHeader) th;
			Component rendererComponent = gth.getHeaderRenderAt(c, e.getPoint().y);
			columnGroup = gth.getColumnGroupAt(c, e.getPoint().y);
			// A grouped header spans several columns, so the point is measured from the group's
			// first column, and the group's dominating width replaces the renderer's preferred
			// width.
			int firstColumn = -1;
			int width = rendererComponent.getPreferredSize().width;
			if (columnGroup != null) {
				firstColumn = columnGroup.getFirstColumn();
				width = columnGroup.getDominatingColumnWidth();
			}
			if (rendererComponent instanceof CasURLHeaderRenderer) {
				CasURLHeaderRenderer casFileHeaderRenderer = (CasURLHeaderRenderer)(rendererComponent);
				JToggleButton button = casFileHeaderRenderer.button;
				Rectangle headerRect = th.getHeaderRect(c);
				Point point = (Point)e.getPoint().clone();
				// Example: with the group's first column at x=200, a click at x=230 becomes x=30
				// inside the renderer.
				if (firstColumn != -1) {
					Rectangle firstColumnHeaderRect = gth.getHeaderRect(firstColumn);
					point.translate(-(firstColumnHeaderRect.x), -(firstColumnHeaderRect.y));
				}
				else {
					point.translate(-(headerRect.x), -(headerRect.y));
				}
				Dimension preferredSize2 = casFileHeaderRenderer.getPreferredSize();
				if (D.d) {
					System.out.println("preferredSize = " + preferredSize2 + " " + Thread.currentThread().getStackTrace()[1]);
				}
				// The renderer is not part of any shown hierarchy, so it is sized, placed in a
				// temporary JWindow and validated to lay out its children before findComponentAt;
				// the window is then emptied, hidden and disposed.
				casFileHeaderRenderer.setBounds(new Rectangle(0, 0, width, preferredSize2.height));
				JWindow frame = new JWindow();
				frame.getContentPane().add(casFileHeaderRenderer);
				frame.setBounds(casFileHeaderRenderer.getBounds());
				frame.validate();
				frame.setVisible(true);
				Rectangle bounds = button.getBounds();
				if (D.d) {
					System.out.println("button = " + button + " " + Thread.currentThread().getStackTrace()[1]);
				}
				if (D.d) {
					System.out.println("bounds = " + bounds + " " + Thread.currentThread().getStackTrace()[1]);
				}
				if (D.d) {
					System.out.println("point = " + point + " " + Thread.currentThread().getStackTrace()[1]);
				}
				Component componentAt = casFileHeaderRenderer.findComponentAt(point);
				if (D.d) {
					System.out.println("componentAt = " + componentAt + " " + Thread.currentThread().getStackTrace()[1]);
				}
				frame.removeAll();
				frame.setVisible(false);
				frame.dispose();
				if (componentAt == null && bounds.contains(point)) {
					// no component found, but the point lies within the button's bounds,
					// so the mouse is taken to be on the button.
					return button;
				}
				return componentAt;
			}
			else {
				return null;
			}
		}
	}

	/**
	 * Default-locale format fixed to exactly two decimals and at most two integer digits, e.g. 7.5
	 * shows as 7.50; the settings apply only when getInstance returns a DecimalFormat.
	 */
	static NumberFormat scoreNumberFormat = NumberFormat.getInstance();

	static {
		if (scoreNumberFormat instanceof DecimalFormat) {
			((DecimalFormat)scoreNumberFormat).setMaximumFractionDigits(2);
			((DecimalFormat)scoreNumberFormat).setMinimumFractionDigits(2);
			((DecimalFormat)scoreNumberFormat).setMaximumIntegerDigits(2);
		}
	}

	/**
	 * Offset added to every column index in replaceTableValues; 0 means id columns start at column
	 * 0.
	 */
	public static final int fixedColumnHeaderCount = 0;

	/**
	 * Prefix of document URLs inside column names, checked by the header tooltip.
	 */
	public static final String FILE_HEADER = "file:/";

	public void setTotalTabResults(
			Map<String, Map<DerivationID, Map<DerivationID, Map<URL, F1ScoreResult>>>> totalTabResults) {
		this.totalTabResults = totalTabResults;
	}

	/**
	 * Kept as the concrete type so setRowFilter and switchTableSorter can reach its extra methods.
	 */
	private TableRowSorterExtension sorter;

	/**
	 * Saturation for the pale background tints used by the number and derivation id renderers.
	 */
	private static final float saturation = 0.2f;

	private ComparisonListTabbedPane comparisonTabbedPane;

	public Map<String, Map<DerivationID, Map<DerivationID, Map<URL, F1ScoreResult>>>> getTotalTabResults() {
		return totalTabResults;
	}

	/**
	 * Scores keyed by metric name, then gold id, then test id, then document URL;
	 * replaceTableValues reads it and needs it set first.
	 */
	Map<String, Map<DerivationID, Map<DerivationID, Map<URL, F1ScoreResult>>>> totalTabResults;

	/**
	 * Offset from the first statistic column to the per-document column group in
	 * replaceTableValues.
	 */
	public static int columnGroupWidth = 6;
	private String tabType;

	public void replaceTableValues(URL casUrl) {
		ComparatorTableModel tableModel = (ComparatorTableModel) getModel();
		int idCount = 0;
		// Finds the first column in model row 1 holding a non-null value that is not a
		// DerivationID; its index is the count of id columns, so ids in columns 0–3 and a number
		// in column 4 give idCount 4. Needs at least two rows; if nothing matches, idCount stays
		// 0.
		for(int i = 0;i < tableModel.getColumnCount();i++) {
			Object value = tableModel.getValueAt(1, i);
			if (value != null && !(value instanceof DerivationID)) {
				idCount = i - fixedColumnHeaderCount;
				break;
			}
		}
		// Id columns are split evenly, first half gold and second half test: with idCount 4, gold
		// ids are columns 0–1 and test ids columns 2–3.
		int idColumns = idCount/2;
		if (D.d) {
			System.out.println("idColumns = " + idColumns + " " + Thread.currentThread().getStackTrace()[1]);
		}
		if (D.d) {
			System.out.println("idCount = " + idCount + " " + Thread.currentThread().getStackTrace()[1]);
		}

		// The document's statistics go after the id columns plus one statistics group, so idCount
		// 4 gives column 10; that group's header is renamed to the URL.
		int documentStatIndex = idCount + columnGroupWidth + fixedColumnHeaderCount;
		tableModel.setValueAt(casUrl, 0, documentStatIndex);
		((NewGroupableTableHeader)getTableHeader()).getColumnGroupAt(documentStatIndex, 0)
				.setColumnName(casUrl.toExternalForm());
		for(int i = 0;i < tableModel.getRowCount();i++) {
			List<DerivationID> goldIds = new ArrayList();
			List<DerivationID> testIds = new ArrayList();
			for(int j = 0;j < idColumns;j++) {
				DerivationID goldId = (DerivationID)tableModel.getValueAt(i, j + fixedColumnHeaderCount);
				goldIds.add(goldId);
				DerivationID testId = (DerivationID)tableModel.getValueAt(i, j + fixedColumnHeaderCount + idColumns);
				testIds.add(testId);
			}
			for(String metrics: totalTabResults.keySet()) {
				Map<DerivationID, Map<DerivationID, Map<URL, F1ScoreResult>>> metricsMap = totalTabResults.get(metrics);
				Map<URL, F1ScoreResult> map = null;
				boolean reversed = false;
				// Tries gold/test pairs from the last columns backwards, first gold to test and
				// then test to gold; the first pair with an entry ends both loops, and reversed
				// records which direction matched.
				for(int j = goldIds.size() - 1;j >= 0;j--) {
					DerivationID goldId = goldIds.get(j);
					for(int k = testIds.size() - 1;k >= 0;k--) {
						reversed = false;
						DerivationID testId = testIds.get(k);
						map = getMap(goldId, testId, metricsMap);
						if (map == null) {
							reversed = true;
						}
						if (reversed) {
							map = getMap(testId, goldId, metricsMap);
						}
						if (map != null) {
							break;
						}
					}
					if (map != null) {
						break;
					}
				}
				// Rows with no matching pair, or no result for this document, are left as they
				// are.
				F1ScoreResult result = map == null ? null : map.get(casUrl);
				if (result != null) {
					Vector vector = tableModel.getDataVector().elementAt(i);
					// The MatchedDerivationID sits two columns into the first statistics group
					// (idCount + 2); its id is handed on together with the result.
					MatchedDerivationID matchedDerivationID = (MatchedDerivationID)vector.get(idCount + 2 + fixedColumnHeaderCount);
					if (reversed) {
						ComparisonListTabbedPane.addDataToVectorReversed(vector, documentStatIndex, result, matchedDerivationID.derivationId);
					}
					else {
						ComparisonListTabbedPane.addDataToVector(vector, documentStatIndex, result, matchedDerivationID.derivationId);
					}
				}
			}
		}

	}

	/**
	 * Two-level lookup that returns null when either the gold key or the test key is absent.
	 */
	private Map<URL, F1ScoreResult> getMap(DerivationID goldId,
			DerivationID testId,
			Map<DerivationID, Map<DerivationID, Map<URL, F1ScoreResult>>> metricsMap) {
		Map<DerivationID, Map<URL, F1ScoreResult>> map2 = metricsMap.get(goldId);
		if (map2 == null) {
			return null;
		}
		return map2.get(testId);
	}

	public ComparisonTable(TableModel model, final ComparisonListTabbedPane comparisonTabbedPane,
			String tabType) {
		super(model);
      setColumnModel(new NewGroupableTableColumnModel());
		this.tabType = tabType;
		this.comparisonTabbedPane = comparisonTabbedPane;
		// The sorter wraps the same model the table shows and is installed before any renderer or
		// header is set up.
		sorter = new TableRowSorterExtension(model);
		setRowSorter(sorter);
		final JTable table = this;
		// Dates use a fixed year/month/day hour:minute:second pattern, with a new SimpleDateFormat
		// built on each call.
		table.setDefaultRenderer(Date.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				Date date = (Date) value;
				super.setValue(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date));
			}
		});
		// Doubles and integers share one renderer class, with a separate instance for each type.
		table.setDefaultRenderer(Double.class, new NumberTableCellRenderer());
		table.setDefaultRenderer(Integer.class, new NumberTableCellRenderer());
		table.setDefaultRenderer(MatchedDerivationID.class, new MatchedDerivationIDTableCellRenderer());
		table.setDefaultRenderer(StackTraceElement[].class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				StackTraceElement[] stackTraceElements = (StackTraceElement[]) value;
				super.setValue(Arrays.deepToString(stackTraceElements));
			}
		});
		// A null result renders as empty text; otherwise the result supplies its own HTML.
		table.setDefaultRenderer(F1ScoreResult.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				F1ScoreResult result = (F1ScoreResult)value;
				if (result == null) {
					super.setValue("");
					return;
				}
				super.setValue(result.getHTMLString());
			}
		});

		table.setDefaultRenderer(DerivationID.class, new DerivationIdSelectionRenderer());
				
		// Columns keep the widths adjustColumnWidth sets instead of being fitted to the table's
		// width.
		table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

        // The UI class is mapped in UIManager before the header is constructed, so lookups made
        // while the header is created can find it.
        UIManager.put(
                "NewGroupableTableHeaderUI",
                "org.ixnomex.comparable.gui.NewGroupableTableHeaderUI");
		JTableHeader groupableTableHeader = new NewGroupableTableHeader(
				table.getColumnModel()) {

			@Override
			public String getToolTipText(MouseEvent e) {
				int c = columnAtPoint(e.getPoint());

				
				String columnName = getTable().getColumnName(c);
				String tooltip = "<html>";
				if (D.d) {
					System.out.println("columnName = " + columnName + " " + Thread.currentThread().getStackTrace()[1]);
				}
				// Column names are split on "__": every part after the first becomes a tooltip
				// line, and the first part selects a metric description. Example:
				// "PR__file:/a.xmi" gives "<html>file:/a.xmi<br>Precision = match/test</html>".
				String[] split = columnName.split("__");
				if (D.d) {
					System.out.println("split = " + Arrays.deepToString(split) + " " + Thread.currentThread().getStackTrace()[1]);
				}
				for(int i = 1;i < split.length;i++) {
					String string = split[i];
					tooltip += string + "<br>";
				}

				if (columnName.contains(FILE_HEADER) && !columnName.startsWith(FILE_HEADER)) {
					columnName = columnName.substring(0,columnName.indexOf("__"));
				}
				
				String metricDescription = toMetricDescription(split[0]);
				
				return tooltip + metricDescription + "</html>";
			}

			// Prefixes are checked in this order, so a name starting with "F1" never reaches the
			// single-letter checks; unknown prefixes are returned unchanged.
			private String toMetricDescription(String columnName) {
				if (columnName.startsWith("F1")) {
					return "F1: F-value Score = (2 * precision * recall) / (precision + recall)";
				}
				if (columnName.startsWith("PR")) {
					return "Precision = match/test";
				}
				if (columnName.startsWith("RC")) {
					return "Recall = match/gold";
				}
				if (columnName.startsWith("G")) {
					return "Gold: number of instances in the gold standard data; gold or test is meaningless in some cases";
				}
				if (columnName.startsWith("T")) {
					return "Test: number of instances in the test data; gold or test is meaningless in some cases";
				}
				if (columnName.startsWith("M")) {
					return "Matched: number of matched instances between gold and test data";
				}
				return columnName;
			}

			@Override
			  public boolean getResizingAllowed() {
			    return true;
			  }
		};
		groupableTableHeader.setResizingAllowed(true);
		table.setTableHeader(groupableTableHeader);
		groupableTableHeader
				.setDefaultRenderer(new CasURLHeaderRenderer());
		// The header is read back from the table, so the listener is attached to the header just
		// installed.
		final JTableHeader th = this.getTableHeader();
		final MouseAdapter listMouseListener = new ComparisonTableHeaderMouseListener(th,
				table);
		th.addMouseListener(listMouseListener);

		// Clicks on id cells toggle their selection; row and column are converted to model indexes
		// because the view may be sorted, filtered or have moved columns.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

				if (D.d) {
					System.out.println("e = " + e + " " + Thread.currentThread().getStackTrace()[1]);
				}

				Point p = e.getPoint();
				int c = table.columnAtPoint(p);

				int r = table.rowAtPoint(p);
				// Clicks outside any row give -1 and are ignored.
				if (r < 0 || r  > table.getRowCount()) {						
					return;
				}

				if (D.d) {
					System.out.println("r + c " + r + " " + c + " " + Thread.currentThread().getStackTrace()[1]);
				}

				Object value = table.getModel().getValueAt(table.convertRowIndexToModel(r), table.convertColumnIndexToModel(c));
				if (value instanceof DerivationID) {
					DerivationID id = (DerivationID)value;

					id.setSelected(!id.isSelected());
					// Plain ids notify the tabbed pane with a key built from the id and this
					// table's tabType; comparison-set ids only toggle and repaint.
					if (!id.isComparisonSet()) {
						comparisonTabbedPane.fireAnnotationGroupSelectionChanged(new AnnotationComparator.TypeIdkey(id, tabType), id.isSelected());
					}

					table.repaint();
				}
				else if (value instanceof MatchedDerivationID && ((MatchedDerivationID)value).derivationId != null) {
					MatchedDerivationID matchedDerivationID = (MatchedDerivationID)value;

					DerivationID id = matchedDerivationID.derivationId;
					id.setSelected(!id.isSelected());
					// Only comparison-set ids behind a matched number fire the highlight event;
					// both branches repaint so the checkbox shows the new state.
					if (id.isComparisonSet()) {
						comparisonTabbedPane.fireHighlightMatchedSelectionChanged(id, id.isSelected());
					}

					table.repaint();
				}
			}
		});
	}

	public ComparisonTable(final ComparatorTableModel model, final ComparisonTabbedPane comparisonTabbedPane) {
	}
   
	/**
	 * Every added column gets its own CasURLHeaderRenderer, which the header mouse listener reads
	 * back through getHeaderRenderer and adjustColumnWidth relies on.
	 */
	@Override
	  public void addColumn(TableColumn column) {
	    super.addColumn(column);
	    column.setHeaderRenderer(new CasURLHeaderRenderer());
	  }

	/**
	 * Keeps the header's preferred width and sets its height to the tallest rendered column name.
	 */
	public void adjustHeaderHeight() {
		getTableHeader().setPreferredSize(new Dimension(
				getTableHeader().getPreferredSize().width, tallestCellInHeader(this)));
	}

	/**
	 * Each column's width is the larger of its widest cell plus 2 and its header renderer's
	 * preferred width; cells of 48 pixels and a header of 60 pixels give 60.
	 */
	public void adjustColumnWidth() {
		TableColumn column = null;
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			column = columnModel.getColumn(i);
			String columnName = getColumnName(i);

			int width = widestCellInColumn(column, this) + 2;

			TableCellRenderer headerRenderer = column.getHeaderRenderer();
			Component tableCellRendererComponent = headerRenderer.getTableCellRendererComponent(this, columnName,
					true, false, -1, i);
			int hwidth = tableCellRendererComponent.getPreferredSize().width;

			if (hwidth > width) {
				width = hwidth;
			}

			column.setPreferredWidth(width);
		}
	}

	/**
	 * Collects every value in columns whose model class is DerivationID, across all model rows;
	 * duplicates collapse, and empty cells add one null entry.
	 */
	public Set<DerivationID> getDerivationIDs() {
		HashSet<DerivationID> derivationIDs = new HashSet<>();
		for(int i = 0;i < getColumnCount();i++) {
			Class<?> columnClass = getModel().getColumnClass(i);
			if (D.d) {
				System.out.println("columnClass = " + columnClass + " " + Thread.currentThread().getStackTrace()[1]);
			}
			if (DerivationID.class.equals(columnClass)) {
				for(int j = 0;j < getModel().getRowCount();j++) {
					DerivationID derivationID = (DerivationID)getModel().getValueAt(j, i);
					if (D.d) {
						System.out.println("derivationID = " + derivationID + " " + Thread.currentThread().getStackTrace()[1]);
					}
					derivationIDs.add(derivationID);
				}
			}
		}
		return derivationIDs;
	}


	/**
	 * Renders each column name with the header's default renderer and keeps the largest preferred
	 * height; a table with no columns gives 0.
	 */
	static int tallestCellInHeader(JTable table) {

		int height = 0, maxHeight = 0;

		TableCellRenderer cellRenderer = table.getTableHeader().getDefaultRenderer();

		for (int c = 0; c < table.getColumnCount(); c++) {

			String columnName = table.getColumnName(c);
			Component tableCellRendererComponent = cellRenderer.getTableCellRendererComponent(table, columnName, true, false, -1, c);
			height = tableCellRendererComponent.getPreferredSize().height;

			maxHeight = height > maxHeight ? height : maxHeight;
		}
		return maxHeight;
	}


	/**
	 * Renders every row of the column as selected and adds the component's insets and its border's
	 * insets to the preferred width, keeping the maximum; an empty table gives 0. The column is
	 * found by converting its model index to a view index.
	 */
	public static int widestCellInColumn(TableColumn col, JTable table) {

		int c = table.convertColumnIndexToView(col.getModelIndex());
		int width = 0, maxw = 0;

		for (int r = 0; r < table.getRowCount(); r++) {

			TableCellRenderer cellRenderer = table.getCellRenderer(r, c);
			JComponent tableCellRendererComponent = (JComponent)cellRenderer.getTableCellRendererComponent(table, table.getValueAt(r, c), true, false, r, c);
			width = tableCellRendererComponent.getPreferredSize().width;

			Insets insets = tableCellRendererComponent.getInsets();
			if (insets != null) {
				width += insets.left + insets.right;
			}
			Border border = tableCellRendererComponent.getBorder();
			if (border != null) {
				Insets borderInsets = border.getBorderInsets(tableCellRendererComponent);
				width += borderInsets.left + borderInsets.right;
			}

			maxw = width > maxw ? width : maxw;
		}
		return maxw;
	}

	public ComparisonListTabbedPane getComparisonTabbedPane() {
		return comparisonTabbedPane;
	}

   /**
    * Static renderers for stack-trace arrays and Class values; each call builds a new JLabel.
    */
   static HashMap<Class, TableCellRenderer> tableCellRendererMap = new HashMap();
   
   static {
	   tableCellRendererMap.put(StackTraceElement[].class, new TableCellRenderer() {

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			StackTraceElement[] stackTraceElements = (StackTraceElement[]) value;
			return new JLabel(Arrays.deepToString(stackTraceElements));
		}
	   });
	   tableCellRendererMap.put(Class.class, new TableCellRenderer() {

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Class<?> valueClass = (Class<?>) value;
			// A null class shows as empty text; otherwise its fully qualified name is shown.
			return new JLabel(valueClass == null ? "" : valueClass.getName());
		}
	   });
   }
}
