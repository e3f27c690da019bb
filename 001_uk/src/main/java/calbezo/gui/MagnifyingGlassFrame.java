package calbezo.gui;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The small window that holds the overview map of a NavigationMenuPanel.
 */
public class MagnifyingGlassFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public MagnifyingGlassFrame(MagnifyToolBar map) {
		super("Map");
		getContentPane().add(map);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setSize(240, 200);
	}
}
