package d;

/**
 * Debug switch of the stand-off and AIMed readers.
 */
public class Debug {
	public static boolean enabled;
}
