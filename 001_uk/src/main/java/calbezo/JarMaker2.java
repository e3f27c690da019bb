/*
 * Builds a jar archive by following class references outward from a main class and writing every
 * class reached through a JarOutputStream that stays open after construction. The constructor
 * resolves the dependencies through the system class loader, writes a manifest that names the main
 * class, and writes the classes. Other addFiles overloads then append class files from a directory
 * tree, resources matched by a filename filter, or chosen name-to-URL entries into the same
 * stream, and closeJar finishes the archive, so every add has to come after construction and
 * before closeJar. main picks a build recipe from its arguments and in some modes also runs the
 * JDK jarsigner tool, zips the result with other files, or swaps descriptor directories around the
 * build. I/O errors are printed and the build carries on.
 */
package calbezo;

import d.D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class JarMaker2
{
	public static final boolean debug = true;
	/**
	 * Opened by the full constructor and shared by every addFiles overload; closeJar closes it,
	 * and nothing can be added after that.
	 */
	private JarOutputStream jarOut;
	/**
	 * Kept only so closeJar can print where the archive was written.
	 */
	private File jarFile;

	/**
	 * @param className the main class name of the program (e.g. moriv/MoriVLauncher)
	 * @param jarFileName Jarファイルの名前（アプリケーション本体）
	 */
	public JarMaker2(String className, String jarFileName)
	{
		// Passes null for everything else, so the full constructor fills in the java and javax
		// exclusions, adds no resources and sets no Class-Path; a relative jarFileName resolves
		// against the working directory.
		this(className, new File(jarFileName), null, null, null, null, null);
	}

	/**
	 * @param className the main class name of the program (e.g. moriv/MoriVLauncher)
	 */
	public JarMaker2(String className)
	{

		// With no resource directory, the four-argument constructor names the jar after the class
		// and adds classes only.
		this(className, null, null, null);
	}

	/**
	 * @param className the main class name of the program (e.g. moriv/MoriVLauncher)
	 */
	public JarMaker2(String className, File resourceDir,
	                List<File> excludeDirs,
	                ExtensionFilenameFilter filter)
	{

		// The greedy ".*\/" removes everything up to the last slash, so "a/b/Main" gives Main.jar
		// in the working directory.
		this(className, new File(className.replaceFirst(".*\\/", "") + ".jar"), null,
		    resourceDir, excludeDirs, filter, null);

	}

	/**
	 * @param className the main class name of the program (e.g. moriv/MoriVLauncher)
	 */
	public JarMaker2(String className, File jarFile, List<String> excludedPackages,
	                File resourceDir,
	                List<File> excludeDirs,
	                ExtensionFilenameFilter filter,
	                String manifestClassPath)
	{
		// Passing no excluded-files list makes the resource step use the overload without file
		// exclusions.
		this(className, jarFile, excludedPackages, null, resourceDir, excludeDirs,
		    filter, manifestClassPath);
	}

	/**
	 * Does the whole build except closing: resolve the classes, open the jar with its manifest,
	 * write the classes, then write the resources if any were given. The stream stays open in
	 * jarOut so callers can add more entries before closeJar.
	 */
	public JarMaker2(String className, File jarFile, List<String> excludedPackages,
	                List<File> excludedFiles,
	                File resourceDir,
	                List<File> excludeDirs,
	                ExtensionFilenameFilter filter,
	                String manifestClassPath)
	{
		this.jarFile = jarFile;

		// Only a null list is replaced; an empty list excludes nothing. Matching is a plain string
		// prefix on slash-separated names, so "java" also matches any name that merely begins with
		// those letters.
		if (excludedPackages == null) {
			excludedPackages = new ArrayList<String>();
			excludedPackages.add("java");
			excludedPackages.add("javax");
		}

		// Keyed by slash-separated class name without ".class"; the sorted keys set the order of
		// the entries in the jar, and the map also serves as the visited set for resolve.
		TreeMap<String, URL> resolved = new TreeMap<String, URL>();
		try {
			resolve(className, resolved, excludedPackages);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// The manifest has to exist before the JarOutputStream is built, because that
			// constructor writes it as the first entry.
			Manifest manifest = makeManifest(className, manifestClassPath);
			// Opening the stream replaces any existing file at jarFile.
			FileOutputStream jarFileOut = new FileOutputStream(jarFile);
			jarOut = new JarOutputStream(jarFileOut, manifest);
			addFiles(resolved);

			// Resources need both a directory and a filter; their entry names are relative to
			// resourceDir, so resourceDir/icons/a.png becomes icons/a.png.
			if (resourceDir != null && filter != null) {
				if (excludedFiles == null)
					addFiles(resourceDir, excludeDirs, filter, true);
				else
					addFiles(resourceDir, excludeDirs, filter, true, excludedFiles);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pulls another class's dependency closure into the open jar. Unlike the constructor, it fills
	 * in no default exclusions, so the caller must supply the prefixes to skip.
	 */
	public void resolveAndAddFiles(String className, List<String> excludedPackages)
	{
		TreeMap<String, URL> resolved = new TreeMap<String, URL>();
		try {
			resolve(className, resolved, excludedPackages);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		addFiles(resolved);
	}

	/**
	 * Closing the stream writes the zip central directory, without which the jar cannot be read.
	 * Call it once, after the last addFiles.
	 */
	public void closeJar()
	{
		try {
			jarOut.closeEntry();
			jarOut.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println("Jarfile made: " + jarFile.getAbsolutePath());
	}

	// make the manifest
	private Manifest makeManifest(String mainClassName)
	{
		return makeManifest(mainClassName, null);
	}

	// make the manifest
	private Manifest makeManifest(final String mainClassName, final String classPath)
	{
		mainClassName.replace('/', '.');
		Manifest manifest = new Manifest();
		Attributes mainAttrs = manifest.getMainAttributes();
		// Main-Class is what the java -jar launcher starts; it is stored exactly as the caller
		// passed it.
		mainAttrs.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mainAttrs.put(Attributes.Name.MAIN_CLASS, mainClassName);
		mainAttrs.put(Attributes.Name.IMPLEMENTATION_VENDOR, "Jane Doe");

		// splash image shown on startup
		mainAttrs.put(new Attributes.Name("SplashScreen-Image"),
		    "org/ixnomex/resources/nactemsUCompareWP.png");

		// A null classPath leaves the Class-Path attribute out; main passes a space-separated list
		// of jar paths, which the launcher resolves relative to the jar's own location.
		if (classPath != null) {
			mainAttrs.put(Attributes.Name.CLASS_PATH, classPath);
		}

		return manifest;
	}

	/**
	 * Depth-first walk over class references. It stops on a name that deleteArrayChars maps to
	 * null, on a name already in the map, and on an excluded prefix; otherwise it records the
	 * class and recurses into each name that ClassRefFinder reports from its bytes.
	 */
	private static void resolve(String className, TreeMap<String, URL> resolved,
	                List<String> excludedPackages) throws IOException
	{
		className = deleteArrayChars(className);

		// Primitive arrays such as "[I" come back as null and have no class file to add.
		if (className == null) return;

		// This check is what ends cycles. If A refers to B and B refers back to A, the second
		// visit to A finds it already in the map.
		if (resolved.containsKey(className)) return;

		for (String packagePrefix : excludedPackages) {
			// super class handler should be considered, but this is out of the
			// scope
			if (className.startsWith(packagePrefix)) {
				return;
			}
		}
		System.out.println("resolved: " + className);

		// The lookup uses the slash-separated name, so names in the walk must use '/' rather than
		// '.'.
		URL url = ClassLoader.getSystemResource(className + ".class");

		// The class is recorded before its references are followed, so a reference cycle stops at
		// containsKey instead of recursing forever.
		resolved.put(className, url);
		// The class bytes are read again here as a stream for the reference scan; the URL stored
		// above is used later to copy the file into the jar.
		List classNameList = ClassRefFinder.getDependancies(ClassLoader
		    .getSystemResourceAsStream(className + ".class"));
		for (Iterator it = classNameList.iterator(); it.hasNext();) {
			resolve((String) it.next(), resolved, excludedPackages);
		}
	}

	/**
	 * Matches the "[L" that starts an object-array type descriptor.
	 */
	private static Pattern prefix = Pattern.compile("\\[L");
	/**
	 * Any '[' marks the name as an array descriptor.
	 */
	private static Pattern squareBrace = Pattern.compile("\\[");

	/**
	 * Turns array type descriptors into element class names. "[[Ljava/lang/String;" loses its "[L"
	 * to give "[java/lang/String;", then its remaining '[' to give "java/lang/String;", then its
	 * ';' to give "java/lang/String". A name with no '[' is returned unchanged.
	 */
	private static String deleteArrayChars(String className)
	{// クラス名を配列にするためのＬ、[、;などを削除する。

		if (!squareBrace.matcher(className).find()) { return className; }

		if (prefix.matcher(className).find()) {
			className = prefix.matcher(className).replaceAll("");
			className = squareBrace.matcher(className).replaceAll("");
			className = className.replaceAll("\\;", "");
			return className;
		}
		else {
			return null;
		}
	}

	/**
	 * Keys from the dependency walk are bare class names, so ".class" is appended to form the
	 * entry names.
	 */
	public void addFiles(TreeMap<String, URL> resolved)
	{
		addFiles(resolved, true);
	}

	/**
	 * Each key becomes an entry name and its URL supplies the bytes; main passes false to place
	 * source-tree XML files under entry names of its choosing. Entries are written in sorted key
	 * order.
	 */
	public void addFiles(TreeMap<String, URL> resolved, boolean addClassExtension)
	{
		try {
			for (Iterator it = resolved.keySet().iterator(); it.hasNext();) {
				String className = (String) it.next();
				URL url = resolved.get(className);

				// For a file URL, the content length is the file's length, and the buffer is sized
				// from it.
				long size = url.openConnection().getContentLength();
				byte data[] = new byte[(int) size];
				InputStream in = url.openStream();
				in.read(data);
				in.close();

				if (addClassExtension) {
					System.out.println("writing: " + className + ".class" + " from "
					    + url);
				}
				else {
					System.out.println("writing: " + className + " from " + url);
				}

				JarEntry jarEntry = (addClassExtension) ? new JarEntry(
				    className + ".class") : new JarEntry(className);
				// Each entry gets the CRC-32 and the length of exactly the bytes written.
				CRC32 crc = new CRC32();
				crc.update(data);
				jarEntry.setCrc(crc.getValue());
				jarEntry.setSize(data.length);

				jarOut.putNextEntry(jarEntry);
				// The entry is left open here; the next putNextEntry closes it, and closeJar
				// closes the last one.
				jarOut.write(data);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method can be used to make a jar file of uima analysis engine components
	 *
	 * @param baseDir
	 * @param excludePackages なぜかこれにはpackageの名前しかはいらない。
	 */
	public void addFiles(File baseDir, ArrayList<String> excludePackages)
	{
		addFiles(baseDir, excludePackages,
		    baseDir.getAbsolutePath() + File.separatorChar, ".class", null);
	}

	/**
	 * Same walk, but also skips any file whose relative path exactly equals an entry in
	 * excludeClassNames, such as "org/ixnomex/UCLoaderLauncher$1.class".
	 */
	public void addFiles(File baseDir, ArrayList<String> excludePackages,
	                List<String> excludeClassNames)
	{
		addFiles(baseDir, excludePackages,
		    baseDir.getAbsolutePath() + File.separatorChar, ".class",
		    excludeClassNames);
	}

	/**
	 * Same walk for any file suffix, for example ".xml" to pack descriptor files under their
	 * relative paths.
	 */
	public void addFiles(File baseDir, String suffix, ArrayList<String> excludePackages)
	{
		addFiles(baseDir, excludePackages,
		    baseDir.getAbsolutePath() + File.separatorChar, suffix, null);
	}

	/**
	 * absolutePath is the top directory plus a trailing separator and stays fixed through the
	 * recursion, so names are always measured from the top. For a top of /w/bin, the file
	 * /w/bin/a/B.class gives "a/B.class".
	 */
	private void addFiles(final File baseDir, final ArrayList<String> excludePackages,
	                final String absolutePath, final String suffix,
	                final List<String> excludeClassNames)
	{
		File[] files = baseDir.listFiles();
		// listFiles returns null when baseDir is not a readable directory, and nothing is added.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			String filePath = file.getAbsolutePath();
			String relativePath = filePath.substring(absolutePath.length());
			// Backslashes become '/' so Windows paths turn into zip-style entry names.
			String className = relativePath.replace('\\', '/');
			if (file.isDirectory()) {
				boolean exclude = false;
				// The prefix test runs on the relative directory path, so "org/apache" also cuts
				// off "org/apache/uima" and everything below it.
				for (int j = 0; j < excludePackages.size(); j++) {
					String packagePrefix = excludePackages.get(j);
					if (className.startsWith(packagePrefix)) {
						exclude = true;
						break;
					}
				}
				if (!exclude) {
					addFiles(file, excludePackages, absolutePath, suffix, excludeClassNames);
				}
			}

			if (excludeClassNames != null && excludeClassNames.contains(className)) {
				System.out.println("excluded: " + className);
				continue;
			}

			// The suffix test uses the file's own name and is case-sensitive.
			if (file.getName().endsWith(suffix)) {
				try {
					URL url = file.toURL();

					long size = url.openConnection().getContentLength();

					byte data[] = new byte[(int) size];
					InputStream in = url.openStream();
					in.read(data);
					in.close();

					System.out.println("writing: " + className + " from " + url);

					JarEntry jarEntry = new JarEntry(className);
					CRC32 crc = new CRC32();
					crc.update(data);
					jarEntry.setCrc(crc.getValue());
					jarEntry.setSize(data.length);

					jarOut.putNextEntry(jarEntry);
					jarOut.write(data);
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
				}

			}
		}
	}


	/**
	 * 該当ディレクトリのすべてのdirectoryを取得する
	 * @param dir
	 * @param excludeDirs
	 * @return List<File>
	 */
	public static List<File> getDirectoriesRecursively(
	                final File dir, final List<File> excludeDirs)
	{
		List<File> dirs = new ArrayList<File>();
		dirs.add(dir);
		getDirectoriesRecursively(dir, excludeDirs, dirs);
		return dirs;
	}

	private static void getDirectoriesRecursively(final File dir,
	                final List<File> excludeDirs, final List<File> dirs)
	{
		File[] files = dir.listFiles();// 該当ディレクトリ直下すべてのファイル・dirを入手
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				// A null excludeDirs excludes nothing.
				if (excludeDirs == null || !excludeDirs.contains(files[i])) {
					dirs.add(files[i]);
					getDirectoriesRecursively(files[i], excludeDirs, dirs);
				}
			}
		}
	}

	/**
	 * Gives file's path relative to baseDir with '/' separators, or null when baseDir is not a
	 * directory. String.replace removes the prefix wherever it occurs, and a file outside baseDir
	 * keeps its full path. With base C:\w, the file C:\w\img\a.png gives "img/a.png".
	 */
	public static String getRelativeFilenameInZipEntryStyle(final File baseDir,
	                final File file)
	{
		if (!baseDir.isDirectory()) { return null; }

		String path = file.getAbsolutePath().replace(
		    baseDir.getAbsolutePath() + File.separator, "");
		if (!File.separator.equals("/")) {// Unixの場合はフォルダ区切りを変えようとする必要なし
			path = path.replace(File.separatorChar, '/');
		}

		return path;
	}

	/**
	 * 該当dirおよび下位dirのすべてのファイル（ディレクトリは除外）に対しFilenameFilterを利用して
	 * 比較を行いファイルを追加する。必要に応じて相対パスでの追加。
	 * @param baseDir
	 * @param excludeDirs
	 * @param filter
	 * @param relativePath
	 */
	public void addFiles(final File baseDir, final List<File> excludeDirs,
	                final ExtensionFilenameFilter filter, final boolean relativePath)
	{
		// A null exclusion list means every file the filter accepts is written.
		addFiles(baseDir, excludeDirs, filter, relativePath, null);
	}

	/**
	 * 該当dirおよび下位dirのすべてのファイル（ディレクトリは除外）に対しFilenameFilterを利用して
	 * 比較を行いファイルを追加する。必要に応じて相対パスでの追加。
	 * @param baseDir
	 * @param excludeDirs
	 * @param filter
	 * @param relativePath
	 * @param excludeFiles
	 */
	public void addFiles(final File baseDir, final List<File> excludeDirs,
	                final ExtensionFilenameFilter filter, final boolean relativePath,
	                final List<File> excludeFiles)
	{
		// A missing or plain-file baseDir is reported and skipped rather than treated as an error.
		if (!baseDir.isDirectory()) {
			System.out.println(baseDir + " is not a directory! skipped");
			return;
		}
		// The directory list is built first, so excludeDirs prunes whole subtrees while the filter
		// is applied only to the contents of each directory.
		List<File> dirs = getDirectoriesRecursively(baseDir, excludeDirs);
		for (File directory : dirs) {
			try {
				File[] files = directory.listFiles((FilenameFilter) filter);
				for (int i = 0; i < files.length; i++) {
					// Exclusion uses File.equals against the File objects that listFiles returned.
					if (excludeFiles != null && excludeFiles.contains(files[i])) continue;
					URL url = files[i].toURI().toURL();
					long size = url.openConnection().getContentLength();
					byte data[] = new byte[(int) size];
					InputStream in = url.openStream();
					in.read(data);
					in.close();

					String name;
					if (relativePath) {
						// Removes baseDir's path plus one separator character: base /w/res and
						// file /w/res/icons/a.png give "icons/a.png", and any backslashes then
						// become '/'.
						name = files[i].getAbsolutePath().substring(
						    baseDir.getAbsolutePath().length() + 1);
						name = name.replaceAll("\\\\", "/");
					}
					else {
						// Without relative paths, only the bare file name is used, so the
						// directory structure is flattened.
						name = files[i].getName();
					}
					System.out.println("writing: " + name+ " from " + url);

					JarEntry jarEntry = new JarEntry(name);
					CRC32 crc = new CRC32();
					crc.update(data);
					jarEntry.setCrc(crc.getValue());
					jarEntry.setSize(data.length);

					jarOut.putNextEntry(jarEntry);
					jarOut.write(data);
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * @param args
	 */
	public static void main(String[] args)
	{
		System.out.println("classpath : \n" + System.getProperty("java.class.path"));

		// All relative paths below resolve against this root.
		File workspace = new File("c:/workspace");
		if (args.length == 0) {

			System.out.println("no argument, starting with default settings...");
			System.out.println("generating MoriV.jar ...");
			List<String> filterList = new ArrayList<String>();
			filterList.add(".html");
			filterList.add(".css");
			filterList.add(".png");
			filterList.add(".gif");

			List<File> excludeDirs = new ArrayList<File>();
			excludeDirs.add(new File(workspace, "/MoriV/src/CVS/"));
			excludeDirs.add(new File(workspace, "/CalbeZo/lib/moriv-resources/crystal-icons/CVS/"));
			File jarFile = new File("\\\\fileserver.example\\builds\\www\\MoriV.jar");
			try {
				// File.delete also returns false when the file does not exist, so a first build
				// falls back to the local jar path as well.
				if (!jarFile.delete()) {
					jarFile = new File(workspace, "CalbeZo/MoriV.jar");
				}
			}
			catch (SecurityException se) {
				jarFile = new File(workspace, "CalbeZo/MoriV.jar");
			}
			// resourceDir is null here, so the constructor writes classes only and ignores the
			// filter; the resources are added by the next call.
			JarMaker2 jarMaker = new JarMaker2("moriv/MoriVFrame", jarFile, null, null,
			    excludeDirs, new ExtensionFilenameFilter(filterList), null);

			jarMaker.addFiles(new File(workspace, "CalbeZo/lib/moriv-resources/"),
			    new ArrayList<File>(), new ExtensionFilenameFilter(filterList), true);
			jarMaker.closeJar();

			// sign the jar-file by calling the jar-signer.
			String javaPath = "\"c:\\Program Files\\Java\\jdk1.5.0_09\\bin\\";
			try {
				String storePass = "MORIV_KEYSTORE_PASSWORD";
				// Signs the finished jar with the keystore under the workspace, using the key
				// alias given as the last argument.
				String cmd = javaPath + "jarsigner.exe\"" + " -keystore "
				    + workspace.getAbsolutePath() + File.separator + "CalbeZo"
				    + File.separator + "morivKeyStore"
				    + " -storepass \"" + storePass + "\" " + jarFile.getAbsolutePath() + " moriv";// moriv is the key alias
				Process p = Runtime.getRuntime().exec(cmd); // run command
				// The command is echoed with the store password masked.
				System.out.println(cmd.replace(storePass, "****"));
				// Only standard output is copied, and the loop runs until the process closes it.
				Reader in = new InputStreamReader(p.getInputStream());

				int c = -1;
				while ((c = in.read()) != -1) {
					System.out.print((char) c);
				}
				in.close();
				System.out.println("jarsigner signed.");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		else if (args.length == 1) {
			// Builds a jar from the engine class's dependency closure, with the java, javax and
			// UIMA library packages excluded. It then adds the resources, the type-system XML, and
			// every class under UIMA/bin, and finally zips the jar together with descriptors,
			// scripts and a server directory.
			if (args[0].equals("-uima-soapclient")) {
				System.out.println("-uima-soapclient detected, creating the uima package for moriv ...");

				List<String> filterList = new ArrayList<String>();
				filterList.add(".html");
				filterList.add(".css");
				filterList.add(".png");
				filterList.add(".gif");
				List<File> excludeDirs = new ArrayList<File>();

				ArrayList<String> excludePackages = new ArrayList<String>();
				excludePackages.add("java");
				excludePackages.add("javax");
				excludePackages.add("org/apache/uima");
				File jarFile = new File(workspace, "KUima/moriv-uima.jar");
				JarMaker2 jarMaker = new JarMaker2(
				    "jp/ac/symefen/s/is/www_tsujii/MoriVAnalysisEngine", jarFile,
				    excludePackages, new File(workspace, "CalbeZo/lib/moriv-resources/"),
				    excludeDirs, new ExtensionFilenameFilter(filterList), null);

				TreeMap<String, URL> typeSystemFiles = new TreeMap<String, URL>();
				try {
					// The keys are package paths, so each XML file lands at the same path it has
					// in the source tree and can be loaded as a classpath resource.
					typeSystemFiles.put(
					    "jp/ac/symefen/s/is/www_tsujii/TsujiiLabTypes.xml", (new File(
					        workspace,
					        "UIMA/src/jp/ac/symefen/s/is/www_tsujii/TsujiiLabTypes.xml"))
					        .toURL());
					typeSystemFiles.put(
					    "org/apache/uima/examples/opennlp/OpenNLPExampleTypes.xml",
					    (new File(
					        workspace,
					        "KUima/opennlp_wrappers/src/org/apache/uima/examples/opennlp/OpenNLPExampleTypes.xml"))
					        .toURL());
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				}
				// false keeps the ".xml" names exactly as given.
				jarMaker.addFiles(typeSystemFiles, false);

				jarMaker.addFiles(new File(workspace, "UIMA/bin"), new ArrayList<String>());

				jarMaker.closeJar();

				ArrayList<File> zipFiles = new ArrayList<File>();
				zipFiles.add(jarFile);
				zipFiles.add(new File(workspace, "UIMA/desc"));
				zipFiles.add(new File(workspace,
				    "KUima/tsujiilabDocumentAnalyzer.sh"));
				zipFiles.add(new File(workspace,
				    "KUima/tsujiilabDocumentAnalyzer.bat"));
				zipFiles.add(new File(workspace, "KUima/catalina_home"));

				File zippedFile = new File(workspace,
				    "KUima/TsujiilabSOAPClient.zip");
				// The zip is written only after closeJar, so it contains the finished jar.
				ZipOutput zipOutput = new ZipOutput();
				try {
					zipOutput.zip(zipFiles, zippedFile);
					System.out.println(zippedFile.getAbsolutePath() + " has created.");
				}
				catch (IOException e) {
					e.printStackTrace();
				}

			}
			else if (args[0].equals("-uima-webstart")) {
				System.out.println("-uima-webstart detected, creating the uima package for moriv ...");

				List<String> filterList = new ArrayList<String>();
				filterList.add(".html");
				filterList.add(".css");
				filterList.add(".png");
				filterList.add(".gif");
				List<File> excludeDirs = new ArrayList<File>();

				ArrayList<String> excludePackages = new ArrayList<String>();
				excludePackages.add("java");
				excludePackages.add("javax");
				excludePackages.add("org/apache/uima");
				String wwwTsujiiCommon = "jp/ac/symefen/s/is/www_tsujii/common";
				// This prefix is added for the constructor's dependency walk only.
				excludePackages.add(wwwTsujiiCommon);
				File jarFile = new File(workspace, "KUima/tsujiilab-uima.jar");
				JarMaker2 jarMaker = new JarMaker2(
				    "jp/ac/symefen/s/is/www_tsujii/CustomizedDocumentAnalyzer", jarFile,
				    excludePackages, new File(workspace, "CalbeZo/lib/moriv-resources/"),
				    excludeDirs, new ExtensionFilenameFilter(filterList), null);
				excludePackages.remove(wwwTsujiiCommon);

				// Both directory scans use an empty exclusion list, so every class under UIMA/bin
				// and every .xml under UIMA/desc is written with its relative path.
				jarMaker.addFiles(new File(workspace, "UIMA/bin"), new ArrayList<String>());
				jarMaker.addFiles(new File(workspace, "UIMA/desc"), ".xml", new ArrayList<String>());

				TreeMap<String, URL> typeSystemFiles = new TreeMap<String, URL>();
				try {
					typeSystemFiles.put(
					    "jp/ac/symefen/s/is/www_tsujii/TsujiiLabTypes.xml", (new File(
					        workspace,
					        "UIMA/src/jp/ac/symefen/s/is/www_tsujii/TsujiiLabTypes.xml"))
					        .toURL());

					typeSystemFiles.put(
					    "org/apache/uima/examples/opennlp/OpenNLPExampleTypes.xml",
					    (new File(
					        workspace,
					        "KUima/opennlp_wrappers/src/org/apache/uima/examples/opennlp/OpenNLPExampleTypes.xml"))
					        .toURL());
					typeSystemFiles.put(
					    "org/apache/uima/examples/opennlp/Sentence.class",
					    (new File(workspace,
					        "UIMA/bin/org/apache/uima/examples/opennlp/Sentence.class"))
					        .toURL());
					typeSystemFiles
					    .put(
					        "org/apache/uima/examples/opennlp/Sentence_Type.class",
					        (new File(
					            workspace,
					            "UIMA/bin/org/apache/uima/examples/opennlp/Sentence_Type.class"))
					            .toURL());
					typeSystemFiles
					    .put(
					        "org/apache/uima/examples/opennlp/Token.class",
					        (new File(workspace,
					            "UIMA/bin/org/apache/uima/examples/opennlp/Token.class"))
					            .toURL());
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				}
				jarMaker.addFiles(typeSystemFiles, false);

				jarMaker.closeJar(); // 終了

				// sign the jar-file by calling the jar-signer.
				String javaPath = "\"c:\\Program Files\\Java\\jdk1.5.0_09\\bin\\";
				try {
					String storePass = "MORIV_KEYSTORE_PASSWORD";
					String cmd = javaPath + "jarsigner.exe\"" + " -keystore "
					    + workspace.getAbsolutePath() + File.separator + "CalbeZo"
					    + File.separator + "morivKeyStore"
					    + " -storepass \"" + storePass + "\" " + jarFile.getAbsolutePath() + " moriv";// moriv is the key alias
					Process p = Runtime.getRuntime().exec(cmd); // run command
					System.out.println(cmd.replace(storePass, "****"));
					Reader in = new InputStreamReader(p.getInputStream());

					int c = -1;
					while ((c = in.read()) != -1) {
						System.out.print((char) c);
					}
					in.close();
					System.out.println("jarsigner signed.");
				}
				catch (IOException e) {
					e.printStackTrace();
				}

			}
			else if (args[0].equals("-ucompare")
			    || args[0].equals("-ucompare-devel")) {

				String platformProjectName = "UCompare-Platform";
				String componentsProjectName = "UCompare-Components";

				// The devel jar name is the default; the release mode switches the name and swaps
				// in the release descriptors for the duration of the build.
				File jarFile = new File(workspace, platformProjectName
				    + "/lib/u-compare-devel.jar");
				if (args[0].equals("-ucompare")) {
					jarFile = new File(workspace, platformProjectName
					    + "/lib/u-compare.jar");
					// rename descriptor dir
					File releaseDescriptorsDir = new File(workspace,
					    componentsProjectName + "/descriptors");
					File develDescriptorsDir = new File(workspace,
					    componentsProjectName + "/bin/descriptors");
					File tempDescriptorsDir = new File(workspace,
					    componentsProjectName + "/descriptors-temp");
					// The development descriptors in bin are moved aside and the release ones
					// moved into bin/descriptors, so the bin scans below pack the release set; the
					// block after signing reverses both moves. The rename results are only logged,
					// and the build goes ahead even if a rename fails.
					boolean renameToTemp = develDescriptorsDir
					    .renameTo(tempDescriptorsDir);
					boolean renameToDevel = releaseDescriptorsDir
					    .renameTo(develDescriptorsDir);
					if (D.d) System.out.println("renameToTemp = " + renameToTemp + " "
					    + Thread.currentThread().getStackTrace()[1]);
					if (D.d) System.out.println("renameToDevel = " + renameToDevel + " "
					    + Thread.currentThread().getStackTrace()[1]);
				}

				System.out.println("-ucompare detected, creating jar package for u-compare startup ...");

				ArrayList<String> excludeAllPackages = new ArrayList<String>();

				// These prefixes limit the constructor's dependency walk; the directory scans
				// below use their own exclusion list.
				excludeAllPackages.add("org/apache");
				excludeAllPackages.add("sun");
				excludeAllPackages.add("bsh");
				excludeAllPackages.add("java");
				excludeAllPackages.add("javax");
				excludeAllPackages.add("org/cleartk");

				// Exact relative paths that the bin-directory scans leave out.
				ArrayList<String> excludeClassNames = new ArrayList<String>();
				excludeClassNames.add("UCLoader.class");
				excludeClassNames.add("org/ixnomex/UCLoaderLauncher.class");
				excludeClassNames.add("org/ixnomex/UCLoaderLauncher$1.class");
				excludeClassNames.add("org/ixnomex/UCLoaderLauncher$2.class");
				excludeClassNames.add("org/ixnomex/UCLoaderLauncher$3.class");
				excludeClassNames.add("org/ixnomex/UCLoaderLauncher$4.class");
				excludeClassNames.add("org/ixnomex/UCLoaderLauncher$5.class");

				excludeAllPackages.add("UCLoader.class");
				// Used as a prefix, this name also covers the launcher's inner classes, since
				// their names begin with it.
				excludeAllPackages.add("org/ixnomex/UCLoaderLauncher");

				StringBuilder jarList = new StringBuilder();
				ArrayList<File> files = new ArrayList<File>();
				File libDir = new File(workspace, componentsProjectName + "/lib/");
				if (D.d) System.out.println("libDir = " + libDir.getAbsolutePath());
				String[] relativePaths = new String[] { "apache-uima-2.2.2/",
				    "soap-axis/", "uchsc/", "fenbelia/", "bionlp09/", "stanfordparser/" };
				for (int j = 0; j < relativePaths.length; j++) {
					String relativePath = relativePaths[j];
					// appendRoot is false, so jars lying directly in libDir are left out and only
					// jars in its subdirectories are listed.
					getFilesRecursively(files, libDir, new ExtensionFilenameFilter(
					    ".jar"), false);
				}

				for (int i = 0; i < files.size(); i++) {
					File file = files.get(i);
					try {
						// Each jar's path relative to libDir is followed by a space, so the
						// finished string ends with a space.
						jarList.append(file.getCanonicalPath().substring(
						    libDir.getCanonicalPath().length() + 1)
						    + " ");
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				System.out.println("Class-Path: " + jarList.toString());

				// class path list ends with 'space' code
				JarMaker2 jarMaker = new JarMaker2(
				    "jp/ac/symefen/s/is/www_tsujii/analysis_engine/MoriVAnalysisEngine",
				    jarFile, excludeAllPackages, null, null, null, jarList.toString());

				// Applied to both bin scans, together with the exact class-name exclusions.
				ArrayList<String> excludePackages = new ArrayList<String>();
				excludePackages.add("org/bootstrep");
				jarMaker.addFiles(new File(workspace, platformProjectName + "/bin"),
				    excludePackages, excludeClassNames);

				jarMaker.addFiles(new File(workspace, componentsProjectName + "/bin"),
				    excludePackages, excludeClassNames);

				List<File> excludeDirs = new ArrayList<File>();
				ArrayList<String> resourceExtensions = new ArrayList<String>();
				resourceExtensions.add(".xml");
				resourceExtensions.add(".png");
				resourceExtensions.add(".jpg");
				resourceExtensions.add(".ico");
				resourceExtensions.add(".so");
				resourceExtensions.add(".txt");
				resourceExtensions.add(".gif");
				resourceExtensions.add("policy");
				// Adds non-class resources from the platform bin tree under their relative paths.
				jarMaker.addFiles(new File(workspace, platformProjectName + "/bin"),
				    excludeDirs, new ExtensionFilenameFilter(resourceExtensions), true);

				List<String> filterList = new ArrayList<String>();
				filterList.add(".html");
				filterList.add(".css");
				filterList.add(".png");
				filterList.add(".gif");
				jarMaker.addFiles(new File(workspace, "CalbeZo/lib/moriv-resources/"),
				    new ArrayList<File>(), new ExtensionFilenameFilter(filterList),
				    true);

				TreeMap<String, URL> typeSystemFiles = new TreeMap<String, URL>();
				try {
					typeSystemFiles.put(
					    "jp/ac/symefen/s/is/www_tsujii/TsujiiLabTypesV2.xml", (new File(
					        workspace, componentsProjectName
					            + "/src/jp/ac/symefen/s/is/www_tsujii/TsujiiLabTypesV2.xml"))
					        .toURL());

					typeSystemFiles.put(
					    "org/apache/uima/examples/opennlp/OpenNLPExampleTypes.xml",
					    (new File(
					        workspace,
					        "KUima/opennlp_wrappers/src/org/apache/uima/examples/opennlp/OpenNLPExampleTypes.xml"))
					        .toURL());
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				}
				jarMaker.addFiles(typeSystemFiles, false);

				jarMaker.closeJar();

				// sign the jar-file by calling the jar-signer.
				try {
					// Passing the arguments as an array keeps each one intact, so paths that
					// contain spaces need no quoting.
					ArrayList<String> commandArray = new ArrayList<String>();
					commandArray.add("c:\\Program Files\\Java\\jdk1.6.0_20\\bin\\jarsigner.exe");
					String javaPath = "\"c:\\Program Files\\Java\\jdk1.6.0_20\\bin\\";
					String storePass = "UCOMPARE_KEYSTORE_PASSWORD";
					commandArray.add("-keystore");
					commandArray.add(workspace.getAbsolutePath() + File.separator
					    + "UIMA" + File.separator + "ucompareKeyStore");
					commandArray.add("-storepass");
					commandArray.add(storePass);
					commandArray.add(jarFile.getAbsolutePath());
					commandArray.add("ucompare");

					// The argument list is printed with the store password masked.
					System.out.println(String.valueOf(commandArray).replace(storePass, "****"));
					Process p = Runtime.getRuntime().exec(
					    commandArray.toArray(new String[] {})); // run command
					Reader in = new InputStreamReader(p.getInputStream());
					int c = -1;
					while ((c = in.read()) != -1) {
						System.out.print((char) c);
					}
					in.close();
					System.out.println("jarsigner signed.");
				}
				catch (IOException e) {
					e.printStackTrace();
				}

				// Reverses the earlier swap: the release descriptors go back to their own
				// directory, and the development set returns to bin/descriptors.
				if (args[0].equals("-ucompare")) {
					// rename descriptor dir again
					File releaseDescriptorsDir = new File(workspace, componentsProjectName
					    + "/descriptors");
					File develDescriptorsDir = new File(workspace, componentsProjectName
					    + "/bin/descriptors");
					File tempDescriptorsDir = new File(workspace, componentsProjectName
					    + "/descriptors-temp");
					boolean renameToRelease = develDescriptorsDir
					    .renameTo(releaseDescriptorsDir);
					boolean renameToDevel = tempDescriptorsDir
					    .renameTo(develDescriptorsDir);
					if (D.d) System.out.println("renameToDevel = " + renameToDevel + " "
					    + Thread.currentThread().getStackTrace()[1]);
					if (D.d) System.out.println("renameToRelease = " + renameToRelease
					    + " " + Thread.currentThread().getStackTrace()[1]);
				}

			}
			else {

				// any other argument is taken as the main class name
				JarMaker2 jarMaker = new JarMaker2(args[0]);
				// A bare main class builds its jar in the working directory, named after the
				// class, with no resources.
				jarMaker.closeJar();
			}
		}
		else if (args.length == 2) {
			// The second argument is taken as the jar file name.
			JarMaker2 maker = new JarMaker2(args[0], args[1]);
			maker.closeJar();
		}
	}

	/**
	 * collect the files accepted by the filter in libDir and its subdirectories
	 * @param files
	 * @param libDir
	 * @param filter
	 * @param appendRoot true to include the files directly in libDir as well
	 *
	 */
	public static void getFilesRecursively(List<File> files, File libDir,
	                FilenameFilter filter, boolean appendRoot)
	{
		List<File> dirs = getDirectoriesRecursively(libDir, null);
		File dir;
		for (Iterator iterator = dirs.iterator(); iterator.hasNext();) {
			dir = (File) iterator.next();
			if (!appendRoot && dir.equals(libDir)) continue;
			File[] libJarFiles = dir.listFiles(filter);
			for (int i = 0; i < libJarFiles.length; i++) {
				File file = libJarFiles[i];
				files.add(file);
			}
		}
	}
}
