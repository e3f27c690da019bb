package org.ixnomex.rmi;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A run started by remote control: the CPE descriptor's path, the BeanShell script run on each
 * CAS, its interpreter (the result) and whether the run is over. A client gets copies back, so
 * runs are told apart by their unique id.
 */
public class Workflow implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final AtomicInteger counter = new AtomicInteger();
	private final int uniqueId = counter.incrementAndGet();
	private final String importName;
	private final Object input;
	private final boolean interactive;
	private final String script;
	private Object result;
	private boolean workflowCompleted;

	public Workflow(String importName, Object input, boolean interactive, String script) {
		this.importName = importName;
		this.input = input;
		this.interactive = interactive;
		this.script = script;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public String getImportName() {
		return importName;
	}

	public String getScript() {
		return script;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public boolean isWorkflowCompleted() {
		return workflowCompleted;
	}

	public void setWorkflowCompleted(boolean workflowCompleted) {
		this.workflowCompleted = workflowCompleted;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Workflow && ((Workflow) obj).uniqueId == uniqueId;
	}

	@Override
	public int hashCode() {
		return uniqueId;
	}

	@Override
	public String toString() {
		return "Workflow " + uniqueId + " " + importName + (interactive ? " (interactive)" : "") + (input == null ? "" : " " + input);
	}
}
