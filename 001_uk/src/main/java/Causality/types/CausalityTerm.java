/*
 * A mutable bean filled field by field through its setters; the list of events the term takes part
 * in only grows, through addParentEvents, and keeps duplicates.
 */
package Causality.types;

import java.util.ArrayList;

/**
 * A text-bound annotation ("T3\tCausality 10 25\tbecause"): its id, type, span from start to
 * finish, covered text, and the events it takes part in.
 */
public class CausalityTerm implements CausalityElement {

	private String id;
	private String type;
	private int start;
	private int finish;
	private String text;
	/**
	 * Created with the term, so addParentEvents never meets a null list.
	 */
	private ArrayList<CausalityEvent> parentEvents = new ArrayList<CausalityEvent>();
	private boolean hasExactMatch = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void addParentEvents(CausalityEvent event) {
		parentEvents.add(event);
	}

	public boolean isHasExactMatch() {
		return hasExactMatch;
	}

	@Override
	public String toString() {
		// Prints the span as start-finish, for example 10-25, with no check that start comes
		// before finish.
		return "T [id=" + id + ", type=" + type + ", " + start + "-" + finish + ", text=" + text + "]";
	}
}
