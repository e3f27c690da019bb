package org.ixnomex.workflowui.workflow;

import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.resource.ResourceManager;
import org.apache.uima.resource.metadata.Import;

class CpmPanel$11 extends AEDescriptionController {
    final CpmPanel owner;

    /**
     * Every argument except owner is passed unchanged to the AEDescriptionController constructor.
     */
    CpmPanel$11(final CpmPanel owner, final CpmPanel outer$,
            final URL url, final Import importLocation, final AnalysisEnginePanel aep,
            final AnalysisEngineDescription description, final String label, final Vector commands,
            final HashMap inputOutputMap, final boolean initFileSystemCollectionReader, final ResourceManager extensionResourcesResourceManager) {
        super(outer$, url, importLocation, aep, description, label, commands, inputOutputMap, initFileSystemCollectionReader, extensionResourcesResourceManager);
        this.owner = owner;
    }

    /**
     * This always returns true, whatever url or description was passed in at construction.
     */
    @Override
    public boolean isPseudoCpeDesc() {
        return true;
    }
}
