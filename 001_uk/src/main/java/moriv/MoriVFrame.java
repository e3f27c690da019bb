package moriv;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * The MoriV browser window: shows the pages of the grammar server (HTML, with the feature
 * structures as embedded viewer components).
 */
public class MoriVFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private final JEditorPane pane = new JEditorPane();

	public MoriVFrame() {
		super("MoriV");
		pane.setEditable(false);
		getContentPane().add(new JScrollPane(pane), BorderLayout.CENTER);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(800, 600);
		setVisible(true);
	}

	/** Loads the page; a page that can't be read is reported and the pane left as it was. */
	public void setPage(URL url) {
		try {
			pane.getDocument().putProperty("stream", null);
			pane.setPage(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public JEditorPane getPane() {
		return pane;
	}
}
