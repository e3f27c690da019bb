package io;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a gzip file made of several concatenated members as one stream (GZIPInputStream does so already).
 */
public class MultiMemberGZIPInputStream extends GZIPInputStream {
	public MultiMemberGZIPInputStream(InputStream in) throws IOException {
		super(in);
	}
}
