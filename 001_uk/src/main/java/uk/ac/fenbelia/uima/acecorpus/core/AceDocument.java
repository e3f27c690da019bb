/*
 * Holds one parsed ACE document: its id, source type, type, date and raw text, plus lists of named
 * entities, events, and entity and event coreference chains. The constructor starts all four lists
 * empty. Callers then fill them with the add methods, or replace the chain lists with the setters.
 * The getters return the live lists, so changes made through them show in the document.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.ac.calvidor.cs.batistar.annotation.coref.CoreferenceChain;

/**
 * Document for UIMA consumption
 * 
 *
 */
public class AceDocument {

	private String id;
	private String typeSource;
	private String type;
	private Date date;
	private String text;
	private List<NamedEntity> namedEntities;
	private List<Event> events;
	private List<CoreferenceChain> entityChains;
	private List<CoreferenceChain> eventChains;
	

	public AceDocument(String id, String text, String typeSource, String type, Date date) {
		super();
		this.id = id;
		this.text = text;
		// typeSource and type are trimmed here, so both must be non-null.
		this.typeSource = typeSource.trim();
		this.type = type.trim();
		this.date = date;
		this.events = new ArrayList<Event>();
		this.namedEntities = new ArrayList<NamedEntity>();
		this.entityChains=new ArrayList<CoreferenceChain>();
		this.eventChains=new ArrayList<CoreferenceChain>();
	}

	/**
	 * Treats the annotation's end as inclusive. Start 4 and end 7 give `substring(4, 8)`, which is
	 * four characters. It returns null for a negative start, a start after the end, or an end past
	 * the last character.
	 */
	public String getAnnotatedText(Annotation annotation){
		int start=annotation.getStart();
		int end=annotation.getEnd();
		
		if(start<0 || start>end || end+1 > text.length()){
			return null;
		}
		
		return text.substring(annotation.getStart(), annotation.getEnd()+1);
	}
	
	public String getText() {
		return text;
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



	public List<NamedEntity> getNamedEntities() {
		return namedEntities;
	}



	public void addNamedEntity(NamedEntity namedEntity) {
		this.namedEntities.add(namedEntity);
	}



	public List<Event> getEvents() {
		return events;
	}



	public void addEvent(Event event) {
		this.events.add(event);
	}


	public void addEntityChain(CoreferenceChain entityChain) {
		this.entityChains.add(entityChain);
	}



	public void addEventChain(CoreferenceChain eventChain) {
		this.eventChains.add(eventChain);
	}



	public List<CoreferenceChain> getEntityChains() {
		return entityChains;
	}



	/**
	 * Replaces the list, so later calls to addEntityChain go into the list passed here.
	 */
	public void setEntityChains(List<CoreferenceChain> entityChains) {
		this.entityChains = entityChains;
	}



	public List<CoreferenceChain> getEventChains() {
		return eventChains;
	}



	/**
	 * Replaces the list, so later calls to addEventChain go into the list passed here.
	 */
	public void setEventChains(List<CoreferenceChain> eventChains) {
		this.eventChains = eventChains;
	}
	
	
}
