/*
 * A UIMA collection reader that deserializes every .xmi or .xmi.zip file of one directory into the
 * CAS. For each file it files the match counts stored in every ComparisonSet into the results map,
 * keyed by tab type, metric, gold derivation, test derivation and file URL. DerivationID nodes and
 * their ID values are kept in static pools, so groups from different files share one key when
 * their component IDs, types and chains of deriving groups agree. When hasNext finds no file left
 * it calls collectionProcessComplete, which sums each gold/test pair over all files under a null
 * URL key, serializes the map to statistics.srl and shows it in a ComparisonListTabbedPane on the
 * Swing thread. F1ScoreResult turns counts into percentage precision, recall and F-score. The
 * static makeStatisticsAndLaunchViewer either reloads statistics.srl or builds a processing engine
 * around this reader, rewriting descriptor type-system imports as by-name imports.
 */
package org.ixnomex.comparable.analysis_engine;

import d.D;

import gnu.trove.TObjectIntHashMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import jp.ac.symefen.s.is.www_tsujii.analysis_engine.AbstractStdioWrapper;

import calbezo.CommonFactorComparator;
import calbezo.data.CrawlScheduler;
import calbezo.gui.SearchFrame;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.XmiCasDeserializer;
import org.apache.uima.cas.impl.XmiCasSerializer;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionProcessingEngine;
import org.apache.uima.collection.CollectionReaderDescription;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.collection.impl.metadata.cpe.CpeDescriptorFactory;
import org.apache.uima.collection.metadata.CasProcessorConfigurationParameterSettings;
import org.apache.uima.collection.metadata.CpeCasProcessor;
import org.apache.uima.collection.metadata.CpeCasProcessors;
import org.apache.uima.collection.metadata.CpeCollectionReader;
import org.apache.uima.collection.metadata.CpeCollectionReaderIterator;
import org.apache.uima.collection.metadata.CpeComponentDescriptor;
import org.apache.uima.collection.metadata.CpeDescription;
import org.apache.uima.collection.metadata.CpeDescriptorException;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.FSList;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.ResourceProcessException;
import org.apache.uima.resource.metadata.Import;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.tools.images.Images;
import org.apache.uima.util.InvalidXMLException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.apache.uima.util.XMLInputSource;
import org.apache.uima.util.XMLSerializer;
import org.ixnomex.comparable.gui.ComparisonListTabbedPane;
import org.ixnomex.comparable.gui.ErrorDumpingStatusCallbackListener;
import org.ixnomex.comparable.utils.FSListIterator;
import org.ixnomex.shared.comparable.AnnotationGroup;
import org.ixnomex.shared.comparable.ComparisonSet;
import org.ixnomex.shared.comparable.TernaryComparisonSet;
import org.ixnomex.workflowui.CpmFrame;
import org.ixnomex.workflowui.MyClassLoader;
import org.ixnomex.workflowui.Resources;
import org.xml.sax.SAXException;

import treebank.DefaultTreeReferenceResolver;
import treebank.Graph;
import treebank.GraphGroup;
import treebank.GraphNode;
import treebank.hpsg.HPSGDerivationTree;

import treeviewer.DefaultReferencePainter;
import treeviewer.MultipleTreeViewerController;
import treeviewer.ReferencePainter;
import treeviewer.TreeViewer;
import treeviewer.TreeViewerGenerator;

/**
 * A collection reader that reads XMI files and collects precision and recall statistics
 * from the ComparisonSets they contain.
 */
//TODO refactor analysis engine generation codes into separate classes
//TODO rename to match the analysis engine type, or the other way around
public class StatisticalAnnotationComparator extends CollectionReader_ImplBase 
{

	/**
	 * Name of the configuration parameter for the output directory.
	 */
	public static final String PARAM_OUTPUTDIR = "OutputDirectory";
	/**
	 * Base directory that writeCasToXmiFile resolves its output file names against.
	 */
	private File mOutputDir;

	/**
	 * Counter for the fallback names doc0, doc1 and so on, used by writeCasToXmiFile when a CAS
	 * carries no SourceDocumentInformation; it is post-incremented, so the first such CAS gets
	 * doc0.
	 */
	private int mDocNum;


	/**
	 * Holds the feature structures of one annotation group that belong to the compared type,
	 * sorted with AbstractStdioWrapper.annotationComparator so that gold and test groups are laid
	 * out in the same order before compare walks them by index.
	 */
	public static class SortedAnnotations {
		private String componentID;
		/**
		 * The order is fixed once by the sort in the constructor; add appends at the end without
		 * sorting again, so callers that add afterwards lose the sorted order.
		 */
		private ArrayList<TOP> sortedAnnotations = new ArrayList<TOP>(); //instance of typeToBeCompared

		@Override
		public String toString() {
			// Prints only the list of kept structures, which is what shows up in traces of a
			// SortedAnnotations.
			return sortedAnnotations.toString();
		}

		private List<SortedAnnotations> derivingAnnotations = new ArrayList<SortedAnnotations>();

		//collects the annotations of the compared type from an array
		public SortedAnnotations(FSArray fsArray, Type typeToBeCompared, TypeSystem typeSystem) {
			// Null slots of the array are skipped, so the list size can be smaller than
			// fsArray.size(); for example an array of five with one null and one structure of an
			// unrelated type yields three entries.
			for (int i = 0; i < fsArray.size(); i++) {
				TOP top = (TOP) fsArray.get(i);
				// A structure is kept when its type is the compared type itself or one the type
				// system places below it, so a Token comparison also picks up structures of any
				// Token subtype.
				if (top != null && (top.getType().equals(typeToBeCompared) || typeSystem.subsumes(typeToBeCompared, top.getType()))) {
					sortedAnnotations.add(top);
				}
			}
			// Sorting here means every consumer sees the same ordering whichever constructor built
			// the list.
			Collections.sort(sortedAnnotations, AbstractStdioWrapper.annotationComparator);
		}

		//collects the annotations of the compared type from an annotation group
		public SortedAnnotations(AnnotationGroup group, Type typeToBeCompared, TypeSystem typeSystem) {
			// Walks the group's FSList of annotations one cell at a time, applying the same null
			// and type filter as the array constructor.
			FSListIterator<TOP> iter = new FSListIterator<TOP>(group.getAnnotations());
			while (iter.hasNext()) {
				TOP top = iter.next();
				if (top != null && (top.getType().equals(typeToBeCompared) || typeSystem.subsumes(typeToBeCompared, top.getType()))) {
					sortedAnnotations.add(top);
				}
			}
			Collections.sort(sortedAnnotations, AbstractStdioWrapper.annotationComparator);
		}

		public TOP get(int index) {
			return sortedAnnotations.get(index);
		}

		/**
		 * Appends without re-sorting, unlike the constructors.
		 */
		public boolean add(TOP e) {
			return sortedAnnotations.add(e);
		}

		public boolean contains(Object o) { 
			return sortedAnnotations.contains(o);
		}

		public boolean isEmpty() {
			return sortedAnnotations.isEmpty();
		}

		public Iterator<TOP> iterator() {
			return sortedAnnotations.iterator();
		}

		/**
		 * Uses the equals of the stored structures, so the index of the first equal entry is
		 * returned and -1 when none matches.
		 */
		public int indexOf(Object o) {
			return sortedAnnotations.indexOf(o);
		}

		public int size() {
			return sortedAnnotations.size();
		}
	}


	//TODO move static method to utility class
	public static Map<Type, List<AnnotationGroup>> makeTypeToAnnotationGroupsMap(JCas jcas, TypeSystem typeSystem, FSIterator allIndexedFS) {
		// A LinkedHashMap keeps the key types in the order they were first named as super types,
		// which is also the order in which the second pass tries them against each group.
		LinkedHashMap<Type, List<AnnotationGroup>> typeToAnnotationGroups = new LinkedHashMap<Type, List<AnnotationGroup>>();
		
		//map annotation groups only with super types ! reader generated AnnotationGroup should be mapped first
		ArrayList<AnnotationGroup> groups = new ArrayList<AnnotationGroup>();
		
		// First pass: collects every non-ComparisonSet group and creates an empty list for each
		// super type a group declares; no group is filed yet, because filing needs the full set of
		// keys.
		while (allIndexedFS.hasNext()) {
			AnnotationGroup annotationGroup = (AnnotationGroup) allIndexedFS.next();

			// ComparisonSets are AnnotationGroups too, but they contribute neither a group nor a
			// key here.
			if (annotationGroup instanceof ComparisonSet) {
				continue;
			}
			
			// Collection-reader groups are inserted at the front, so they are filed before all
			// others; among themselves they end up reversed, for example reader groups R1 then R2
			// and another group A give the order R2, R1, A.
			if (annotationGroup.getCollectionReaderGenerated()) {
				groups.add(0, annotationGroup);
			} else {
				groups.add(annotationGroup);
			}
			
			//------mapping begins------
			StringArray typeNames = annotationGroup.getSuperTypes();
			// A group without super types still stays in the list and is filed in the second pass;
			// it only adds no key.
			if (typeNames == null) {
				continue;
			}

			List<Type> types = ComparableAnalysisEngineAdapter.createTypesFromStrings(typeSystem, typeNames , "org.ixnomex.shared.comparable.AnnotationGroup");
			if (D.d) System.out.println("types = " + types + " " + Thread.currentThread().getStackTrace()[1]);
			for (int i = 0; i < types.size(); i++) {
				Type type = types.get(i);
				// The lists start empty here; they are filled by the second pass, which also files
				// the groups that declared these very super types.
				List<AnnotationGroup> anntationGroups = typeToAnnotationGroups.get(type);
				if (anntationGroups == null) {
					typeToAnnotationGroups.put(type, anntationGroups = new ArrayList<AnnotationGroup>());
				}
			}
		}
		
		// Second pass: each group is appended to the list of every key type that equals or
		// subsumes one of its own types, and those keys become the group's super types.
		for (int i = 0; i < groups.size(); i++) {
			AnnotationGroup annotationGroupWithoutSuperType = groups.get(i);
			ArrayList<Type> superTypes = new ArrayList<Type>();
			StringArray typeNames = annotationGroupWithoutSuperType.getTypes();
			List<Type> types = ComparableAnalysisEngineAdapter.createTypesFromStrings(typeSystem, typeNames , "org.ixnomex.shared.comparable.AnnotationGroup");
			
			for (int j = 0; j < types.size(); j++) {
				Type type = types.get(j);
				Set<Type> keySet = typeToAnnotationGroups.keySet();
				for (Iterator<Type> keyTypeIt = keySet.iterator(); keyTypeIt.hasNext();) {
					Type keyType = keyTypeIt.next();
					// Null entries in either the converted type list or the key set are skipped
					// instead of being passed to subsumes.
					if (type == null || keyType == null) {
						continue;
					}
					if (D.d) System.out.println("keyType is super type of ? " + keyType + " " + type + " " + Thread.currentThread().getStackTrace()[1]);
					// subsumes(keyType, type) is true when keyType lies above type, so a group of
					// a subtype of a key type is filed under that key as well as under the subtype
					// key if one exists.
					if (typeSystem.subsumes(keyType, type) || keyType.equals(type)) {
						List<AnnotationGroup> list = typeToAnnotationGroups.get(keyType);
						list.add(annotationGroupWithoutSuperType);
						// A key is recorded once per matching type of the group, so a group whose
						// types A and B both fall under key K is appended to K's list twice and K
						// appears twice in its super types.
						superTypes.add(keyType);
					}
				}
			}
			
			if (D.d) System.out.println("types = " + types + " " + Thread.currentThread().getStackTrace()[1]);
			if (D.d) System.out.println("superTypes = " + superTypes + " " + Thread.currentThread().getStackTrace()[1]);
			
			//set the super names as super types
			StringArray superTypeStringArray = new StringArray(jcas, superTypes.size());
			// The new StringArray replaces whatever super types the group had, so after this
			// method each collected group's super types name exactly the keys it was filed under,
			// and an empty array when none matched.
			for (int j =0; j < superTypes.size(); j++) {
				Type superType = superTypes.get(j);
				superTypeStringArray.set(j, superType.getName());
			}
			// The array is added to the CAS indexes before being set on the group.
			superTypeStringArray.addToIndexes();
			annotationGroupWithoutSuperType.setSuperTypes(superTypeStringArray);
		}

		return typeToAnnotationGroups;
	}

	public static Map<Type, List<AnnotationGroup>> makeTypeToAnnotationGroupsMapOld(JCas jcas, TypeSystem typeSystem, FSIterator allIndexedFS) {
		// Older variant: groups are filed under their own declared super types in the first pass,
		// and only groups whose super types are null are matched by subsumption afterwards;
		// ComparisonSets and reader-generated groups get no special treatment.
		LinkedHashMap<Type, List<AnnotationGroup>> typeToAnnotationGroups = new LinkedHashMap<Type, List<AnnotationGroup>>();

		ArrayList<AnnotationGroup> annotationGroupsWithoutSuperTypes = new ArrayList<AnnotationGroup>();
		while (allIndexedFS.hasNext()) {
			AnnotationGroup annotationGroup = (AnnotationGroup) allIndexedFS.next();
			StringArray typeNames = annotationGroup.getSuperTypes();
			if (typeNames == null) {
				// Only groups with no declared super types are queued for the subsumption pass;
				// the rest are filed by their own names just below.
				annotationGroupsWithoutSuperTypes.add(annotationGroup);
			}
			List<Type> types = ComparableAnalysisEngineAdapter.createTypesFromStrings(typeSystem, typeNames , "org.ixnomex.shared.comparable.AnnotationGroup");
			if (D.d) System.out.println("types = " + types + " " + Thread.currentThread().getStackTrace()[1]);
			for (int i = 0; i < types.size(); i++) {
				Type type = types.get(i);
				List<AnnotationGroup> anntationGroups = typeToAnnotationGroups.get(type);
				if (anntationGroups == null) {
					typeToAnnotationGroups.put(type, anntationGroups = new ArrayList<AnnotationGroup>());
				}
				if (D.d) System.out.println("annotationGroup.getComponentID() = " + annotationGroup.getComponentID() + " " + Thread.currentThread().getStackTrace()[1]);
				// Each group lands in the list of every super type it names, appended in the order
				// the index iterator returns the groups.
				anntationGroups.add(annotationGroup);
				if (D.d) System.out.println("anntationGroups.size() = " + anntationGroups.size() + " " + Thread.currentThread().getStackTrace()[1]);
			}
		}

		// Same subsumption filing and super-type rewriting as in the newer variant, applied only
		// to the queued groups.
		for (int i = 0; i < annotationGroupsWithoutSuperTypes.size(); i++) {
			AnnotationGroup annotationGroupWithoutSuperType = annotationGroupsWithoutSuperTypes.get(i);
			ArrayList<Type> superTypes = new ArrayList<Type>();
			StringArray typeNames = annotationGroupWithoutSuperType.getTypes();
			List<Type> types = ComparableAnalysisEngineAdapter.createTypesFromStrings(typeSystem, typeNames , "org.ixnomex.shared.comparable.AnnotationGroup");
			for (int j = 0; j < types.size(); j++) {
				Type type = types.get(j);
				Set<Type> keySet = typeToAnnotationGroups.keySet();
				for (Iterator<Type> keyTypeIt = keySet.iterator(); keyTypeIt.hasNext();) {
					Type keyType = keyTypeIt.next();
					if (type == null || keyType == null) {
						continue;
					}
					if (D.d) System.out.println("keyType is super type of ? " + keyType + " " + type + " " + Thread.currentThread().getStackTrace()[1]);
					if (typeSystem.subsumes(keyType, type) || keyType.equals(type)) {
						List<AnnotationGroup> list = typeToAnnotationGroups.get(keyType);
						list.add(annotationGroupWithoutSuperType);
						superTypes.add(keyType);
					}
				}
			}
			if (D.d) System.out.println("types = " + types + " " + Thread.currentThread().getStackTrace()[1]);
			if (D.d) System.out.println("superTypes = " + superTypes + " " + Thread.currentThread().getStackTrace()[1]);
			//set the super names as super types
			StringArray superTypeStringArray = new StringArray(jcas, superTypes.size());
			for (int j =0; j < superTypes.size(); j++) {
				Type superType = superTypes.get(j);
				superTypeStringArray.set(j, superType.getName());
			}
			superTypeStringArray.addToIndexes();
			annotationGroupWithoutSuperType.setSuperTypes(superTypeStringArray);
		}

		return typeToAnnotationGroups;
	}

	/**
	 * Reads the counts that earlier components stored in each ComparisonSet of the CAS, adds the
	 * set's adjustments, and stores one F1ScoreResult per set under tab type, metric (the set's
	 * component ID), gold and test derivation IDs and the file URL. No matching is done here; the
	 * unlabeled count is passed as -1.
	 */
	public void calcResult(JCas aJCas, URL xmiURL) {
		TypeSystem typeSystem = aJCas.getTypeSystem();
		FSIterator comparisonSetIt = aJCas.getFSIndexRepository().getAllIndexedFS(typeSystem.getType(ComparisonSet.class.getName()));
		while (comparisonSetIt.hasNext()) {
			if (D.d) System.out.println("comparisonSet FOUND! " + Thread.currentThread().getStackTrace()[1]);
			ComparisonSet comparisonSet = (ComparisonSet) comparisonSetIt.next();
			AnnotationGroup goldAnnotationGroup = comparisonSet.getGoldAnnotationGroup();
			AnnotationGroup testAnnotationGroup = comparisonSet.getTestAnnotationGroup();

			FSArray goldAnnotations = comparisonSet.getGoldAnnotations();
			FSArray testAnnotations = comparisonSet.getTestAnnotations();
			FSArray matchedAnnotations = comparisonSet.getMatchedAnnotations();
			String metric = comparisonSet.getComponentID();
			StringArray types = comparisonSet.getTypes();

			// getDerivationID pools its nodes, so the same gold or test derivation found in
			// different files yields the same map key and the per-file results end up side by
			// side.
			DerivationID goldDerivationID = DerivationID.getDerivationID(goldAnnotationGroup);
			DerivationID testDerivationID = DerivationID.getDerivationID(testAnnotationGroup);

			if (D.d) System.out.println("comparisonSet.getComponentID() = " + comparisonSet.getComponentID() + " " + Thread.currentThread().getStackTrace()[1]);
			// Besides feeding the trace output, this registers the comparison set itself in the
			// DerivationID pool, with its node flagged as a comparison set.
			DerivationID comparisonSetID = DerivationID.getDerivationID(comparisonSet);
			if (D.d) System.out.println("comparisonSetID = " + comparisonSetID.linkingNodeIterator() + " " + Thread.currentThread().getStackTrace()[1]);
			if (D.d) System.out.println("comparisonSetID = " + comparisonSetID.linkIterator() + " " + Thread.currentThread().getStackTrace()[1]);

			if (D.d) System.out.println("goldAnnotationGroup.getComponentID() = " + goldAnnotationGroup.getComponentID() + " " + Thread.currentThread().getStackTrace()[1]);
			if (D.d) System.out.println("testAnnotationGroup.getComponentID() = " + testAnnotationGroup.getComponentID() + " " + Thread.currentThread().getStackTrace()[1]);
			if (D.d) {FSArray derivingAnnotationGroupTypes = testAnnotationGroup.getDerivingAnnotationGroupTypes();
			if (derivingAnnotationGroupTypes != null) {
				for (int i = 0; i < derivingAnnotationGroupTypes.size(); i++) {
					Object type = derivingAnnotationGroupTypes.get(i);
					if (D.d) System.out.println("deriving type = " + type + " " + Thread.currentThread().getStackTrace()[1]);
				}
			}
			}
			if (D.d && comparisonSet instanceof TernaryComparisonSet) {
				System.out.println("comparisonSet.getComponentID() = " + comparisonSet.getMatchedAnnotations() + " " + Thread.currentThread().getStackTrace()[1]);
			}

			// A set missing any of the three arrays contributes nothing to the results.
			if (goldAnnotations != null && testAnnotations != null && matchedAnnotations != null) {
				//equal to matchedAnnotations but, the length can be better adjusted
				F1ScoreResult result = new F1ScoreResult(matchedAnnotations.size() + comparisonSet.getMatchCountAdjustment(), -1, goldDerivationID, testDerivationID, goldAnnotations.size() + comparisonSet.getGoldCountAdjustment(), testAnnotations.size() + comparisonSet.getTestCountAdjustment());
				// The first of the set's type names picks the tab, so the types array must be
				// non-null and non-empty whenever the three annotation arrays are present.
				String type = types.get(0);
				String tabType = type;
				{
					// The four nested maps are created on first use; the upper levels are
					// LinkedHashMaps so tabs, metrics and IDs keep first-seen order, and the
					// innermost per-URL map is a HashMap, which accepts the null key that
					// calcTotal later writes.
					Map<String,Map<DerivationID,Map<DerivationID,Map<URL,F1ScoreResult>>>> map = results.get(tabType);
					if (map == null) { 
						map = new LinkedHashMap<String,Map<DerivationID,Map<DerivationID,Map<URL,F1ScoreResult>>>>();
						results.put(tabType, map);
					}
					Map<DerivationID,Map<DerivationID,Map<URL,F1ScoreResult>>> metricMap = map.get(metric);
					if (metricMap == null) {
						metricMap = new LinkedHashMap<DerivationID,Map<DerivationID,Map<URL,F1ScoreResult>>>();
						map.put(metric, metricMap);
					}
					Map<DerivationID,Map<URL,F1ScoreResult>> resultMap = metricMap.get(goldDerivationID);
					if (resultMap == null) { 
						resultMap  = new LinkedHashMap<DerivationID,Map<URL,F1ScoreResult>>();
						metricMap.put(goldDerivationID, resultMap);
					}
					Map<URL,F1ScoreResult> resultList = resultMap.get(testDerivationID);
					if (resultList == null) { 
						resultList = new HashMap<URL,F1ScoreResult>();
						resultMap.put(testDerivationID, resultList);
						//debug
						if (D.d) System.out.println("goldDerivationID = " + goldDerivationID + " " + Thread.currentThread().getStackTrace()[1]);
						if (D.d) System.out.println("testDerivationID = " + testDerivationID + " " + Thread.currentThread().getStackTrace()[1]);
					}
					// A second set with the same tab, metric, gold and test IDs in the same file
					// replaces the first one's result.
					resultList.put(xmiURL, result);
				}
			}
		}
	}

	/**
	 * Names the output file after the URI of the first SourceDocumentInformation, adding _offset
	 * when the offset in source is positive and then .xmi; for example URI a.txt at offset 300
	 * becomes a.txt_300.xmi under mOutputDir.
	 */
	private File writeCasToXmiFile(JCas jcas) throws ResourceProcessException {
		String modelFileName = null;
		if (D.d) System.out.println("recieved CAS." + Thread.currentThread().getStackTrace()[1]);
		FSIterator it = jcas.getAnnotationIndex(SourceDocumentInformation.type).iterator();
		File outFile = null;
		if (it.hasNext()) {
			SourceDocumentInformation fileLoc = (SourceDocumentInformation) it.next();
			String outFileName = fileLoc.getUri();
			if (fileLoc.getOffsetInSource() > 0) {
				outFileName += ("_" + fileLoc.getOffsetInSource());
			}
			outFileName += ".xmi";
			outFile = new File(mOutputDir, outFileName);
			modelFileName = mOutputDir.getAbsolutePath() + "/" +fileLoc.getUri() + ".ecore"; 
		}
		// The fallback name has no .xmi extension and uses the counter's value before
		// incrementing.
		if(outFile == null) {
			outFile = new File(mOutputDir, "doc" + (mDocNum++));
		}
		try {
			if (D.d) System.out.println("writing XMI to file = " + outFile + " " + Thread.currentThread().getStackTrace()[1]);
			writeXmi(jcas.getCas(), outFile, modelFileName);
			return outFile;
		} catch (IOException e) {
			throw new ResourceProcessException(e);
		} catch (SAXException e) {
			throw new ResourceProcessException(e);
		}  
	}

	/**
	 * Serializes the whole CAS as XMI into the given file; the stream is closed in the finally
	 * block even when serialization throws.
	 */
	private void writeXmi(CAS aCas, File name, String modelFileName)
	throws IOException, SAXException {    
		FileOutputStream out = null;
		try
		{
			// write XMI
			out = new FileOutputStream(name);
			XmiCasSerializer ser = new XmiCasSerializer(aCas.getTypeSystem());
			// The false argument turns off indented output, so the XMI is written without added
			// whitespace.
			XMLSerializer xmlSer = new XMLSerializer(out, false);
			ser.serialize(aCas, xmlSer.getContentHandler());
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Removes the feature named sofa from the list in place, so callers pass the very list they
	 * will iterate afterwards.
	 */
	private static void removeSofaFeature(Type type, List<Feature> features) {
		//remove sofaFeature
		Feature sofaFeature = type.getFeatureByBaseName("sofa");
		features.remove(sofaFeature);
	}
	/**
	 * Removes begin and end from the list in place, leaving only the features that describe labels
	 * rather than spans.
	 */
	private static void removeOffsetsFeature(Type type, List<Feature> features) {
		//remove begin and end feature 
		Feature beginFeature = type.getFeatureByBaseName("begin");
		Feature endFeature = type.getFeatureByBaseName("end");
		features.remove(beginFeature);
		features.remove(endFeature);
	}
	
	/**
	 * Scores one test group against one gold group for one type: every gold/test pair with equal
	 * begin and end counts as an unlabeled match unless a Begin or End named feature differs, and
	 * as a labeled match when all other features agree too. The result is stored in the given
	 * results map under the two derivation IDs and the CAS URL.
	 */
	public void compare(AnnotationGroup goldGroup, AnnotationGroup testGroup, Type typeToBeCompared, HashMap<AnnotationGroup, SortedAnnotations> groupToSortedMap, TypeSystem typeSystem, Map<DerivationID, Map<DerivationID, Map<URL, F1ScoreResult>>> results, URL casURL) {
		//skip comparison of matching groups
		if (goldGroup.equals(testGroup)) {
			return;
		}
		
		// Only sofa is dropped; begin and end stay in the list, but they always agree because
		// compareAnnotationsLabeled is only reached for pairs whose spans are equal.
		List features = typeToBeCompared.getFeatures();
		removeSofaFeature(typeToBeCompared, features);

		if (D.d) System.out.println("typeToBeCompared = " + typeToBeCompared + " " + Thread.currentThread().getStackTrace()[1]);

		int unlabeledMatches = 0;	//possible match where begineng and end of test and gold matches mutually
		int labeledMatches = 0; 	//possible match where begineng and end of test and gold matches mutually and value of FS_features match

		// Sorted lists are cached per group in groupToSortedMap; the cache key is the group alone,
		// so a group's list keeps the type it was first built for.
		SortedAnnotations goldSortedAnnotations = getSortedAnnotations(goldGroup, typeToBeCompared, groupToSortedMap, typeSystem);
		SortedAnnotations testSortedAnnotations = getSortedAnnotations(testGroup, typeToBeCompared, groupToSortedMap, typeSystem);
		//Compare each goldAnnotation to/with testAnnotations
		if (isAnnotation(typeToBeCompared)) {
			//TaggedToken isWordTagPair is not Annotation
			for(int i = 0; i < goldSortedAnnotations.size(); i++) {
				// Only reached when the type has begin and end features; for other types both
				// counts stay zero while the totals below are still the list sizes.
				Annotation gold = (Annotation) goldSortedAnnotations.get(i);
				int goldBegin = gold.getBegin();
				int goldEnd = gold.getEnd();
				// Every test annotation is tried with no early exit, so test duplicates of one
				// span each count: gold [3,7] against two equal test annotations at [3,7] gives
				// labeled 2 and unlabeled 2.
				for (int k = 0; k < testSortedAnnotations.size(); k++) {
					Annotation test = (Annotation) testSortedAnnotations.get(k);
					int testBegin = test.getBegin();
					int testEnd = test.getEnd();
					//Compare Begin and End features among gold, test
					if (goldBegin == testBegin && goldEnd == testEnd) {
						// A null result means a Begin or End named feature differs, and the pair
						// is left out of both counts.
						Boolean labelsMatch = compareAnnotationsLabeled(features, gold, test);
						if (labelsMatch != null) {
							if (labelsMatch) {
								labeledMatches++;
							}
							unlabeledMatches++; //count up filter out compare2Labeled == null
						}
					}
				}
			}
		}

		// The IDs are resolved after counting; getDerivationID caches them per group for the
		// current CAS.
		DerivationID goldDerivationID = DerivationID.getDerivationID(goldGroup);
		DerivationID testDerivationID = DerivationID.getDerivationID(testGroup);

		// Totals are the sizes of the filtered sorted lists, not of the whole groups, so
		// structures of other types in a group do not lower precision or recall.
		F1ScoreResult result = new F1ScoreResult(labeledMatches, unlabeledMatches, goldDerivationID, testDerivationID, goldSortedAnnotations.size(), testSortedAnnotations.size());
		Map<DerivationID, Map<URL, F1ScoreResult>> resultMap = results.get(goldDerivationID);
		if (resultMap == null) { 
			resultMap  = new LinkedHashMap<DerivationID, Map<URL, F1ScoreResult>>();
			results.put(goldDerivationID, resultMap);
		}
		Map<URL, F1ScoreResult> resultList = resultMap.get(testDerivationID);
		if (resultList == null) { 
			resultList = new HashMap<URL, F1ScoreResult>();
			resultMap.put(testDerivationID, resultList);
		}
		// An earlier result for the same gold, test and URL is overwritten.
		resultList.put(casURL, result);

		return;
	}		


	/**
	 * A type counts as span-bearing when features named begin and end both exist, whatever its
	 * supertype is.
	 */
	private boolean isAnnotation(Type typeToBeCompared) {
		if (typeToBeCompared.getFeatureByBaseName("begin") != null && typeToBeCompared.getFeatureByBaseName("end") != null) {
			return true;
		}
		return false;
	}

	//returns null if a Begin or End feature of the compared structures differs
	private Boolean compareAnnotationsLabeled(List features, FeatureStructure gold, FeatureStructure test) {
		// Three-way result: true when every compared feature agrees, false when some label
		// differs, and null when a primitive feature whose short name contains Begin or End
		// differs at this or any nested level, which drops the pair.
		Boolean featuresMatched = true;
		//loop equality comparison by type of features
		for (int j = 0; j < features.size(); j++) {
			Feature feature = (Feature) features.get(j);
			Type range = feature.getRange();
			//does not consider labeled score of FeatureName which is not annotated on both of the groups.
			if (range.isPrimitive()) {
				{
					// Primitive values are compared through their string forms, so numeric,
					// boolean and string features share one code path.
					String goldVal = gold.getFeatureValueAsString(feature);
					String testVal = test.getFeatureValueAsString(feature);
					if (goldVal == null && testVal == null) {
						;
					} else if (goldVal == null || testVal == null) {
						featuresMatched = false;
					}
					else if (!goldVal.equals(testVal)) 
					{
						//exception and exclude case
						String shortName = feature.getShortName();						
						// The check is case-sensitive, so a differing feature named tokenBegin
						// returns null while one named begin would only mark a mismatch.
						if (shortName.contains("Begin") || shortName.contains("End")) {
							return null;
						} else {
							featuresMatched = false;
						}
					}
				}
			}
			else {
				//if feature range is FeatureStructure
				FeatureStructure goldFS = gold.getFeatureValue(feature);
				// For a structure-valued feature the two referenced structures are compared
				// recursively with the features of the declared range type.
				FeatureStructure testFS = test.getFeatureValue(feature);
				if (goldFS == null && testFS == null) {
					;
				} else if (goldFS == null || testFS == null) 
				{
					featuresMatched = false;
				} else
				{
					//remove sofaFeature
					List rangeFeatures = range.getFeatures();
					removeSofaFeature(range, rangeFeatures);
					// When the range type has no features left after removing sofa, the actual
					// types of the two structures decide; two featureless structures of different
					// subtypes are a mismatch.
					if (rangeFeatures.isEmpty() && !goldFS.getType().equals(testFS.getType())) {
						featuresMatched = false;
					}
					// A null from any depth is passed straight up, so a span difference deep
					// inside a nested structure still drops the whole pair.
					Boolean labelsMatch = compareAnnotationsLabeled(rangeFeatures, goldFS, testFS);
					if (labelsMatch == null) {
						return null;
					}
					if (!labelsMatch) {
						featuresMatched = false;
					}
				}
			}
		}
		return featuresMatched;
	}

	/**
	 * Serializable match counts for one gold/test pair, plus the two derivation IDs; all scores
	 * derived from them are percentages from 0 to 100, and instances are stored in statistics.srl.
	 */
	public static class F1ScoreResult implements Serializable {
		private static final long serialVersionUID = -211861766001235870L;
		private int labeledMatch;
		private int unlabeledMatch;
		private int goldTotalInstances;
		private int testTotalInstances;
		private DerivationID goldID;
		private DerivationID testID;
		/**
		 * Cache for getHTMLString; counts never change after construction, so it cannot go stale.
		 */
		private String htmlString;

		public F1ScoreResult(int labeledMatch, int unlabeledMatch, DerivationID goldID, DerivationID testID, int goldTotalInstances, int testTotalInstances) {
			this.labeledMatch = labeledMatch;
			this.unlabeledMatch = unlabeledMatch;
			this.goldID = goldID;
			this.testID = testID;
			this.goldTotalInstances = goldTotalInstances;
			this.testTotalInstances = testTotalInstances;
		}

		/**
		 * Swaps gold and test sides while keeping the match counts, which swaps precision and
		 * recall: gold 10, test 8, labeled 6 gives recall 60 and precision 75, and the inverse
		 * gives recall 75 and precision 60.
		 */
		public F1ScoreResult makeInversedResult() {
			return new F1ScoreResult(labeledMatch, unlabeledMatch, testID, goldID, testTotalInstances, goldTotalInstances);
		}

		/**
		 * Recall divides matches by the gold total.
		 */
		public double calcLabeledRecall() {
			return calcScore(labeledMatch, getGold());
		}

		public double calcUnlabeledRecall() {
			return calcScore(unlabeledMatch, getGold());
		}

		/**
		 * Precision divides matches by the test total.
		 */
		public double calcLabeledPrecision() {
			return calcScore(labeledMatch, getTest());
		}

		public double calcUnlabeledPrecision() {
			return calcScore(unlabeledMatch, getTest());
		}

		/**
		 * Harmonic mean on the percentage scale; the zero check returns 0 instead of computing 0/0
		 * when both scores are zero. Example: precision 75 and recall 60 give 2*75*60/135 = 66.7.
		 */
		public double calcLabeledFScore() {
			double product = 2 * calcLabeledPrecision() * calcLabeledRecall();
			if (product == 0) {
				return 0;
			}
			return product / (calcLabeledPrecision() + calcLabeledRecall());
		}

		public double calcUnlabeledFScore() {
			double product = 2 * calcUnlabeledPrecision() * calcUnlabeledRecall();
			if (product == 0) {
				return 0;
			}
			return product / (calcUnlabeledPrecision() + calcUnlabeledRecall());
		}

		/**
		 * Zero matches return 0 before dividing, so a pair with no gold and no test items scores 0
		 * rather than NaN; otherwise 9 matches over 11 gives 81.8.
		 */
		public double calcScore(int labeledMatch, int gold) {
			if (labeledMatch == 0) {
				return 0;
			} else {
				return ((double) labeledMatch) / gold * 100;
			}
		}

		public int getGold() {
			return goldTotalInstances;
		}

		public int getLabeledMatch() {
			return labeledMatch;
		}

		public int getTest() {
			return testTotalInstances;
		}

		public int getUnlabeledMatch() {
			return unlabeledMatch;
		}

		/**
		 * Builds "P/R (uP/uR)" with each score truncated to an int: labeled 9, unlabeled 10, gold
		 * 10, test 11 gives 81/90 (90/100).
		 */
		public String getHTMLString() {
			if (htmlString == null) {
				double labeledRecall = calcScore(labeledMatch, getGold());
				double labeledPrecision = calcScore(labeledMatch, getTest());
				double unlabeledRecall = calcScore(unlabeledMatch, getGold());
				double unlabeledPrecision = calcScore(unlabeledMatch, getTest());
				htmlString = new String((int)labeledPrecision + "/" + (int)labeledRecall + " (" + (int)unlabeledPrecision + "/" + (int)unlabeledRecall + ")");
			}
			return htmlString;
		}

		@Override
		public String toString() {
			// Tab-separated counts followed by fractions between 0 and 1 rather than percentages,
			// with a trailing tab; double division by a zero total yields NaN or Infinity here
			// instead of an exception.
			return labeledMatch + "\t" 
			+ unlabeledMatch + "\t" 
			+ getGold() + "\t" 
			+ getTest() + "\t" 
			+ (((double)labeledMatch)/getGold()) + "\t" 
			+ (((double)unlabeledMatch)/getGold()) + "\t" 
			+ (((double)labeledMatch)/getTest())+ "\t" 
			+ (((double)unlabeledMatch)/getTest()) + "\t";
		}
	}

	private boolean makeTempNameDirectory = false;

	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd_HH-mm-ss-SSS");

	/**
	 * Value identity of an annotation group (component ID, type names, super type names), pooled
	 * so that equal groups from different files resolve to the same instance; it serves as the
	 * user object of DerivationID nodes.
	 */
	public static class ID implements Serializable {

		private static final long serialVersionUID = -8656702373332814903L;
		private String componentID;
		private ArrayList<String> types;
		private ArrayList<String> superTypes;

		@Override
		public String toString() { //for UI display
			// Only the component ID is shown in the UI, so IDs differing only in types look the
			// same there.
			return componentID.toString();
		}

		/**
		 * Static pool shared by all readers in the JVM; it only grows, and every lookup is a
		 * linear indexOf scan.
		 */
		private static ArrayList<ID> generatedIDs = new ArrayList<ID>();

		//flyweight pattern
		public static ID getID(AnnotationGroup group) {
			// Builds a candidate and returns the pooled instance it matches. indexOf calls
			// candidate.equals(pooled), so a pooled ID with the same component and a superset of
			// the types is reused: pooled [A, B] matches candidate [A].
			String componentID = new String(group.getComponentID());

			ArrayList<String> typeList = ComparableAnalysisEngineAdapter.stringArrayToList(group.getTypes());
			ArrayList<String> supertypeList = null;
			// Super types stay null when the group has none; they play no part in matching.
			if (group.getSuperTypes() != null) {
				supertypeList = ComparableAnalysisEngineAdapter.stringArrayToList(group.getSuperTypes());
			}

			ID id = new ID(componentID, typeList, supertypeList);
			int index = generatedIDs.indexOf(id);
			if (index == -1) {
				generatedIDs.add(id);
				if (D.d) System.out.println("generatedIDs = " + generatedIDs + " " + Thread.currentThread().getStackTrace()[1]);
				if (D.d) System.out.println("same id = " + id + " " + Thread.currentThread().getStackTrace()[1]);
			} else {
				id = generatedIDs.get(index);
			}
			return id;
		}



		/**
		 * Equal means same component ID and the other ID's types contain all of this ID's types;
		 * super types are ignored and the relation is one-sided, for [A] vs [A, B] it holds one
		 * way only.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ID) {
				ID id = (ID) obj;
				if (id == this) {
					return true;
				}
				if (!id.getComponentID().equals(componentID)) {
					return false;
				}
				//check if types contained
				return id.getTypes().containsAll(types);
			}
			return super.equals(obj);
		}

		/**
		 * Private, so IDs come only from getID, readResolve and the dummy node; the lists are
		 * stored as passed in.
		 */
		private ID(String componentID, ArrayList<String> types, ArrayList<String> superTypes) {
			this.componentID = componentID;
			this.types = types;
			this.superTypes = superTypes;
		}

		public String getComponentID() {
			return componentID;
		}

		public ArrayList<String> getTypes() {
			return types;
		}

		public ArrayList<String> getSuperTypes() {
			return superTypes;
		}

		/**
		 * On deserialization the loaded ID is swapped for a pooled equal one, or added to the
		 * pool, so IDs read from statistics.srl join the same pool as freshly built ones.
		 */
		Object readResolve() throws ObjectStreamException {
			//reuse the pooled instance if an equal one already exists
			int index = generatedIDs.indexOf(this);
			if (index == -1) {
				generatedIDs.add(this);
				return this;
			} else {
				ID id = generatedIDs.get(index);
				if (D.d) System.out.println("id = " + id + " " + Thread.currentThread().getStackTrace()[1]);
				return id;
			}
		}
	}	

	/**
	 * Node of the derivation graph that identifies an annotation group by its component ID
	 * and the groups it was derived from.
	 */
	public static class DerivationID extends GraphNode<ID, List<String>, ID> implements Serializable {
		private static final long serialVersionUID = -4709246067920360391L;
		/**
		 * Root node with component dummy and null lists, available through getDummyId; it is never
		 * placed in generatedIDs.
		 */
		private static DerivationID dummyId = new DerivationID(new ID("dummy", null, null));
		/**
		 * Number of annotations in the group; getDerivationID sets it only for derived nodes, so
		 * roots it creates keep 0.
		 */
		private int count;
		public static DerivationID getDummyId() {
			return dummyId;
		}

		/**
		 * Starts true; only setSelected changes it.
		 */
		private boolean selected = true;

		/**
		 * Set when the node was created from a ComparisonSet rather than a plain annotation group.
		 */
		private boolean comparisonSet = false;

		public boolean isComparisonSet() {
			return comparisonSet;
		}

		public void setComparisonSet(boolean comparisonSet) {
			this.comparisonSet = comparisonSet;
		}

		/**
		 * Unlike ID, a deserialized DerivationID is kept as is and not merged into the node pool.
		 */
		Object readResolve() throws ObjectStreamException {
			return this;
		}

		/**
		 * Maps a group of the current CAS to its node's index in generatedIDs plus one; the code
		 * treats 0 as not seen yet, which is why stored indices start at 1. getNext clears it
		 * after each CAS.
		 */
		private static TObjectIntHashMap<AnnotationGroup> annotationGroups = new TObjectIntHashMap<AnnotationGroup>();
		/**
		 * Pool of all nodes created so far; entries are never removed, so indices stored in
		 * annotationGroups stay valid.
		 */
		private static ArrayList<DerivationID> generatedIDs = new ArrayList<DerivationID>();
		/**
		 * Graph rooted at an empty node; putLinkAttributeTo receives it when parents are linked,
		 * and createNode adds root nodes to it.
		 */
		@SuppressWarnings("rawtypes")
		private static Graph<ID, List<String>, ID> graph = new Graph(new GraphNode(null, null));
		
		/**
		 * Both attribute mergers return null, and the node factory builds DerivationIDs, so
		 * makeGraphNodeUserObjectEqualTo in createNode always hands back a DerivationID.
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		private static GraphGroup<ID, List<String>, ID> graphGroup  
		= new GraphGroup<ID, List<String>, ID>(
				new GraphGroup.AttributeMerger() {
					public Object mergeAttributes(Object previousAttribute, Object newAttribute) {
						return null;
					}}, 
				new GraphGroup.AttributeMerger() {
					public Object mergeAttributes(Object previousAttribute, Object newAttribute) {
						return null;
					}}
		) {
			@Override
			public GraphNode<ID, List<String>, ID> createGraphNode(ID userObject, ID attribute) {
				return new DerivationID(userObject);
			}
		};

		/**
		 * True only when both ancestor sets have the same size and equal user objects at each
		 * position, so the same ancestors reached in a different depth-first order are unequal.
		 */
		private static boolean compareDerivaionIdSet(LinkedHashSet<GraphNode<ID, List<String>, ID>> ancestorsDepthFirst, LinkedHashSet<GraphNode<ID, List<String>, ID>> ancestorsDepthFirstOriginal) {
			if (ancestorsDepthFirst.size() != ancestorsDepthFirstOriginal.size()) {
				return false;
			}
			Iterator<GraphNode<ID, List<String>, ID>> iteratorA = ancestorsDepthFirst.iterator();
			for (Iterator<GraphNode<ID, List<String>, ID>> iteratorB = ancestorsDepthFirstOriginal.iterator(); iteratorB.hasNext();) {
				GraphNode<ID, List<String>, ID> derivationIdB = iteratorB.next();
				DerivationID derivationIdA = (DerivationID) iteratorA.next();
				if (D.d) System.out.println(derivationIdA.getUserObject() + " vs. " + derivationIdB.getUserObject() + " " + Thread.currentThread().getStackTrace()[1]);
				if (derivationIdA.getUserObject() == null) {
					return false;
				} else {
					if (!derivationIdA.getUserObject().equals(derivationIdB.getUserObject())) {
						return false;
					}
				}
				if (D.d) System.out.println(derivationIdA.getUserObject() + " vs. " + derivationIdB.getUserObject() + " " + Thread.currentThread().getStackTrace()[1]);
			}
			return true;
		}

		/**
		 * Two nodes are equal when their depth-first ancestor sets match ID by ID, so distinct
		 * node objects built for the same derivation compare equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof DerivationID){
					DerivationID id = (DerivationID) obj;
					if (id == this) {
						return true;
					}
					LinkedHashSet<GraphNode<ID, List<String>, ID>> ancestorsDepthFirst = id.getAncestorsDepthFirst();
					LinkedHashSet<GraphNode<ID, List<String>, ID>> ancestorsDepthFirstOriginal = getAncestorsDepthFirst();
					return compareDerivaionIdSet(ancestorsDepthFirst, ancestorsDepthFirstOriginal);
			}
			return false;
		}


		
		/**
		 * True when one of parent's linked nodes equals child under the ancestry-based equals, not
		 * only when it is the same object.
		 */
		private static boolean isChild(DerivationID parent, DerivationID child) {
			for (Iterator<GraphNode<ID, List<String>, ID>> linkIterator = parent.linkIterator(); linkIterator.hasNext();) {
				DerivationID graphNode = (DerivationID) linkIterator.next();
				if (child.equals(graphNode)) {
					return true;
				}
			}
			return false;
		}
		
		//returns the pooled DerivationID of the given group, creating it if needed
		public static DerivationID getDerivationID(AnnotationGroup group) {
			// Lookup order: the per-CAS cache, then for underived groups a pooled root with an
			// equal ID, then a new root; derived groups first resolve all parents, reuse an
			// existing child of the first parent with an equal ID that every parent links to, and
			// otherwise create a linked node.
			int annotationIndex = getAnnotationGroups().get(group);
			// The stored index is one-based, hence the minus one.
			if (annotationIndex > 0) {
				DerivationID derivationID = generatedIDs.get(annotationIndex - 1);
				if (D.d) System.out.println("found same annotationgroup of derivationID = " + derivationID + " " + Thread.currentThread().getStackTrace()[1]);
				return derivationID;
			}
			ID id = ID.getID(group);
			if (D.d) System.out.println("got node id = " + id + " " + Thread.currentThread().getStackTrace()[1]);
			FSList derivingAnnotationGroups = group.getDerivingAnnotationGroups();
			if (derivingAnnotationGroups == null) {
				// Only root nodes are considered, so a derived node with the same ID is never
				// returned for an underived group.
				for (int i = 0; i < generatedIDs.size(); i++ ) {
					DerivationID derivationID = generatedIDs.get(i);
					if (derivationID.isRoot() && derivationID.getUserObject().equals(id)) {
						getAnnotationGroups().put(group, i + 1);
						if (D.d) System.out.println("found same id = " + id + " " + Thread.currentThread().getStackTrace()[1]);
						return derivationID;
					}
				}
				
				//rootID
				DerivationID node = new DerivationID(id);
				// A new root is not linked anywhere; it becomes a parent only when a derived group
				// names it.
				node.setComparisonSet(group instanceof ComparisonSet);
				// Adding before recording the index makes size() the new node's one-based index.
				generatedIDs.add(node);
				getAnnotationGroups().put(group, generatedIDs.size());
				if (D.d) System.out.println("node.getUserObject() = " + node.getUserObject() + " " + Thread.currentThread().getStackTrace()[1]);
				return node;
			} else {
				ArrayList<DerivationID> parents = new ArrayList<DerivationID>();
				// Parents are resolved recursively in list order, so all ancestors are pooled
				// before the child is built.
				FSListIterator<AnnotationGroup> derivingGroups = new FSListIterator<AnnotationGroup>(derivingAnnotationGroups);
				while (derivingGroups.hasNext()) {
					AnnotationGroup derivingGroup = derivingGroups.next();
					DerivationID parentNode = getDerivationID(derivingGroup);
					parents.add(parentNode);
				}
				// The first parent supplies the candidate children, so the deriving list must hold
				// at least one group.
				DerivationID parentNode = parents.get(0);
				for (Iterator<GraphNode<ID, List<String>, ID>> linkIterator = parentNode.linkIterator(); linkIterator.hasNext();) {
					DerivationID graphNode = (DerivationID) linkIterator.next();
					if (graphNode.getUserObject().equals(id)) {
						// Only the new group's own parents are checked, so a node linked from A
						// and B is reused for a group derived from A alone with an equal ID.
						if (isChild(parents, graphNode)) {
							// indexOf uses the ancestry-based equals, so the first pooled node
							// equal to the candidate supplies the cached index.
							getAnnotationGroups().put(group, generatedIDs.indexOf(graphNode) + 1);
							if (D.d) System.out.println("found same derivation id = " + id + " " + Thread.currentThread().getStackTrace()[1]);
							return graphNode;
						}
					}
				}
				DerivationID derivationID = new DerivationID(id);
				derivationID.setComparisonSet(group instanceof ComparisonSet);
				if (D.d) System.out.println("generated id = " + toHtmlString(derivationID, null) + " " + Thread.currentThread().getStackTrace()[1]);
				FSArray derivingAnnotationGroupTypes = group.getDerivingAnnotationGroupTypes();
				for (int i = 0; i < parents.size(); i++) {
					// Entry i of the deriving-types array belongs to deriving group i, so the
					// array needs at least as many entries as there are parents.
					StringArray typesArray = (StringArray) derivingAnnotationGroupTypes.get(i);
					List<String> types = StatisticalAnnotationComparator.toList(typesArray);
					if (D.d) System.out.println("types = " + types + " " + Thread.currentThread().getStackTrace()[1]);
					DerivationID parent = parents.get(i);
					if (D.d) System.out.println("parent.getUserObject() = " + parent.getUserObject() + " " + Thread.currentThread().getStackTrace()[1]);
					// The link carries the type names of this derivation step; toHtmlString prints
					// them before the child's component ID.
					parent.putLinkAttributeTo(derivationID, types, graph);
					if (D.d) System.out.println("generated id = " + toHtmlString(derivationID, null) + " " + Thread.currentThread().getStackTrace()[1]);
				}
				// count holds the number of annotations in the derived group's list.
				int listLength = FSListIterator.countListLength(group.getAnnotations());
				derivationID.setCount(listLength);
				
				if (D.d) System.out.println("generated id = " + toHtmlString(derivationID, null) + " " + Thread.currentThread().getStackTrace()[1]);
				generatedIDs.add(derivationID);
				getAnnotationGroups().put(group, generatedIDs.size());
				if (D.d) System.out.println("generatedIDs.size() = " + generatedIDs.size() + " " + Thread.currentThread().getStackTrace()[1]);
				return derivationID;
			}
		}

		/**
		 * True only when every parent links to the node; an empty parent list gives true.
		 */
		private static boolean isChild(ArrayList<DerivationID> parents, DerivationID graphNode) {
			for (int j = 0; j < parents.size(); j++) {
				DerivationID parent = parents.get(j);
				if (!isChild(parent, graphNode)) {
					return false;
				}
			}
			return true;
		}
		
		
		/**
		 * Older lookup: builds the node and its parents through graphGroup and createNode, then
		 * reuses the first pooled node equal by ancestry, otherwise pools the new one with its
		 * annotation count.
		 */
		public static DerivationID getDerivationIDOld(AnnotationGroup group) {
			int annotationIndex = getAnnotationGroups().get(group);
			if (annotationIndex > 0) {
				return generatedIDs.get(annotationIndex - 1);
			}
			DerivationID derivationID = createNode(group);
			for (int i = 0; i < generatedIDs.size(); i++) {
				DerivationID id = generatedIDs.get(i);
				if (id.equals(derivationID)) {
					if (D.d) System.out.println("same id " + Thread.currentThread().getStackTrace()[1]);
					getAnnotationGroups().put(group, i + 1);
					return id;
				}
			}
			int listLength = FSListIterator.countListLength(group.getAnnotations());
			derivationID.setCount(listLength);
			if (D.d) System.out.println("derivationID = " + derivationID + " " + Thread.currentThread().getStackTrace()[1]);
			generatedIDs.add(derivationID);
			getAnnotationGroups().put(group, generatedIDs.size());
			if (D.d) System.out.println("generatedIDs.size() = " + generatedIDs.size() + " " + Thread.currentThread().getStackTrace()[1]);
			return derivationID;
		}
		
		/**
		 * Walks every pooled node's ancestors and its depth-first enumeration, printing component
		 * IDs through the same trace guard as the rest of the class.
		 */
		public static void dumpDerivationIDs () {
			for (int i = 0; i < generatedIDs.size(); i++) {
				DerivationID derivationID = generatedIDs.get(i);
				LinkedHashSet<GraphNode<ID, List<String>, ID>> hashSet = derivationID.getAncestorsDepthFirst();
				if (D.d) System.out.println("hashSet = " + hashSet + " " + Thread.currentThread().getStackTrace()[1]);
				for (Enumeration<GraphNode<ID, List<String>, ID>> depthFirstEnumeration = derivationID.depthFirstEnumeration(); depthFirstEnumeration.hasMoreElements();) {
					GraphNode<ID, List<String>, ID> graphNode = depthFirstEnumeration.nextElement();
					if (D.d) System.out.println("graphNode.getUserObject() = " + graphNode.getUserObject().getComponentID() + " " + Thread.currentThread().getStackTrace()[1]);
                }
				if (D.d) System.out.println("derivationID.getUserObject() = " + derivationID.getUserObject().getComponentID() + " " + Thread.currentThread().getStackTrace()[1]);
			}
		}
		
		/**
		 * Nodes start with a null attribute; links to parents carry the type lists instead.
		 */
		private DerivationID(ID id) {
			super(id, null);
		}
		
		private void setCount(int count) {
			this.count = count;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		
		public boolean isSelected() {
			return selected;
		} 
		
		/**
		 * Comparator handed to makeGraphNodeUserObjectEqualTo: 0 for IDs equal under ID.equals,
		 * otherwise the difference of their hash codes.
		 */
		private static CommonFactorComparator<ID> commonFactorComparator = new CommonFactorComparator<ID>(){
			public int compare(ID o1, ID o2) {
				if (o1.equals(o2)) {
					return 0;
				}
				return o1.hashCode() - o2.hashCode();
			}
			public boolean equals(Object obj) {
				return super.equals(obj);
			}
			public ID makeCommonFactorInstance(ID originalInstance) {
				return null;
			}			
		};

		/**
		 * Builds the node for a group through graphGroup, then recursively builds each parent,
		 * linking it with that step's type list; groups without deriving groups are added to the
		 * static graph as roots. The node pool is not consulted here.
		 */
		private static DerivationID createNode(AnnotationGroup group) {
			ID id = ID.getID(group);
			if (D.d) System.out.println("id = " + id + " " + Thread.currentThread().getStackTrace()[1]);
			DerivationID node = (DerivationID) graphGroup.makeGraphNodeUserObjectEqualTo(id, null, commonFactorComparator);
			if (D.d) System.out.println("node.getUserObject() = " + node.getUserObject() + " " + Thread.currentThread().getStackTrace()[1]);
			FSList derivingAnnotationGroups = group.getDerivingAnnotationGroups();
			if (derivingAnnotationGroups != null) {
				FSListIterator<AnnotationGroup> derivingGroups = new FSListIterator<AnnotationGroup>(derivingAnnotationGroups);
				FSArray derivingAnnotationGroupTypes = group.getDerivingAnnotationGroupTypes();
				for (int i = 0; derivingGroups.hasNext(); i++) {
					AnnotationGroup derivingGroup = derivingGroups.next();
					DerivationID parentNode = createNode(derivingGroup);
					StringArray typesArray = (StringArray) derivingAnnotationGroupTypes.get(i);
					List<String> types = StatisticalAnnotationComparator.toList(typesArray);
					ID.getID(derivingGroup);
					parentNode.putLinkAttributeTo(node, types, graph);
				}
				return node;
			} else {
				graph.addGraphNode(node, true);
				return node;
			}
		}

		/**
		 * One tree per root node of each graph in the group, each cast to HPSGDerivationTree for
		 * the viewer.
		 */
		public static List<HPSGDerivationTree> generateGraphTrees (GraphGroup<ID, List<String>, ID> graphGroup) {
			ArrayList<HPSGDerivationTree> trees = new ArrayList<HPSGDerivationTree>();
			for (Iterator<Graph<ID, List<String>, ID>> graphs = graphGroup.graphsIterator(); graphs.hasNext();) {
				Graph<ID, List<String>, ID> graph = graphs.next();
				for (Iterator<GraphNode<ID, List<String>, ID>> roots = graph.rootNodesIterator(); roots.hasNext();) {
					if (D.d) System.out.println(Thread.currentThread().getStackTrace()[1]);
					GraphNode<ID, List<String>, ID> rootGraphNode = roots.next();
					HPSGDerivationTree graphTree = (HPSGDerivationTree) rootGraphNode.makeTree();
					trees.add(graphTree);
				}
			}
			return trees;
		}
		

		//TODO separate class > abstraction
		public static void visualize() {
			// Opens a separate SearchFrame for each tree built from the static graphGroup.
			List<HPSGDerivationTree> graphTrees = generateGraphTrees(graphGroup);
			ReferencePainter painter = new DefaultReferencePainter();
			MultipleTreeViewerController multipleTreeViewerController = new MultipleTreeViewerController(
					new DefaultTreeReferenceResolver(), 
					new TreeViewerGenerator(), 
					painter);
			for (int i = 0; i < graphTrees.size(); i++) {
				HPSGDerivationTree tree = graphTrees.get(i);
				TreeViewer treeViewer = multipleTreeViewerController.generateTreeViewer(tree);
				if (D.d) System.out.println("tree = " + tree + " " + Thread.currentThread().getStackTrace()[1]);
				new SearchFrame(treeViewer).setVisible(true);
			}
		}

		/**
		 * Resolves the group's node, creating and caching it in the pool when needed, then
		 * compares by ancestry equality.
		 */
		public boolean derivationIdIdenticalTo(AnnotationGroup group) {
			return derivationIdIdenticalTo(this, group);
		}

		private boolean derivationIdIdenticalTo(DerivationID node, AnnotationGroup group) {
			DerivationID derivationID = getDerivationID(group);
			return node.equals(derivationID);
		}
		
		/**
		 * Cached plain ancestry text without the html wrapper; transient, so it is rebuilt after
		 * deserialization.
		 */
		private transient String capitalLetters = null;
		
		public String getCapitalLetters() {
			if (capitalLetters != null) {
				return capitalLetters;
			}
			StringBuilder stringBuilder = toHtmlString(this);
			capitalLetters = stringBuilder.toString();
			return capitalLetters;
		}
		
		/**
		 * Cached html form used by toString; transient like capitalLetters.
		 */
		private transient String htmlString = null;

		public String toHtmlString() {
			if (htmlString == null) {
				htmlString = new StringBuilder("<html>").append(toHtmlString(this, null).toString()).append("</html>").toString();
			}
			return htmlString;
		}
		
		private static StringBuilder toHtmlString(DerivationID idNode) {
			return toHtmlString(idNode, null);
		}

		/**
		 * A null builder gets a fresh one, so callers can pass null and use the returned builder.
		 */
		public static StringBuilder toHtmlString(DerivationID idNode, StringBuilder stringBuilder) {
			if (stringBuilder == null) {
				stringBuilder = new StringBuilder();
			}
			return toHtmlString(idNode, stringBuilder, 0);
		}
		
		/**
		 * Wraps the optional prefix and, for the ancestor equal to this node, the tail of each of
		 * its super type names from the last dot on: org.x.Token becomes .Token, each followed by
		 * a space.
		 */
		public String toHtmlSuperTypeString(String prefix) {
			StringBuilder stringBuilder = new StringBuilder();
			{
				stringBuilder.append("<html>");
				if (prefix != null) {
					stringBuilder.append(prefix);
				}
				LinkedHashSet<GraphNode<ID, List<String>, ID>> ancestors = getAncestorsDepthFirst();
				for (Iterator<GraphNode<ID, List<String>, ID>> iterator = ancestors.iterator(); iterator.hasNext();) {
					DerivationID node = (DerivationID) iterator.next();
					ID id = node.getUserObject();
					List<String> superTypes = null;
					if (superTypes != null) {
						if (!superTypes.isEmpty()) {
							for (int j = 0; j < superTypes.size(); j++) {
								String typeString = superTypes.get(j);
								stringBuilder.append(typeString.substring(typeString.lastIndexOf(".")));
								stringBuilder.append("<br> ");
							}
						} 
					}
					if (node.equals(this)) {
						ArrayList<String> superTypes2 = node.getUserObject().getSuperTypes();
						for (int j = 0; j < superTypes2.size(); j++) {
							String typeString = superTypes2.get(j);
							stringBuilder.append(typeString.substring(typeString.lastIndexOf(".")));
							stringBuilder.append(" ");
						}
					}
				}
				stringBuilder.append("</html>");
			}
			return stringBuilder.toString();
		}

		/**
		 * The html-escaped less-than sign plus a space that marks deeper entries in the list-based
		 * toHtmlString.
		 */
		private static String depthString = "&lt; ";
		
		/**
		 * For each ancestor in depth-first order, prints the attribute of its first link into the
		 * ancestor set, then its component ID and a line break; an attribute [a.Token, a.POS] on a
		 * node Tagger gives "a.Token, a.POS: Tagger<br>".
		 */
		private static StringBuilder toHtmlString(DerivationID idNode, StringBuilder stringBuilder, int level) {
			{
				LinkedHashSet<GraphNode<ID, List<String>, ID>> ancestorsDepthFirst = idNode.getAncestorsDepthFirst();
				for (Iterator<GraphNode<ID, List<String>, ID>> iterator = ancestorsDepthFirst.iterator(); iterator.hasNext();) {
					DerivationID derivationID = (DerivationID) iterator.next();
					List<String> superTypes = null;
					Iterator<GraphNode<ID, List<String>, ID>> linkIt = derivationID.linkIterator();
					while (linkIt.hasNext()) {
						GraphNode<ID, List<String>, ID> linkedNode = linkIt.next();
						if (ancestorsDepthFirst.contains(linkedNode)) {
							superTypes = derivationID.getAttributeTo(linkedNode);
							break;
						}
					}
					ID userObject = derivationID.getUserObject();					
					if (superTypes != null) {
						for (int i = 0; i < superTypes.size(); i++) {
							String superType = superTypes.get(i);
							stringBuilder.append(superType);
							if (i == superTypes.size() - 1) {
								stringBuilder.append(": ");
							} else {
								stringBuilder.append(", ");
							}
						}
					}
					stringBuilder.append(userObject.getComponentID());
					stringBuilder.append("<br>");
				}
				return stringBuilder;
			}
		}

		/**
		 * Each inner list prints its first entry shortened and the rest shortened with the prefix,
		 * each on its own line: [FooTagger, BarTokenizer] gives "Foo<br>&lt; Bar<br>".
		 */
		public static StringBuilder toHtmlString(ArrayList<List<String>> ids, StringBuilder stringBuilder) {
			for (int i = 0; i < ids.size(); i++) {
				List<String> id = ids.get(i);
				// The first entry of each list is shortened as it is. The rest get the "&lt; "
				// prefix before shortening.
				stringBuilder.append( new StringBuilder(getShortName(id.get(0))).append("<br>").toString());
				for (int j = 1; j < id.size(); j++) {
					stringBuilder.append( new StringBuilder(getShortName(new StringBuilder(depthString).append(id.get(j)).toString())).append("<br>").toString());
				}
			}
			return stringBuilder;
		}

		/**
		 * Returns the first child of the test node, in link order, that equals some child of the
		 * gold node, or null when they share none.
		 */
		public static DerivationID getSharedChild(DerivationID goldId, DerivationID testId) {
			for (Iterator<GraphNode<ID, List<String>, ID>> testLinkIterator = testId.linkIterator(); testLinkIterator.hasNext();) {
				GraphNode<ID, List<String>, ID> testChild = testLinkIterator.next();
				for (Iterator<GraphNode<ID, List<String>, ID>> goldLinkIterator = goldId.linkIterator(); goldLinkIterator.hasNext();) {
					GraphNode<ID, List<String>, ID> goldChild = goldLinkIterator.next();
					if (testChild.equals(goldChild)) {
						return (DerivationID) testChild;
					}
				}
			}
			return null;
		}
		
		private static HashMap<String, String> idToShortNameMap = new HashMap<String, String>();
		//TODO リソース依存しやすいからやめたほうがいい
		public static String getShortName(String id) {
			// The map is consulted first; otherwise the listed words are removed wherever they
			// occur, so MySentenceSplitter becomes My.
			String shortName = idToShortNameMap.get(id);
			if (shortName == null) {
				shortName = id.replaceAll("Tagger|Splitter|Detector|Tokenizer|Parser|Sentence|WithTokenization|Reader|Collection", "");
			}
			return shortName;
		}
		
		@Override
		public String toString() {
			// The html form is what lists and the UI show for a node.
			return toHtmlString();
		}

		public int getCount() {
			return count;
		}

		/**
		 * Replaces the group-to-index map used by getDerivationID.
		 */
		public static void setAnnotationGroups(TObjectIntHashMap<AnnotationGroup> annotationGroups) {
			DerivationID.annotationGroups = annotationGroups;
		}

		public static TObjectIntHashMap<AnnotationGroup> getAnnotationGroups() {
			return annotationGroups;
		}

	}

	//tab type -> metric -> gold ID -> test ID -> XMI URL -> result
	private LinkedHashMap<String,Map<String,Map<DerivationID,Map<DerivationID,Map<URL,F1ScoreResult>>>>> results = new LinkedHashMap<String,Map<String,Map<DerivationID,Map<DerivationID,Map<URL,F1ScoreResult>>>>>();

	/**
	 * Files found by initialize, in the order listFiles returned them.
	 */
	private ArrayList mFiles;
	/**
	 * Index of the next file to read; it also serves as the done count reported by getProgress.
	 */
	private int mCurrentIndex;

	//sums up the results of all documents under the null URL key
	private void calcTotal() {
		// For every tab, metric and gold/test pair, sums the four counts over all files and stores
		// the total under the null URL key. Run it once per results map: a second call would add
		// the existing null-key total into the new sum. Example: labeled 3, gold 5, test 4 plus
		// labeled 2, gold 5, test 6 give labeled 5, gold 10, test 10, so 50 precision and 50
		// recall.
		if (D.d) System.out.println("calculating total results... " + Thread.currentThread().getStackTrace()[1]);
		Set<String> tabTypes = results.keySet();
		for (Iterator<String> typesIter =  tabTypes.iterator(); typesIter.hasNext();) {
			String tabType = typesIter.next();
			if (D.d) System.out.println("Generating table of tabType = " + tabType + " " + Thread.currentThread().getStackTrace()[1]);

			Map<String,Map<DerivationID,Map<DerivationID,Map<URL,F1ScoreResult>>>> tabMetricResults = results.get(tabType);
			for (Iterator<String> metricIt = tabMetricResults.keySet().iterator(); metricIt.hasNext();) {
				String metric = metricIt.next();

				Map<DerivationID,Map<DerivationID,Map<URL,F1ScoreResult>>> tabResults = tabMetricResults.get(metric);
				for (Iterator<DerivationID> idIter = tabResults.keySet().iterator(); idIter.hasNext();) {

					DerivationID goldID = idIter.next();
					Map<DerivationID,Map<URL,F1ScoreResult>> resultMap = tabResults.get(goldID);
					Set<DerivationID> keySet2 = resultMap.keySet();
					for (Iterator<DerivationID> idIter2 = keySet2.iterator(); idIter2.hasNext();) {
						DerivationID testID = idIter2.next();
						Map<URL,F1ScoreResult> resultList = resultMap.get(testID);

						int unlabeled = 0;
						int labeled = 0;
						int gold = 0;
						int test = 0;
						for (Iterator<F1ScoreResult> iterator = resultList.values().iterator(); iterator.hasNext();) {
							F1ScoreResult result = iterator.next();
							unlabeled += result.getUnlabeledMatch();
							labeled += result.getLabeledMatch();
							gold += result.getGold();
							test += result.getTest();
						}

						F1ScoreResult totalResult = new F1ScoreResult(labeled, unlabeled, goldID, testID, gold, test);
						resultList.put(null, totalResult);
						if (D.d) System.out.println("resultList = " + resultList + " " + Thread.currentThread().getStackTrace()[1]);
					}
				}
			}
		}
		if (D.d) System.out.println("Calculation done. " + Thread.currentThread().getStackTrace()[1]);
	}

	@Deprecated
	private static void derivationsToList(AnnotationGroup annotationGroup, ArrayList<List<String>> ids, ArrayList<List<String>> types, List<String> derivingIds) {
		// Walks deriving groups depth first, appending an ID list and a super-type list per group;
		// the flag records whether the first level seen has more than one deriving group, and when
		// it does each branch's component ID is pushed on derivingIds while its subtree is visited
		// and popped after.
		Boolean derivationBranched = null;
		FSList derivingAnnotationGroups = annotationGroup.getDerivingAnnotationGroups();
		for (FSListIterator<AnnotationGroup> testDrivings = new FSListIterator<AnnotationGroup>(derivingAnnotationGroups); testDrivings.hasNext();) {
			AnnotationGroup testG = testDrivings.next();
			annotationGroupToIDTypeList(ids, types, derivingIds, testG, false);
			if (derivationBranched == null) {
				derivationBranched = testDrivings.hasNext();
			}
			if (derivationBranched) {
				derivingIds.add(testG.getComponentID());
			}
			derivationsToList(testG, ids, types, derivingIds);
			if (derivationBranched) {
				derivingIds.remove(derivingIds.size() - 1);
			}
		}
	}

	/**
	 * Copies each element into a new list, preserving order and size.
	 */
	public static List<String> toList(StringArray stringArray) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < stringArray.size(); i++) {
			String string = new String(stringArray.get(i));
			list.add(string);
		}
		return list;
	}

	/**
	 * Appends [componentID, derivingIds...] to ids and the group's super types to types; with
	 * excludeKnownTypes an identical super-type list already in types suppresses both entries.
	 */
	@Deprecated
	private static void annotationGroupToIDTypeList(ArrayList<List<String>>  ids, ArrayList<List<String>> types, List<String> derivingIds, AnnotationGroup group, boolean excludeKnownTypes) {
		String componentID = new String(group.getComponentID());
		StringArray typesStringArray = group.getSuperTypes();
		List<String> typeList = toList(typesStringArray);
		if (excludeKnownTypes) {
			for (int i = 0; i < types.size(); i++) {
				List<String> knownTypes = types.get(i);
				if (knownTypes.equals(typeList)) {
					return;
				}
			}
		}
		ArrayList<String> newIds = new ArrayList<String>();
		newIds.add(componentID);
		if (derivingIds != null) {
			newIds.addAll(derivingIds);
		}
		ids.add(newIds);
		types.add(typeList);
	}

	/**
	 * Each deriving group is prepended, so the string lists them in reverse order: A then B give "
	 * <- B[T] <- A[T]"; the greedy pattern strips everything up to the last dot, so org.x.Token
	 * becomes Token.
	 */
	private String derivationsToString(AnnotationGroup testGroup) {
		String str = "";
		for (FSListIterator<AnnotationGroup> testDrivings = new FSListIterator<AnnotationGroup>(testGroup.getDerivingAnnotationGroups()); testDrivings.hasNext();) {
			AnnotationGroup testG = testDrivings.next();
			str = " <- " + testG.getComponentID() + "[" + testG.getTypes().get(0).replaceFirst(".+\\.", "") + "]" + str;
		}
		return str;
	}

	/**
	 * Builds the sorted list for a group on first use and caches it, so a group compared against
	 * several others is filtered and sorted once.
	 */
	private SortedAnnotations getSortedAnnotations(AnnotationGroup goldGroup, Type typeToBeCompared, HashMap<AnnotationGroup,SortedAnnotations> groupToSortedMap, TypeSystem typeSystem) {
		SortedAnnotations sortedAnnotations = groupToSortedMap.get(goldGroup);
		if (sortedAnnotations == null) {
			sortedAnnotations = new SortedAnnotations(goldGroup, typeToBeCompared, typeSystem);
			groupToSortedMap.put(goldGroup, sortedAnnotations);
		}
		return sortedAnnotations;
	}

	/**
	 * Collects the XMI files of the configured directory.
	 * 
	 * @throws ResourceInitializationException
	 *           if the configured directory does not exist.
	 */
	public void initialize() throws ResourceInitializationException {
		// The directory comes from the XmiDirectoryPath parameter with surrounding spaces trimmed.
		File directory = new File(((String) getConfigParameterValue(PARAM_DIRECTORY_PATH)).trim());

		mCurrentIndex = 0;

		// A missing path or a plain file fails with the directory_not_found message, naming the
		// parameter, this reader and the path.
		if (!directory.exists() || !directory.isDirectory()) {
			throw new ResourceInitializationException("directory_not_found",
					new Object[] { PARAM_DIRECTORY_PATH, this.getMetaData().getName(),
					directory.getPath() });
		}
		mFiles = new ArrayList();
		// Only files directly inside the directory with names ending in .xmi or .xmi.zip are kept;
		// subdirectories are not searched, and listFiles guarantees no particular order.
		File[] files = directory.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isDirectory()) {
				//FIXME avoid hard code
				if (files[i].getName().endsWith(".xmi.zip") || files[i].getName().endsWith(".xmi")) {
					mFiles.add(files[i]);
				}
			}
		}
	}

	/**
	 * When no file is left, this calls collectionProcessComplete itself, so the totals and the
	 * viewer are produced as soon as a caller asks for more and there is none.
	 */
	public boolean hasNext() {
		boolean hasNext = mCurrentIndex < mFiles.size(); 
		if (!hasNext) {
			collectionProcessComplete();
		}
		return hasNext;
	}

	public void getNext(CAS aCAS) throws IOException, CollectionException {
		// The index advances before reading, so a file that fails to deserialize is not retried.
		File currentFile = (File) mFiles.get(mCurrentIndex++);
		InputStream inputStream = new FileInputStream(currentFile);
		try {
			// A zipped XMI is read from its first entry; getNextEntry positions the stream at it.
			if (currentFile.getName().endsWith(".zip")) {
				// A zipped XMI file holds the XMI as its one entry.
				ZipInputStream zipInputStream = new ZipInputStream(inputStream);
				inputStream = zipInputStream;
				zipInputStream.getNextEntry();
			}
			// With the lenient flag true, the deserializer skips types missing from the CAS's type
			// system instead of failing.
			XmiCasDeserializer.deserialize(inputStream, aCAS, true);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new CollectionException(e);
		} finally {
			// After the swap the variable holds the zip wrapper, and closing it also closes the
			// file stream beneath.
			inputStream.close();
		}
		if (D.d) System.out.println("currentFile = " + currentFile + " " + Thread.currentThread().getStackTrace()[1]);
		try {
			// A CASException is only printed, so that file adds no results.
			calcResult(aCAS.getJCas(), currentFile.toURL());
		} catch (CASException e) {
			e.printStackTrace();
		}
		//the group index is valid only within one CAS
		DerivationID.getAnnotationGroups().clear();
	}

	/**
	 * No resources are held between calls, so closing does nothing.
	 */
	public void close() throws IOException {}

	public Progress[] getProgress() {
		// Reports files read out of files found.
		return new Progress[] { new ProgressImpl(mCurrentIndex, mFiles.size(), "entities") };
	}

	/**
	 * Returns at once when no file was read; otherwise totals and saves the results and hands them
	 * to the workflow frame on the Swing thread.
	 */
	public void collectionProcessComplete() {
		if (mCurrentIndex == 0) {
			return;
		}
		if (D.d) System.out.println("Calling calcTotal() ... " + Thread.currentThread().getStackTrace()[1]);
		// The statistics are written into the XMI input directory, which is where
		// makeStatisticsAndLaunchViewer looks for statistics.srl.
		String outputDirPath = (String) getConfigParameterValue(PARAM_DIRECTORY_PATH);
		File outputDir = new File(outputDirPath);
		String canonicalPathTemp = outputDirPath;
		try {
			// When the canonical path cannot be computed, the raw parameter value is used as the
			// session name instead.
			canonicalPathTemp = outputDir.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		final String canonicalPath = canonicalPathTemp;
		// With no results nothing is saved, but the empty tabbed pane is still shown.
		if (!results.isEmpty()) {
			calcTotal();
			CrawlScheduler.saveObject(new File(outputDirPath, "statistics.srl"), results, false); //heavy process
		}

		// Swing components are built on the event dispatch thread; the group index is cleared
		// again once the pane is added.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ComparisonListTabbedPane tabbedPane = new ComparisonListTabbedPane(results);
				if (D.d) System.out.println("outputDir = " + outputDir + " " + Thread.currentThread().getStackTrace()[1]);
				CpmFrame.getCpmFrame(true).addSessionResult(tabbedPane, canonicalPath, outputDir);
				if (D.d) System.out.println("adding session result " + Thread.currentThread().getStackTrace()[1]);
				DerivationID.getAnnotationGroups().clear();
			}
		});

		if (D.d) System.out.println("CP completed. " + Thread.currentThread().getStackTrace()[1]);
	}

	public static String PARAM_DIRECTORY_PATH = "XmiDirectoryPath";


	/**
	 * Reloads statistics.srl and opens a viewer when it exists and updateStatistics is false;
	 * otherwise builds a processing engine from the bundled descriptor and runs it over the
	 * directory, and the run ends in collectionProcessComplete.
	 */
	public static void makeStatisticsAndLaunchViewer(File xmiFilesDirectory, boolean updateStatistics) {
		if (!xmiFilesDirectory.isDirectory()) {
			if (D.d) System.err.println("Specified file: " + xmiFilesDirectory + " is not directory. exits");
			return;
		}
		
		File statisticsFile = new File(xmiFilesDirectory, "statistics.srl");
		if (!updateStatistics && statisticsFile.exists()) {
			Object loadObject = CrawlScheduler.loadObject(statisticsFile, false);
			LinkedHashMap<String,Map<String,Map<DerivationID,Map<DerivationID,Map<URL,F1ScoreResult>>>>> obj;
			
			try {
				obj = (LinkedHashMap) loadObject;
				// Reading the first tab key and its first inner key forces the generic casts, so
				// an older file whose inner keys are DerivationIDs fails with a ClassCastException
				// and is converted below.
				String key = obj.keySet().iterator().next();
				String s = obj.get(key).keySet().iterator().next();
			} catch (ClassCastException cce) {
				//old file format
				LinkedHashMap<String,Map<DerivationID,Map<DerivationID,Map<URL,F1ScoreResult>>>> totalResults = 
					(LinkedHashMap) loadObject;
				obj = new LinkedHashMap<String,Map<String,Map<DerivationID,Map<DerivationID,Map<URL,F1ScoreResult>>>>>();
				for (String type : totalResults.keySet()) {
					Map<DerivationID,Map<DerivationID,Map<URL,F1ScoreResult>>> map = totalResults.get(type);
					Map<String,Map<DerivationID,Map<DerivationID,Map<URL,F1ScoreResult>>>> linkedHashMap = 
						new LinkedHashMap<String,Map<DerivationID,Map<DerivationID,Map<URL,F1ScoreResult>>>>();
					// Old files had no metric level, so their maps are placed under the empty
					// metric name.
					linkedHashMap.put("", map);
					obj.put(type, linkedHashMap);
				}
			}

			// The reloaded map is shown in an 800 by 600 frame.
			JTabbedPane tabbedPane = new ComparisonListTabbedPane(obj);
			SearchFrame searchFrame = new SearchFrame(tabbedPane);
			searchFrame.setSize(800, 600);
			try {
				searchFrame.setIconImage(Images.getImage("/org/ixnomex/resources/favicon.png"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			searchFrame.setVisible(true);

		} else {
			try {
				if (D.d) System.out.println("statisticsFile = " + statisticsFile + " " + Thread.currentThread().getStackTrace()[1]);
				
				// The engine is built from a descriptor bundled on the classpath that uses this
				// reader.
				URL xmiReaderStatisticsDesc = StatisticalAnnotationComparator.class.getResource("/descriptors/collectionProcessingEngine-system/StatisticalAnnotationComparator.xml");
				CpeDescription cpeDesc = UIMAFramework.getXMLParser().parseCpeDescription(new XMLInputSource(xmiReaderStatisticsDesc));

				// A cpedesc.xml in the XMI directory, when present and non-empty, supplies the
				// type systems of the workflow that wrote the files.
				File cpeDescFile = new File(xmiFilesDirectory, "cpedesc.xml");				

				// The directory's classpath-root folder is on the custom class loader only while
				// the engine is produced, then removed again.
				File descClasspathRoot = new File(xmiFilesDirectory, "classpath-root");
				MyClassLoader customClassLoader = Resources.getCustomClassLoader();
				URL url = descClasspathRoot.toURL();
				customClassLoader.addURL(url);

				collectTypeSystems(xmiFilesDirectory, cpeDesc, cpeDescFile);


				CpeCasProcessors cpeCasProcessors = cpeDesc.getCpeCasProcessors();
				CpeCasProcessor[] allCpeCasProcessors = cpeCasProcessors.getAllCpeCasProcessors();

				for (int i = 0; i < allCpeCasProcessors.length; i++) {					
					CpeCasProcessor cpeCasProcessor = allCpeCasProcessors[i];
					CasProcessorConfigurationParameterSettings configurationParameterSettings = cpeCasProcessor.getConfigurationParameterSettings();
					// Each CAS processor gets the XMI directory as its directory parameter.
					configurationParameterSettings.setParameterValue(PARAM_DIRECTORY_PATH, xmiFilesDirectory.getAbsolutePath());
				}

				if (D.d) System.out.println("cpe desc created. " + Thread.currentThread().getStackTrace()[1]);        		

				// The final descriptor is printed to standard output.
				cpeDesc.toXML(System.out);

				CollectionProcessingEngine mCPE = UIMAFramework.produceCollectionProcessingEngine(cpeDesc, Resources.getDefaultResourceManager(), null);
				customClassLoader.removeURL(url);
				mCPE.addStatusCallbackListener(new ErrorDumpingStatusCallbackListener());

				mCPE.process();
			} catch (InvalidXMLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ResourceInitializationException e) {
				e.printStackTrace();
			} catch (CpeDescriptorException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For each collection reader, merges type-system imports from the workflow descriptor with the
	 * reader's own, writes the reader descriptor with those imports to a temp file and points the
	 * reader at it, and sets its directory parameter. The first CAS processor is likewise switched
	 * to a temp copy of its descriptor. The return value is always null.
	 */
	public static Import[] collectTypeSystems(File xmiFilesDirectory, CpeDescription cpeDesc, File cpeDescFile)
	throws CpeDescriptorException, InvalidXMLException, IOException, SAXException,
	FileNotFoundException {
		CpeCollectionReader[] allCollectionCollectionReaders = cpeDesc.getAllCollectionCollectionReaders();
		for (int i = 0; i < allCollectionCollectionReaders.length; i++) {
			CpeCollectionReader reader = allCollectionCollectionReaders[i];
			HashSet<Import> importList;
			// File.length() is 0 for a missing file, so an absent or empty cpedesc.xml leaves only
			// the reader's own imports.
			if (cpeDescFile != null && cpeDescFile.length() > 0) {
				CpeDescription workflowCpeDesc = UIMAFramework.getXMLParser().parseCpeDescription(
						new XMLInputSource(cpeDescFile));
				importList = pickTypeSystemImports(workflowCpeDesc);
			} else {
				importList = new HashSet<Import>();
			}

			//get TypeSystem from the reader
			Import imp = reader.getDescriptor().getImport();
			URL sourceUrl = Resources.getURL(Resources.convertNameToLocation(imp.getName()));
			CollectionReaderDescription collectionReaderDescription = UIMAFramework.getXMLParser().parseCollectionReaderDescription(new XMLInputSource(sourceUrl));
			TypeSystemDescription typeSystemDescription = collectionReaderDescription.getCollectionReaderMetaData().getTypeSystem();

			Import[] imports = typeSystemDescription.getImports();
			// The reader's own location-based imports are resolved against its descriptor import
			// name.
			convertLocationToNameAndCollectImports(importList, imports, imp);
			Import[] newImports = importList.toArray(new Import[0]);
			typeSystemDescription.setImports(newImports);

			//write the reader descriptor with the collected imports to a temporary file
			File tempDescFile = File.createTempFile("CollectionReaderWithTypeSystem", ".xml");
			BufferedOutputStream descOut = new BufferedOutputStream( new FileOutputStream( tempDescFile ) );
			try {
				collectionReaderDescription.toXML(descOut);
			} finally {
				descOut.close();
			}

			//assign the tempDescFile descriptor into the CpeCollectionReader
			tempDescFile.deleteOnExit();
			CpeComponentDescriptor componentDescriptor = CpeDescriptorFactory.produceComponentDescriptor( tempDescFile.getAbsolutePath() );
			reader.setDescriptor( componentDescriptor );
	
			
			// Configure the reader to read from the XMI output directory
			CasProcessorConfigurationParameterSettings readerParamSettings = reader.getConfigurationParameterSettings();
			readerParamSettings.setParameterValue(PARAM_DIRECTORY_PATH, xmiFilesDirectory.getAbsolutePath());

			// Only the first CAS processor is rewritten, once per reader.
			CpeCasProcessor cpeCasProcessor = cpeDesc.getCpeCasProcessors().getAllCpeCasProcessors()[0];
			{
				Import imp2 = cpeCasProcessor.getCpeComponentDescriptor().getImport();
				URL sourceUrl2 = Resources.getURL(Resources.convertNameToLocation(imp2.getName()));
				AnalysisEngineDescription aeDescription = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(sourceUrl2));
				File tempAeDescFile = File.createTempFile("AnalysisEngineWithTypeSystem", ".xml");
				BufferedOutputStream aeDescOut = new BufferedOutputStream( new FileOutputStream( tempAeDescFile ) );
				try {
					aeDescription.toXML(aeDescOut);
				} finally {
					aeDescOut.close();
				}
				tempAeDescFile.deleteOnExit();
				CpeComponentDescriptor aeComponentDescriptor = CpeDescriptorFactory.produceComponentDescriptor( tempAeDescFile.getAbsolutePath() );
				cpeCasProcessor.setCpeComponentDescriptor(aeComponentDescriptor);
			}
		}
		return null;
	}

	/**
	 * Collects type-system imports from every collection reader of the workflow descriptor and
	 * from every CAS processor, descending into aggregate engines.
	 */
	public static HashSet<Import> pickTypeSystemImports(CpeDescription workflowCpeDesc)
	throws CpeDescriptorException, InvalidXMLException, IOException {
		HashSet<Import> importList = new HashSet<Import>();
		//get collection reader from description XML
		CpeCollectionReader[] allCollectionCollectionReaders2 = workflowCpeDesc.getAllCollectionCollectionReaders();
		for (int j = 0; j < allCollectionCollectionReaders2.length; j++) {
			CpeCollectionReaderIterator collectionIterator = allCollectionCollectionReaders2[j].getCollectionIterator();
			Import imp = collectionIterator.getDescriptor().getImport();
			URL sourceUrl = Resources.getURL(Resources.convertNameToLocation(imp.getName()));
			CollectionReaderDescription collectionReaderDescription = UIMAFramework.getXMLParser().parseCollectionReaderDescription(new XMLInputSource(sourceUrl));
			Import[] imports = collectionReaderDescription.getCollectionReaderMetaData().getTypeSystem().getImports();
			convertLocationToNameAndCollectImports(importList, imports, imp);
		}

		CpeCasProcessor[] cpeCasProcessors = workflowCpeDesc.getCpeCasProcessors().getAllCpeCasProcessors();
		for (int j = 0; j < cpeCasProcessors.length; j++) {
			Import imp = cpeCasProcessors[j].getCpeComponentDescriptor().getImport();
			URL sourceUrl = Resources.getURL(Resources.convertNameToLocation(imp.getName()));
			pickTypeSystemRecursively(importList, sourceUrl, imp);
		}
		return importList;
	}

	/**
	 * Aggregates recurse into each delegate import; primitives contribute their type-system
	 * imports resolved against the import that named them. A descriptor that does not parse as an
	 * analysis engine is skipped.
	 */
	private static void pickTypeSystemRecursively(HashSet<Import> importList, URL sourceUrl, Import componentImport)
	throws IOException {
		try {
			AnalysisEngineDescription analysisEngineDescription = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(sourceUrl));
			if (!analysisEngineDescription.isPrimitive()) {
				Map delegateAnalysisEngineSpecifiersWithImports = analysisEngineDescription.getDelegateAnalysisEngineSpecifiersWithImports();
				for (Object value : delegateAnalysisEngineSpecifiersWithImports.values()) {
					Import imports = (Import) value;
					URL url = Resources.getURL(Resources.convertNameToLocation(imports.getName()));
					pickTypeSystemRecursively(importList, url, imports);
				}
			} else {
				Import[] imports = analysisEngineDescription.getAnalysisEngineMetaData().getTypeSystem().getImports();
				convertLocationToNameAndCollectImports(importList, imports, componentImport);
			}
		} catch (InvalidXMLException e) {
			if (D.d) System.out.println("skipping e = " + e + " " + Thread.currentThread().getStackTrace()[1]);
			return;
		}
	}

	/**
	 * Name-based imports are kept as they are; location-based ones are turned into by-name imports
	 * relative to the package of componentImport. Example: component a.b.MyAE and ../types/TS.xml
	 * become a.b, then a after "..", then a.types.TS.
	 */
	public static HashSet<Import> convertLocationToNameAndCollectImports(HashSet<Import> importList,
			Import[] imports, Import componentImport) {
		for (int k = 0; k < imports.length; k++) {
			Import originalImport = imports[k];
			if (originalImport.getName() == null) {
				String componentImportName = new String(componentImport.getName());
				String location = originalImport.getLocation();
				//resolve the relative location against the package of the component import
				if (location.endsWith(".xml")) {
					location = location.substring(0, location.length() - 4);
				}
				String[] split = location.split("\\/");
				int lastClasspathElement = lastClasspathElement(componentImportName);
				// An empty component name gives no package to resolve against, so the import is
				// dropped.
				if (lastClasspathElement == -1) {
					continue;
				}
				componentImportName = componentImportName.substring(0, lastClasspathElement);
				for (int i = 0; i < split.length; i++) {
					String pathFragment = split[i];
					if (pathFragment.equals("") || pathFragment.equals(".")) {
						//no-op
					} else if (pathFragment.equals("..")) {
						lastClasspathElement = lastClasspathElement(componentImportName);
						if (lastClasspathElement == -1) {
							// Too many ".." parts drop the import: for x.Y with ../../T.xml, the
							// package x becomes empty after the first ".." and the second yields
							// -1.
							break;
						}
						componentImportName = componentImportName.substring(0, lastClasspathElement);
					} else {
						// An empty prefix gets no leading dot, so climbing to the root and then
						// down still gives a valid name.
						if (componentImportName.equals("")) {
							componentImportName += pathFragment;							
						} else {
							componentImportName += "." + pathFragment;
						}
					}
				}
				if (lastClasspathElement == -1) {
					continue;
				}
				originalImport = UIMAFramework.getResourceSpecifierFactory().createImport();
				originalImport.setName(componentImportName);
			}
			importList.add(originalImport);
		}
		return importList;
	}
	/**
	 * Returns -1 for the empty string, 0 when there is no dot so that substring gives the empty
	 * string, and otherwise the index of the last dot: a.b.C gives 3.
	 */
	public static int lastClasspathElement(String componentImportName) {
		if (componentImportName.equals("")) {
			return -1;
		}
		int lastIndexOf = componentImportName.lastIndexOf(".");
		if (lastIndexOf == -1) {
			return 0;
		}
		return lastIndexOf;
	}

	/**
	 * Runs the same resolution on fixed strings: very.long.file.path with
	 * how/../about/..//../actually/this.xml gives very.long.file.how, back to very.long.file,
	 * very.long.file.about, back again, then very.long, and finally very.long.actually.this.
	 */
	public static void main(String[] args) {
		String componentImportName = new String("very.long.file.path");
		String location = "how/../about/..//../actually/this.xml";
		if (location.endsWith(".xml")) {
			location = location.substring(0, location.length() - 4);
		}
		String[] split = location.split("\\/");
		componentImportName = componentImportName.substring(0, lastClasspathElement(componentImportName));
		for (int i = 0; i < split.length; i++) {
			String pathFragment = split[i];
			if (pathFragment.equals("") || pathFragment.equals(".")) {
				//no-op
			} else if (pathFragment.equals("..")) {
				componentImportName = componentImportName.substring(0, lastClasspathElement(componentImportName));
			} else {
				componentImportName += "." + pathFragment;
			}
		}
		if (D.d) System.out.println("componentImportName = " + componentImportName + " " + Thread.currentThread().getStackTrace()[1]);
	}
}
