/*
 * Lets the user choose a .ucz zip archive and opens an ImportDialog on it. A private routine also
 * extracts such an archive into a new folder and registers what it holds. That routine copies each
 * zip entry below the folder and reads defaultComponentsMap.xml as Properties. It stores each desc
 * file's location under a fresh config set name, renaming files whose location already resolves
 * and rewriting references to them. It then registers the cpedesc files as workflows and adds the
 * extracted folders and libraries to the custom class loader.
 */
package org.ixnomex.workflowui.gui;

import d.D;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.ixnomex.workflowui.MyClassLoader;
import org.ixnomex.workflowui.workflow.CpmPanel;
import org.ixnomex.workflowui.workflow.ImportDialog;

class ImportActionListener implements ActionListener {
	/**
	 * Its top-level window parents every dialog, and its properties manager receives all
	 * registrations.
	 */
	private final CpmPanel cpmPanel;
	private final JMenu wfMenu;



	ImportActionListener(CpmPanel cpmPanel, JMenu wfMenu) {
		this.cpmPanel = cpmPanel;
		this.wfMenu = wfMenu;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only .ucz files can be chosen, because the accept-all filter is turned off below.
		JFileChooser fileChooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"U-Compare Exported Zip Archive (*.ucz)", "ucz");
		fileChooser.setFileFilter(filter);
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setDialogTitle("Select Import File");

		int option = fileChooser.showOpenDialog(cpmPanel
				.getTopLevelAncestor());
		// Cancel or an error return does nothing.
		if (option == JFileChooser.APPROVE_OPTION) {
			// The wait cursor covers only the ImportDialog construction and is reset before the
			// dialog is shown.
			cpmPanel.getTopLevelAncestor().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			final ImportDialog id = new ImportDialog(cpmPanel, wfMenu, fileChooser.getSelectedFile());
			cpmPanel.getTopLevelAncestor().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// pack comes before setLocationRelativeTo, because centring uses the packed size.
			id.pack();
			id.setLocationRelativeTo(cpmPanel.getTopLevelAncestor());
			id.setVisible(true);
		}
	}
	/**
	 * All of the work below runs inside one try, so any IOException stops the import at that step.
	 * Files extracted and registrations stored before the failure are kept.
	 */
	private void extractArchive(CpmPanel cpmPanel, JMenu wfMenu, File selectedFile) {
		JFileChooser saveFileChooser = new JFileChooser();
		saveFileChooser.setDialogTitle("Select Extraction Location");
		saveFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (saveFileChooser.showOpenDialog(cpmPanel
				.getTopLevelAncestor()) == JFileChooser.APPROVE_OPTION) {
			try {
				File importZipFile = selectedFile.getAbsoluteFile();
				String importZipFileName = importZipFile.getName();
				// createTempFile gives a name not yet used in the chosen folder, and that file is
				// then swapped for a directory. The prefix drops the last four characters, so
				// "data.ucz" gives "data" plus a generated suffix. The library rejects prefixes
				// shorter than three characters, so shorter ones are padded with underscores.
				String prefix = importZipFileName.substring(0,
						importZipFileName.length() - 4);
				while (prefix.length() < 3) {
					prefix += "_";
				}
				File extractionDir =  File
						.createTempFile(prefix, "",
										saveFileChooser.getSelectedFile());
				// translate the tmp file into a dir
				extractionDir.delete();
				extractionDir.mkdirs();

				if (D.d)
					System.out.println("fileChooser.getSelectedFile() = "
							+ importZipFile + " "
							+ Thread.currentThread().getStackTrace()[1]);
				// The finally at the end of the entry loop closes the archive once every entry has
				// been read.
				ZipFile zipFile = new ZipFile(importZipFile);
				try {
				// extract every file of the ucz
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					InputStream in = zipFile.getInputStream(entry);
					try {
					ReadableByteChannel zipByteChannel = Channels
							.newChannel(in);
					// only deal with files
					if (!entry.isDirectory()) {
						if (D.d)
							System.out.println("Extracting "
									+ entry.getSize() + " bytes of "
									+ entry.getName());

						// The entry name's '/' separators become platform separators. For example,
						// entry "desc/a/b.xml" under extraction folder X gives X/desc/a/b.xml.
						File outFile = new File(
								extractionDir.getAbsoluteFile()
								+ File.separator
								+ entry
								.getName()
								.replace('/',
										File.separatorChar));
						// An entry such as "../x" resolves above extractionDir. It throws an
						// IOException, which aborts the whole import.
						if (!isWithinDirectory(extractionDir, outFile)) {
							in.close();
							zipFile.close();
							throw new IOException(
									"Archive entry lies outside of the extraction directory: "
											+ entry.getName());
						}
						// Parent folders are created here, so nested files are written even when
						// the archive has no directory entries for them.
						outFile.getParentFile().mkdirs();
						outFile.createNewFile();
						FileChannel outChannel = new FileOutputStream(
								outFile).getChannel();
						try {
						// Copies up to entry.getSize() bytes from the zip stream, starting at file
						// position 0.
						outChannel.transferFrom(zipByteChannel, 0,
								entry.getSize());
						} finally {
						outChannel.close();
						}
						in.close();
					}
					} finally {
						in.close();
					}
				}
				} finally {
				zipFile.close();
				}

				// The suggested name is the archive name up to its last dot, e.g. "data.ucz" gives
				// "data".
				String fieldText = WorkflowMenu
						.askFilesystemAvailableName(
								cpmPanel,
								importZipFileName.substring(0,
										importZipFileName.lastIndexOf(".")),
										"Input config set name for this import", "Importing");
				// fill initial elements to map
				// circularly register each desc path with default cpe (workflow)
				File mapFile = new File(extractionDir,
						"defaultComponentsMap.xml");
				// The map must sit at the archive root. If it is missing, a FileNotFoundException
				// ends the import.
				BufferedInputStream mapStream = new BufferedInputStream(
						new FileInputStream(mapFile));
				Properties prop = new Properties();
				// Keys are component locations relative to desc or cpedesc. Values are the
				// locations of their default CPE.
				prop.loadFromXML(mapStream);
				File descDir = new File(extractionDir, "desc");
				ArrayList<File> descList = new ArrayList<File>();
				calbezo.RegexFileSearcher.listFilesRecursively(descDir,
						null, descList);
				List<String> variationNames = cpmPanel
						.getPropertiesManager()
						.collectVariationNames();
				// Picks the first free config set name. If "imported-data" is taken, i is 2 on the
				// next pass, giving "imported-data-2", then "-3", and so on.
				int i = 1;
				String variationName;
				do {
					variationName = "imported-" + fieldText;
					if (i > 1) {
						variationName += "-" + i;
					}
					i++;
				} while (variationNames.contains(variationName));
				// One UTF-8 encoder and decoder pair is shared by every replaceStrings call below.
				Charset charset = Charset.forName("UTF-8");
				CharsetDecoder decoder = charset.newDecoder();
				CharsetEncoder encoder = charset.newEncoder();
				for (i = 0; i < descList.size(); i++) {
					File descFile = descList.get(i);
					if (D.d)
						System.out.println("registering "
								+ descFile.getAbsolutePath()
								+ " "
								+ Thread.currentThread()
								.getStackTrace()[1]);
					// This relative location is the key into prop.
					String componentUrl = org.ixnomex.workflowui.Resources.createPathLocation(descDir, descFile);
					String defaultCpeUrlAfterMap = prop
							.getProperty(componentUrl);
					String name = org.ixnomex.workflowui.Resources.convertLocationToName(componentUrl);
					// add surfix only if there is conflict
					if (org.ixnomex.workflowui.Resources.getURL(componentUrl) != null) {
						File renamed = ImportDialog.renameWithRandomSuffix(descFile);
						// replace old descFile object with the renamed one for
						// further use
						int index = descList.indexOf(descFile);
						descList.remove(descFile);
						descList.add(index, renamed);

						// modify "componentUrl" to "preferredName" and replace
						// references
						componentUrl = componentUrl
								.replaceFirst(
										descFile.getName() + "\\z",
										renamed.getName());
						String preferredName = org.ixnomex.workflowui.Resources.convertLocationToName(componentUrl);
						if (D.d)
							System.out
							.println("replacing duplicated name from "
									+ name
									+ " to "
									+ preferredName
									+ " "
									+ Thread.currentThread()
									.getStackTrace()[1]);
						// Every desc file, including ones already handled, has its literal
						// occurrences of the old name replaced. \Q and \E make regex characters in
						// the name match literally.
						for (int j = 0; j < descList.size(); j++) {
							File descFileToRef = descList.get(j);
							org.ixnomex.workflowui.Resources.replaceStrings(
									descFileToRef,
									Pattern.compile("\\Q" + name
											+ "\\E"),
											preferredName, encoder, decoder);
						}
					}

					// defaultCpeUrlAfterMap is null when the map has no entry for this location.
					cpmPanel.getPropertiesManager()
					.storeToPropertiesFiles(variationName,
							defaultCpeUrlAfterMap,
							componentUrl);
					if (defaultCpeUrlAfterMap == null && D.d)
						System.out.println("defaultLocation = "
								+ componentUrl
								+ " "
								+ Thread.currentThread().getStackTrace()[1]);

					// already registered, e.g. exists in workflows already
					if (org.ixnomex.workflowui.Resources.getURL(defaultCpeUrlAfterMap) != null) {
						// The mapping is stored a second time under "default" when the default CPE
						// already resolves.
						cpmPanel.getPropertiesManager()
						.storeToPropertiesFiles("default",
								defaultCpeUrlAfterMap,
								componentUrl);
					}
				}

				// register "cpedesc" files as workflows
				File cpedescDir = new File(extractionDir, "cpedesc");
				ArrayList<File> cpedescList = new ArrayList<File>();
				calbezo.RegexFileSearcher.listFilesRecursively(
						cpedescDir, null, cpedescList);
				for (i = 0; i < cpedescList.size(); i++) {
					File cpedescFile = cpedescList.get(i);
					String componentUrl = org.ixnomex.workflowui.Resources.createPathLocation(
							cpedescDir, cpedescFile);
					String defaultCpeUrlAfterMap = prop
							.getProperty(componentUrl);

					// On a clash the file is renamed and only componentUrl is updated; cpedescList
					// keeps the old File.
					if (org.ixnomex.workflowui.Resources.getURL(componentUrl) != null) {
						File renamed = ImportDialog.renameWithRandomSuffix(cpedescFile);
						// modify "componentUrl" to "preferredName"
						componentUrl = componentUrl
								.replaceFirst(
										cpedescFile.getName() + "\\z",
										renamed.getName());
					}

					String setName = variationName;
					// if the default cpe is already registered, store under
					// the import's config set name
					if (org.ixnomex.workflowui.Resources.getURL(defaultCpeUrlAfterMap) != null) {
						if (D.d)
							System.out.println("storing "
									+ defaultCpeUrlAfterMap
									+ " -> "
									+ componentUrl
									+ ", "
									+ variationName
									+ " "
									+ Thread.currentThread()
									.getStackTrace()[1]);

						cpmPanel.getPropertiesManager()
						.storeToPropertiesFiles(
								variationName,
								defaultCpeUrlAfterMap,
								componentUrl);

					} else {
						setName = "default";
						if (D.d)
							System.out.println("storing "
									+ defaultCpeUrlAfterMap
									+ " -> "
									+ componentUrl
									+ ", def "
									+ Thread.currentThread()
									.getStackTrace()[1]);
						cpmPanel.getPropertiesManager()
						.storeToPropertiesFiles(
								"default",
								defaultCpeUrlAfterMap,
								componentUrl);
						WorkflowMenuItem.addNewWorkflow(cpmPanel, wfMenu, setName, componentUrl);
					}
					// This dialog appears once for each cpedesc file, and the user's answer is
					// ignored.
					JOptionPane
					.showConfirmDialog(
							cpmPanel
							.getTopLevelAncestor(),
							"<html>"
									+ "Successfully imported as a workflow <b>"
									+ cpmPanel
									.getPropertiesManager()
									.getCpeName(
											defaultCpeUrlAfterMap)
											+ "</b>,"
											+ "config set name <b>"
											+ setName + "</b></html>");
				}

				// add the extracted directories and libraries to the custom
				// class loader
				MyClassLoader myCL = org.ixnomex.workflowui.Resources
						.getCustomClassLoader();
				// The desc, cpedesc and classes folders and every entry of lib are added as class
				// loader URLs.
				myCL.addURL(descDir.toURL());
				myCL.addURL(cpedescDir.toURL());
				File classesDir = new File(extractionDir, "classes");
				myCL
				.addURL(classesDir.toURL());
				File libDir = new File(extractionDir, "lib");
				File[] libAry = libDir.listFiles();
				// listFiles returns null when lib is absent or is not a folder, so the loop is
				// skipped.
				if (libAry != null) {
					for (i = 0; i < libAry.length; i++) {
						myCL.addURL(libAry[i].toURL());
					}
				}
				// Runs last, after every URL has been added.
				myCL
				.overwriteCustomClasspathSettingFile(
						cpmPanel.getPropertiesManager(),
						true,
						cpmPanel.getTopLevelAncestor());

			} catch (IOException ioe) {
				ioe.printStackTrace();
				JOptionPane.showMessageDialog(cpmPanel.getTopLevelAncestor(),
						"Import failed: " + ioe.getMessage(), "Importing",
						JOptionPane.ERROR_MESSAGE);
			}

		} // end choosed file
	}

	/**
	 * Canonical paths resolve ".." and links. The trailing separator stops a sibling such as
	 * "/out/data1" from matching the base "/out/data/".
	 */
	private static boolean isWithinDirectory(File dir, File file)
			throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
