package org.ixnomex.workflowui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: answers the message and confirm dialogs that the tests open (with their first
 * option, e.g. OK) and records their texts (of a text component, its text); a file chooser gets
 * the file set in {@link #choose}.
 */
public class DialogCloser extends Thread {

	public final List<String> messages = new ArrayList<String>();
	public volatile File choose;
	private volatile boolean running = true;

	public DialogCloser() {
		setDaemon(true);
		start();
	}

	public void run() {
		while (running) {
			try {
				Thread.sleep(150);
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						for (Window window : Window.getWindows()) {
							if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getContentPane().getComponentCount() > 0
									&& ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
								JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
								synchronized (messages) {
									Object message = pane.getMessage();
									messages.add(message instanceof JTextComponent ? ((JTextComponent) message).getText() : String.valueOf(message));
								}
								Object[] options = pane.getOptions();
								pane.setValue(options != null && options.length > 0 ? options[0] : Integer.valueOf(JOptionPane.OK_OPTION));
								window.dispose();
							}
							JFileChooser chooser = window.isShowing() && window instanceof Container ? find((Container) window, JFileChooser.class, null) : null;
							if (chooser != null && choose != null) {
								chooser.setSelectedFile(choose);
								chooser.approveSelection();
							}
						}
					}
				});
			} catch (Exception e) {
				return;
			}
		}
	}

	/**
	 * The first component of the class inside the container (a button: with this text).
	 */
	public static <T> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Waits up to 30 s for a showing dialog with this title.
	 */
	public static JDialog waitForDialog(String title) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
					return (JDialog) window;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	public void finish() {
		running = false;
	}
}
