package d;

/**
 * The global debug switch: when d is true, components print their debugging output.
 * CpmFrame sets it from the -debug option.
 */
public class D {
	public static boolean d;
}
