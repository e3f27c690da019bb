package treeviewer;

/**
 * The default way of drawing references: arcs drawn by the navigation panels.
 */
public class DefaultReferencePainter implements ReferencePainter {
}
