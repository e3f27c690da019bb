/*
 * Shows a run's status and document count above a fully expanded tree of the ProcessTrace's
 * events. The constructor sums the durations of the top-level events. addEvents then walks all
 * events recursively and labels each with its time in seconds and its share of that sum. The panel
 * also keeps the run's data and output folder for the session window, with a flag that tells
 * whether the run is saved yet.
 */
package org.ixnomex.workflowui.session;

import java.awt.BorderLayout;
import java.io.File;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.uima.util.ProcessTrace;
import org.apache.uima.util.ProcessTraceEvent;

/**
 * The performance statistics of one run: documents processed, final status, and the run's
 * process trace as a tree of events (component, event type, time and share of the total).
 */
public class PerformanceReportPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private final ProcessTrace processTrace;
	private final int numDocsProcessed;
	private final String statusMessage;
	private final File sessionOutputDirectory;
	/**
	 * The only field that can change after construction, through setNotSaved.
	 */
	private boolean notSaved;

	public PerformanceReportPanel(ProcessTrace processTrace, int numDocsProcessed, String statusMessage, File sessionOutputDirectory, boolean notSaved) {
		super(new BorderLayout());
		this.processTrace = processTrace;
		this.numDocsProcessed = numDocsProcessed;
		this.statusMessage = statusMessage;
		this.sessionOutputDirectory = sessionOutputDirectory;
		this.notSaved = notSaved;
		add(new JLabel("<html>" + statusMessage + "<br>Documents processed: " + numDocsProcessed + "</html>"), BorderLayout.NORTH);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Events");
		// Only top-level events are summed. A sub-event's percentage is a share of this same
		// total, not of its parent.
		int total = 0;
		for (ProcessTraceEvent event : processTrace.getEvents()) {
			total += event.getDuration();
		}
		addEvents(root, processTrace.getEvents(), total);
		JTree tree = new JTree(root);
		tree.setRootVisible(false);
		// getRowCount grows as rows are expanded, so the loop also opens the rows that each
		// expansion reveals and ends with every level open.
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	private static void addEvents(DefaultMutableTreeNode parent, List<ProcessTraceEvent> events, int total) {
		for (ProcessTraceEvent event : events) {
			// A zero total, from no events or only 0 ms events, gives 0% instead of dividing by
			// zero. Durations are in milliseconds, so 1500 of 6000 shows as 1.500 s, 25.0%.
			double percent = total == 0 ? 0 : 100.0 * event.getDuration() / total;
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(String.format("%s (%s): %.3f s, %.1f%%",
					event.getComponentName(), event.getType(), event.getDuration() / 1000.0, percent));
			parent.add(node);
			addEvents(node, event.getSubEvents(), total);
		}
	}

	public boolean isNotSaved() {
		return notSaved;
	}

	public void setNotSaved(boolean notSaved) {
		this.notSaved = notSaved;
	}

	public File getSessionOutputDirectory() {
		return sessionOutputDirectory;
	}

	public ProcessTrace getAProcessTrace() {
		return processTrace;
	}

	public int getANumDocsProcessed() {
		return numDocsProcessed;
	}

	public String getAStatusMessage() {
		return statusMessage;
	}
}
