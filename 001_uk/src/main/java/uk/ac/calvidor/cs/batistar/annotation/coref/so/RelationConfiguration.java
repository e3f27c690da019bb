/*
 * Holds one relation setting, a relation name and two argument names, and tests parsed relation
 * annotations against it.
 */
package uk.ac.calvidor.cs.batistar.annotation.coref.so;

public class RelationConfiguration {
	private String relationName; 
	private String argument1Name;
	private String argument2Name;
	
	public String getRelationName() {
		return relationName;
	}
	public void setRelationName(String relationName) {
		this.relationName = relationName;
	}
	public String getArgument1Name() {
		return argument1Name;
	}
	public void setArgument1Name(String argument1Name) {
		this.argument1Name = argument1Name;
	}
	public String getArgument2Name() {
		return argument2Name;
	}
	public void setArgument2Name(String argument2Name) {
		this.argument2Name = argument2Name;
	}	
	
	/**
	 * True only for a non-null annotation whose name and both argument names equal this setting's
	 * exactly, case included.
	 */
	public boolean matches(RelationAnnotation annotation){
		boolean result = false;
		if(annotation != null 
				&& annotation.getName().equals(this.getRelationName())
				&& annotation.getArg1Name().equals(this.getArgument1Name())
				&& annotation.getArg2Name().equals(this.getArgument2Name())){
			result = true;
		}
		return result;
	}
	
	/**
	 * Gives the three fields separated by single spaces, for example "Equiv Arg1 Arg2".
	 */
	@Override
	public String toString(){
		return relationName+" "+argument1Name+" "+argument2Name;
	}
}
