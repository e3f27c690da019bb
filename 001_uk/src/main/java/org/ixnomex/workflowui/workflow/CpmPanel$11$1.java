package org.ixnomex.workflowui.workflow;

import d.D;

import java.awt.Cursor;
import java.io.File;

import org.apache.uima.UIMAFramework;
import org.apache.uima.collection.StatusCallbackListener;
import org.apache.uima.collection.impl.metadata.cpe.CpeDescriptorFactory;
import org.apache.uima.collection.metadata.CasProcessorConfigurationParameterSettings;
import org.apache.uima.collection.metadata.CpeCollectionReader;
import org.apache.uima.collection.metadata.CpeConfiguration;
import org.ixnomex.rmi.Workflow;
import org.ixnomex.workflowui.Resources;

class CpmPanel$11$1 implements CpmPanel.GotoTopLevelListener {
	final CpmPanel$11 owner;
    private final Workflow workflow;
    private final StatusCallbackListener statusCallbackListener;

	CpmPanel$11$1(final CpmPanel$11 owner,
            Workflow workflow, StatusCallbackListener statusCallbackListener) {
		this.owner = owner;
        this.workflow = workflow;
        this.statusCallbackListener = statusCallbackListener;
	}

	public void topLevelReached() {

		// This flag is set only after initFileSystemCollectionReader returns. If it is set when a
		// failure is caught, the handler removes the last AE specifier.
		boolean xmiWriterAdded = false;


		try {

			CpmPanel.access$20( CpmPanel$11.access$0( owner ) );

			if( CpmPanel$11.access$0( owner ).isUcompareMode() ) {
				CpmPanel.access$21( CpmPanel$11.access$0( owner ) );
			}

	        CpmPanel$11.access$0( owner ).saveCpeDescriptorFromPsuedoRoot( true, false );

			CpmPanel$11.access$0( owner ).initFileSystemCollectionReader();
	        xmiWriterAdded = true;

			File sessionOutputDir = CpmPanel$11.access$0( owner ).updateCpeDescriptionParameterOverrides( true );

			if (D.d) System.out.println("sessionOutputDir = " + sessionOutputDir + " " + Thread.currentThread().getStackTrace()[1]);

			CpeConfiguration cpeConfiguration = CpmPanel.access$23(CpmPanel$11.access$0(owner)).getCpeConfiguration();
			if (D.d) System.out.println("cpeConfiguration = " + cpeConfiguration + " " + Thread.currentThread().getStackTrace()[1]);
			
			
			// A descriptor without a configuration gets a new one attached, so setDeployment below
			// has a target.
			if (cpeConfiguration == null){
				cpeConfiguration = UIMAFramework.getResourceSpecifierFactory().createCpeConfig();
				CpmPanel.access$23(CpmPanel$11.access$0(owner)).setCpeConfiguration(cpeConfiguration);
			}

			cpeConfiguration.setDeployment("interactive");
			

			if (workflow != null) {
		        // Index 0 assumes at least one collection reader. With none, the array access
		        // throws and the Exception handler below catches it.
		        CpeCollectionReader cpeCollectionReader = CpmPanel.access$23(CpmPanel$11.access$0(owner)).getAllCollectionCollectionReaders()[0];
		        cpeCollectionReader.getCollectionIterator().getDescriptor().getImport().setName("descriptors.collectionReader.system.StringObjectCollectionReader");

		        // The old settings are cleared, so WorkflowID becomes the only parameter override
		        // on the reader.
		        cpeCollectionReader.setConfigurationParameterSettings(null);
		        CasProcessorConfigurationParameterSettings crSettings = CpeDescriptorFactory.produceCasProcessorConfigurationParameterSettings();
		        crSettings.setParameterValue("WorkflowID", workflow.getUniqueId());
		        cpeCollectionReader.setConfigurationParameterSettings(crSettings);
			}


			CpmPanel.access$24(CpmPanel$11.access$0( owner ), Resources.newDefaultResourceManager());


			CpmPanel.access$26(CpmPanel$11.access$0(owner), UIMAFramework.produceCollectionProcessingEngine(
					CpmPanel.access$23(CpmPanel$11.access$0(owner)),
					CpmPanel.access$25(CpmPanel$11.access$0(owner)) , null // map
			));

			CpmPanel.access$23(CpmPanel$11.access$0(owner)).toXML(System.out);

			// Both listeners are added before process(), so they are registered when processing
			// starts.
			CpmPanel.StatusCallbackListenerImpl statCbL = new CpmPanel$11$1$1 ( this, CpmPanel$11.access$0(owner), sessionOutputDir) ;
			CpmPanel.access$1(CpmPanel$11.access$0(owner)).addStatusCallbackListener(statCbL);

			if (statusCallbackListener != null) {
				CpmPanel.access$1(CpmPanel$11.access$0(owner)).addStatusCallbackListener( statusCallbackListener );
			}

			CpmPanel.access$27( CpmPanel$11.access$0( owner ), sessionOutputDir );

			System.gc();

			CpmPanel.access$1( CpmPanel$11.access$0( owner ) ).process();

			// The last AE specifier is removed again and the flag is cleared, so neither handler
			// removes a second one.
			CpmPanel$11.access$0( owner ).removeAESpecifier( CpmPanel.access$28( CpmPanel$11.access$0( owner ) ).size() - 1 );
			xmiWriterAdded = false;

		}
        catch(Exception ex) {
        	if (xmiWriterAdded) {
				CpmPanel$11.access$0( owner ).removeAESpecifier( CpmPanel.access$28( CpmPanel$11.access$0( owner ) ).size() - 1);
        	}
        	CpmPanel.access$13(CpmPanel$11.access$0(owner));
			CpmPanel.access$29(CpmPanel$11.access$0(owner)).setVisible(false);
	        CpmPanel$11.access$0( owner ).displayError(ex);
        }
        catch(Error e) {
        	if (xmiWriterAdded) {
				CpmPanel$11.access$0( owner ).removeAESpecifier( CpmPanel.access$28( CpmPanel$11.access$0( owner ) ).size() - 1);
    		}
        	CpmPanel.access$13(CpmPanel$11.access$0(owner));
			CpmPanel.access$29(CpmPanel$11.access$0(owner)).setVisible(false);
	        CpmPanel$11.access$0( owner ).displayError(e);
        }

        // This runs after success and after either handler.
        CpmPanel$11.access$0( owner ).getTopLevelAncestor().setEnabled( true );
		CpmPanel$11.access$0( owner ).getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        
		
	}
}
