/*
 * Any annotation element that exposes a string identifier through getId.
 */
package Causality.types;

public interface Element {
	public String getId();
}
