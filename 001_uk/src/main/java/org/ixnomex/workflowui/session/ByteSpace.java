package org.ixnomex.workflowui.session;

/**
 * A size in bytes that shows itself readably ("12.3 KB") and sorts by its value.
 */
public class ByteSpace implements Comparable<ByteSpace> {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };
	private final long bytes;

	public ByteSpace(long bytes) {
		this.bytes = bytes;
	}

	public long getBytes() {
		return bytes;
	}

	public int compareTo(ByteSpace other) {
		return Long.compare(bytes, other.bytes);
	}

	@Override
	public String toString() {
		double value = bytes;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit == 0 ? bytes + " B" : String.format("%.1f %s", value, UNITS[unit]);
	}
}
