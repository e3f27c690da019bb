/*
 * Stand-in for rare.RE of the RARE anaphora resolution engine (not served): one referential
 * expression of a discourse entity, pointing at the noun phrase that realises it.
 */
package rare;

public class RE {

	/** The noun phrase of the input document that this expression is. */
	public static class NP {
		public String ID;
	}

	public NP np = new NP();
}
