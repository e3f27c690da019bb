package calbezo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the constant pool of a class file and lists the classes it refers to.
 */
public class ClassRefFinder {

	/**
	 * Returns the names, in slash form ("java/lang/String", or "[Lfoo/Bar;" for arrays), of all
	 * CONSTANT_Class entries of the class file read from the stream. The stream is closed; a
	 * null stream (class not found) gives an empty list.
	 */
	public static List<String> getDependancies(InputStream classBytes) throws IOException {
		List<String> names = new ArrayList<String>();
		if (classBytes == null) {
			return names;
		}
		DataInputStream in = new DataInputStream(classBytes);
		try {
			if (in.readInt() != 0xCAFEBABE) {
				throw new IOException("not a class file");
			}
			in.readUnsignedShort(); // minor version
			in.readUnsignedShort(); // major version
			int count = in.readUnsignedShort();
			String[] utf8 = new String[count];
			List<Integer> classIndexes = new ArrayList<Integer>();
			for (int i = 1; i < count; i++) {
				int tag = in.readUnsignedByte();
				switch (tag) {
				case 1: // Utf8
					utf8[i] = in.readUTF();
					break;
				case 7: // Class
					classIndexes.add(in.readUnsignedShort());
					break;
				case 8: // String
				case 16: // MethodType
				case 19: // Module
				case 20: // Package
					in.readUnsignedShort();
					break;
				case 15: // MethodHandle
					in.readUnsignedByte();
					in.readUnsignedShort();
					break;
				case 3: // Integer
				case 4: // Float
				case 9: // Fieldref
				case 10: // Methodref
				case 11: // InterfaceMethodref
				case 12: // NameAndType
				case 17: // Dynamic
				case 18: // InvokeDynamic
					in.readInt();
					break;
				case 5: // Long
				case 6: // Double
					in.readLong();
					i++; // takes two slots
					break;
				default:
					throw new IOException("unknown constant pool tag " + tag);
				}
			}
			for (int index : classIndexes) {
				names.add(utf8[index]);
			}
		} finally {
			in.close();
		}
		return names;
	}
}
