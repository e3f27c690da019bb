/*
 * Entry point that prints a single letter, then exits.
 */
package unnamed;

public class Main {
	public static void main(String[] args){
		System.out.println("a");
	}

}
