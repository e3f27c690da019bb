package org.ixnomex.workflowui;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * A system class loader (-Djava.system.class.loader) whose URLs can be added to at run time.
 */
public class CustomURLClassLoader extends URLClassLoader {

	public CustomURLClassLoader(ClassLoader parent) {
		super(new URL[0], parent);
	}

	@Override
	public void addURL(URL url) {
		super.addURL(url);
	}
}
