/*
 * Remote methods a client calls over Java RMI to list, load and run workflows and to read their
 * results. Workflow values cross by serialization, so each side holds its own copy, and copies
 * compare equal by unique id.
 */
package org.ixnomex.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.AbstractMap;
import java.util.LinkedHashMap;

/**
 * The remote control of the workflow program (registered as "ucompareTavernaAdapter").
 */
public interface RmiInterface extends Remote {
	LinkedHashMap<String, String> getPredefinedWorkflowPathToNameMap() throws RemoteException;

	LinkedHashMap<String, String> getCustomWorkflowPathToNameMap() throws RemoteException;

	AbstractMap.SimpleEntry<String, String> getCurrentWorkflowPathToName() throws RemoteException;

	boolean loadWorkflow(String path, boolean addInputCommit) throws RemoteException;

	/**
	 * The returned Workflow is what continueWorkflow, endWorkflow and getResultInterpretation take
	 * back.
	 */
	Workflow runWorkflow(String workflowPath, String script, String inputText, boolean commandLine) throws RemoteException;

	Object getResultInterpretation(Workflow workflow, String input) throws RemoteException;

	Workflow continueWorkflow(Workflow workflow, String inputText) throws RemoteException;

	Workflow endWorkflow(Workflow workflow) throws RemoteException;

	boolean showUCompareWindowInFront() throws RemoteException;
}
