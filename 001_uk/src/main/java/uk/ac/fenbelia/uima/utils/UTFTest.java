/*
 * Declares an entry point whose main method does nothing.
 */
package uk.ac.fenbelia.uima.utils;

public class UTFTest {
	
	public static void main(String[] args) {
	}

}
