package treeviewer;

/**
 * Marks the way references between trees are drawn; the navigation panels draw them.
 */
public interface ReferencePainter {
}
