/*
 * Stand-in for com.ibm.hrl.utils.Debug of the XML search engine (not served): error messages go to
 * standard error.
 */
package com.ibm.hrl.utils;

public class Debug {

	public static void printError(String message) {
		System.err.println(message);
	}
}
