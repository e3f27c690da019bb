package d;

/**
 * Debug switch of the corpus readers.
 */
public class DebugFlags {
	public static boolean enabled;
}
