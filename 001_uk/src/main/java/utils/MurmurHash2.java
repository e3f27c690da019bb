/*
 * Computes the 32-bit MurmurHash2 of a byte array under a seed, four bytes at a time.
 */
package utils;

/**
 * MurmurHash2, 32-bit: a fast non-cryptographic hash of a byte array.
 */
public class MurmurHash2 {
	public static int hash(byte[] data, int seed) {
		final int m = 0x5bd1e995;
		final int r = 24;
		int length = data.length;
		int h = seed ^ length;
		int i = 0;
		for (; i + 4 <= length; i += 4) {
			// Bytes are read little-endian into each 32-bit block.
			int k = (data[i] & 0xff) | ((data[i + 1] & 0xff) << 8)
					| ((data[i + 2] & 0xff) << 16) | ((data[i + 3] & 0xff) << 24);
			k *= m;
			k ^= k >>> r;
			k *= m;
			h *= m;
			h ^= k;
		}
		// Cases fall through, so three leftover bytes mix all three before the one multiply.
		switch (length - i) {
		case 3:
			h ^= (data[i + 2] & 0xff) << 16;
		case 2:
			h ^= (data[i + 1] & 0xff) << 8;
		case 1:
			h ^= data[i] & 0xff;
			h *= m;
		}
		h ^= h >>> 13;
		h *= m;
		h ^= h >>> 15;
		return h;
	}
}
