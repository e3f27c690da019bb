package calbezo.gui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Shows a message and a running progress bar while the owner frame is disabled; the caller
 * hides it and enables the owner again when the work is done.
 */
public class ProgressBarDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public ProgressBarDialog(Frame owner, String title, String message) {
		super(owner, title, false);
		JLabel label = new JLabel(message);
		label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().add(label, BorderLayout.NORTH);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		getContentPane().add(bar, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(owner);
		if (owner != null) {
			owner.setEnabled(false);
		}
		setVisible(true);
	}
}
