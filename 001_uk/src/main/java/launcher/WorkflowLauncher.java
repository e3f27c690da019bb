/*
 * Runs one CPE descriptor, named by the path given as the first argument. main hands a new
 * launcher to RmiServer.registerServer and prints the ready marker. startProcessing resolves the
 * path through Resources, parses it into a CPE built with the default resource manager, attaches
 * the caller's listener and calls process.
 */
package launcher;

import java.net.URL;

import org.apache.uima.UIMAFramework;
import org.apache.uima.collection.CollectionProcessingEngine;
import org.apache.uima.collection.StatusCallbackListener;
import org.apache.uima.collection.metadata.CpeDescription;
import org.apache.uima.util.XMLInputSource;
import org.ixnomex.rmi.RmiServer;
import org.ixnomex.workflowui.Resources;

/**
 * Runs one CPE descriptor (a classpath path) without the window, under remote control:
 * java launcher.WorkflowLauncher descriptors/collectionProcessingEngine/X.xml
 */
public class WorkflowLauncher {

	private final String cpeDescriptorPath;

	public WorkflowLauncher(String cpeDescriptorPath) {
		this.cpeDescriptorPath = cpeDescriptorPath;
	}

	public void startProcessing(StatusCallbackListener statusCallbackListener) {
		try {
			URL url = Resources.getURL(cpeDescriptorPath);
			CpeDescription cpeDescription = UIMAFramework.getXMLParser().parseCpeDescription(new XMLInputSource(url));
			CollectionProcessingEngine cpe = UIMAFramework.produceCollectionProcessingEngine(cpeDescription, Resources.getDefaultResourceManager(), null);
			cpe.addStatusCallbackListener(statusCallbackListener);
			cpe.process();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, whether parsing, building or starting, the listener gets aborted, so
			// it learns that processing never began.
			statusCallbackListener.aborted();
		}
	}

	public static void main(String[] args) {
		// The descriptor path must be given; with no argument args[0] throws before anything is
		// registered.
		RmiServer.registerServer(new WorkflowLauncher(args[0]));
		System.out.println(Resources.RMI_SERVER_READY);
	}
}
