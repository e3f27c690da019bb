package org.ixnomex.workflowui;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * The class loader under the UIMA resource manager: the application's classes, the settings'
 * classpath roots and the entries of customClasspath.txt (one URL a line), which the user edits
 * through Library -> Register External Components. Entries can be removed again, so the loader
 * keeps its own list and a removal builds a fresh inner loader over it.
 */
public class MyClassLoader extends URLClassLoader {

	private final Set<URL> urls = new LinkedHashSet<URL>();
	private final List<ResourceLoadListener> resourceLoadListeners = new ArrayList<ResourceLoadListener>();
	private URLClassLoader inner;

	public MyClassLoader(ClassLoader parent, PropertiesManager propertiesManager) {
		super(new URL[0], parent);
		File file = propertiesManager.getCustomClasspathSettingsFile();
		if (file.exists()) {
			try {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					if (line.trim().length() > 0) {
						try {
							urls.add(new URL(line.trim()));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		inner = new URLClassLoader(urls.toArray(new URL[0]), parent);
	}

	@Override
	public synchronized void addURL(URL url) {
		if (urls.add(url)) {
			inner = new URLClassLoader(urls.toArray(new URL[0]), getParent());
		}
	}

	public synchronized void removeURL(URL url) {
		if (urls.remove(url)) {
			inner = new URLClassLoader(urls.toArray(new URL[0]), getParent());
		}
	}

	@Override
	public synchronized URL[] getURLs() {
		return urls.toArray(new URL[0]);
	}

	public void addResourceLoadListener(ResourceLoadListener listener) {
		resourceLoadListeners.add(listener);
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		return inner.loadClass(name);
	}

	@Override
	public URL getResource(String name) {
		for (ResourceLoadListener listener : resourceLoadListeners) {
			listener.resourceLoading(name);
		}
		URL url = inner.getResource(name);
		for (ResourceLoadListener listener : resourceLoadListeners) {
			listener.resourceLoaded(name);
		}
		return url;
	}

	@Override
	public java.util.Enumeration<URL> getResources(String name) throws IOException {
		return inner.getResources(name);
	}

	/**
	 * Writes the custom entries (those not under the settings folder) to customClasspath.txt.
	 */
	public void overwriteCustomClasspathSettingFile(PropertiesManager propertiesManager, boolean edited, Component parent) {
		StringBuilder sb = new StringBuilder();
		String root;
		try {
			root = propertiesManager.getRootDirectory().toURI().toURL().toString();
		} catch (MalformedURLException e) {
			root = null;
		}
		for (URL url : getURLs()) {
			if (root == null || !url.toString().startsWith(root)) {
				sb.append(url).append('\n');
			}
		}
		try {
			Files.write(propertiesManager.getCustomClasspathSettingsFile().toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			JOptionPane.showMessageDialog(parent, "The classpath could not be saved: " + e.getMessage());
		}
	}
}
