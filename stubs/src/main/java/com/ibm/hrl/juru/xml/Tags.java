/*
 * Stand-in for com.ibm.hrl.juru.xml.Tags of the XML search engine (not served): a set of element
 * names, given as one space-separated list.
 */
package com.ibm.hrl.juru.xml;

public class Tags {

	private final String tags;

	/** spaceList: names separated by spaces, or null for none. */
	public Tags(String spaceList) {
		tags = spaceList == null ? "" : spaceList.trim();
	}

	public String getTags() {
		return tags;
	}

	public String[] getTagsArray() {
		return tags.isEmpty() ? new String[0] : tags.split("\\s+");
	}
}
