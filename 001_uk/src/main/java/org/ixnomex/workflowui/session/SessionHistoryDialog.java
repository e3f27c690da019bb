/*
 * Fills a SessionResultTable with the subfolders of the outputs folder, leaving out those listed
 * as unsaved, and hands the table to the owner when the owner is a SessionResultFrame. Opening a
 * row reads the folder's session.srl back into a SessionResult. A PerformanceReportPanel built
 * from it, marked as saved, is then passed to that same frame.
 */
package org.ixnomex.workflowui.session;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import calbezo.data.CrawlScheduler;

/**
 * Lists the saved runs under the outputs folder (those not unsaved in the session window); "Open"
 * shows the chosen run again in the session window.
 */
public class SessionHistoryDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public SessionHistoryDialog(final JFrame owner, File outputsDirectory, List<File> unsavedDirs) {
		super(owner, "Session History", false);
		final SessionResultTable table = new SessionResultTable();
		File[] dirs = outputsDirectory.listFiles();
		// listFiles gives null when the folder is missing or cannot be read; the table is then
		// left empty.
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir.isDirectory() && !unsavedDirs.contains(dir)) {
					table.addRow(dir);
				}
			}
		}
		table.setAutoCreateRowSorter(true);
		table.adjustColumnWidth();
		if (owner instanceof SessionResultFrame) {
			((SessionResultFrame) owner).setSessionResultTable(table);
		}
		final ActionListener open = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				// Nothing is opened without a selection, or when the owner cannot show results.
				if (row < 0 || !(owner instanceof SessionResultFrame)) {
					return;
				}
				// The view row is converted to a model row because the sorter may have reordered
				// the rows; column 0 of the model holds the folder itself.
				File dir = (File) table.getModel().getValueAt(table.convertRowIndexToModel(row), 0);
				File file = new File(dir, "session.srl");
				// A folder without session.srl is not opened, and no message is shown.
				if (file.exists()) {
					SessionResult result = (SessionResult) CrawlScheduler.loadObject(file, false);
					((SessionResultFrame) owner).addSessionResult(new PerformanceReportPanel(result.getProcessTrace(),
							result.getNumDocsProcessed(), result.getStatusMessage(), dir, false), dir.getPath(), dir);
				}
			}
		};
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// A double click reuses the button's listener, which never reads its event, so
					// null is passed.
					open.actionPerformed(null);
				}
			}
		});
		JButton openButton = new JButton("Open");
		openButton.addActionListener(open);
		JPanel buttons = new JPanel();
		buttons.add(openButton);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}
}
