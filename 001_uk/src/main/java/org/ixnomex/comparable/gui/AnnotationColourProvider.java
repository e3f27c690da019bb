/*
 * Maps any object to the colour used to draw it.
 */
package org.ixnomex.comparable.gui;

import java.awt.Color;

public interface AnnotationColourProvider {
	Color getColor(Object obj);
}
