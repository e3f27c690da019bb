/*
 * Marks a causality annotation element that records whether an exact match was found.
 */
package Causality.types;

public interface CausalityElement extends Element {
	public boolean isHasExactMatch();
}
