/*
 * A Group of EntityMention objects for one entity, adding an entity class string and a CharSeq
 * name. Equality uses the group ID only, which matches Group's ID-based hashCode, so two groups
 * with the same ID are equal even when their mentions differ.
 */
package uk.ac.fenbelia.uima.acecorpus.core;

public class EntityGroup extends Group<EntityMention>{
	private static final long serialVersionUID = 8763377600684864366L;
	private String entityClass;
	private CharSeq name;
	
	public EntityGroup(String id) {
		super (id);
	}
	
	public String getEntityClass() {
		return entityClass;
	}
	
	public void setEntityClass(String entityClass) {
		this.entityClass = entityClass;
	}
	
	public CharSeq getName() {
		return name;
	}
	
	public void setName(CharSeq name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof EntityGroup){
			EntityGroup group = (EntityGroup)o;
			if (group.getId().equals(this.getId())){
				result = true;
			}
		}
		return result;
	}
	

}
