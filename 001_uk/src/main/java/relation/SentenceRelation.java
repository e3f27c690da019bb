package relation;

import java.util.List;
import java.util.Vector;

import standoff.nodecollection.SentenceNamedEntity;

/**
 * A candidate relation between the entities of a sentence (e.g. a protein-protein interaction);
 * the id is empty when no annotated relation stands behind it.
 */
public class SentenceRelation {
	private List<SentenceNamedEntity> entities;
	private String id;
	private boolean gold;
	private boolean interaction;

	public SentenceRelation(SentenceNamedEntity first, SentenceNamedEntity second) {
		this.entities = new Vector<SentenceNamedEntity>();
		entities.add(first);
		entities.add(second);
		this.id = "";
		this.gold = false;
		this.interaction = false;
	}

	public SentenceRelation(List<SentenceNamedEntity> entities, String id, boolean gold, boolean interaction) {
		this.entities = entities;
		this.id = id;
		this.gold = gold;
		this.interaction = interaction;
	}

	public List<SentenceNamedEntity> getEntities() {
		return entities;
	}

	public String getId() {
		return id;
	}

	public boolean isGold() {
		return gold;
	}

	public boolean isInteraction() {
		return interaction;
	}
}
