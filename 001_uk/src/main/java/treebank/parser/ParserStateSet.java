package treebank.parser;

import java.util.TreeSet;

/**
 * Parser states, best score first, holding at most beamSize states: adding to a full set drops
 * the worst.
 */
public class ParserStateSet extends TreeSet<ParserState> {

	private static final long serialVersionUID = 1L;

	private final int beamSize;

	public ParserStateSet(int beamSize) {
		this.beamSize = beamSize;
	}

	@Override
	public boolean add(ParserState state) {
		boolean added = super.add(state);
		if (size() > beamSize) {
			pollLast();
		}
		return added && contains(state);
	}
}
