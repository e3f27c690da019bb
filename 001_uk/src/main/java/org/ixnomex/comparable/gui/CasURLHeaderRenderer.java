/*
 * One renderer instance serves all the header cells it is installed for. Each render call stores
 * that cell's table and value in fields, and the button listener reads those fields later. The
 * listener turns the value into a URL with toURL, looks up the enclosing ComparisonListTabbedPane,
 * and passes the URL on through fireDocumentSelected.
 */
package org.ixnomex.comparable.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * A header cell showing its value; when the value is a document's URL it also shows a "Show"
 * button, which opens that document in the comparison window the table belongs to.
 */
public class CasURLHeaderRenderer extends JPanel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	public final JToggleButton button = new JToggleButton("Show");
	private final JLabel label = new JLabel();
	/**
	 * Both fields are overwritten on every render call, so the button acts on the cell that was
	 * rendered last.
	 */
	private JTable table;
	private Object value;

	public CasURLHeaderRenderer() {
		this(null);
	}

	public CasURLHeaderRenderer(String text) {
		super(new BorderLayout());
		label.setText(text);
		label.setHorizontalAlignment(JLabel.CENTER);
		add(label, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
		button.setVisible(false);
		// Uses an etched border when the look and feel supplies no header cell border.
		setBorder(UIManager.getBorder("TableHeader.cellBorder") != null ? UIManager.getBorder("TableHeader.cellBorder")
				: BorderFactory.createEtchedBorder());
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				URL url = toURL(value);
				ComparisonListTabbedPane pane = table == null ? null
						: (ComparisonListTabbedPane) SwingUtilities.getAncestorOfClass(ComparisonListTabbedPane.class, table);
				// Nothing happens when the value is not a URL or the table is not inside a
				// ComparisonListTabbedPane.
				if (url != null && pane != null) {
					pane.fireDocumentSelected(url, table);
				}
			}
		});
	}

	private static URL toURL(Object value) {
		if (value instanceof URL) {
			return (URL) value;
		}
		// Only strings that start with ComparisonTable.FILE_HEADER are parsed. A malformed one
		// gives null, which hides the button.
		if (value != null && value.toString().startsWith(ComparisonTable.FILE_HEADER)) {
			try {
				return new URL(value.toString());
			} catch (MalformedURLException e) {
				return null;
			}
		}
		return null;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		this.table = table;
		this.value = value;
		URL url = toURL(value);
		// A URL shows only its last path segment, so the path "/run/doc1.xmi" shows as "doc1.xmi".
		// The tooltip keeps the full value.
		label.setText(value == null ? "" : url != null ? url.getPath().substring(url.getPath().lastIndexOf('/') + 1) : value.toString());
		label.setToolTipText(value == null ? null : value.toString());
		button.setVisible(url != null);
		return this;
	}
}
