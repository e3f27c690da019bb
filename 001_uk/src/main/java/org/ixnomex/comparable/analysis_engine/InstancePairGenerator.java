/*
 * Compares every pair of system annotation groups in a CAS, event by event, against each other and
 * against the gold group, and appends one tab-separated line per event to a text file named after
 * the pair. initialize reads the configuration. process builds the match context, splits the
 * groups into the gold group and the rest, and calls generatePairwiseStatistics once per unordered
 * pair. That method builds three event sets and consumes them in turn through matchEvent, which
 * deletes matched events so they get no line of their own later.
 */
package org.ixnomex.comparable.analysis_engine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.comparable.analysis_engine.evaluation.StrictMatchEvaluation;
import org.ixnomex.comparable.utils.FSListIterator;
import org.ixnomex.shared.comparable.AnnotationGroup;
import org.ixnomex.shared.semantic.EventAnnotation;
import org.ixnomex.shared.semantic.bio.Protein;

/** For each pair of annotation groups, writes one line per event telling whether 
 *  it is matched by the other group and by the gold standard group.
 */
public class InstancePairGenerator extends JCasAnnotator_ImplBase {

	/** Parameter declaration of ApproximateMatch.
	 */
	private Boolean approximateMatch;
	public static final String PARAM_APPROXIMATE_MATCH = "ApproximateMatch";
	/** Parameter declaration of ThresholdInterval.
	 */
	private Float thresholdInterval;
	public static final String PARAM_THRESHOLD_INTERVAL = "ThresholdInterval";
	/** Parameter declaration of weighById.
	 */
	private Boolean weighById;
	public static final String PARAM_WEIGH_BY_ID = "WeighById";
	/** Parameter declaration of weighByType.
	 */
	private Boolean weighByType;
	public static final String PARAM_WEIGH_BY_TYPE = "WeighByType";
	/** Parameter declaration of the folder the match lines are written to.
	 */
	private String outputDirectory;
	public static final String PARAM_OUTPUT_DIRECTORY = "OutputDirectory";
	
	@Override
	public void initialize(UimaContext context)
			throws ResourceInitializationException {
		super.initialize(context);
		this.approximateMatch = (Boolean) context
				.getConfigParameterValue(PARAM_APPROXIMATE_MATCH);
		this.thresholdInterval = (Float) context
				.getConfigParameterValue(PARAM_THRESHOLD_INTERVAL);
		this.weighById = (Boolean) context
				.getConfigParameterValue(PARAM_WEIGH_BY_ID);
		this.weighByType = (Boolean) context
				.getConfigParameterValue(PARAM_WEIGH_BY_TYPE);
		this.outputDirectory = (String) context
				.getConfigParameterValue(PARAM_OUTPUT_DIRECTORY);
		// Without an OutputDirectory parameter the files go to a fixed local folder; the value is
		// passed straight to File, so the folder must already exist for createNewFile and
		// FileWriter to succeed.
		if (this.outputDirectory == null) {
			this.outputDirectory = "/home/users/someuser/BioNLP09ST/randomise/approximate-new";
		}
	}
	
	@Override
	public void process(JCas jcas) throws AnalysisEngineProcessException {
		TypeSystem t = jcas.getTypeSystem();
		
		String baseEventTypeName = "org.ixnomex.shared.semantic.EventAnnotation";
		final Type typeToBeCompared = t.getType(baseEventTypeName);
		final JCas cas = jcas;
		// Built once per CAS and shared by the comparator and every matchEvent call through
		// StrictMatchEvaluation.matches.
		final HashMap<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap = StrictMatchEvaluation.createEquivalencyMap(jcas, t);
		
		
		final ArrayList<Annotation> namedEntities;
		// With approximate matching, the proteins and, below, the events of the collection-reader
		// groups are gathered and handed to every match test; otherwise the list stays null.
		if (approximateMatch) {
			namedEntities = new ArrayList<Annotation>();
			FSIterator proteinsIt = jcas.getFSIndexRepository().getAllIndexedFS(t.getType(Protein.class.getName()));
			while (proteinsIt.hasNext()) {
				Protein protein = (Protein) proteinsIt.next();
				namedEntities.add(protein);
			}
		}
		else {
			namedEntities = null;
		}
		
		if (approximateMatch) {
			FSIterator agIt = jcas.getFSIndexRepository().getAllIndexedFS(t.getType(AnnotationGroup.class.getName()));
			while (agIt.hasNext()) {
				AnnotationGroup group = (AnnotationGroup) agIt.next();
				if (group.getCollectionReaderGenerated()) {
					FSListIterator<TOP> iter = new FSListIterator<TOP>(group.getAnnotations());
					while (iter.hasNext()) {
						TOP aa = iter.next();
						// Only annotations whose type is exactly EventAnnotation are added;
						// subtypes fail the equals test and other types are skipped.
						if (aa != null && aa.getType().equals(typeToBeCompared)){
							namedEntities.add((Annotation) aa);
						}
					}
				}
			}
		}
		
		// Returns 0 when the two structures are equal or match under
		// StrictMatchEvaluation.matches, and -1 otherwise; it never returns a positive value.
		Comparator<FeatureStructure> MyComparator = new Comparator<FeatureStructure>() {
			@Override
			public int compare(FeatureStructure o1, FeatureStructure o2) {
				if (o1.equals(o2)) {
					return 0;
				}
				else {
					if (StrictMatchEvaluation.matches(o1, o2, typeToBeCompared, new ArrayList<>(), 
							cas, equivalencyMap, namedEntities)) {
						return 0;
					}
					else {
						return -1;
					}
				}
			}
		};
		
		

		// If several groups come from the collection reader, the last one the index yields becomes
		// the gold group; all others are compared pairwise.
		AnnotationGroup goldGroup = null;
		// Iterate over all annotation groups
		ArrayList<AnnotationGroup> groups = new ArrayList<AnnotationGroup>(); 
		FSIterator agIt = jcas.getFSIndexRepository().getAllIndexedFS(t.getType(AnnotationGroup.class.getName()));
		while (agIt.hasNext()) {
			AnnotationGroup group = (AnnotationGroup) agIt.next();
			group.getDerivingAnnotationGroups();
			if (group.getCollectionReaderGenerated()) {		// This group is generated by CollectionReader, that means this group is gold standard
				goldGroup = group;
			}
			else {
				groups.add(group);
			}
		}
		

		
		// Make all possible group pairs and write the statistics of each pair to its own file
		for (int k = 0; k < groups.size() - 1; k++) {
			AnnotationGroup g1 = groups.get(k);
			// Each unordered pair is visited once with g1 earlier in index order: for groups A, B,
			// C the pairs are A_B, A_C and B_C; with fewer than two system groups no file is
			// written.
			for (int l = k + 1; l < groups.size(); l++) {
				AnnotationGroup g2 = groups.get(l);
				// The name joins the short IDs of both component IDs, so the same pair in later
				// CASes reaches the same file.
				File csvFile = new File(outputDirectory, getShortID(g1.getComponentID()) + "_" + getShortID(g2.getComponentID()) + ".txt");
				if (!csvFile.exists()) {
					try {
						csvFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				generatePairwiseStatistics(g1, g2, goldGroup, MyComparator, t, typeToBeCompared, jcas, namedEntities, equivalencyMap, csvFile);
			}
		}
		
	}
	
	/**
	 * Splits on runs of whitespace and returns the first token containing @, e.g. "Annotator x@1
	 * y" gives "x@1"; with no such token it returns null, which string concatenation turns into
	 * the text null in the file name.
	 */
	private static String getShortID(String longID) {
		String result = null;
		String[] split = longID.split("\\s+");
		for (int i = 0; i < split.length; i++) {
			String str = split[i];
			if (str.contains("@")) {
				result = str;
				break;
			}
		}
		return result;
	}
	
	private void generatePairwiseStatistics(AnnotationGroup first, AnnotationGroup second, AnnotationGroup gold,
			Comparator<FeatureStructure> comparator, TypeSystem t, Type typeToBeCompared, JCas cas, ArrayList<Annotation> namedEntities, 
				HashMap<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap, File csvFile) {
		try {
			// Opened in append mode, so lines from every CAS accumulate in the pair's file.
			BufferedWriter fw = new BufferedWriter(new FileWriter(csvFile, true));
			
			
			LinkedHashSet<FeatureStructure> firstAnnotations = StrictMatchEvaluation.createSortedAnnotations(typeToBeCompared, t, comparator, new FSListIterator<>(first.getAnnotations()));
			LinkedHashSet<FeatureStructure> secondAnnotations = StrictMatchEvaluation.createSortedAnnotations(typeToBeCompared, t, comparator, new FSListIterator<>(second.getAnnotations()));
			LinkedHashSet<FeatureStructure> goldAnnotations = StrictMatchEvaluation.createSortedAnnotations(typeToBeCompared, t, comparator, new FSListIterator<>(gold.getAnnotations()));
		
			
			// Order matters: the first group's events consume matching events from both the second
			// and the gold sets, so the later loops only see what is left.
			for (FeatureStructure fs : firstAnnotations) {
				if (fs instanceof EventAnnotation) {
					EventAnnotation firstEvent = (EventAnnotation) fs;
					
					ArrayList<EventAnnotation> eventTobeRemoved = matchEvent(comparator, secondAnnotations, firstEvent, true, typeToBeCompared, 
							cas, equivalencyMap, namedEntities);
					ArrayList<EventAnnotation> goldEventTobeRemoved = matchEvent(comparator, goldAnnotations, firstEvent, true, typeToBeCompared, 
							cas, equivalencyMap, namedEntities);

					// Three tab-separated columns: 1, then 2 if some second event matched, then g
					// if some gold event matched, a blank otherwise; e.g. a match in gold only
					// gives 1, blank, g.
					String line = "1";
					if (eventTobeRemoved.isEmpty()) {
						line += "\t ";
					}
					else {
						line += "\t" + "2";
					}
					if (goldEventTobeRemoved.isEmpty()) {
						line += "\t ";
					}
					else {
						line += "\t" + "g";
					}
					fw.write(line + "\n");
				}
			}
			
			
			// output remaining unmatched instances
			int unmatched = 0;
			// Second-group events no first event matched; each still removes its gold matches so
			// those gold events are not repeated in the last loop.
			for (FeatureStructure fs2 : secondAnnotations) {
				if (fs2 instanceof EventAnnotation) {
					EventAnnotation secondEvent = (EventAnnotation) fs2;
					ArrayList<EventAnnotation> goldEventTobeRemoved = matchEvent(comparator, goldAnnotations, secondEvent, true, typeToBeCompared, 
							cas, equivalencyMap, namedEntities);
					String line = " " + "\t" + "2";
					if (goldEventTobeRemoved.isEmpty()) {
						line += "\t ";
					}
					else {
						line += "\t" + "g";
						unmatched++;
					}
					fw.write(line + "\n");
				}
			}
			// Gold events matched by neither group, written with only the g column filled.
			for (FeatureStructure g : goldAnnotations) {
				if (g instanceof EventAnnotation) {
					EventAnnotation gEvent = (EventAnnotation) g;
					String line = " " + "\t" + " " + "\t" + "g";
					fw.write(line + "\n");
				}
			}
			
			
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Collects every event in group that matches event, not just the first, and with remove set
	 * deletes them all from group, which the callers rely on to consume matched instances; they
	 * only test whether the returned list is empty.
	 */
	private ArrayList<EventAnnotation> matchEvent(Comparator<FeatureStructure> comparator, 
			LinkedHashSet<FeatureStructure> group, EventAnnotation event, boolean remove, 
			Type matchingAutomatonT, JCas cas, Map<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap, 
			Collection<Annotation> namedEntities ) {
		ArrayList<EventAnnotation> markedEvents = new ArrayList<EventAnnotation>();
		Iterator<FeatureStructure> iterator = group.iterator();
		while (iterator.hasNext()) {
			FeatureStructure event2 = iterator.next();
			if (event2 instanceof EventAnnotation) {
				EventAnnotation ev2 = (EventAnnotation) event2;
				if (StrictMatchEvaluation.matches(event, ev2, matchingAutomatonT, new ArrayList<>(), 
						cas, equivalencyMap, namedEntities)) {
					markedEvents.add(ev2);
				}
			}
		}
		// Removal waits until iteration ends; deleting from the LinkedHashSet inside the loop
		// would make its iterator throw ConcurrentModificationException.
		if (remove && !markedEvents.isEmpty()) {
			for (EventAnnotation mevent : markedEvents) {
				group.remove(mevent);;
			}
			
		}
		return markedEvents;
	}

	
	public static void main(String[] args) {
		
	}
}
