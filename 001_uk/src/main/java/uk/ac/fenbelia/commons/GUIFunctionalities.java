package uk.ac.fenbelia.commons;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Dialogs shared by the web-service tools.
 */
public class GUIFunctionalities {

	/**
	 * Shows the message with a link below it; clicking the link opens the URL in the browser.
	 */
	public static void displayMessageWithLink(String message, final String url, String linkText) {
		JEditorPane pane = new JEditorPane("text/html", "<html>" + message + "<br><a href=\"" + url + "\">" + linkText + "</a></html>");
		pane.setEditable(false);
		pane.setOpaque(false);
		pane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && Desktop.isDesktopSupported()) {
					try {
						Desktop.getDesktop().browse(new URI(url));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		JOptionPane.showMessageDialog(null, pane, "Web Service", JOptionPane.INFORMATION_MESSAGE);
	}
}
