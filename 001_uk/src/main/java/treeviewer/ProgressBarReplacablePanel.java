package treeviewer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JPanel;

/**
 * Runs the slow preparation work of the viewers (reference registration, large trees) one job
 * at a time on a background thread, so the windows show at once.
 */
public class ProgressBarReplacablePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "viewer-preparation");
		t.setDaemon(true);
		return t;
	});

	/** Queues the job; jobs run in the order given. */
	public static void schedule(Thread job) {
		queue.execute(job);
	}
}
