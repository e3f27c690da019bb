package org.ixnomex.comparable.gui;

import d.D;

import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.collection.EntityProcessStatus;
import org.apache.uima.collection.StatusCallbackListener;
import org.apache.uima.util.ProcessTrace;

/**
 * <em>Purpose:</em> A component to be a CollectionStatusCallbackListener
 * for a CollectionProcessingEngine component. The function of this class
 * is to catch the events signaled by the engine. For Example it will 
 * print any exceptions that are thrown into the console.
 */

public class ErrorDumpingStatusCallbackListener implements StatusCallbackListener { 

	/**
	 * This method is called by the CollectionProcessingEngine once the processing 
	 * of the Collection for all of the CasConsumers (and by extension the engine
	 * itself) have completed. For the purposes of this class and its implementation
	 * we can safely ignore this, other than its use for debugging code flow.
	 */
	public void collectionProcessComplete() {
		if (D.d) System.out.println("CPE collection process completed. "
			+ Thread.currentThread().getStackTrace()[1]);
	}

	/**
	 * This method is called once the pause request to the CollectionProcessingEngine
	 * has been complete. For the purposes of this class and its implementation
	 * we can safely ignore this.
	 */
	public void paused() {

	}
	/**
	 * This method is called once the resume request to the CollectionProcessingEngine
	 * has been complete. For the purposes of this class and its implementation
	 * we can safely ignore this.
	 */
	public void resumed() {

	}
	/**
	 * <p> This method is called by the engine once it has been successfully aborted.
	 * This is here for debugging and flow analysis; it terminates the VM. </p>
	 */
	public void aborted() {
		if (D.d) System.out.println("CPE aborted. "
			+ Thread.currentThread().getStackTrace()[1]);

		// Ends the whole JVM with status 1, which closes any open viewer windows as well.
		System.exit(1);
	}

	/**
	 * This method is called by the engine once the entity has been processed, and
	 * contains all of the objects resulting from the processing.
	 * @param aCas The CAS contains the annotated entity.
	 * @param aStatus The EntityProcessStatus contains status information on the engine's
	 * 				  processing.
	 */
	public void entityProcessComplete(CAS aCas, EntityProcessStatus aStatus) {
		if (D.d) System.out.println("CPE entity process completed: "
			+ aStatus.getStatusMessage() + " " + Thread.currentThread().getStackTrace()[1]);

		// Only failed entities are reported. Successful ones print nothing outside debug mode.
		if (aStatus.isException()) 
		{
			// Raw list: an element that is neither an Error nor an Exception, such as another
			// Throwable subclass, is skipped without output.
			List exceptionList = aStatus.getExceptions();

			for (int i = 0; i < exceptionList.size(); ++i) 
			{
				Object exceptionObject = exceptionList.get(i);
				
				if (exceptionObject instanceof Error)
				{
					Error error = (Error) exceptionObject;
					
					error.printStackTrace();
				}
				
				// An object cannot be both an Error and an Exception, so each element is printed
				// at most once.
				if (exceptionObject instanceof Exception)
				{
					Exception exception = (Exception) exceptionObject;
					
					exception.printStackTrace();
				}
			}

			// The process trace and failed component names are shown only in debug mode. The stack
			// traces above always print.
			ProcessTrace processTrace = aStatus.getProcessTrace();
			List processTraceEvents = processTrace.getEvents();

			if (D.d) System.out.println(processTraceEvents.toString());
			if (D.d) System.out.println("Failed Components:" +
				aStatus.getFailedComponentNames());
		}
	}

	/**
	 * This method is called once the engine has been initialized. Nothing
	 * needs to be done here.
	 */
	public void initializationComplete() {

	}

	/**
	 * This method is called when the batch process is complete. We can safely
	 * ignore this for current usage purposes. It is here for debugging and 
	 * flow changes.
	 */
	public void batchProcessComplete() {
		if (D.d) System.out.println("CPE batch process completed. "
			+ Thread.currentThread().getStackTrace()[1]);
	}


} // end class ErrorDumpingStatusCallbackListener
