/*
 * Swing frame that shows each run session's results as an outer tab and manages whether those
 * sessions are kept on disk. An outer tab holds one of three layouts: an inner tabbed pane
 * (performance statistics at index 0, annotation statistics at index 1); a vertical split whose
 * top is that pane; or a vertical split whose top is a horizontal split of that pane and a
 * comparison pane. Either split has a bottom tabbed pane of extra components. getInnerTab unwraps
 * these layouts, and getPerformanceReportPanel finds the session's report panel and, through it,
 * the output directory. Each panel's not-saved flag drives the flow: saving or renaming lists the
 * directory in the optional SessionResultTable, while declining to save on tab or window close
 * deletes it. The PerformanceReportPanel overload of addSessionResult must run before the
 * ComparisonListTabbedPane overload for the same directory, because the latter only acts on an
 * existing tab.
 */
package org.ixnomex.workflowui.session;

import d.D;

import java.awt.Component;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import calbezo.data.CrawlScheduler;

import org.apache.uima.tools.images.Images;
import org.ixnomex.comparable.gui.AnnotationViewer;
import org.ixnomex.comparable.gui.ComparisonListTabbedPane;
import org.ixnomex.workflowui.CpmFrame;
import org.ixnomex.workflowui.PropertiesManager;
import org.ixnomex.workflowui.Resources;
import org.ixnomex.workflowui.gui.CloseButtonTabbedPane;
import org.ixnomex.workflowui.gui.TabClosingListener;
import org.ixnomex.workflowui.workflow.CpmPanel;

/**
 * A JFrame that keeps track of session result across multiple tabs.
 */
public class SessionResultFrame extends JFrame {
	private static final long serialVersionUID = 2474060964733180974L;
	
	/**
	 * Tooltip of the inner tab at index 0, which holds the PerformanceReportPanel.
	 */
	private static final String INDIVIDUAL_COMPONENT_RUNTIME_STATISTICS = "Individual Component Runtime Statistics";
	/**
	 * Tooltip of the inner tab at index 1, which holds the scrolled SessionXmiFilesTable.
	 */
	private static final String DOCUMENT_BY_DOCUMENT_ANNOTATION_STATISTICS = "Document by Document Annotation Statistics";

	/**
	 * Outer tabs, one per session directory; each component is either an inner JTabbedPane or a
	 * JSplitPane wrapping one, and getInnerTab resolves both forms.
	 */
	private CloseButtonTabbedPane tabbedPane = new CloseButtonTabbedPane(JTabbedPane.TOP);

	private JMenuBar menuBar = new JMenuBar();

	public CpmPanel getCpmPanel() {
		return cpmPanel;
	}

	/**
	 * Optional collaborator; every use in this class checks it for null, so without it saves,
	 * renames and selections simply skip the table updates.
	 */
	public void setSessionResultTable(SessionResultTable sessionResultTable) {
		this.sessionResultTable = sessionResultTable;
	}

	/**
	 * Viewers whose link-arc buttons are clicked together when a space key event arrives while
	 * this frame has focus.
	 */
	private ArrayList<AnnotationViewer> annotationViewers = new ArrayList<AnnotationViewer>();

	private CpmPanel cpmPanel;

	private SessionResultTable sessionResultTable;

	/**
	 * There is no duplicate check, so a viewer registered twice is clicked twice per space event
	 * and needs two unregister calls to disappear.
	 */
	public void registerAnnotationViewer(AnnotationViewer annotationViewer) {
		annotationViewers.add(annotationViewer);

	}

	/**
	 * Removes the first matching entry and reports whether one was found.
	 */
	public boolean unregisterAnnotationViewer(AnnotationViewer annotationViewer) {
		return annotationViewers.remove(annotationViewer);
	}

	/**
	 * constructor
	 * 
	 * @param aCpmPanel
	 *            the CPM panel
	 */
	public SessionResultFrame(CpmPanel aCpmPanel, final File excludeDir) {
		// The constructor wires the keyboard hook, the tab-closing and selection listeners, the
		// close handling and the Sessions menu, then sizes the frame to match the main CPM frame.
		super("U-Compare: Session Results");
		// The post-processor is registered with the application-wide focus manager, so it sees key
		// events from every window; the isFocused check restricts the action to this frame.
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addKeyEventPostProcessor(new KeyEventPostProcessor() {

					@Override
					public boolean postProcessKeyEvent(KeyEvent e) {
						// Any key event whose character is a space clicks the show-link-arc button
						// of each registered viewer, in registration order.
						if (isFocused() && e.getKeyChar() == ' ') {

							for (int i = 0; i < annotationViewers.size(); i++) {
								annotationViewers.get(i)
										.getShowLinkArcButton().doClick();
							}
							if (D.d) {
								System.out.println("e = "
										+ e
										+ " "
										+ Thread.currentThread()
												.getStackTrace()[1]);
							}

							return true;
						}

						return true;
					}
				});

		cpmPanel = aCpmPanel;

		// tabClosing can veto a close by returning false; it decides what happens to the session's
		// directory before the tab goes away.
		tabbedPane.addTabClosingListeners(new TabClosingListener() {
			public void tabClosed(int index) {
				// do nothing when tab closed
			}

			public boolean tabClosing(int index) {

				// Component 0 of the session's inner pane is cast to PerformanceReportPanel,
				// relying on addSessionResult inserting that panel at index 0.
				JTabbedPane innerTab = getInnerTab(index, false);
				
				PerformanceReportPanel performanceReportPanel = (PerformanceReportPanel) innerTab.getComponentAt(0);
				int option;
				
				// ask whether to save the unsaved session
				if (performanceReportPanel.isNotSaved()) { 
					// If the dialog is dismissed, the result is CLOSED_OPTION, which matches none
					// of the branches below: the tab closes, the directory stays, and the session
					// remains unlisted.
					option = JOptionPane.showConfirmDialog(
							SessionResultFrame.this,
							"The session has not been saved. Would you like to save this session?",
							"Save Session Results", JOptionPane.YES_NO_CANCEL_OPTION);
				}else{
					// An already saved session is treated as YES, but the save step below is
					// guarded by isNotSaved, so its row is not added a second time.
					option = JOptionPane.YES_OPTION;
				}

				if (option == JOptionPane.CANCEL_OPTION) {
					return false;
				} else {
					// Saving here only clears the flag and lists the directory under its generated
					// name; nothing is renamed or moved.
					if (option == JOptionPane.YES_OPTION && performanceReportPanel.isNotSaved()) {
						performanceReportPanel.setNotSaved(false);
						if (sessionResultTable != null) {
							sessionResultTable.addRow(performanceReportPanel.getSessionOutputDirectory());
						}
					}
					// Declining to save removes the session's whole output directory from disk.
					if (option == JOptionPane.NO_OPTION) {
						File sessionOutputDirectory = performanceReportPanel.getSessionOutputDirectory();
						// remove the session output directory if session not
						// saved
						if (sessionOutputDirectory != null) {
							PropertiesManager
									.deleteFileRecursively(sessionOutputDirectory);
						}
					}
					boolean isComparisonList = innerTab instanceof ComparisonListTabbedPane;

					return true;
				}
			}
		});

		// Keeps the session table in step with the outer tab selection by focusing the row for the
		// selected session's directory.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (tabbedPane.getTabCount() == 0)  // if there is no tab, don't respond
					return;
				PerformanceReportPanel performanceReportPanel = getPerformanceReportPanel(tabbedPane
						.getSelectedIndex());    // null if the tab has no performance report panel
				
				if (performanceReportPanel ==null){
					return;
				}
								

				// don't respond if current session not saved
				if (performanceReportPanel.isNotSaved()) {
					return;
				}
				File sessionOutputDirectory = performanceReportPanel
						.getSessionOutputDirectory();
				// acquire focus on the session when selected
				if (sessionResultTable != null) {
					sessionResultTable
							.acquireFocusOnRow(sessionOutputDirectory);
				}
			}

		});
		// Closing is handled entirely by the window listener below; returning early from it leaves
		// the frame open.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// ask when close if any unsaved session exists
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				// Set when at least one outer tab holds an unsaved session; tabs without a report
				// panel are skipped.
				boolean notSaved = false;
				for (int q = 0; q < tabbedPane.getTabCount(); q++) {
					
					
					PerformanceReportPanel performanceReportPanel = getPerformanceReportPanel(q);
					
					if (performanceReportPanel == null)
						continue;
					
					if (performanceReportPanel.isNotSaved()) {
						notSaved = true;
					}
				}
				if (tabbedPane != null && tabbedPane.getTabCount() != 0
						&& notSaved) {
					int option = JOptionPane
							.showConfirmDialog(
									SessionResultFrame.this,
									"Unsaved session results exist. Would you like to save these sessions?",
									"Save Session Results",
									JOptionPane.YES_NO_CANCEL_OPTION);
					// Cancel returns before the frame is hidden, so the window and all its
					// sessions stay as they were.
					if (option == JOptionPane.CANCEL_OPTION) {
						return;
					}
					// Only NO deletes anything: each unsaved session's directory is removed. YES
					// or a dismissed dialog continue to close without deleting or listing those
					// sessions.
					if (option == JOptionPane.NO_OPTION) {
						for (int i = tabbedPane.getTabCount() - 1; i >= 0; i--) {
							PerformanceReportPanel performanceReportPanel = getPerformanceReportPanel(i);
							if (performanceReportPanel.isNotSaved()) {
								File sessionOutputDirectory = performanceReportPanel
										.getSessionOutputDirectory();
								// remove the session output directory if
								// session not saved
								if (sessionOutputDirectory != null) {
									PropertiesManager
											.deleteFileRecursively(sessionOutputDirectory);
								}
							}
						}
					}
				}
				super.windowClosing(e);

				// After the prompt, the frame is hidden, emptied of outer tabs from last to first
				// so the remaining indices stay valid, and then disposed.
				setVisible(false);
				if (D.d) {
					System.out.println("window closing. "
							+ Thread.currentThread().getStackTrace()[1]);
				}

				for (int i = tabbedPane.getTabCount() - 1; i >= 0; i--) {
					tabbedPane.removeTabAt(i);
				}
				dispose();

			}
		});
		// If the icon fails to load, the frame keeps the default icon and construction continues.
		try {
			this.setIconImage(Images.getImage("/org/ixnomex/resources/favicon.png"));
		} catch (IOException e2) {
			if (D.d)
				System.err.println("Image could not be loaded: "
						+ e2.getMessage());
		}
		getContentPane().add(tabbedPane);
		setJMenuBar(menuBar);
		JMenu sessionMenu = new JMenu("Sessions");
		menuBar.add(sessionMenu);
		sessionMenu.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (D.d) {
					System.out.println("menuBar = " + menuBar + " "
							+ Thread.currentThread().getStackTrace()[1]);
				}

			}
		});

		JMenuItem sessionHistoryMenuItem = new JMenuItem("Session History...");
		sessionMenu.add(sessionHistoryMenuItem);
		// The dialog is created on the first click and reused afterwards, so its list of unsaved
		// directories reflects the tabs as they were at that first click.
		sessionHistoryMenuItem.addActionListener(new ActionListener() {
			private SessionHistoryDialog sessionHistoryDialog;

			public void actionPerformed(ActionEvent e) {
				if (sessionHistoryDialog == null) {
					ArrayList<File> unsavedDirs = new ArrayList<File>();
					if (tabbedPane != null) {
						for (int i = 0; i < tabbedPane.getTabCount(); i++) {
							PerformanceReportPanel performanceReportPanel = getPerformanceReportPanel(i);
							if (performanceReportPanel != null
									&& performanceReportPanel.isNotSaved()) {
								unsavedDirs
										.add(performanceReportPanel
												.getSessionOutputDirectory());
							}
						}
					}
					// The dialog reads the session history from the output directory configured in
					// the CPM panel's properties manager.
					sessionHistoryDialog = new SessionHistoryDialog(
							SessionResultFrame.this, cpmPanel
									.getPropertiesManager()
									.getOutputDirectory(), unsavedDirs);
				}
				sessionHistoryDialog.setLocationRelativeTo(cpmPanel);
				sessionHistoryDialog.setVisible(true);

			}

		});

		JMenuItem sessionSaveMenuItem = new JMenuItem("Save Current Session");
		sessionMenu.add(sessionSaveMenuItem);
		sessionSaveMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// getSelectedIndex is -1 when no outer tab exists.
				int selectedIndex = tabbedPane.getSelectedIndex();
				if (selectedIndex == -1) {
					JOptionPane.showConfirmDialog(SessionResultFrame.this,
							"You have no session open to rename.",
							"No Session Open", JOptionPane.DEFAULT_OPTION);
					return;
				}

				PerformanceReportPanel performanceReportPanel = getPerformanceReportPanel(selectedIndex);
				if (performanceReportPanel == null) {
					return;
				}
				// Only unsaved sessions can be saved; saving means choosing a name and renaming
				// the directory to it.
				if (performanceReportPanel.isNotSaved()) {
					File sessionOutputDirectory = performanceReportPanel
							.getSessionOutputDirectory();
					// The prompt starts with the directory's generated name. After an invalid
					// entry, the loop re-prompts with that entry prefilled, so the user can
					// correct it rather than retype it.
					String newTitle = sessionOutputDirectory.getName();
					while (true) {
						newTitle = (String) JOptionPane.showInputDialog(
								SessionResultFrame.this, "Input session name",
								"Session Name", JOptionPane.PLAIN_MESSAGE,
								null, null, newTitle);
						if (newTitle == null) {
							return;
						}
						// Resources.isPossibleAsFileName decides whether the name is acceptable
						// relative to the output directory; an accepted name ends the loop.
						boolean isPossibleAsFileName = Resources
								.isPossibleAsFileName(newTitle,
										cpmPanel.getPropertiesManager()
												.getOutputDirectory());
						if (isPossibleAsFileName) {
							break;
						}
						// ask again once the warning is confirmed; closing it cancels
						if (JOptionPane
								.showConfirmDialog(
										SessionResultFrame.this,
										"Specified name contains prohibited letters in your file system, please input another name.",
										"Input another name",
										JOptionPane.DEFAULT_OPTION) == JOptionPane.CLOSED_OPTION) {
							return;
						}
					}

					// renameSessionAs updates the table row whether or not the rename works, but
					// the flag is cleared only on success.
					boolean renameSuccess = renameSessionAs(selectedIndex,
							newTitle, performanceReportPanel);

					if (renameSuccess) {

						performanceReportPanel.setNotSaved(false);
					}
				} else {
					JOptionPane.showConfirmDialog(SessionResultFrame.this,
							"The current session has already been saved.",
							"Session Already Saved", JOptionPane.DEFAULT_OPTION);
					return;
				}

			}
		});
		// Renaming is offered only for saved sessions; unsaved ones must go through Save Current
		// Session first.
		final JMenuItem sessionRenameMenuItem = new JMenuItem(
				"Rename Current Session ...");
		sessionMenu.add(sessionRenameMenuItem);
		sessionRenameMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int selectedIndex = tabbedPane.getSelectedIndex();
				if (selectedIndex == -1) {
					JOptionPane.showConfirmDialog(SessionResultFrame.this,
							"You have no session open to rename.",
							"No Session Open", JOptionPane.DEFAULT_OPTION);
					return;
				}

				PerformanceReportPanel performanceReportPanel = getPerformanceReportPanel(selectedIndex);
				if (performanceReportPanel == null) {
					return;
				}
				if (performanceReportPanel.isNotSaved()) {
					JOptionPane
							.showConfirmDialog(
									SessionResultFrame.this,
									"The current session has not been saved. Please save it before renaming",
									"Session Not Saved", JOptionPane.DEFAULT_OPTION);
					return;
				} else {
					File sessionOutputDirectory = performanceReportPanel
							.getSessionOutputDirectory();
					String newTitle = sessionOutputDirectory.getName();
					// Same prompt-and-validate loop as in the save action: a null result means the
					// input was cancelled, and an invalid name leads to a warning and a new
					// prompt.
					while (true) {
						newTitle = (String) JOptionPane.showInputDialog(
								SessionResultFrame.this, "Input session name",
								"Session Name", JOptionPane.PLAIN_MESSAGE,
								null, null, newTitle);
						if (newTitle == null) {
							return;
						}
						boolean isPossibleAsFileName = Resources
								.isPossibleAsFileName(newTitle,
										cpmPanel.getPropertiesManager()
												.getOutputDirectory());
						if (isPossibleAsFileName) {
							break;
						}
						// ask again once the warning is confirmed; closing it cancels
						if (JOptionPane
								.showConfirmDialog(
										SessionResultFrame.this,
										"Specified name contains prohibited letters in your file system, please input another name.",
										"Input another name",
										JOptionPane.DEFAULT_OPTION) == JOptionPane.CLOSED_OPTION) {
							return;
						}
					}

					// The result is not needed here because renameSessionAs shows its own success
					// or failure message.
					renameSessionAs(selectedIndex, newTitle,
							performanceReportPanel);
				}

			}

		});
		final JMenuItem switchSplitMenu = new JMenuItem("Switch Split");
		switchSplitMenu.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Toggles the orientation of each outer tab whose component is a split pane; inner
				// splits are left unchanged.
				for (int i = 0; i < tabbedPane.getTabCount(); i++) {
					if (tabbedPane.getComponentAt(i) instanceof JSplitPane) {
						JSplitPane splitPane = (JSplitPane) tabbedPane
								.getComponentAt(i);

						if (splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
							splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
						} else {
							splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
						}
					}
				}
			}
		});

		// pack realizes the layout first; the size is then copied from the main CPM frame so both
		// windows start at the same dimensions.
		pack();
		setSize(CpmFrame.getCpmFrame(false).getSize());

		this.addComponentListener(new ComponentAdapter() {
			// Repaints on every resize so the nested split panes are redrawn at the new size.
			public void componentResized(ComponentEvent e) {
				repaint();
			}
		});
	}

	public void closeOuterTab(int index) {
		tabbedPane.removeTabAt(index);
	}

	/**
	 * Paths are compared in canonical form, so "out/./s1" and "out/s1" match the same tab. An
	 * IOException while resolving one tab is printed and that tab is skipped, and -1 means no tab
	 * shows the directory.
	 */
	public int getOuterTabIndexOf(final File dir) {

		for (int i=0; i<tabbedPane.getTabCount(); i++){
			PerformanceReportPanel performanceReportPanel = getPerformanceReportPanel(i);
			File sessionOutputDirectory = performanceReportPanel.getSessionOutputDirectory();
			try {
				if (sessionOutputDirectory.getCanonicalFile().equals(dir.getCanonicalFile())){
					return i;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		return -1;
	}



	/**
	 * get stored result tabbed pane.
	 * @param index
	 * @return
	 */
	public JTabbedPane getInnerComparisonTabbedPane(int index) {
		// Accepting -1 lets callers pass a getOuterTabIndexOf result straight through and get null
		// for an unknown directory.
		if (index == -1)
			return null;
		return getInnerTab(index, true);
	}

	public JTabbedPane getInnerTabbedPane(int index) {
		if (index == -1)
			return null;
		return getInnerTab(index, false);
	}

	/**
	 * Builds a new outer tab for a finished session: the performance panel, a serialized
	 * SessionResult on disk, and a table of the session's XMI files.
	 */
	public void addSessionResult(PerformanceReportPanel panel, String tooltip,
			final File dir) {

		int outerTabIndexOf = getOuterTabIndexOf(dir);
		// A directory that already has a tab is ignored, so calling this twice for the same run
		// adds nothing.
		if (outerTabIndexOf != -1) {
			// session is already shown
			return;
		}
		PerformanceReportPanel performanceReportPanel = panel;
		// if the tab dir is a new session, create a new
		// ComparisonListTabbedPane
		JTabbedPane currentInnerTabbedPane = getInnerTabbedPane(outerTabIndexOf);
		if (currentInnerTabbedPane == null) {
			currentInnerTabbedPane = new ComparisonListTabbedPane();

		}
		// Index 0 is where tabClosing and the close dialogs expect to find the report panel.
		currentInnerTabbedPane.insertTab("Performance Statistics",
				Resources.performanceReportIcon, performanceReportPanel,
				INDIVIDUAL_COMPONENT_RUNTIME_STATISTICS, 0);

		if (D.d)
			System.out.println("currentInnerTabbedPane.getTabCount() = "
					+ currentInnerTabbedPane.getTabCount() + " "
					+ Thread.currentThread().getStackTrace()[1]);

		// The outer title gets the "* " prefix when the panel is still unsaved.
		addSessionTab(tooltip, dir, !performanceReportPanel.isNotSaved(), currentInnerTabbedPane);
		if (D.d)
			System.out.println("currentInnerTabbedPane.getTabCount() = "
					+ currentInnerTabbedPane.getTabCount() + " "
					+ Thread.currentThread().getStackTrace()[1]);

		setVisible(true);

		// generate session report and save to filesystem
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// The serialized result carries the panel's process trace, processed document count and
		// status message, together with the directory, and is stored as session.srl.
		SessionResult sessionResult = new SessionResult(
				performanceReportPanel.getAProcessTrace(),
				performanceReportPanel.getANumDocsProcessed(),
				performanceReportPanel.getAStatusMessage(),
				dir);
		File sessionRepFile = new File(dir, "session.srl");
		CrawlScheduler.saveObject(sessionRepFile,
				sessionResult, false);


		
		if (D.d)
			System.out.println("currentInnerTabbedPane.getTabCount() = "
				+ currentInnerTabbedPane.getTabCount() + " "
				+ Thread.currentThread().getStackTrace()[1]);
		
		SessionXmiFilesTable sessionXmiFilesTable = new SessionXmiFilesTable(dir, this);
		sessionXmiFilesTable.adjustColumnWidth();
		JScrollPane scrollPane = new JScrollPane(sessionXmiFilesTable);

		sessionXmiFilesTable.adjustColumnWidth();
		// Index 1 places annotation statistics directly after the performance tab.
		int index = 1;

		if (D.d)
			System.out.println("currentInnerTabbedPane.getTabCount() = "
				+ currentInnerTabbedPane.getTabCount() + " "
				+ Thread.currentThread().getStackTrace()[1]);

		currentInnerTabbedPane.insertTab("Annotation Statistics",
			Resources.xmiFilesIcon, scrollPane,
			DOCUMENT_BY_DOCUMENT_ANNOTATION_STATISTICS, index);

		// The fresh inner pane holds two tabs here, so index 1, the annotation statistics, is
		// selected.
		currentInnerTabbedPane.setSelectedIndex(currentInnerTabbedPane
				.getTabCount() - 1);
		
		if (D.d)
			System.out.println("sessionXmiFilesTable = " + index
					+ " " + Thread.currentThread().getStackTrace()[1]);

	}
	
	/**
	 * Appends an outer tab for the directory and selects it. The tooltip is prefixed with the full
	 * directory name, while the title is shortened.
	 */
	private void addSessionTab(String tooltip, final File dir, boolean saved, JComponent currentInnerTabbedPane){
		String tabTitle = dir.getName();
		tooltip = tabTitle + " " + tooltip;
		// Names longer than 8 characters keep their first 7 characters plus "...": for example
		// "experiment1" becomes "experim...", while "results1" stays whole.
		if (tabTitle.length() > 8) {
			tabTitle = tabTitle.substring(0, 7) + "...";
		}
		// Unsaved sessions are marked with a leading "* "; renameSessionAs later replaces the
		// whole title, which removes both the mark and the truncation.
		if (!saved){
			tabTitle = "* " + tabTitle;
		}
		tabbedPane.addTab(tabTitle, currentInnerTabbedPane, tooltip);

		tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
	}

	public JTabbedPane getOuterTabbedPane() {
		return tabbedPane;
	}

	/**
	 * Places a comparison pane beside the directory's existing session pane. A vertical split
	 * holds a horizontal split (session pane on the left, comparison pane on the right) on top and
	 * an empty closable tab pane below for addComponent.
	 */
	public void addSessionResult(ComparisonListTabbedPane panel, String tooltip,
			final File dir) {

		final ComparisonListTabbedPane compListTabbedPane2 = panel;

		JSplitPane horizontalSplitPane = new JSplitPane(
				JSplitPane.HORIZONTAL_SPLIT);
		// With weight 0.3, the left session pane receives 30% of any extra width and the
		// comparison pane 70%; the vertical split shares extra height equally.
		horizontalSplitPane.setResizeWeight(.3);
		JSplitPane comp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		comp.setResizeWeight(0.5);
		comp.setOneTouchExpandable(true);

		// repaint the frame whenever the split pane changes
		comp.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						repaint();
					}
				});
			}
		});

		horizontalSplitPane.setRightComponent(compListTabbedPane2);
		comp.setTopComponent(horizontalSplitPane);

		// add document by document session statistics

		CloseButtonTabbedPane closeButtonTabbedPane = new CloseButtonTabbedPane(
				CloseButtonTabbedPane.TOP);

		comp.setBottomComponent(closeButtonTabbedPane);

		comp.setDividerLocation(0.5);

		// Precondition: the performance overload must already have added this directory. Otherwise
		// the index is -1, the inner pane is null, and the split built above is never shown.
		int index = getOuterTabIndexOf(dir);
		JTabbedPane currentInnerTabbedPane = getInnerTabbedPane(index);
		if (currentInnerTabbedPane != null) {							
			horizontalSplitPane
					.setLeftComponent(currentInnerTabbedPane);
			// for panel which appears in the first place, replace the added
			// panel
			int indexOfComponent = tabbedPane.indexOfComponent(currentInnerTabbedPane);
			if (indexOfComponent == -1) {// don't have one
				
				addSessionTab(tooltip, dir, true, comp);
			}else{
				tabbedPane.setComponentAt(indexOfComponent, comp);
			}
		}

		setVisible(true);

	}

	/**
	 * Shows a component as a tab in the bottom pane of the selected outer tab, first wrapping the
	 * tab's content in a vertical split if it is not one yet; an outer tab must be selected.
	 */
	public CloseButtonTabbedPane addComponent(JComponent component, String title,
			String tooltip) {
		int selectedIndex = tabbedPane.getSelectedIndex();
		Component componentAt = tabbedPane.getComponentAt(selectedIndex);
		if (D.d) System.out.println("componentAt = " + componentAt + " " + Thread.currentThread().getStackTrace()[1]);
		
		if (D.d) System.out.println("selectedIndex = " + selectedIndex + " " + Thread.currentThread().getStackTrace()[1]);
		JSplitPane splitPane;
		if (componentAt instanceof JSplitPane) {
			splitPane = (JSplitPane) componentAt;
		} else {
			splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			splitPane.setResizeWeight(0.5);
			splitPane.setOneTouchExpandable(true);
			// repaint the frame whenever the split pane changes
			splitPane.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {

							repaint();
						}
					});
				}
			});
			// The outer component is replaced before it becomes the split's top. Doing it the
			// other way round would move the component out of the tabbed pane first and take its
			// outer tab with it.
			tabbedPane.setComponentAt(selectedIndex, splitPane);
			splitPane.setTopComponent(componentAt);
		}

		// add document by document session statistics
		CloseButtonTabbedPane closeButtonTabbedPane = (CloseButtonTabbedPane) splitPane
				.getBottomComponent();

		if (D.d) System.out.println("closeButtonTabbedPane = " + closeButtonTabbedPane + " " + Thread.currentThread().getStackTrace()[1]);
		
		if (closeButtonTabbedPane == null) {
			closeButtonTabbedPane = new CloseButtonTabbedPane(JTabbedPane.TOP);
			splitPane.setBottomComponent(closeButtonTabbedPane);
		}
		// A tab with the same title is removed and the new one appended, so titles stay unique but
		// the replacement moves to the end.
		int indexOfTab = closeButtonTabbedPane.indexOfTab(title);
		if (indexOfTab != -1) {
			closeButtonTabbedPane.removeTabAt(indexOfTab);
		}
		closeButtonTabbedPane.addTab(title, component, tooltip);

		// The divider is centered only when the first bottom tab appears, so a position the user
		// set later is kept.
		if (closeButtonTabbedPane.getTabCount() == 1) {
			splitPane.setDividerLocation(0.5);
		}
		return closeButtonTabbedPane;
	}
	/**
	 * Targets the outer tab whose comparison pane is this exact instance, compared by identity. It
	 * returns null when no tab matches or the matching tab is not a split.
	 */
	public CloseButtonTabbedPane addComponent(ComparisonListTabbedPane comparisonListTabbedPane, JComponent component, String title,
			String tooltip) {
		for (int i=0; i<tabbedPane.getTabCount(); i++){
			
			// For a tab without a horizontal split, getInnerTab ignores the comparison flag and
			// returns the single inner pane, which then has to be the same object to match.
			JTabbedPane innerTab = getInnerComparisonTabbedPane(i);
			if (comparisonListTabbedPane == innerTab){
				Component componentAt = tabbedPane.getComponentAt(i);
				if (componentAt instanceof JSplitPane){
					JSplitPane splitPane  = (JSplitPane) componentAt;
					
					// add document by document session statistics
					CloseButtonTabbedPane closeButtonTabbedPane = (CloseButtonTabbedPane) splitPane
							.getBottomComponent();
	
					
					int indexOfTab = closeButtonTabbedPane.indexOfTab(title);
					if (indexOfTab != -1) {
						closeButtonTabbedPane.removeTabAt(indexOfTab);
					}
					closeButtonTabbedPane.addTab(title, component, tooltip);
	
					if (closeButtonTabbedPane.getTabCount() == 1) {
						splitPane.setDividerLocation(0.5);
					}
					return closeButtonTabbedPane;
				}
			}
		}
		return null;

	}

	/**
	 * Returns the first PerformanceReportPanel among the inner tabs, or null when the inner pane
	 * has none.
	 */
	private PerformanceReportPanel getPerformanceReportPanel(int outerTabIndex) {
		JTabbedPane innerTab = getInnerTabbedPane(outerTabIndex);
		
		for (int i=0; i<innerTab.getTabCount(); i++){
			Component component = innerTab.getComponentAt(i);
			if (component instanceof PerformanceReportPanel){
				return (PerformanceReportPanel) component;
			}
		}
		return null;
	}
	/**
	 * 
	 * @param selectedIndex
	 * @param newTitle
	 * @param performanceReportPanel
	 * @return 
	 */
	private boolean renameSessionAs(int selectedIndex, String newTitle,
			PerformanceReportPanel performanceReportPanel) {
		// The table row is removed before the rename and re-added afterwards, under the new path
		// when the rename succeeded.
		if (sessionResultTable != null) {
			sessionResultTable.removeRow(performanceReportPanel
					.getSessionOutputDirectory());
		}
		File sessionOutputDirectory = performanceReportPanel
				.getSessionOutputDirectory();
		// The new directory is a sibling under the same parent: for example ".../out/job1" renamed
		// to "mine" becomes ".../out/mine". File.renameTo reports failure by returning false
		// rather than throwing.
		File renamedDir = new File(sessionOutputDirectory.getParent(), newTitle);
		boolean renameSuccess = sessionOutputDirectory.renameTo(renamedDir);
		if (sessionResultTable != null) {
			sessionResultTable.addRow(renameSuccess ? renamedDir : sessionOutputDirectory);
		}
		if (renameSuccess) {
			JOptionPane.showConfirmDialog(SessionResultFrame.this,
					"Session renamed successfully.",
					"Session Renamed", JOptionPane.DEFAULT_OPTION);
		}else{
			JOptionPane.showConfirmDialog(SessionResultFrame.this,
					"Failed to rename session.",
					"Session Rename Failed", JOptionPane.DEFAULT_OPTION);			
		}
		// The outer tab title changes only on success, and this also drops the "* " prefix and the
		// truncation. The tab's panel holds its directory, so it is swapped for one at the new path.
		if (renameSuccess) {
			tabbedPane.setTitleAt(selectedIndex, newTitle);
			JTabbedPane innerTab = getInnerTabbedPane(selectedIndex);
			// The panel at its current inner index is replaced by one built from the same trace,
			// count and status message but pointing at the renamed directory.
			innerTab.setComponentAt(innerTab.indexOfComponent(performanceReportPanel), new PerformanceReportPanel(
					performanceReportPanel.getAProcessTrace(), performanceReportPanel.getANumDocsProcessed(),
					performanceReportPanel.getAStatusMessage(), renamedDir, false));
		}
		return renameSuccess;
	}
	/**
	 * invoke when the session should be saved, the session of the current tab
	 * will be saved, and session results have unchanged dir
	 * 
	 * @param selectedIndex
	 *            index of the tab of the session
	 * @param newTitle
	 *            new name of the saved session
	 * @param performanceReportPanel
	 *            the PerformanceReportPanel of the specified session
	 */
	private void saveSession(int selectedIndex, String newTitle,
			PerformanceReportPanel performanceReportPanel) {

		// Records a save without touching the directory: the title changes, the flag is cleared,
		// the existing path is listed, and a confirmation is shown.
		tabbedPane.setTitleAt(selectedIndex, newTitle);
		performanceReportPanel.setNotSaved(false);
		if (sessionResultTable != null)
			sessionResultTable.addRow(performanceReportPanel
					.getSessionOutputDirectory());
		JOptionPane.showConfirmDialog(SessionResultFrame.this,
				"Session saved successfully.",
				"Session Saved", JOptionPane.DEFAULT_OPTION);
	}

	private void saveSessionAs(int selectedIndex, String newTitle,
			PerformanceReportPanel performanceReportPanel) {
		// The title and flag change before the directory is handled, and the row added afterwards
		// uses the path the panel reports.
		tabbedPane.setTitleAt(selectedIndex, newTitle);
		performanceReportPanel.setNotSaved(false);
		File sessionOutputDirectory = performanceReportPanel
				.getSessionOutputDirectory();
		sessionOutputDirectory.renameTo(new File(sessionOutputDirectory,
				newTitle));
		if (sessionResultTable != null)
			sessionResultTable.addRow(performanceReportPanel
					.getSessionOutputDirectory());
		JOptionPane.showConfirmDialog(SessionResultFrame.this,
				"Session saved successfully.",
				"Session Saved", JOptionPane.DEFAULT_OPTION);
	}

	private PerformanceReportPanel confirmSessionStatus(int selectedIndex) {

		// Returns the selected session's panel only when a tab is selected, has a report panel and
		// is unsaved; the first and last failures show a message, while a missing panel returns
		// null silently.
		if (selectedIndex == -1) {
			JOptionPane.showConfirmDialog(SessionResultFrame.this,
					"You have no session open to save.", "No Session Open",
					JOptionPane.DEFAULT_OPTION);
			return null;
		}
		PerformanceReportPanel performanceReportPanel = getPerformanceReportPanel(selectedIndex);
		if (performanceReportPanel == null) {
			return null;
		}
		if (performanceReportPanel.isNotSaved()) {

		} else {
			JOptionPane.showConfirmDialog(SessionResultFrame.this,
					"The current session has already been saved.",
					"Session Already Saved", JOptionPane.DEFAULT_OPTION);
			return null;
		}
		return performanceReportPanel;
	}

	/**
	 * Resolves the inner pane of an outer tab. A plain JTabbedPane is returned as is. For a split
	 * whose top is a tabbed pane, that top is returned. For a split whose top is another split,
	 * the right side is returned when comparison is true and the left side otherwise.
	 */
	private JTabbedPane getInnerTab(int index, boolean comparison) {
		Component componentAt = tabbedPane.getComponentAt(index);
		JTabbedPane innerTab;
		if (componentAt instanceof JSplitPane) {

			JSplitPane splitPane = (JSplitPane) componentAt;
			Component topComponent = splitPane.getTopComponent();
			if (topComponent instanceof JSplitPane) {
				JSplitPane splitPane2 = (JSplitPane) topComponent;
				if (comparison) {
					innerTab = (JTabbedPane)splitPane2.getRightComponent();
				} else {
					innerTab = (JTabbedPane)splitPane2.getLeftComponent();
				}
			} else {
				innerTab = (JTabbedPane) topComponent;
			}
		} else {
			innerTab = (JTabbedPane) componentAt;
		}
		return innerTab;
	}
}
