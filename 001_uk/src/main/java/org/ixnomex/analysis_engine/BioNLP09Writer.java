package org.ixnomex.analysis_engine;

import d.D;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

import jp.ac.symefen.s.is.www_tsujii.analysis_engine.AbstractStdioWrapper;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.semantic.CoreferenceAnnotation;
import org.ixnomex.shared.semantic.EventAnnotation;
import org.ixnomex.shared.semantic.Expression;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.semantic.bio.Protein;

public class BioNLP09Writer extends JCasAnnotator_ImplBase {
	public static final String PARAM_WRITEA1ANNOTATIONS = "WriteA1Annotations";
	public static final String PARAM_WRITEA2ANNOTATIONS = "WriteA2Annotations";
	public static final String PARAM_DIRECTORY = "Directory";

	// output directory for the txt, a1 and a2 files
	private File baseDirectory = null;
	private Boolean readA1;
	private Boolean readA2;

	/**
	 * Reads the output directory and the A1/A2 write flags.
	 * 
	 * @param aContext
	 *            The UIMA context
	 */
	@Override
	public void initialize(UimaContext aContext) throws ResourceInitializationException {
		super.initialize(aContext);
		String directoryName = (String) aContext.getConfigParameterValue(PARAM_DIRECTORY);
		if (directoryName != null) {
			baseDirectory = new File(directoryName);

			if (baseDirectory != null) {
				// A missing or non-directory path falls back to null, and createTempFile then uses
				// the default temporary directory.
				if (!baseDirectory.exists()) {
					baseDirectory = null;
				} else if (!baseDirectory.isDirectory()) {
					baseDirectory = null;
				}
			}
		}
		if (D.d) System.out.println("baseDirectory = " + baseDirectory + " " +
				Thread.currentThread().getStackTrace()[1]);
		// Both flags must be set in the configuration; they are unboxed in process, so a missing
		// value throws there.
		readA1 = (Boolean) aContext.getConfigParameterValue(PARAM_WRITEA1ANNOTATIONS);
		readA2 = (Boolean) aContext.getConfigParameterValue(PARAM_WRITEA2ANNOTATIONS);
	}

	public void process(JCas jcas) throws AnalysisEngineProcessException {
		try {
			File txtFile = File.createTempFile("input", ".txt", baseDirectory);
			// Drops the "input" prefix and the ".txt" suffix of the temporary name; the a1 and a2
			// names below reuse that random part so a document's files can be matched up.
			String stem = txtFile.getName().substring(5, txtFile
					.getName().length() - 4);

			File a1File = new File(baseDirectory, "input" + stem
					+ ".a1");
			File a2File = new File(baseDirectory, "input" + stem
					+ ".a2");

			ArrayList<Protein> proteins = new ArrayList<Protein>();
			ArrayList<NamedEntity> entities = new ArrayList<NamedEntity>();
			// distribute Proteins and other named entities to their file types
			FSIterator allIndexedFS = jcas.getFSIndexRepository().getAllIndexedFS
					(jcas.getTypeSystem().getType(NamedEntity.class.getName()));
			while (allIndexedFS.hasNext()) {
				FeatureStructure nextFS = (FeatureStructure) allIndexedFS.next();
				if (nextFS instanceof Protein) {
					Protein protein = (Protein) nextFS;
					proteins.add(protein);
				} else { // NamedEntity
					NamedEntity ne = (NamedEntity) nextFS;
					entities.add(ne);
				}
			}

			// write a1 file
			createA1File(jcas, null, proteins, txtFile, a1File, readA1);

			// write a2 file
			if (readA2) {
				TypeSystem typeSystem = jcas.getTypeSystem();
				FSIterator coferences = jcas.getFSIndexRepository().getAllIndexedFS
						(typeSystem.getType(CoreferenceAnnotation.class.getName()));
				FSIterator events = jcas.getFSIndexRepository().getAllIndexedFS
						(typeSystem.getType(EventAnnotation.class.getName()));
				// A second iterator over the same events, because the first is used up writing
				// trigger T lines before the E lines are written.
				FSIterator events2 = jcas.getFSIndexRepository().getAllIndexedFS
						(typeSystem.getType(EventAnnotation.class.getName()));
				FSIterator expressions = jcas.getFSIndexRepository().getAllIndexedFS
						(typeSystem.getType(Expression.class.getName()));
				Iterator<NamedEntity> namedEntities = entities.iterator();
				StringBuilder stringBuilder = createA2File(jcas, proteins, coferences, events,
						events2, expressions, namedEntities, new Vector<TOP> (), true);
				BufferedWriter a2Writer = new BufferedWriter(new FileWriter(a2File));
				a2Writer.write(stringBuilder.toString());
				a2Writer.close();

			}
		} catch (IOException e) {
			// An I/O failure fails the document.
			throw new AnalysisEngineProcessException(e);
		}
	}

	/**
	 * Create an A1 file
	 * @param jcas CAS
	 * @param baseDirectory The base directory
	 * @param proteinMap The proteins to write; sorted in place
	 * @param txtFile The file to contain the document text
	 * @param a1File The outputted A1 file
	 * @param createFile Set to true if the file should be created
	 */
	public static void createA1File(JCas jcas, File baseDirectory, ArrayList<Protein>
			proteinMap, File txtFile, File a1File, boolean createFile) {
		ArrayList<Protein> proteinList = proteinMap;
		Collections.sort(proteinList, AbstractStdioWrapper.annotationComparator);
		StringBuilder stringBuilder = new StringBuilder();
		Iterator<Protein> proteinIter = proteinList.iterator();
		while (proteinIter.hasNext()) {
			Protein protein = proteinIter.next();
			// Position in the sorted list plus one gives the T number, e.g. the third protein is
			// T3. Equal proteins share the first matching index.
			int id = proteinList.indexOf(protein);
			stringBuilder.append("T" + (id + 1) + "\tProtein " + protein.getBegin() + " " + protein.getEnd()
					+ "\t" + protein.getCoveredText() + "\n");
		}

		// With createFile false the lines are built but nothing is written.
		if (!createFile)
			return;
		try {
			if (txtFile.exists()) {
				txtFile.delete();
			}
			txtFile.createNewFile();

			if (a1File.exists()) {
				a1File.delete();
			}
			a1File.createNewFile();

			// document text file
			BufferedWriter txtWriter = new BufferedWriter(new FileWriter(txtFile));
			txtWriter.write(jcas.getDocumentText());
			txtWriter.close();

			// standoff annotation file of proteins
			BufferedWriter a1Writer = new BufferedWriter(new FileWriter(a1File));
			a1Writer.write(stringBuilder.toString());
			a1Writer.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Finds an event with the same span and type
	 * @param tIds Vector of annotations holding T IDs
	 * @param eventAnnotation The event to find
	 * @return The matching event, or null if none exists
	 */
	private static EventAnnotation findSameTidEvent(Vector tIds, EventAnnotation
			eventAnnotation) {
		for (int i = 0; i <tIds.size(); i++) {
			Object object = tIds.get(i);
			if (object instanceof EventAnnotation) {
				EventAnnotation event = (EventAnnotation) object;
				// A match needs the same begin, the same end and the same type ID.
				if (event.getBegin() == eventAnnotation.getBegin() &&
						event.getEnd() == eventAnnotation.getEnd() &&
						event.getExternalReference().getID().equals(eventAnnotation.
						getExternalReference().getID())) {
					// an event with the same tid exists
					return event;
				}
			}
		}
		return null;
	}

	/**
	 * Creates the content of an A2 file
	 * @param jcas CAS
	 * @return A StringBuilder containing the file data
	 */
	public static StringBuilder createA2File(JCas jcas, ArrayList<Protein> proteins,
			Iterator coreferences, Iterator events, Iterator events2, Iterator expressions,
			Iterator entities, Vector<TOP> eIds, boolean readA2) {
		jcas.getTypeSystem();

		class TIDs extends Vector<TOP>{};
		// for T ID
		Vector<TOP> tIds = new TIDs();
		// for A(Attribute) ID
		Vector<TOP> aIds = new Vector<TOP>();
		// for M(Modification) ID
		Vector<TOP> mIds = new Vector<TOP>();

		ArrayList<EventAnnotation> sortedEvents = new ArrayList<EventAnnotation>();

		// tid starts from 1
		tIds.add(null);
		// The null at index 0 makes each protein's index equal its T number, matching the a1 file.
		tIds.addAll(proteins);
		if (D.d) System.out.println("tIds.size() = " + tIds.size() + " " +
				Thread.currentThread().getStackTrace()[1]);

		StringBuilder stringBuilder = new StringBuilder();

		if (readA2) {
			while (coreferences.hasNext()) {
				stringBuilder.append("*\tEquiv");
				CoreferenceAnnotation coreferenceAnnotation = (CoreferenceAnnotation)
						coreferences.next();
				FSArray linkedAnnotationSets = coreferenceAnnotation.getLinkedAnnotationSets();
				for (int i = 0; i < linkedAnnotationSets.size(); i++) {
					LinkedAnnotationSet annotationSet = (LinkedAnnotationSet) linkedAnnotationSets.get(i);
					FSArray linkedAnnotations  = annotationSet.getLinkedAnnotations();
					// Only the first annotation of each set is used; an empty set throws here.
					FeatureStructure next = linkedAnnotations.get(0);
					if (next instanceof Protein) {
						Protein protein = (Protein) next;
						// At this point tIds holds only proteins, so any other coreference member
						// gets no ID and is left out of the line.
						int id = tIds.indexOf(protein);
						if (id != -1) {
							stringBuilder.append(" T" + id);
						}
					}
				}
				stringBuilder.append("\n");
			}
		}

		// The null at index 0 makes each event's index its E number.
		eIds.add(null); // eid starts from 1
		while (events.hasNext()) {
			EventAnnotation event = (EventAnnotation) events.next();
				eIds.add(event);
				// Events sharing span and type share one trigger T line; only the first writes it.
				EventAnnotation findSameTidEvent = findSameTidEvent(tIds, event);
				if (findSameTidEvent == null) {
					// no event with the same tid found, so add this event
					tIds.add(event);
					int id = tIds.indexOf(event);
					stringBuilder.append("T" + id + "\t"
							+ event.getExternalReference().getID() + " "
							+ event.getBegin() + " " + event.getEnd() + "\t" 
							+ event.getCoveredText() + "\n");
				}
		}

		// Entity T IDs follow the proteins and event triggers.
		while (entities.hasNext()) {
			NamedEntity event = (NamedEntity) entities.next();
			tIds.add(event);
			int id = tIds.indexOf(event);
			stringBuilder.append("T" + id + "\t"
					+ "Entity" + " "
					+ event.getBegin() + " " + event.getEnd() + "\t" 
					+ event.getCoveredText() + "\n");
		}

		// event relations and modifications
		while (events2.hasNext()) {
			EventAnnotation event = (EventAnnotation) events2.next();
			int id = tIds.indexOf(event);
			if (id == -1) {
				// A merged event is not in tIds, so its E line points at the trigger of the event
				// it was merged with.
				EventAnnotation findSameTidEvent = findSameTidEvent(tIds, event);
				id = tIds.indexOf(findSameTidEvent);
			}
			stringBuilder.append("E" + eIds.indexOf(event) + "\t"
					+ event.getExternalReference().getID() + ":T" + id);
			FSArray linkedAnnotationSets = event.getLinkedAnnotationSets();
			int lastThemeCount = 0;
			for (int i = 0; i < linkedAnnotationSets.size(); i++) {
				LinkedAnnotationSet eventSet = (LinkedAnnotationSet)
						linkedAnnotationSets.get(i);
				FSArray linkedAnnotations = eventSet.getLinkedAnnotations();
				ExternalReference linkingRelation = eventSet.getLinkingRelation();
				String themeType = linkingRelation.getID();
				// The last character of the relation ID is read as the argument number. "Theme"
				// has none and stays as it is. "Theme0" and a first "Theme1" become "Theme"; a
				// later "Theme1" becomes "Theme2". "Theme3" after one theme raises the count to 3
				// and stays "Theme3".
				String themeID = themeType.substring(themeType.length() - 1);
				try {
					int themeNumber = Integer.parseInt(themeID);
					if (themeNumber == 0) {
						themeType = themeType.substring(0, themeType.length() - 1);
						lastThemeCount = 1;
					}else {
						if (themeNumber == 1) {
							if (lastThemeCount == 0) {
								// only one Theme only
								themeType = themeType.substring(0, themeType.length() - 1);
								lastThemeCount = 1;
							}else { // Theme2 
								lastThemeCount++;
								String substring = themeType.substring(0, themeType.length() - 1);
								themeType = substring + "2";
							}
						}else {
							lastThemeCount++;
							if (lastThemeCount < themeNumber) {
								// keep the number when it is higher than the running count
								lastThemeCount = themeNumber;
							}
							String substring = themeType.substring(0, themeType.length() - 1);
							themeType = substring + lastThemeCount;
						}
					}
				} catch (NumberFormatException nfe) {
					// do nothing for non-digit Theme ID				
				}
				FeatureStructure object = linkedAnnotations.get(0);
				// Adding one to the 0-based protein index gives the same T number used in the a1
				// file.
				int proteinId = proteins.indexOf(object);
				if (proteinId != -1) {
					stringBuilder.append(" " + themeType + ":T" + (proteinId + 1));
				}else{
					// Theme of an event
					int eventId = eIds.indexOf(object);
					if (eventId != -1) {
						stringBuilder.append(" " + themeType + ":E" + eventId);
					}else {
						// Entity argument such as a site or location
						int entityId = tIds.indexOf(object);
						if (entityId != -1 && object instanceof NamedEntity) {
							stringBuilder.append(" " + themeType + ":T" + entityId);
						} else {
							System.err.println("E" + themeType + " not found");
						}
					}

				}
			}
			stringBuilder.append("\n");
		}

		mIds.add(null);
		while (expressions.hasNext()) {
			Expression expression = (Expression) expressions.next();
			mIds.add(expression);
			FSArray linkedAnnotationSets = expression.getLinkedAnnotationSets();
			// only the first linked annotation set is used
			for (int i = 0; i < linkedAnnotationSets.size(); i++) {
				LinkedAnnotationSet eventSet = (LinkedAnnotationSet)
						linkedAnnotationSets.get(i);
				FSArray linkedAnnotations = eventSet.getLinkedAnnotations();
				ExternalReference linkingRelation = eventSet.getLinkingRelation();
				String themeType = linkingRelation.getID();
				FeatureStructure object = linkedAnnotations.get(0);
				int eventId = eIds.indexOf(object);
				if (eventId != -1) {
					// The modification type is the expression's reference ID, e.g. "Negation".
					stringBuilder.append("M" + mIds.indexOf(expression) + "\t" + expression.getExternalReference().getID() + " E" + eventId + "\n");
				}
				// Only the first linked annotation set is read.
				break;
			}
		}

		tIds.clear();
		aIds.clear();
		mIds.clear();
		tIds = null;
		aIds = null;
		eIds = null;
		mIds = null;
		proteins = null;
		return stringBuilder;
	}

	private static Pattern decimals = Pattern.compile("\\d+");

}
