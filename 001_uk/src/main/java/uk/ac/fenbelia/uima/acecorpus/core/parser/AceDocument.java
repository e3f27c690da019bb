/*
 * Holds one document's text and metadata, along with its entity, relation, event, value and Timex2
 * groups, which callers fill through the add methods. After loading, mapArguments replaces the
 * placeholder groups and mentions held by relation and event arguments with the stored objects
 * equal to them, using findGroup and findMention. findGroup rebuilds the shared allGroups list,
 * and findMention then searches that list, so findMention sees only what the latest findGroup call
 * gathered. getAnnotatedText maps a mention's inclusive extent back to a slice of the text.
 */
package uk.ac.fenbelia.uima.acecorpus.core.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.ac.fenbelia.uima.acecorpus.core.EntityGroup;
import uk.ac.fenbelia.uima.acecorpus.core.EventGroup;
import uk.ac.fenbelia.uima.acecorpus.core.EventMention;
import uk.ac.fenbelia.uima.acecorpus.core.Group;
import uk.ac.fenbelia.uima.acecorpus.core.GroupArgument;
import uk.ac.fenbelia.uima.acecorpus.core.Mention;
import uk.ac.fenbelia.uima.acecorpus.core.MentionArgument;
import uk.ac.fenbelia.uima.acecorpus.core.RelationGroup;
import uk.ac.fenbelia.uima.acecorpus.core.RelationMention;
import uk.ac.fenbelia.uima.acecorpus.core.Timex2;
import uk.ac.fenbelia.uima.acecorpus.core.Value;

public class AceDocument {

	private String id;
	private String typeSource;
	private String type;
	private Date date;

	private String text;
	
	/**
	 * A scratch list that each findGroup call refills. It is not kept in step with the typed lists
	 * between calls.
	 */
	private List<Group<?>> allGroups;
	private List<EntityGroup> entityGroups;
	private List<RelationGroup> relationGroups;
	private List<EventGroup> eventGroups;
	private List<Value> valueElements;
	private List<Timex2> timex2Elements;

	/**
	 * typeSource and type are trimmed here, so neither may be null. text and date are stored as
	 * given.
	 */
	public AceDocument(String id, String text, String typeSource, String type, Date date) {
		this.id = id;
		this.text = text;
		this.typeSource = typeSource.trim();
		this.type = type.trim();
		this.date = date;
		this.allGroups = new ArrayList<Group<?>>();
		this.entityGroups = new ArrayList<EntityGroup>();
		this.relationGroups = new ArrayList<RelationGroup>();
		this.eventGroups = new ArrayList<EventGroup>();
		this.valueElements = new ArrayList<Value>();
		this.timex2Elements = new ArrayList<Timex2>();
	}

	public String getAnnotatedText(Mention mention) {
		int start = mention.getExtent().getStart();
		int end = mention.getExtent().getEnd();

		// The extent end is inclusive: start 3 and end 5 return characters 3 to 5. With a
		// 10-character text, an end of 10 fails the length check and gives null, as do a negative
		// start or a start past the end.
		if (start < 0 || start > end || (end + 1) > text.length())
			return null;

		return text.substring(mention.getExtent().getStart(), mention.getExtent().getEnd() + 1);
	}

	public String getText() {
		return this.text;
	}

	public String getId() {
		return id;
	}

	public String getTypeSource() {
		return typeSource;
	}

	public String getType() {
		return type;
	}

	public Date getDate() {
		return date;
	}
	
	public List<EntityGroup> getEntityGroups() {
		return entityGroups;
	}

	/**
	 * Each setter replaces the list itself, so later add calls and findGroup use the supplied
	 * list.
	 */
	public void setEntityGroups(List<EntityGroup> entityGroups) {
		this.entityGroups = entityGroups;
	}

	public List<RelationGroup> getRelationGroups() {
		return relationGroups;
	}

	public void setRelationGroups(List<RelationGroup> relationGroups) {
		this.relationGroups = relationGroups;
	}

	public List<EventGroup> getEventGroups() {
		return eventGroups;
	}

	public void setEventGroups(List<EventGroup> eventGroups) {
		this.eventGroups = eventGroups;
	}
	
	public void addEntityGroup(EntityGroup entityGroup) {
		this.entityGroups.add(entityGroup);
	}
	
	public void addRelationGroup(RelationGroup relationGroup) {
		this.relationGroups.add(relationGroup);
	}

	public void addEventGroup(EventGroup eventGroup) {
		this.eventGroups.add(eventGroup);
	}
	
	public void addValueElement(Value valueElement) {
		this.valueElements.add(valueElement);
	}

	public void addTimex2Element(Timex2 timex2Element) {
		this.timex2Elements.add(timex2Element);
	}

	/**
	 * Finds the stored <code>Group</code> equal to the input <code>Group</code>
	 * and returns it, or <code>null</code> if there is none.
	 */
	public Group<?> findGroup(Group<?> placeholder) {
		// Clearing first stops groups from earlier calls piling up. The order below decides which
		// group is returned when several are equal, since indexOf returns the first match.
		allGroups.clear();
		allGroups.addAll(entityGroups);
		allGroups.addAll(relationGroups);
		allGroups.addAll(eventGroups);
		allGroups.addAll(valueElements);
		allGroups.addAll(timex2Elements);
		
		if (allGroups.contains(placeholder))
			return allGroups.get(allGroups.indexOf(placeholder));
		
		return null;
	}
	
	/**
	 * Finds the stored <code>Mention</code> equal to the input <code>Mention</code>
	 * and returns it, or <code>null</code> if there is none.
	 */
	public Mention findMention(Mention placeholder) {
		
		Mention result = null;
		
		// The loop has no early exit, so if several groups hold equal mentions, the match from the
		// last of them in allGroups is returned. An empty allGroups gives null.
		for (Group<?> group : allGroups) {
			if (group.contains(placeholder)) {
				result = (Mention) group.get(group.indexOf(placeholder));
			}
		}
		
		return result;
	}

	public void mapArguments() {
		// maps group arguments
		for (RelationGroup relationGroup : getRelationGroups()) {
			for (GroupArgument argument : relationGroup.getArguments()) {
				// Group arguments are resolved before mention arguments because findGroup fills
				// the allGroups list that findMention searches. A placeholder with no stored match
				// becomes null.
				argument.setGroup(findGroup(argument.getGroup()));
			}
			
			for (RelationMention relationMention : relationGroup) {
				for (MentionArgument argument : relationMention.getArguments()) {
					argument.setTarget(findMention(argument.getTarget()));
				}
			}
		}
		
		for (EventGroup eventGroup : getEventGroups()) {
			for (GroupArgument argument : eventGroup.getArguments()) {
				argument.setGroup(findGroup(argument.getGroup()));
			}
			for (EventMention eventMention : eventGroup) {
				for (MentionArgument argument : eventMention.getArguments()) {
					argument.setTarget(findMention(argument.getTarget()));
				}
			}
		}
	}

	public List<Value> getValueElements() {
		return valueElements;
	}

	public void setValueElements(List<Value> valueElements) {
		this.valueElements = valueElements;
	}

	public List<Timex2> getTimex2Elements() {
		return timex2Elements;
	}

	public void setTimex2Elements(List<Timex2> timex2Elements) {
		this.timex2Elements = timex2Elements;
	}
}
