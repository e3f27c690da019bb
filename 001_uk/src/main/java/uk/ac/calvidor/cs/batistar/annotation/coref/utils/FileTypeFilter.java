/*
 * Accepts file names ending in a dot plus the given extension, case-sensitively: "txt" accepts
 * "a.txt" but not "a.TXT".
 */
package uk.ac.calvidor.cs.batistar.annotation.coref.utils;

import java.io.File;
import java.io.FilenameFilter;

public class FileTypeFilter implements FilenameFilter {
	String ext;
	
	public FileTypeFilter(String ext){
		this.ext = "."+ext;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(ext);
	}
}
