package org.ixnomex.workflowui;

/**
 * Told by MyClassLoader before and after it looks up a resource.
 */
public interface ResourceLoadListener {
	void resourceLoading(String resourceString);
	void resourceLoaded(String resourceString);
}
