/*
 * Lets a remote client load, run and step through UIMA collection processing workflows in this
 * process, through either the workflow window or a workflow launcher. registerServer creates a
 * registry on port 1099 and binds one exported instance in it. runWorkflow and continueWorkflow
 * pass through manageWorkflow, which hands control between the RMI calling thread and a processing
 * thread. The two threads take turns by waiting on their own Thread objects, and each party
 * records itself under the workflow in a static map before it sleeps. The status listener of the
 * processing run wakes the caller after each processed CAS, and again on completion or abort.
 */
package org.ixnomex.rmi;

import bsh.EvalError;

import d.D;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JFrame;

import launcher.WorkflowLauncher;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.CAS;
import org.apache.uima.collection.CollectionProcessingEngine;
import org.apache.uima.collection.EntityProcessStatus;
import org.apache.uima.collection.StatusCallbackListener;
import org.apache.uima.collection.metadata.CpeConfiguration;
import org.apache.uima.collection.metadata.CpeDescription;
import org.apache.uima.collection.metadata.CpeDescriptorException;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceManager;
import org.apache.uima.util.InvalidXMLException;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.UCLoaderLauncher;
import org.ixnomex.workflowui.CpmFrame;
import org.ixnomex.workflowui.PropertiesManager;
import org.ixnomex.workflowui.Resources;
import org.ixnomex.workflowui.workflow.CpmPanel;

public class RmiServer implements RmiInterface {

	private CpmFrame cpmFrame;
	private WorkflowLauncher launcher;
	/**
	 * The single instance that gets exported, kept statically and shared by both registerServer
	 * overloads.
	 */
	private static RmiInterface rmiServer;

	public static void registerServer(CpmFrame cpmFrame) {
		registerServer((Object)cpmFrame);
	}
	
	public static void registerServer(WorkflowLauncher launcher) {
		registerServer((Object)launcher);
	}
	
	/*
	 * The object parameter will have to be cast into CpmFrame or WorkflowLauncher.
	 */
	private static void registerServer(Object object) {
		try {

			Registry registry ;
			// The registry and the server take connections from this machine only, where the
			// loader and its clients run, and the server's stub names that address.
			RMIServerSocketFactory loopback = port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
			// An explicit hostname setting wins; the loopback address is only a default.
			if (System.getProperty("java.rmi.server.hostname") == null)
				System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostAddress());
			try {
				// If this fails, for example because the port is taken, nothing is exported and
				// the method returns.
				registry = LocateRegistry.createRegistry(1099, null, loopback);
			} catch (ExportException e) {
				e.printStackTrace();
				return;
			}
			
			// Any object that is not a CpmFrame is cast to WorkflowLauncher, so only these two
			// types are valid here.
			if (object instanceof CpmFrame) {
				CpmFrame cpmFrame = (CpmFrame) object;
				rmiServer = new RmiServer(cpmFrame);
			} else {
				WorkflowLauncher workflowLauncher = (WorkflowLauncher) object;
				rmiServer = new RmiServer(workflowLauncher);
			}
			
			// Port 0 exports on an anonymous port, and the null client socket factory means
			// default client sockets.
			Remote remote = UnicastRemoteObject.exportObject(rmiServer, 0, null, loopback);
			// rebind replaces any earlier binding under this name instead of failing.
			registry.rebind("ucompareTavernaAdapter", remote);

			if (D.d) System.out.println("registry.toString() = " + registry.toString() + " "
					+ Thread.currentThread().getStackTrace()[1]);

		} catch (java.rmi.RemoteException e) {
			e.printStackTrace();
		}
	}

	public RmiServer() {
	}

	public RmiServer(CpmFrame cpmFrame) {
		this.cpmFrame = cpmFrame;
	}
	
	public RmiServer(WorkflowLauncher launcher) {
		this.launcher = launcher;
	}

	
	public LinkedHashMap<String, String> getPredefinedWorkflowPathToNameMap() throws RemoteException {
		return Resources.getPredefinedWorkflowPathToNameMap();
	}

	public LinkedHashMap<String, String> getCustomWorkflowPathToNameMap() throws RemoteException {
		return PropertiesManager.getCustomWorkflowPathToNameMap();
	}

	/**
	 * Works only for an instance made with a window, since it reads cpmFrame. It returns null
	 * while the workflow has unsaved changes, and otherwise an entry keyed by the import name with
	 * a null value.
	 */
	public AbstractMap.SimpleEntry<String, String> getCurrentWorkflowPathToName() throws RemoteException {
		CpmPanel cpmPanel = cpmFrame.getCpmPanel();
		if (cpmPanel.isWorkflowUnsaved()) {
			return null;
		}
		return new AbstractMap.SimpleEntry<String, String>(cpmPanel.getWorkflowImportName(), null);
	}

	/**
	 * Any of the four descriptor-opening exceptions is printed and reported as false, so callers
	 * see failure only through the return value.
	 */
	public boolean loadWorkflow(String path, boolean addInputCommit) throws RemoteException {
		try {
			return cpmFrame.getCpmPanel().openCpeDescriptor(path);
		} catch (InvalidXMLException e) {
			e.printStackTrace();
		} catch (ResourceConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CpeDescriptorException e) {
			e.printStackTrace();
		}
		return false;
	}

	public Workflow runWorkflow(String workflowPath, String script, String inputText, boolean commandLine) throws RemoteException {
		
		// The window loads the given workflow; a launcher runs the one it was started with.
		if (!commandLine && cpmFrame != null) {
			if (D.d) {
				System.out.println("loading workflow " + workflowPath + " ...  "
						+ Thread.currentThread().getStackTrace()[1]);
			}
			// A failed load stops the run before any thread is registered, and the client gets
			// null.
			boolean isLoadSuccess = loadWorkflow(workflowPath, false);
			if (!isLoadSuccess) {
				return null;
			}
		}

		if (D.d)
			System.out.println("running workflow " + Thread.currentThread().getStackTrace()[1]);
		
		Workflow workflow = new Workflow(workflowPath, null, false, script);
		// The returned workflow may be the instance already held in the map rather than the one
		// built here, and that instance carries the completion flag and result.
		workflow = manageWorkflow(workflow, inputText, commandLine);
		return workflow;
	}
	
	/**
	 * The workflow must already have been run, because its stored instance holds the interpreter
	 * from the last processed CAS. The input is a variable name in that interpreter, and an
	 * evaluation error yields null.
	 */
	public Object getResultInterpretation(Workflow workflow, String input) throws RemoteException {
		Workflow workflowPointer = getWorkflowPointer(workflow);
		bsh.Interpreter result = (bsh.Interpreter) workflowPointer.getResult();
		Object value = null;
		try {
			value = result.get(input);
		} catch (EvalError e) {
			e.printStackTrace();
		}
		if (D.d)
			System.out.println("value = " + value + " "
					+ Thread.currentThread().getStackTrace()[1]);
		return value;
	}
	
	// obtain input text on the fly
	// without wrapping everything in a remote interface
	private static HashMap<Workflow, Thread> workflowToThreadMap = new HashMap<Workflow, Thread>() ;
	/**
	 * Holds the latest input text given for each workflow. Both maps are static and are guarded by
	 * synchronizing on the map itself.
	 */
	private static HashMap<Workflow, String> workflowToInputTextMap = new HashMap<Workflow, String>();

	/**
	 * Called from the processing side to wait for the client's next input. The uniqueId must match
	 * a workflow that already has an entry in the input map. The method wakes the RMI caller
	 * waiting in manageWorkflow, registers itself, sleeps until a continueWorkflow call notifies
	 * it, and then returns the text that call stored.
	 */
	public static String getInputText(int uniqueId) {
		Workflow workflow = null;
		synchronized (workflowToInputTextMap) {
			for (Workflow keyWorkflow : workflowToInputTextMap.keySet()) {
				if (keyWorkflow.getUniqueId() == uniqueId) {
					workflow = keyWorkflow;
					break;
				}
			}
		}
		Thread threadWaitingOnThisMethod = getThread(workflow);
		synchronized (threadWaitingOnThisMethod) {
			threadWaitingOnThisMethod.notifyAll();
		}
		if (D.d) System.out.println("enter wait " + Thread.currentThread().getStackTrace()[1]);
		Thread currentThread = Thread.currentThread();
		putThread(workflow, currentThread);
		try {
			synchronized (currentThread) {
				currentThread.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (D.d) System.out.println("workflowToInputTextMap = " + workflowToInputTextMap + " " + Thread.currentThread().getStackTrace()[1]);
		synchronized (workflowToInputTextMap) {
			return workflowToInputTextMap.get(workflow);
		}
	}

	/**
	 * The calling thread holds its own monitor from registering itself until wait() releases it. A
	 * processing thread that looks it up in the map and tries to notify it must therefore wait for
	 * that monitor, so the wakeup cannot arrive before the caller is actually waiting.
	 */
	private Workflow manageWorkflow(Workflow givenWorkflow, final String inputText, final boolean commandLine) {
		// RMI hands the client a serialized copy, so the matching key already in the map is looked
		// up to reach the instance the listener updates.
		Workflow workflowPointer = getWorkflowPointer(givenWorkflow);
		Workflow workflowToUse;
		if (workflowPointer == null) {
			workflowToUse = givenWorkflow;
		} else {
			workflowToUse = workflowPointer;
		}
		if (D.d) System.out.println("workflow = " + workflowToUse + " " + Thread.currentThread().getStackTrace()[1]);
		if (D.d) System.out.println("workflowToThreadMap = " + workflowToThreadMap + " " + Thread.currentThread().getStackTrace()[1]);
		// This is null for a workflow seen for the first time, and it is used only in the branch
		// for a known workflow.
		final Thread threadWaitingOnThisMethod = getThread(workflowToUse);
		Thread currentThread = Thread.currentThread();
		putThread(workflowToUse, currentThread);
		synchronized (currentThread) {
		synchronized (workflowToInputTextMap) {
			workflowToInputTextMap.put(workflowToUse, inputText);
		}
		if (D.d) System.out.println("workflowToInputTextMap = " + workflowToInputTextMap + " " + Thread.currentThread().getStackTrace()[1]);
		// For a known workflow, the parked processing thread is woken to continue with the new
		// input.
		if (workflowPointer != null) {
			if (D.d) System.out.println("notify again" + Thread.currentThread().getStackTrace()[1]);
			synchronized (threadWaitingOnThisMethod) {
				threadWaitingOnThisMethod.notifyAll();
			}
			if (D.d) System.out.println("notified again " + Thread.currentThread().getStackTrace()[1]);
		} else {
			if (D.d) System.out.println("starting workflow" + Thread.currentThread().getStackTrace()[1]);
			if (cpmFrame != null) cpmFrame.getCpmPanel().getStartButton().setSelected(true);
			// With no input text the listener pauses after every CAS itself. With input text the
			// workflow is handed to the window, and the input is fetched through getInputText.
			final Workflow interactiveWorkflow = inputText == null ? null : workflowToUse;
			final String descPath = workflowToUse.getImportName();
			final Workflow workflow = workflowToUse;
			// Processing runs on its own thread so the RMI caller can block below until the
			// listener wakes it.
			new Thread(new Runnable() {
				public void run() {
					StatusCallbackListener statusCallbackListener = new StatusCallbackListener() {
						public void initializationComplete() {
						}

						// called after the collection processing of last
						// data item, regardless of the number of data items
						public void collectionProcessComplete() {
							// Setting completion before notifying lets the woken caller return a
							// workflow that reports it has finished.
							workflow.setWorkflowCompleted(true);
							if (D.d) System.out.println("workflow = " + workflow + " " + Thread.currentThread().getStackTrace()[1]);
							Thread threadWaitingOnThisMethod = getThread(workflow);
							synchronized (threadWaitingOnThisMethod) {
								threadWaitingOnThisMethod.notifyAll();
							}
							if (D.d) System.out.println("end cpe " + Thread.currentThread().getStackTrace()[1]);
						}

						public void batchProcessComplete() {
						}

						public void entityProcessComplete(CAS cas, EntityProcessStatus status) {
							String script = workflow.getScript();
							// A fresh interpreter per CAS replaces the previous result, so
							// getResultInterpretation sees only the variables of the latest CAS.
							// With no script the interpreter is empty.
							bsh.Interpreter i = new bsh.Interpreter();
							workflow.setResult(i);
							if (script != null) {
								try {
									// The custom class loader lets the script refer to classes
									// that it provides.
									i.setClassLoader(Resources.getCustomClassLoader());
									i.set("cas", cas);
									Object eval = i.eval(script);
									// The result goes back to the client, which cannot receive the CAS.
									i.unset("cas");
									if (D.d)
										System.out.println("eval = " + eval + " "
												+ Thread.currentThread().getStackTrace()[1]);
								} catch (EvalError e) {
									e.printStackTrace();
								}
							}
							
							if (D.d)
								System.out.println("notify: " + workflowToThreadMap + " "
										+ Thread.currentThread().getStackTrace()[1]);

							// Only in this mode does the processing thread park itself, after
							// waking the caller, until continueWorkflow or endWorkflow notifies
							// it.
							if (interactiveWorkflow == null) {
								Thread threadWaitingOnThisMethod = getThread(workflow);
								synchronized (threadWaitingOnThisMethod) {
									threadWaitingOnThisMethod.notifyAll();
								}
								if (D.d)
									System.out.println("enter wait " + Thread.currentThread().getStackTrace()[1]);
								Thread currentThread = Thread.currentThread();
								putThread(workflow, currentThread);
								try {
									synchronized (currentThread) {
										currentThread.wait();
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							
						}

						// Marks the workflow as finished and wakes the caller, so an aborted run
						// does not leave the client blocked.
						public void aborted() {
							if (D.d) System.out.println("workflow = " + workflow + " " + Thread.currentThread().getStackTrace()[1]);
							workflow.setWorkflowCompleted(true);
							Thread threadWaitingOnThisMethod = getThread(workflow);
							synchronized (threadWaitingOnThisMethod) {
								threadWaitingOnThisMethod.notifyAll();
							}
						}

						public void paused() {
						}

						public void resumed() {
						}

					};

					// The command-line path builds its own engine from the descriptor at the
					// workflow's import name instead of using the window or the launcher.
					if (commandLine) {
						URL url = Resources.getURL(descPath);
						System.err.println(descPath + " => " + url);
						XMLInputSource in;
						try {
							in = new XMLInputSource(url);
							CpeDescription cpeDesc = UIMAFramework.getXMLParser().parseCpeDescription(in);
							CpeConfiguration cpeConfiguration = cpeDesc.getCpeConfiguration();
							// The deployment is set to interactive before the engine is produced
							// from the description.
							cpeConfiguration.setDeployment("interactive");
							ResourceManager defaultResourceManager = Resources.getDefaultResourceManager();
							CollectionProcessingEngine mCPE = UIMAFramework
									.produceCollectionProcessingEngine(
											cpeDesc, defaultResourceManager, null
									);
							mCPE.addStatusCallbackListener(statusCallbackListener);
							mCPE.process();
						} catch (ResourceInitializationException e) {
							e.printStackTrace();
							// Each setup failure is routed through aborted() so that the waiting
							// caller is woken and sees a completed workflow.
							statusCallbackListener.aborted();
						} catch (IOException e) {
							e.printStackTrace();
							statusCallbackListener.aborted();
						} catch (InvalidXMLException e) {
							e.printStackTrace();
							statusCallbackListener.aborted();
						} catch (CpeDescriptorException e) {
							e.printStackTrace();
							statusCallbackListener.aborted();
						}
					} else {
						// The window and the launcher are each started if present, and only the
						// window receives the interactive workflow.
						if (cpmFrame != null) cpmFrame.getCpmPanel().startProcessing(
								statusCallbackListener, interactiveWorkflow);
						if (launcher != null) launcher.startProcessing(statusCallbackListener);
					}

				}
			}).start();
		}
		if (D.d) System.out.println("workflowToThreadMap = " + workflowToThreadMap + " " + Thread.currentThread().getStackTrace()[1]);
		// The wait ends at the next listener notification: after a CAS, on completion, on abort,
		// or from getInputText.
		try {
			synchronized (currentThread) {
				currentThread.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		}
		if (D.d) System.out.println("workflow = " + workflowToUse + " " + Thread.currentThread().getStackTrace()[1]);
		return workflowToUse;
	}
	
	/**
	 * Compares by equals() and returns the stored key itself, or null when no stored workflow is
	 * equal.
	 */
	private Workflow getWorkflowPointer(Workflow workflow) {
		synchronized (workflowToThreadMap) {
			for (Workflow workflowInMap : workflowToThreadMap.keySet()) {
				if (workflow.equals(workflowInMap)) {
					return workflowInMap;
				}
			}
		}
		return null;
	}

	private static Thread getThread(Workflow workflow) {
		synchronized (workflowToThreadMap) {
			return workflowToThreadMap.get(workflow);
		}
	}

	private static void putThread(Workflow workflow, Thread thread) {
		synchronized (workflowToThreadMap) {
			workflowToThreadMap.put(workflow, thread);
		}
	}

	/**
	 * A workflow already in the map takes the notify branch. Its new input is stored, the parked
	 * processing thread resumes, and this call blocks until the next CAS is processed or the run
	 * ends. An unknown workflow starts a new run instead.
	 */
	public Workflow continueWorkflow(Workflow workflow, String inputText) throws RemoteException {
		workflow = manageWorkflow(workflow, inputText, false);
		if (D.d)
			System.out.println("workflow.isWorkflowCompleted() = " + workflow.isWorkflowCompleted()
					+ " " + Thread.currentThread().getStackTrace()[1]);
		return workflow;
	}

	/**
	 * Wakes whichever thread is registered for the workflow without waiting for it, and returns
	 * the client's own copy unchanged.
	 */
	public Workflow endWorkflow(Workflow workflow) throws RemoteException {
		Thread threadWaitingOnThisMethod = getThread(workflow);
		synchronized (threadWaitingOnThisMethod) {
			threadWaitingOnThisMethod.notifyAll();
		}
		if (D.d)
			System.out.println("workflow.isWorkflowCompleted() = " + workflow.isWorkflowCompleted()
					+ " " + Thread.currentThread().getStackTrace()[1]);
		return workflow;
	}

	/**
	 * Needs an instance made with a window, and always reports true.
	 */
	public boolean showUCompareWindowInFront() throws RemoteException {
		cpmFrame.toFront();
		return true;
	}

	
	// run this main code for testing
	public static void main(String[] args) {
		// The path is relative and is passed to the loader as a system property.
		String workflowPath = "descriptors/collectionProcessingEngine/BioNLPSharedTaskVisualization.xml";

		ArrayList<String> vmargsList = new ArrayList<String>();
		vmargsList.add("-Djavaws.workflow.path=\"" + workflowPath + "\"");

		// Starts the loader as a separate process with RMI and debug switches.
		AbstractMap.SimpleEntry<Process, JFrame> entry = UCLoaderLauncher.launchUCLoader(
				vmargsList.toArray(new String[] {}), new String[] { "--jnlp",
						"http://workflow-host.example/lib/runworkflow.jnlp", "-rmi", "-debug" }, false,
				false, false);

		Process ucompareProcess = entry.getKey();
		System.out.println("ucompareProcess = " + ucompareProcess.pid() + " "
				+ Thread.currentThread().getStackTrace()[1]);

		InputStream inputStream = ucompareProcess.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = null;
		try {
			// Reads the child's output until it prints the ready line or the stream closes, and
			// then main ends.
			while ((line = br.readLine()) != null) {
				if (line.equals("RMI server ready.")) {
					break;
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

}
