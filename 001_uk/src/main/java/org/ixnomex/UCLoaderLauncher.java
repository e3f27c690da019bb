package org.ixnomex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

/**
 * Starts the workflow window in a new JVM on this program's class path: the VM arguments, then
 * org.ixnomex.workflowui.CpmFrame with the program arguments ("--jnlp URL" pairs are dropped, the
 * class path stands in for the launch file). Returns the process; no frame lives in this JVM.
 */
public class UCLoaderLauncher {

	public static AbstractMap.SimpleEntry<Process, JFrame> launchUCLoader(String[] vmArgs, String[] args, boolean showFrame, boolean waitFor, boolean inheritIO) {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.addAll(Arrays.asList(vmArgs));
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("org.ixnomex.workflowui.CpmFrame");
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--jnlp")) {
				i++;
			} else {
				command.add(args[i]);
			}
		}
		try {
			ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
			if (inheritIO) {
				builder.inheritIO();
			}
			Process process = builder.start();
			if (waitFor) {
				if (!inheritIO) {
					InputStream in = process.getInputStream();
					byte[] buf = new byte[8192];
					while (in.read(buf) != -1) {
						// discard child output so it cannot block on a full pipe
					}
				}
				process.waitFor();
			}
			return new AbstractMap.SimpleEntry<Process, JFrame>(process, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
