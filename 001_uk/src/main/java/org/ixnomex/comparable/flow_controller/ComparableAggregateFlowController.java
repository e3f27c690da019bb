/*
 * Routes each CAS through the delegate analysis engines of a UIMA aggregate one engine at a time,
 * always by way of the adapter engine. computeFlow gives each incoming CAS a
 * ComparableAggregateFlow, which lists the non-adapter delegate keys and picks one. It writes
 * InputCapability and OutputCapability feature structures, built from that engine's declared
 * capabilities, into the CAS and then sends the CAS to the adapter. Each CAS produced meanwhile is
 * tagged with a ComponentID naming the chosen engine and gets a MultipliedCasFlow that visits that
 * engine and then the adapter. A produced CAS carrying an Iteration makes the parent flow move to
 * the next engine; when none remain, latest AnnotationGroups get the aggregate's output types and
 * the flow ends.
 */
package org.ixnomex.comparable.flow_controller;

import d.D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.analysis_engine.TypeOrFeature;
import org.apache.uima.analysis_engine.metadata.AnalysisEngineMetaData;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.flow.FinalStep;
import org.apache.uima.flow.Flow;
import org.apache.uima.flow.FlowControllerContext;
import org.apache.uima.flow.JCasFlowController_ImplBase;
import org.apache.uima.flow.JCasFlow_ImplBase;
import org.apache.uima.flow.SimpleStep;
import org.apache.uima.flow.Step;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.metadata.Capability;
import org.ixnomex.shared.ComponentID;
import org.ixnomex.shared.comparable.AnnotationGroup;
import org.ixnomex.shared.comparable.InputCapability;
import org.ixnomex.shared.comparable.Iteration;
import org.ixnomex.shared.comparable.OutputCapability;

public class ComparableAggregateFlowController extends
                JCasFlowController_ImplBase {
        /**
         * The flow created by the most recent computeFlow call. Each flow reads and clears its
         * own end-of-iteration flag.
         */
        private ComparableAggregateFlow flow;
        /**
         * Key prefix that marks adapter delegates, which are kept out of the engine list; it is
         * also the step target every parent flow returns while engines remain.
         */
        private static final String adapterAEKey = "ComparableAnalysisEngineAdapter";
        private static final String postprocessorAEKey = "ComparableAnalysisEnginePostprocessor";

        public ComparableAggregateFlowController() {
        }

        /**
         * @see org.apache.uima.resource.Resource#initialize()
         */
        public void initialize(FlowControllerContext aContext)
                        throws ResourceInitializationException {
                if (D.d) {
                        System.out.println("initializing ComparableAggregateFlowController "
                                + Thread.currentThread().getStackTrace()[1]);
                }
                // The base class keeps the context, which computeFlow and each flow's next() later
                // read through getContext().
                super.initialize(aContext);

        }

        /**
         * This Flow Controller does not decide flow based on a CAS object, so it just
         * returns an instance of ComparableAggregateFlow, which does all the work.
         * 
         * @see org.apache.uima.flow.JCasFlowController_ImplBase#computeFlow(org.apache.uima.jcas.JCas)
         */
        public Flow computeFlow(JCas aCAS) throws AnalysisEngineProcessException {
                FlowControllerContext context = getContext();
                Map analysisEngineMetaDataMap = context.getAnalysisEngineMetaDataMap();
                // Counts every delegate, adapters included, because the metadata map is keyed by
                // all delegate keys.
                int aeCount = analysisEngineMetaDataMap.size();

                // Replaces the field on every call; each flow's next() consults its own flag.
                flow = new ComparableAggregateFlow(aeCount);
                // The flow reads this CAS back through getJCas() in next(), where it writes the
                // capability feature structures.
                flow.setJCas(aCAS);
                if (D.d) {
                        System.out.println("ComparableAggregateFlow.computeFlow "
                                + Thread.currentThread().getStackTrace()[1]);
                }
                return flow;
        }

        /**
         * Flow for a newly produced CAS: it is first routed to the given AE, then
         * to the given adapter, and then finishes.
         */
        static class MultipliedCasFlow extends JCasFlow_ImplBase {
                /**
                 * Key of the engine this produced CAS must visit first.
                 */
                private String aeKey;
                /**
                 * Key of the adapter visited after the engine.
                 */
                private String adapterAeKey;
                /**
                 * Together with finished, this flag makes next() a three-state sequence: engine,
                 * adapter, done.
                 */
                private boolean aeAlreadyProcessed = false;
                private boolean finished = false;

                public MultipliedCasFlow(String aeKey, String adapterAeKey) {
                        this.aeKey = aeKey;
                        this.adapterAeKey = adapterAeKey;
                }

                /**
                 * @see org.apache.uima.flow.Flow#next()
                 */
                public Step next() throws AnalysisEngineProcessException {
                        // Trace of successive calls: first SimpleStep(aeKey), second
                        // SimpleStep(adapterAeKey), third and every later call a FinalStep.
                        if (aeAlreadyProcessed) {
                                if (finished) {
                                        return new FinalStep() {};
                                }
                                finished = true;
                                return new SimpleStep(adapterAeKey);
                        } else {
                                aeAlreadyProcessed = true;
                                return new SimpleStep(aeKey);
                        }
                }
        }

        /**
         * Flow object
         */
        public class ComparableAggregateFlow extends JCasFlow_ImplBase {
                private int aeCount;
                private String nextAeKey;

                public ComparableAggregateFlow(int aeCount) {
                        this.aeCount = aeCount;
                }

                /**
                 * Starts true so the first next() selects an engine; next() clears it once an
                 * engine is chosen, and newCasProduced sets it again when a produced CAS holds an
                 * Iteration.
                 */
                private boolean endOfIteration = true;
                /**
                 * Built lazily on the first next() and consumed from its end, one key per
                 * iteration, so its emptiness decides when the flow finishes.
                 */
                private List<String> aeKeys;

                public boolean isEndOfIteration() {
                        return endOfIteration;
                }

                public void setEndOfIteration(boolean endOfIteration) {
                        this.endOfIteration = endOfIteration;
                }

                /**
                 * Called when a delegate that this flow routed to produces a new CAS; the new CAS
                 * is tied to whichever engine is currently selected in nextAeKey.
                 */
                protected Flow newCasProduced(JCas newCas, String producedBy)
                                throws AnalysisEngineProcessException {
                        if (D.d) {
                                System.out.println("new CAS produced for: " + nextAeKey + " "
                                        + Thread.currentThread().getStackTrace()[1]);
                        }

                        // The child flow holds the keys chosen when this CAS was produced, so a
                        // later change of nextAeKey by the parent flow does not redirect it.
                        String aeKey = new String(nextAeKey);
                        String adapterKey = new String(nextAdapterKey);
                        // Stamps the produced CAS with the key of the engine it is meant for, so
                        // downstream components can tell which engine it belongs to.
                        ComponentID componentID = new ComponentID(newCas);
                        componentID.setComponentID(aeKey);
                        componentID.addToIndexes();

                        FSIterator iterations = newCas.getFSIndexRepository()
                                        .getAllIndexedFS(
                                                        newCas.getTypeSystem().getType(Iteration.class.getName()));
                        // Any indexed Iteration, regardless of count or content, counts as the
                        // signal; the parent flow's next call to next() then picks a new engine.
                        if (iterations.hasNext()) {
                                if (D.d) {
                                        System.out.println("EndOfIteration Detected. "
                                                + Thread.currentThread().getStackTrace()[1]);
                                }
                                // there is a iteration;
                                endOfIteration = true;
                        }

                        return new ComparableAggregateFlowController.MultipliedCasFlow(
                                        aeKey, adapterKey);
                }

                /**
                 * @see org.apache.uima.flow.Flow#next()
                 */
                public Step next() throws AnalysisEngineProcessException {
                        // If no produced CAS has signalled an iteration since the last call,
                        // endOfIteration stays false and this call repeats the capability setup
                        // for the same engine and routes the CAS to the adapter again, so the
                        // parent CAS loops through the adapter until a produced CAS carries an
                        // Iteration.
                        JCas cas = getJCas();
                        FlowControllerContext context = getContext();
                        Map analysisEngineMetaDataMap = context.getAnalysisEngineMetaDataMap();
                        if (aeKeys == null) {
                                aeKeys = new ArrayList<String>();
                                // before entering the workflow, let's keep the analyticAE
                                // keys in a stack.
                                Iterator aeIter = analysisEngineMetaDataMap.entrySet()
                                                .iterator();
                                while (aeIter.hasNext()) {
                                        Map.Entry entry = (Map.Entry) aeIter.next();
                                        String aeKey = new String(entry.getKey().toString());
                                        // A prefix test rather than equality, so any delegate key
                                        // beginning with the adapter key is skipped, for example
                                        // both "ComparableAnalysisEngineAdapter" and
                                        // "ComparableAnalysisEngineAdapter2".
                                        if (aeKey.startsWith(adapterAEKey)) {
                                                continue;
                                        } // ignore
                                        else {
                                                // Keys are kept in the map's iteration order;
                                                // because they are later removed from the end, the
                                                // last key listed runs first.
                                                aeKeys.add(aeKey);
                                        } // fill up
                                }
                        }

                        // if iteration is completed, flow for a new Iteration
                        if (isEndOfIteration()) {


                                // Every engine has had its iteration, so the aggregate's own
                                // declared output types are stamped onto the groups produced by
                                // the last iteration before finishing.
                                if (aeKeys.isEmpty()) {

                                        AnalysisEngineMetaData aggregateMetadata = context
                                                        .getAggregateMetadata();
                                        Capability[] caps = aggregateMetadata
                                                        .getCapabilities();
                                        OutputCapability clusterOutputCapability = new OutputCapability(
                                                        cas);
                                        StringArray clusterOutputCapaStrings = makeCapabilities(
                                                        cas, caps, clusterOutputCapability);

                                        // Only groups still flagged latest are given these types
                                        // and unflagged.
                                        resetLatests(cas, clusterOutputCapaStrings);

                                        // makeCapabilities indexed this temporary capability;
                                        // removing it here leaves no OutputCapability for the
                                        // aggregate itself in the CAS.
                                        clusterOutputCapability.removeFromIndexes();

                                        if (D.d) {
                                                System.out.println("aeKeys empty. Flow Completed. "
                                                        + Thread.currentThread().getStackTrace()[1]);
                                        }
                                        return new FinalStep() {};
                                }

                                // Removing from the end of an ArrayList avoids shifting elements;
                                // with keys [A, B], B is chosen first and A on the next iteration.
                                nextAdapterKey = adapterAEKey;
                                nextAeKey = aeKeys.remove(aeKeys.size() - 1);
                                if (D.d) {
                                        System.out.println("nextAeKey = " + nextAeKey + " "
                                                + Thread.currentThread().getStackTrace()[1]);
                                }
                                if (D.d) {
                                        System.out.println("aeKeys.size() = " + aeKeys.size()
                                                + " "
                                                + Thread.currentThread().getStackTrace()[1]);
                                }
                                // prevent from hitting here again unless a new CAS
                                // signals an iteration
                                setEndOfIteration(false);
                        }

                        // The lookup uses the full delegate key, so nextAeKey must be a key of the
                        // metadata map; it stays valid because it came from that map's key set.
                        AnalysisEngineMetaData aeMetadata = getContext()
                                        .getAnalysisEngineMetaDataMap().get(nextAeKey);
                        Capability[] aeCapas = aeMetadata.getCapabilities();

                        // reset the input capability to that of the AE about to be launched
                        FSIterator inputCapabilityIt = cas.getFSIndexRepository().getAllIndexedFS(cas.getTypeSystem().getType(InputCapability.class.getName()));
                        // All existing InputCapability structures are removed first so that
                        // exactly one, describing the engine about to run, is left in the indexes.
                        while (inputCapabilityIt.hasNext()) {
                                InputCapability inputCapability = (InputCapability) inputCapabilityIt.next();
                                inputCapability.removeFromIndexes();

                                if (D.d) {
                                        System.out.println("removing inCapa. "
                                                + Thread.currentThread().getStackTrace()[1]);
                                }
                        }
                        InputCapability inputCapability = new InputCapability(cas);
                        // makeCapabilities reads the engine's inputs here because the argument is
                        // an InputCapability.
                        inputCapability.setTypes(makeCapabilities(cas, aeCapas,
                                        inputCapability));
                        inputCapability.addToIndexes();
                        if (D.d) {
                                System.out.println("inputCapability = " + inputCapability
                                        + " " + Thread.currentThread().getStackTrace()[1]);
                        }

                        // outputCapa
                        FSIterator outputCapabilityIt = cas.getFSIndexRepository()
                                        .getAllIndexedFS(
                                                        cas.getTypeSystem().getType(
                                                                        OutputCapability.class
                                                                                        .getName()));
                        // Same replacement as for inputs, so the CAS holds a single
                        // OutputCapability listing the selected engine's output types.
                        while (outputCapabilityIt.hasNext()) {
                                OutputCapability outputCapability = (OutputCapability) outputCapabilityIt
                                                .next();
                                outputCapability.removeFromIndexes();

                                if (D.d) {
                                        System.out.println("removing outCapa. "
                                                + Thread.currentThread().getStackTrace()[1]);
                                }
                        }
                        OutputCapability outputCapability = new OutputCapability(cas);
                        StringArray outputCapaStrings = makeCapabilities(cas, aeCapas,
                                        outputCapability);
                        outputCapability.setTypes(outputCapaStrings);
                        outputCapability.addToIndexes();
                        if (D.d) {
                                System.out.println("outputCapability = " + outputCapability
                                        + " " + Thread.currentThread().getStackTrace()[1]);
                        }

                        if (D.d) {
                                System.out.println("++Launching AE: " + nextAeKey + " with "
                                        + nextAdapterKey + " "
                                        + Thread.currentThread().getStackTrace()[1]);
                        }
                        // The parent CAS goes to the adapter, never directly to the engine; the
                        // engine is reached only by produced CASes through MultipliedCasFlow.
                        return new SimpleStep(nextAdapterKey);

                }

                /**
                 * Assigns the given type names as super types to every AnnotationGroup still
                 * flagged latest and clears the flag, so a group is updated at most once; groups
                 * already unflagged are left unchanged.
                 */
                private void resetLatests(JCas cas, StringArray outputCapaStrings) {
                        TypeSystem typeSystem = cas.getTypeSystem();
                        Type annotationGroupType = typeSystem
                                        .getType(AnnotationGroup.class.getName());
                        FSIterator annotationGroups = cas.getFSIndexRepository()
                                        .getAllIndexedFS(annotationGroupType);
                        while (annotationGroups.hasNext()) {
                                AnnotationGroup ag = (AnnotationGroup) annotationGroups
                                                .next();
                                if (ag.getLatest()) {
                                        ag.setSuperTypes(outputCapaStrings);
                                        ag.setLatest(false);
                                        if (D.d) {
                                                System.out.println("ag. = " + ag.getTypes()
                                                        + " " + ag.getSuperTypes() + " "
                                                        + Thread.currentThread()
                                                                        .getStackTrace()[1]);
                                        }
                                }
                        }
                }

                private boolean endOfExpansion = true;
                private String nextAdapterKey;

                /**
                 * Flattens the type and feature names from all given UIMA capabilities into one
                 * StringArray in the CAS, choosing inputs or outputs by the runtime class of the
                 * capability argument.
                 */
                private StringArray makeCapabilities(JCas cas,
                                Capability[] caps,
                                org.ixnomex.shared.comparable.Capability capability) {
                        ArrayList<String> capabilityTypes = new ArrayList<String>();
                        for (int i = 0; i < caps.length; i++) {
                                TypeOrFeature[] types;
                                // Any capability that is not an InputCapability, such as an
                                // OutputCapability, takes the output side.
                                if (capability instanceof InputCapability) {
                                        types = caps[i].getInputs();
                                } else {
                                        types = caps[i].getOutputs();
                                }
                                for (int j = 0; j < types.length; j++) {
                                        TypeOrFeature feature = types[j];
                                        // AnnotationGroup is left out of the result; for example
                                        // outputs [X,
                                        // org.ixnomex.shared.comparable.AnnotationGroup, Y] give a
                                        // two-element array [X, Y].
                                        if (!feature.getName().equals(
                                                        AnnotationGroup.class.getName())) {
                                                capabilityTypes.add(feature.getName());
                                        }
                                }
                        }
                        // Indexes the passed capability as a side effect, before its types are
                        // set; callers that index it again or must not keep it index or remove it
                        // afterwards.
                        capability.addToIndexes();
                        // Sized to the collected names, so an engine with no declared types, or
                        // only AnnotationGroup, yields an empty array rather than null.
                        StringArray stringArray = new StringArray(cas, capabilityTypes
                                        .size());
                        for (int i = 0; i < capabilityTypes.size(); i++) {
                                stringArray.set(i, capabilityTypes.get(i));
                        }
                        // The array is indexed in the CAS as well as being returned, so it stays
                        // in the CAS even if the capability that refers to it is later removed.
                        stringArray.addToIndexes();

                        return stringArray;
                }

        }
}
