/*
 * Configures the Enju parser as a stdio wrapper, with fixed fallback values for the command,
 * working directory and environment. Each fallback is used only when the matching inherited field
 * is null.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import d.D;

import java.io.File;
import java.util.Map;

public class Enju2_3 extends StdioEnjuWrapper {
	public String[] getCommand(String os) {
		return commands != null ? commands : new String[] {"/home/asmith/myPrograms/enju-2.4.1/enju", "-so", "-nt"};
	}

	public File getBaseDirectory() {
		return baseDirectoryName != null ? super.getBaseDirectory() : new File("/home/asmith/myPrograms/enju-2.4.1");
	}

	/**
	 * A non-null environmentVariables field hands the whole job to the superclass; otherwise
	 * ENJU_TAGGER is set to empty and the Enju and LILFES directories are set below.
	 */
	public void setEnvironments(ProcessBuilder pbuilder) {
		if (environmentVariables != null) {
			super.setEnvironments(pbuilder);
			return;
		}
		Map<String, String> env = pbuilder.environment();
		env.put("ENJU_TAGGER", "");
		env.put("ENJU_DIR",
			"/home/asmith/myPrograms/enju-2.4.1/share/liblilfes/enju");
		env.put("LILFES_PATH",
			"/home/asmith/myPrograms/enju-2.4.1/share/liblilfes");
		env.put("ENJU_DIR", "/home/asmith/myPrograms/enju-2.4.1/lib/enju");
		env.put("LILFES_PATH", "/home/asmith/myPrograms/enju-2.4.1/share/liblilfes");
		if (D.d) {
			System.out.println("environment: " + env);
		}
	}
}
