/*
 * Stand-in for rare.DE of the RARE anaphora resolution engine (not served): a discourse entity,
 * the chain of referential expressions that refer to it, in text order.
 */
package rare;

import java.util.ArrayList;

public class DE {

	private final ArrayList<RE> res = new ArrayList<>();

	public ArrayList<RE> getREs() {
		return res;
	}
}
