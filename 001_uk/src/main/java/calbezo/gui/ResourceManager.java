package calbezo.gui;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons of the navigation toolbar. The arrow images are not in the project: blank placeholders.
 */
public class ResourceManager {

	public static final Icon oneDownArrowIcon = new ImageIcon(new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB));

	public static final Icon oneRightArrowIcon = new ImageIcon(new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB));
}
