package org.ixnomex.workflowui.session;

import java.io.File;
import java.io.Serializable;

import org.apache.uima.util.ProcessTrace;

/**
 * What a run left for the session history (saved as session.srl in its folder): its process
 * trace, the number of documents and the final status.
 */
public class SessionResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private final ProcessTrace processTrace;
	private final int numDocsProcessed;
	private final String statusMessage;
	private final File sessionOutputDirectory;

	public SessionResult(ProcessTrace processTrace, int numDocsProcessed, String statusMessage, File sessionOutputDirectory) {
		this.processTrace = processTrace;
		this.numDocsProcessed = numDocsProcessed;
		this.statusMessage = statusMessage;
		this.sessionOutputDirectory = sessionOutputDirectory;
	}

	public ProcessTrace getProcessTrace() {
		return processTrace;
	}

	public int getNumDocsProcessed() {
		return numDocsProcessed;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public File getSessionOutputDirectory() {
		return sessionOutputDirectory;
	}
}
