/*
 * Runs an external BioNLP'09 evaluation script over each comparison set in the CAS and rebuilds
 * the set's gold, test and matched arrays from what the script reports. process gathers each set's
 * gold and test members and hands them to performMatching. performMatching splits the named
 * entities and calls invokeEvaluationScript, which uses createFiles to write both sides into
 * temporary directories, runs the script and reads its false-positive and false-negative lines.
 * performMatching then pairs the remaining events, and createTypeDistictedStatistics adds one
 * filtered set per event type. The static matches family compares two feature structures
 * recursively, with soft boundaries, set-like Binding arguments and coreference equivalences.
 * initialize must run before process, because it fixes the option string, script path and base
 * directory that every run shares.
 */
package org.ixnomex.comparable.analysis_engine.evaluation;

import d.D;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CommonArrayFS;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.examples.SourceDocumentInformation;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.FSList;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.analysis_engine.BioNLP09Writer;
import org.ixnomex.comparable.analysis_engine.StatisticalAnnotationComparator;
import org.ixnomex.comparable.utils.FSArrayIterator;
import org.ixnomex.comparable.utils.FSListIterator;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.comparable.AnnotationGroup;
import org.ixnomex.shared.comparable.ComparisonSet;
import org.ixnomex.shared.comparable.MatchedPair;
import org.ixnomex.shared.comparable.TernaryComparisonSet;
import org.ixnomex.shared.semantic.CoreferenceAnnotation;
import org.ixnomex.shared.semantic.EventAnnotation;
import org.ixnomex.shared.semantic.Expression;
import org.ixnomex.shared.semantic.LinkedAnnotationSet;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.semantic.SemanticClassAnnotation;
import org.ixnomex.shared.semantic.bio.Protein;
import org.ixnomex.workflowui.workflow.CpmPanel;

/**
 * Analysis Engine that evaluates the events of each <code>ComparisonSet</code> with an external BioNLP'09
 * evaluation script, and stores the resulting matched pairs as well as comparison sets distinguished by event type.
 * 
 * @see StatisticalAnnotationComparator
 */
public class Bionlp09EvaluationWrapper extends JCasAnnotator_ImplBase {
  
  /**
   * Configuration parameter names read in initialize. The two match flags are cast to Boolean and
   * unboxed there, so both must be given a value when the engine is configured.
   */
  public static final String PARAM_APPROXIMATE_MATCH = "ApproximateMatch";
  public static final String PARAM_SOFT_MATCH = "SoftMatch";
  public static final String PARAM_EVALUATION_SCRIPT = "EvaluationScript";
  public static final String PARAM_BASE_DIRECTORY = "BaseDirectory";

  /**
   * Together these choose the script option. approximateMatch also decides whether
   * createNamedEntityList builds a span list at all.
   */
  private Boolean approximateMatch;
  private Boolean softMatch;
  /**
   * The single command-line option passed to the evaluation script, fixed once in initialize.
   */
  private String option;

  @Override
  public void initialize(UimaContext context) throws ResourceInitializationException {
    super.initialize(context);
    approximateMatch = (Boolean) context.getConfigParameterValue(PARAM_APPROXIMATE_MATCH);
    softMatch = (Boolean) context.getConfigParameterValue(PARAM_SOFT_MATCH);
    // Field initializers run at construction, so the script path and base directory keep their
    // defaults unless these parameters are present.
    if (context.getConfigParameterValue(PARAM_EVALUATION_SCRIPT) != null) {
      evaluationScript = (String) context.getConfigParameterValue(PARAM_EVALUATION_SCRIPT);
    }
    if (context.getConfigParameterValue(PARAM_BASE_DIRECTORY) != null) {
      baseDirectory = new File((String) context.getConfigParameterValue(PARAM_BASE_DIRECTORY));
    }
    // Later checks override earlier ones. Neither flag gives -xvr, approximate only gives -xvpr,
    // soft only gives -xvsr, and both give -xvspr.
    option = "-xvr";
    
    if (approximateMatch) {
      option = "-xvpr";
    }
    
    if (softMatch) {
      option = "-xvsr";
    }
    
    if (softMatch && approximateMatch) {
      option = "-xvspr";
    }
  }
  
  /**
   * Copies the events from an iterator into a new list sorted with the given comparator.
   * performMatching uses it on the id vectors after the script has run.
   */
  public static ArrayList<Annotation> createSortedAnnotations(
      Comparator<Annotation> comparator, Iterator<TOP> iter) {
    ArrayList<Annotation> sortedAnnotations = new ArrayList<Annotation>();
    while(iter.hasNext()) {
      TOP entity = iter.next();
      // Entries that were nulled after the script reported them removed are dropped here, along
      // with anything that is not an EventAnnotation.
      if(entity == null) continue;
      if(!(entity instanceof EventAnnotation)) continue;
      EventAnnotation eventAnnotation = (EventAnnotation)entity;
      sortedAnnotations.add(eventAnnotation);
    }
    Collections.sort(sortedAnnotations, comparator);
    return sortedAnnotations;
  }
  
  /**
   * Root under which the gold and test subdirectories are created. The BaseDirectory parameter
   * replaces it when present.
   */
  private File baseDirectory = new File("/data/fauchon1/jdoe/steval");
  /**
   * Executable started through ProcessBuilder. The EvaluationScript parameter replaces it when
   * present.
   */
  private String evaluationScript = "/home/users/jdoe/NativeToolsForUCompare/steval/tools/evaluation-jdoe.pl";
  /**
   * Finds the first run of digits in the source document URI, which becomes the file stem.
   */
  private Pattern pattern = Pattern.compile("\\d+");

  /**
   * Writes both sides of one comparison set into fresh temporary directories, runs the script over
   * them, and fills falsePositives and falseNegatives with the events it flags. The writer fills
   * goldEIds and testEIds so that event number n in the script output maps to element n. Test
   * entries the script reports as removed are set to null. The caller's gold vector is filled in
   * place, because createFiles returns the same vector it receives.
   */
  public void invokeEvaluationScript(final JCas jcas, ArrayList<Protein> proteins,
		  							 Iterator entities, Iterator goldIter, Iterator testIter,
		  							 ArrayList<TOP> falsePositives,
		  							 ArrayList<TOP> falseNegatives,
		  							 Vector<TOP> goldEIds,
		  							 final Vector<TOP> testEIds,
		  							 final ComparisonSet comparisonSet) throws AnalysisEngineProcessException {
    try {
      /* directory operations */
      File goldBaseDirectory = new File(this.baseDirectory, "gold");
      File testBaseDirectory = new File(this.baseDirectory, "test");
      if (!goldBaseDirectory.exists()) {
        goldBaseDirectory.mkdirs();
      }
      if (!testBaseDirectory.exists()) {
        testBaseDirectory.mkdirs();
      }
      File goldDirectory;
      // createTempFile reserves a unique name as a plain file. That file is deleted and a
      // directory is made under the same name, and the loop retries with a new name whenever mkdir
      // fails.
      do {
        goldDirectory = File.createTempFile("dir", "", goldBaseDirectory);
        if (!goldDirectory.isDirectory()) {
          goldDirectory.delete();
        }
      } while (!goldDirectory.mkdir());
      File testDirectory;
      do {
        testDirectory = File.createTempFile("dir", "", testBaseDirectory);
        if (!testDirectory.isDirectory()) {
          testDirectory.delete();
        }
      } while (!testDirectory.mkdir());
      /* retrieves a stem of name of a file (PMID in case of BioNLP'09 shared task) */
      FSIterator sourceDocIt = jcas.getFSIndexRepository().getAllIndexedFS(
          jcas.getTypeSystem().getType(SourceDocumentInformation.class.getName()));
      // Only the first SourceDocumentInformation is read, so the CAS must hold one or next()
      // fails.
      SourceDocumentInformation sourceDocumentInformation =
          (SourceDocumentInformation) sourceDocIt.next();
      String uri = sourceDocumentInformation.getUri();
      // The stem is the first digit run of the URI: a URI ending in 10087654.txt gives 10087654. A
      // URI with no digits makes group() throw IllegalStateException.
      Matcher matcher = this.pattern.matcher(uri);
      matcher.find();
      String stem = matcher.group();
      /* setup files and write content for evaluation tools along with the BioNLP'09 format */
      ArrayList<Object> entityList = new ArrayList<Object>();
      while (entities.hasNext()) {
        entityList.add(entities.next());
      }
      goldEIds = createFiles(jcas, proteins, entityList.iterator(), goldIter, stem, goldDirectory, true, goldEIds);
      createFiles(jcas, proteins, entityList.iterator(), testIter, stem, testDirectory, false, testEIds);
      /* invoke the evaluation tool */
      ProcessBuilder processBuilder =
          new ProcessBuilder(evaluationScript,
              this.option, goldDirectory.getAbsolutePath(), stem + ".a2.t1");
      processBuilder.directory(testDirectory);
      Process process = processBuilder.start();
      BufferedReader reader =
          new BufferedReader(new InputStreamReader(process.getInputStream()));
      
      // Standard error is drained on its own thread while this thread reads standard output, so
      // that neither pipe buffer can fill up and stall the script.
      final BufferedReader stderr =
          new BufferedReader(new InputStreamReader(process.getErrorStream()));
      final Thread thread = new Thread() {
    	  @Override
    	  public void run() {
    		  try {
    			  String line;
    			  while((line = stderr.readLine()) != null) {
    				  // A removal line names a test event. Its second whitespace-separated token,
    				  // minus the first character, is the index into testEIds, so a token E7
    				  // clears entry 7.
    				  if (line.contains(" => removed.")) {
    					  String[] split = line.split("\\s+");
    					  int eId = new Integer(split[1].substring(1));
    					  TOP removed = testEIds.set(eId, null);
    					  System.err.println(line);
    					  // If that entry was already null, for example when the same index is
    					  // reported twice, the JVM is ended through System.exit.
    					  if (removed == null) {
    		                  System.exit(0);
    		              }
    				  }
    				  // The count in the second token is stored negated: a line countsdiscarded 3
    				  // sets the test count adjustment to -3.
    				  if (line.startsWith("countsdiscarded")) {
    					  System.err.println(line);
    					  String[] split = line.split("\\s+");
    					  int testAdjustment = -new Integer(split[1]);
    					  comparisonSet.setTestCountAdjustment(testAdjustment);
    				  }
    			  }
    		  } catch(NumberFormatException e) {
    			  e.printStackTrace();
    		  } catch (IOException e) {
    			  e.printStackTrace();
    		  }
    	  }
      };
      thread.start();
      
      String line;
      while ((line = reader.readLine()) != null) {
        // Standard output carries the same removal lines, handled as on stderr but without echoing
        // them. Every other line except [FP] and [FN] is skipped.
        if (!line.startsWith("[FP]") && !line.startsWith("[FN]")) {
          if (line.contains(" => removed.")) {
            String[] split = line.split("\\s+");
            int eId = new Integer(split[1].substring(1));
            TOP removed = testEIds.set(eId, null);
            if (removed == null) {
              System.exit(0);
            }
          }
          continue;
        }
        // The second token is cut after its last '#', its first character is dropped, and the rest
        // is parsed as an index: 123.a2#E4 gives 4. [FP] indexes testEIds and [FN] indexes
        // goldEIds.
        String[] split = line.split("\\s+");
        String id = split[1].substring(split[1].lastIndexOf("#") + 1);
        int index = new Integer(id.substring(1));
        if (line.startsWith("[FP]")) {
          TOP event = testEIds.get(index);
          falsePositives.add(event);
        } else if (line.startsWith("[FN]")) {
          TOP event = goldEIds.get(index);
          falseNegatives.add(event);
        }
      }
      
      // The stderr thread is joined before waiting for the process, so all removals and the count
      // adjustment are applied before this method returns.
      try {
		thread.join();
	  	process.waitFor();
	  	stderr.close();
	    reader.close();
      } catch (InterruptedException e) {
		e.printStackTrace();
      }
      /* remove temporary files and directories */
      deleteAll(goldDirectory);
      deleteAll(testDirectory);
    } catch (IOException e) {
      throw new AnalysisEngineProcessException(e);
    }
  }

  /**
   * Deletes the entries directly inside the directory and then the directory itself. It does not
   * descend into subdirectories, which matches the flat layout that createFiles writes.
   */
  private void deleteAll(File goldDirectory) {
    File[] listFiles = goldDirectory.listFiles();
    for (int i = 0; i < listFiles.length; i++) {
      listFiles[i].delete();
    }
    goldDirectory.delete();
  }

  /**
   * Writes the BioNLP'09 files for one side (stem.txt, stem.a1, stem.a2 and stem.a2.t1) into the
   * given directory and returns eIds, the same vector it was given. Items from goldIter are sorted
   * by type into events, coreferences and expressions, and anything else is left out. The gold
   * flag is only passed on to the A2 writer.
   */
  private Vector<TOP> createFiles(JCas jcas, ArrayList<Protein> proteins, Iterator entities,
      Iterator goldIter,
      String stem,
      File testDirectory,
      boolean gold, Vector<TOP> eIds)
      throws IOException {
    ArrayList<Annotation> coreferences = new ArrayList<Annotation>();
    ArrayList<Annotation> eventList = new ArrayList<Annotation>();
    ArrayList<Annotation> expressions = new ArrayList<Annotation>();
    while (goldIter.hasNext()) {
      Object next = goldIter.next();
      if (next instanceof EventAnnotation) {
        eventList.add((Annotation) next);
      } else if (next instanceof CoreferenceAnnotation) {
        coreferences.add((Annotation) next);
      } else if (next instanceof Expression) {
        expressions.add((Annotation) next);
      }
    }
    File txtFile = new File(testDirectory, stem+".txt");
    File a1File = new File(testDirectory, stem+".a1");
    File a2File = new File(testDirectory, stem+".a2");
    File a2t1File = new File(testDirectory, stem + ".a2.t1");
    // BioNLP09Writer produces the txt and a1 files from the protein list.
    BioNLP09Writer.createA1File(jcas, this.baseDirectory, proteins, txtFile, a1File, true);
    // Both a2 files are recreated empty, so content left from an earlier write in the same
    // directory cannot remain.
    if (a2File.exists()) {
      a2File.delete();
    }
    a2File.createNewFile();
    if (a2t1File.exists()) {
      a2t1File.delete();
    }
    a2t1File.createNewFile();
    // The A2 content is built in memory, with the event list handed over as two fresh iterators
    // and eIds passed along for the writer to fill. It is then written to stem.a2.
    StringBuilder stringBuilder =
        BioNLP09Writer.createA2File(jcas, proteins, coreferences.iterator(), eventList.iterator(),
            eventList.iterator(), expressions.iterator(), entities, eIds, gold);
    BufferedWriter a2Writer = new BufferedWriter(new FileWriter(a2File));
    a2Writer.write(stringBuilder.toString());
    a2Writer.close(); // flush is included in close
    // stem.a2.t1 is filled from a stream over stem.a2 through CpmPanel.copyFile. This is the file
    // name the script is later given.
    CpmPanel.copyFile(a2t1File, new BufferedInputStream(new FileInputStream(a2File)));
    return eIds;
  }

  /**
   * Visits every comparison set present at the start. For each one it gathers the gold and test
   * members, runs performMatching, and then adds nine per-type comparison sets derived from the
   * result.
   */
  @Override
  public void process(JCas jcas) throws AnalysisEngineProcessException {
    TypeSystem typeSystem = jcas.getTypeSystem();
    createEquivalencyMap(jcas, typeSystem);
    FSIterator comparisonSetIt = jcas.getFSIndexRepository().getAllIndexedFS(
        typeSystem.getType(ComparisonSet.class.getName()));
    
    // The sets are collected into a list before the loop because the loop adds new per-type sets
    // to the same index. Only the sets that existed beforehand are processed.
    ArrayList<ComparisonSet> comparisonSets = new ArrayList<ComparisonSet>();
    while (comparisonSetIt.hasNext()) {
      comparisonSets.add((ComparisonSet) comparisonSetIt.next());
    }
    for (ComparisonSet comparisonSet : comparisonSets) {
      if (D.d)
        System.out.println("CS FOUND! " + Thread.currentThread().getStackTrace()[1]);
      if (D.d)
        System.out.println("comparisonSet.getGoldAnnotationGroup().getComponentID() = "
            + comparisonSet.getGoldAnnotationGroup().getComponentID() + " "
            + Thread.currentThread().getStackTrace()[1]);
      if (D.d)
        System.out.println("comparisonSet.getTestAnnotationGroup().getComponentID() = "
            + comparisonSet.getTestAnnotationGroup().getComponentID() + " "
            + Thread.currentThread().getStackTrace()[1]);
      AnnotationGroup goldAnnotationGroup = comparisonSet.getGoldAnnotationGroup();
      AnnotationGroup testAnnotationGroup = comparisonSet.getTestAnnotationGroup();
      FSList goldGroupAnnotations = goldAnnotationGroup.getAnnotations();
      FSList testGroupAnnotations = testAnnotationGroup.getAnnotations();
      Iterator<FeatureStructure> goldIter;
      Iterator<FeatureStructure> testIter;
      // Plain comparison sets take their members from the annotation groups' FSLists, keep only
      // Annotations, and sort them by begin, then end, then hash code. Ternary sets reuse their
      // existing gold and test arrays in stored order.
      if (!(comparisonSet instanceof TernaryComparisonSet)) {
        ArrayList<Annotation> gList = new ArrayList<Annotation>();
        Iterator gIter = new FSListIterator(goldGroupAnnotations);
        while (gIter.hasNext()) {
          Object next = gIter.next();
          if (next instanceof Annotation) {
            gList.add((Annotation) next);
          }
        }
        Collections.sort(gList, comparator);
        // The double cast lets an Annotation iterator stand in for the declared FeatureStructure
        // iterator type.
        goldIter = (Iterator<FeatureStructure>) (Iterator) gList.iterator();
        ArrayList<Annotation> tList = new ArrayList<Annotation>();
        Iterator tIter = new FSListIterator(testGroupAnnotations);
        while (tIter.hasNext()) {
          Object next = tIter.next();
          if (next instanceof Annotation) {
            tList.add((Annotation) next);
          }
        }
        Collections.sort(tList, comparator);
        testIter = (Iterator<FeatureStructure>) (Iterator) tList.iterator();
      } else {
        goldIter = new FSArrayIterator(comparisonSet.getGoldAnnotations());
        testIter = new FSArrayIterator(comparisonSet.getTestAnnotations());
      }
      performMatching(jcas, typeSystem, comparisonSet, goldIter, testIter);
      createTypeDistictedStatistics(comparisonSet, jcas);
    }
  }

  /**
   * Runs the script for one comparison set and replaces its gold, test and matched arrays. Each
   * gold event that is not a false negative is paired with the first remaining test event that is
   * not a false positive, in sorted order. Example: golds g1, g2, g3 with g2 a false negative, and
   * tests t1, t2 with t1 a false positive, give only the pair g1-t2. t1 is discarded, and g3 finds
   * no test left.
   */
  private void performMatching(JCas jcas, TypeSystem typeSystem, ComparisonSet comparisonSet,
      Iterator<FeatureStructure> goldIter,
      Iterator<FeatureStructure> testIter) throws AnalysisEngineProcessException {
    String typeString = comparisonSet.getTypes().get(0);
    typeSystem.getType(typeString);
    ArrayList<Protein> proteins = new ArrayList<Protein>();
    ArrayList<NamedEntity> entities = new ArrayList<NamedEntity>();
    // Named entities are split: Proteins go into the protein list for the writer, and every other
    // NamedEntity is passed as the entity iterator.
    FSIterator allIndexedFS = jcas.getFSIndexRepository().getAllIndexedFS(jcas.getTypeSystem().getType(NamedEntity.class.getName()));
    while(allIndexedFS.hasNext()) {
      NamedEntity entity = (NamedEntity)allIndexedFS.next();
      if (entity instanceof Protein) {
        Protein protein = (Protein)entity;
        proteins.add(protein);
      } else {
        entities.add(entity);
      }
    }
    ArrayList<TOP> falsePositives = new ArrayList<TOP>();
    ArrayList<TOP> falseNegatives = new ArrayList<TOP>();
    Vector<TOP> goldEids = new Vector<TOP>();
    Vector<TOP> testEids = new Vector<TOP>();
    invokeEvaluationScript(jcas, proteins, entities.iterator(), goldIter, testIter, falsePositives, falseNegatives, goldEids, testEids, comparisonSet);
    // The id vectors now hold what the writer placed there, with removed test entries nulled.
    // Sorting drops those entries and any non-events.
    ArrayList<Annotation> goldSortedAnnotations = createSortedAnnotations(comparator, goldEids.iterator());
    ArrayList<Annotation> testSortedAnnotations = createSortedAnnotations(comparator, testEids.iterator());
    // Each FSArray is added to the index and filled in sorted order before it is stored on the
    // comparison set, where it replaces the earlier array.
    FSArray goldAnnotations = new FSArray(jcas, goldSortedAnnotations.size());
    goldAnnotations.addToIndexes();
    int i = 0;
    for (FeatureStructure featureStructure : goldSortedAnnotations) {
      goldAnnotations.set(i, featureStructure);
      i++;
    }
    comparisonSet.setGoldAnnotations(goldAnnotations);
    ArrayList<MatchedPair> matchedPairs = new ArrayList<MatchedPair>();
    // tests is a consumable copy, so removing paired or false-positive entries leaves
    // testSortedAnnotations intact for the test array built below.
    ArrayList<FeatureStructure> tests = new ArrayList<FeatureStructure>(
        testSortedAnnotations);
    int l = 0;
    for(FeatureStructure featureStructure : goldSortedAnnotations) {
      Annotation gold = (Annotation)featureStructure;
      // A false negative gets no pair and does not consume a test event.
      if (falseNegatives.contains(gold)) {
        continue;
      }
      boolean matched = false;
      while(!tests.isEmpty()) {
        Annotation test = (Annotation)tests.get(0); // the first one
        // A false positive is discarded without being paired, and the loop moves on to the next
        // candidate.
        if (falsePositives.contains(test)) {
          tests.remove(0);
          continue;
        }
        MatchedPair matchedPair = new MatchedPair(jcas);
        matchedPair.addToIndexes();
        matchedPair.setGoldAnnotation(gold);
        matchedPair.setTestAnnotation(test);
        matchedPairs.add(matchedPair);
        tests.remove(0);
        break;
      }
      l++;
    }
    FSArray testAnnotations = new FSArray(jcas, testSortedAnnotations.size());
    testAnnotations.addToIndexes();
    int j = 0;
    for (FeatureStructure featureStructure : testSortedAnnotations) {
      testAnnotations.set(j, featureStructure);
      j++;
    }
    comparisonSet.setTestAnnotations(testAnnotations);
    FSArray array = new FSArray(jcas, matchedPairs.size());
    array.addToIndexes();
    for (int m = 0; m < matchedPairs.size(); m++) {
      MatchedPair pair = matchedPairs.get(m);
      array.set(m, pair);
    }
    comparisonSet.setMatchedAnnotations(array);
  }

  /**
   * Wraps matches as a Comparator that only tells equal from unequal: it returns 0 for the same
   * structure or a match on typeToBeCompared, and -1 otherwise. A new matched-feature list is made
   * on each call. namedEntities serves as the span list, so passing null turns off soft begin and
   * end matching.
   */
  private Comparator<FeatureStructure> createComparator(final JCas jcas, final HashMap<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap,
                                                        final Type typeToBeCompared,
                                                        final ArrayList<Annotation> namedEntities) {
    final JCas cas = jcas;
    Comparator<FeatureStructure> comparator = new Comparator<FeatureStructure>() {
      @Override
      public int compare(FeatureStructure o1, FeatureStructure o2) {
        if(o1.equals(o2)) return 0;
        if(Bionlp09EvaluationWrapper.matches(o1, o2, typeToBeCompared, new ArrayList<Feature>(), cas, equivalencyMap, namedEntities)) return 0;
        return -1;
      }
    };
    return comparator;
  }

  /**
   * Builds the span list used for soft boundary matching. With approximateMatch set, the list
   * holds every Protein in the CAS followed by the gold-group members whose type is exactly
   * typeToBeCompared. Otherwise it returns null, which makes matches compare begin and end
   * exactly.
   */
  private ArrayList<Annotation> createNamedEntityList(JCas jcas,
      TypeSystem typeSystem,
      AnnotationGroup goldAnnotationGroup,
      Type typeToBeCompared) {
    /* retrieve all the proteins in the document */
    ArrayList<Annotation> namedEntities;
    if (this.approximateMatch) {
      namedEntities = new ArrayList<Annotation>();
      FSIterator namedEntitiesIt = jcas.getFSIndexRepository().getAllIndexedFS(
          typeSystem.getType(Protein.class.getName()));
      while (namedEntitiesIt.hasNext()) { // add all the proteins
        Protein protein = (Protein) namedEntitiesIt.next();
        namedEntities.add(protein);
      }
    } else {
      namedEntities = null;
    }
    if (approximateMatch) {
      FSListIterator<TOP> iter = new FSListIterator<TOP>(goldAnnotationGroup.getAnnotations());
      while(iter.hasNext()) {
        TOP next = iter.next();
        if(next == null || !next.getType().equals(typeToBeCompared)) continue;
        namedEntities.add((Annotation)next);
      }
      return namedEntities;
    }
    return namedEntities;
  }

  /**
   * Matches the matched annotations of the assumed gold and assumed test comparison sets of every ternary comparison set.
   * @param jcas
   */
  private void createTripleComparison(JCas jcas) throws AnalysisEngineProcessException {
    TypeSystem typeSystem = jcas.getTypeSystem();
    FSIterator comparisonSetIt = jcas.getFSIndexRepository().getAllIndexedFS(typeSystem.getType(ComparisonSet.class.getName()));
    while (comparisonSetIt.hasNext()) {
      ComparisonSet comparisonSet = (ComparisonSet) comparisonSetIt.next();
      if (comparisonSet instanceof TernaryComparisonSet) {
        TernaryComparisonSet goldTestTernaryComparisonSet = (TernaryComparisonSet) comparisonSet;
        ComparisonSet goldSug = goldTestTernaryComparisonSet.getAssumedGoldComparisonSet();
        ComparisonSet testSug = goldTestTernaryComparisonSet.getAssumedTestComparisonSet();
        FSArray goldSugMatchedAnnotations = goldSug.getMatchedAnnotations();
        FSArray testSugMatchedAnnotations = testSug.getMatchedAnnotations();
        // The matched-pair arrays of the assumed-gold and assumed-test sets become plain iterators
        // in stored order and serve as the gold and test inputs.
        Iterator<FeatureStructure> goldIter = Arrays.asList(
            goldSugMatchedAnnotations.toArray()).iterator();
        Iterator<FeatureStructure> testIter = Arrays.asList(
            testSugMatchedAnnotations.toArray()).iterator();
        performMatching(jcas, typeSystem, goldTestTernaryComparisonSet, goldIter, testIter);
        createTypeDistictedStatistics(goldTestTernaryComparisonSet, jcas);
      }
    }
  }
  
  /**
   * Returns the first whitespace-separated token of the component ID that contains '@', or null if
   * none does. For example, "tagger a@b v2" gives a@b.
   */
  private static String getShortID(String componentID) {
    String shortId = null;
    String[] strings = componentID.split("\\s+");
    for (int i = 0; i < strings.length; i++) {
      String string = strings[i];
      if (string.contains("@")) {
        shortId = string;
        break;
      }
    }
    return shortId;
  }

  /**
   * Event type IDs compared exactly against an event's external reference ID. Together with
   * regulationTypes they give nine per-type comparison sets for every processed set.
   */
  private static ArrayList<String> eventTypes = new ArrayList<String>();
  static {
    eventTypes.add("Localization");
    eventTypes.add("Binding");
    eventTypes.add("Gene_expression");
    eventTypes.add("Transcription");
    eventTypes.add("Protein_catabolism");
    eventTypes.add("Phosphorylation");
  }

  private static ArrayList<String> regulationTypes = new ArrayList<String>();
  static {
    regulationTypes.add("Regulation");
    regulationTypes.add("Positive_regulation");
    regulationTypes.add("Negative_regulation");
  }
  
  private void createTypeDistictedStatistics(ComparisonSet comparisonSet, JCas jcas) {
    for (String eventType : eventTypes) {
      createTypeDistinctComparisonSet(comparisonSet, jcas, eventType);
    }
    for (String regulationType : regulationTypes) {
      createTypeDistinctComparisonSet(comparisonSet, jcas, regulationType);
    }
  }

  /**
   * Adds a new comparison set holding only the gold, test and matched entries of one event type.
   * It is ternary when the source is ternary, and it shares the source's types, annotations and
   * groups. Its component ID is the type name, a space and the source ID. The source's three
   * arrays must already be set, which performMatching does before this is called.
   */
  private void createTypeDistinctComparisonSet(ComparisonSet comparisonSet, JCas jcas, String eventType) {
    FSArray matchedAnnotations = comparisonSet.getMatchedAnnotations();
    FSArray goldAnnotations = comparisonSet.getGoldAnnotations();
    FSArray testAnnotations = comparisonSet.getTestAnnotations();
    ComparisonSet typeDistinctComparisonSet;
    if (comparisonSet instanceof TernaryComparisonSet) {
      TernaryComparisonSet goldTestTernaryComparisonSet = (TernaryComparisonSet) comparisonSet;
      typeDistinctComparisonSet = new TernaryComparisonSet(jcas);
    } else {
      typeDistinctComparisonSet = new ComparisonSet(jcas);
    }
    typeDistinctComparisonSet.addToIndexes();
    typeDistinctComparisonSet.setComponentID(eventType + " " + comparisonSet.getComponentID());
    typeDistinctComparisonSet.setTypes(comparisonSet.getTypes());
    typeDistinctComparisonSet.setAnnotations(comparisonSet.getAnnotations());
    typeDistinctComparisonSet.setGoldAnnotationGroup(comparisonSet.getGoldAnnotationGroup());
    typeDistinctComparisonSet.setTestAnnotationGroup(comparisonSet.getTestAnnotationGroup());
    FSArray pickedGoldAnnotations = pickAnnotations(jcas, eventType, goldAnnotations);
    FSArray pickedTestAnnotations = pickAnnotations(jcas, eventType, testAnnotations);
    FSArray pickedMatchedAnnotations = pickAnnotations(jcas, eventType, matchedAnnotations);
    typeDistinctComparisonSet.setGoldAnnotations(pickedGoldAnnotations);
    typeDistinctComparisonSet.setTestAnnotations(pickedTestAnnotations);
    typeDistinctComparisonSet.setMatchedAnnotations(pickedMatchedAnnotations);
  }

  /**
   * Keeps the entries whose event external reference ID equals eventType, in their original order,
   * and drops non-event entries. A matched pair is tested through its gold annotation, but the
   * pair itself is what is kept.
   */
  private FSArray pickAnnotations(JCas jcas, String eventType, FSArray goldAnnotations) {
    ArrayList<FeatureStructure> golds = new ArrayList<FeatureStructure>();
    for (int i = 0; i < goldAnnotations.size(); i++) {
      FeatureStructure featureStructure = goldAnnotations.get(i);
      FeatureStructure featureStructureTobeAdded = featureStructure;
      // gold or test annotation, or a matched pair judged by its gold annotation
      if (featureStructure instanceof MatchedPair) {
        MatchedPair matchedPair = (MatchedPair)featureStructure;
        featureStructure = matchedPair.getGoldAnnotation();
      }
      if (featureStructure instanceof EventAnnotation) {
        EventAnnotation eventAnnotation = (EventAnnotation)featureStructure;
        String id = eventAnnotation.getExternalReference().getID();
        if (id.equals(eventType)) {
          golds.add(featureStructureTobeAdded);
        }
      }
    }
    FSArray array = new FSArray(jcas, golds.size());
    for (int i = 0; i < golds.size(); i++) {
      FeatureStructure featureStructure = golds.get(i);
      array.set(i, featureStructure);
    }
    return array;
  }

  /**
   * Maps each coreferent annotation to the others it is linked with. It takes the first linked
   * annotation of every set in each CoreferenceAnnotation and registers every pair in both
   * directions. For a chain A, B, C the map gets A to [B, C], B to [A, C] and C to [A, B]. An
   * annotation that appears in several chains collects entries from each, possibly with repeats.
   */
  public static HashMap<FeatureStructure, ArrayList<FeatureStructure>> createEquivalencyMap(
      JCas jcas, TypeSystem typeSystem) {
    HashMap<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap = new HashMap<FeatureStructure, ArrayList<FeatureStructure>>();
    FSIterator coreferenceIt = jcas.getFSIndexRepository().getAllIndexedFS(typeSystem.getType(CoreferenceAnnotation.class.getName()));
    while (coreferenceIt.hasNext()) {
      CoreferenceAnnotation coreferenceAnnotation = (CoreferenceAnnotation) coreferenceIt.next();
      FSArray linkedAnnotationSets = coreferenceAnnotation.getLinkedAnnotationSets();
      ArrayList<SemanticClassAnnotation> equivalentAnnotations = new ArrayList<SemanticClassAnnotation>();
      for (int i = 0; i < linkedAnnotationSets.size(); i++) {
        LinkedAnnotationSet linkedAnnotationSet = (LinkedAnnotationSet) linkedAnnotationSets.get(i);
        // Only index 0 of each linked set is taken, and the cast requires it to be a
        // SemanticClassAnnotation.
        SemanticClassAnnotation linkedAnnotation = (SemanticClassAnnotation) linkedAnnotationSet.getLinkedAnnotations(0);
        equivalentAnnotations.add(linkedAnnotation);
      }
      for (int i = 0; i < equivalentAnnotations.size(); i++) {
        SemanticClassAnnotation semanticClassAnnotationA = equivalentAnnotations.get(i);
        for (int j = i + 1; j < equivalentAnnotations.size(); j++) {
          SemanticClassAnnotation semanticClassAnnotationB = equivalentAnnotations.get(j);
          registerAppositions(equivalencyMap, semanticClassAnnotationA, semanticClassAnnotationB);
          registerAppositions(equivalencyMap, semanticClassAnnotationB, semanticClassAnnotationA);
        }
      }
    }
    return equivalencyMap;
  }

  /**
   * Appends B to A's list, creating the list on first use. Duplicates are not checked.
   */
  private static void registerAppositions(HashMap<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap,
      SemanticClassAnnotation semanticClassAnnotationA,
      SemanticClassAnnotation semanticClassAnnotationB) {
    ArrayList<FeatureStructure> arrayList = equivalencyMap.get(semanticClassAnnotationA);
    if(arrayList == null) {
      arrayList = new ArrayList<FeatureStructure>();
      equivalencyMap.put(semanticClassAnnotationA, arrayList);
    }
    arrayList.add(semanticClassAnnotationB);
  }

  /**
   * Orders annotations by begin, then by end, both ascending, so spans 5-9 and 5-12 sort 5-9
   * first. Annotations with the same span are ordered by the difference of their hash codes.
   */
  public static Comparator<Annotation> comparator = new Comparator<Annotation>() {
    @Override
    public int compare(Annotation o1, Annotation o2) {
      int diffBegin = o1.getBegin() - o2.getBegin();
      int diffEnd = o1.getEnd() - o2.getEnd();
      if (diffBegin != 0) {
        return diffBegin;
      } else if (diffEnd != 0) {
        return diffEnd;
      }
      return o1.hashCode() - o2.hashCode();
    }
  };

  /**
   * Characters at which soft boundary expansion stops: whitespace, the period, exclamation and
   * question marks, the comma, and double and single quotes.
   */
  public static Pattern spanExpansionPattern = Pattern.compile("[\\s.!?,\"']");

  /**
   * Takes the sofa feature out of the list that matches iterates, so the comparison does not
   * descend into the subject-of-analysis reference.
   */
  public static void removeSofaFeature(Type type, List<Feature> features) {
    Feature sofaFeature = type.getFeatureByBaseName("sofa");
    features.remove(sofaFeature);
  }

  /**
   * Decides a soft match for one boundary. For begin, it walks left from the second character
   * before the gold begin until it reaches a position covered by a span, a stop character or the
   * text start. It then steps one to the right, and the test begin matches if it lies at or after
   * that point. For end, it walks right from the second character after the gold end in the same
   * way and steps back one. The test end matches if it lies at or before that point.
   */
  private static boolean softSpanMatches(Collection<Annotation> existingSpans,
      String shortName, int goldVal, int testVal, String documentText) {
    boolean featuresMatched = true;
    if (shortName.equals("begin")) { // goldVal : gold, testVal : test
      int i;
      for (i = (goldVal - 1) - 1; i >= 0; i--) { // comparison with gold rather with test
        if (containsIndex(existingSpans, i)) {
          break;
        }
        if (spanExpansionPattern.matcher(documentText.substring(i, i+1)).matches()) {
          break;
        }
      }
      // Example: with gold begin 10 and a space at 8, the walk stops at 8 and moves to 9, so test
      // begins of 9 or more match. If there is no stop before the text start, the loop ends at -1
      // and every test begin matches.
      i++; // it is always the final processing to skip the forward space
      if (i <= testVal) { // match
        return true;
      } else {
        featuresMatched = false;
      }
    } else {
      int i;
      for (i = (goldVal + 1) + 1; i <= documentText.length(); i++) {
        if (containsIndex(existingSpans, i - 1)) {
          break;
        }
        if (spanExpansionPattern.matcher(documentText.substring(i - 1, i)).matches()) {
          break;
        }
      }
      // Example: with gold end 20 and a comma at 22, i stops at 23 and steps back to 22, so test
      // ends up to 22 match. Running off the end of the text leaves i at the text length.
      i--; // it is always the final processing to skip the backward space
      if (i >= testVal) {
        return true;
      } else {
        featuresMatched = false;
      }
    }
    return featuresMatched;
  }

  /**
   * Compares the argument arrays of binding events as sets, ignoring a numeric suffix of the linking relation IDs.
   * @param goldArray
   * @param testArray
   * @param equivalencyMap 
   * @return
   */
  private static boolean equalAsSetForBinding(FSArray goldArray,
                                              FSArray testArray, List<Feature> matchedFeatures, JCas jcas, Map<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap,
                                              Collection<Annotation> existingSpans) {
    // Ignored arguments are filtered from both sides first. The kept counts must then agree, and
    // two empty lists match.
    ArrayList golds = new ArrayList();
    ArrayList tests = new ArrayList();
    for(int i = 0; i < goldArray.size(); i++) {
      FeatureStructure goldElement = goldArray.get(i);
      if (isIgnored(goldElement)) continue; // ignore secondary arguments
      golds.add(goldElement);
    }
    for(int i = 0; i < testArray.size(); i++) {
      FeatureStructure testElement = testArray.get(i);
      if (isIgnored(testElement)) continue; // ignore secondary arguments
      tests.add(testElement);
    }
    if(golds.size() != tests.size()) return false;
    if (golds.size() == 0 && tests.size() == 0) {
      return true;
    }
    // Each gold argument is matched greedily against the remaining tests, and the first test that
    // matches is removed. The result is true only if every test was consumed.
    for (int i = 0; i < golds.size(); i++) {
      LinkedAnnotationSet gold = (LinkedAnnotationSet) golds.get(i);
      ExternalReference linkingRelation = gold.getLinkingRelation();
      String id = linkingRelation.getID();
      // checks if it has a number suffix
      try {
        // One trailing digit is cut in place on the shared ExternalReference, so IDs X1 and X2
        // both compare as X. An ID ending in 12 still keeps its 1.
        Integer.parseInt(id.substring(id.length() - 1)); // number suffix
        linkingRelation.setID(id.substring(0, id.length() - 1)); // remove it for comparison
      } catch (NumberFormatException e) {
        // no number suffix
      }
      for (int j = 0; j < tests.size(); j++) {
        LinkedAnnotationSet test = (LinkedAnnotationSet) tests.get(j);
        ExternalReference linkingRelationTest = test.getLinkingRelation();
        String idTest = linkingRelationTest.getID();
        try {
          Integer.parseInt(idTest.substring(idTest.length() - 1)); // number suffix
          linkingRelationTest.setID(idTest.substring(0, idTest.length() - 1)); // remove it for comparison
        } catch (NumberFormatException e) {
          // no number suffix
        }
        // compares both of them
        if (elementMatches(gold, test, matchedFeatures, jcas,
                equivalencyMap, existingSpans)) {
          tests.remove(j);
          // Every temporary ID change is undone before moving on, because these ExternalReferences
          // belong to the CAS and later comparisons read them.
          linkingRelationTest.setID(idTest); // restore it if it is matched and removed from all the tests
          break;
        } else {
          linkingRelationTest.setID(idTest); // restore it anyway
        }
      }
      linkingRelation.setID(id); // restore it anyway
    }
    return tests.isEmpty();
  }

  /**
   * Compares two argument arrays position by position after both drop ignored entries, so order
   * matters: the i-th kept gold must match the i-th kept test. Differing kept counts fail at once.
   */
  private static boolean equalArray(FSArray goldArray,
                                    FSArray testArray, List<Feature> matchedFeatures, JCas jcas, Map<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap,
                                    Collection<Annotation> existingSpans) {
    ArrayList golds = new ArrayList();
    ArrayList tests = new ArrayList();
    for(int i = 0; i < goldArray.size(); i++) {
      FeatureStructure goldElement = goldArray.get(i);
      if (isIgnored(goldElement)) continue; // ignore secondary arguments
      golds.add(goldElement);
    }
    for(int i = 0; i < testArray.size(); i++) {
      FeatureStructure testElement = testArray.get(i);
      if (isIgnored(testElement)) continue; // ignore secondary arguments
      tests.add(testElement);
    }
    if(golds.size() != tests.size()) return false;
    if (golds.size() == 0 && tests.size() == 0) {
      return true;
    }
    for(int i = 0; i < golds.size(); i++) {
      Object gold = golds.get(i);
      Object test = tests.get(i);
      if(!elementMatches((FeatureStructure)gold, (FeatureStructure)test, matchedFeatures,
              jcas, equivalencyMap, existingSpans))
        return false;
    }
    return true;
  }

  /**
   * Two nulls match and a single null does not. Otherwise both must have the same type, and
   * matches then compares them feature by feature under the gold's type.
   */
  private static boolean elementMatches(FeatureStructure goldElement,
      FeatureStructure testElement, List<Feature> matchedFeatures, JCas jcas, Map<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap,
      Collection<Annotation> existingSpans) {
    if (goldElement == null && testElement == null) {
      if (D.d)
        System.out.println("both null! " + Thread.currentThread().getStackTrace()[1]);
      return true;
    } else if (goldElement != null && testElement != null) {
      // continue
    } else {
      // only one of them is null
      return false;
    }
    if (!goldElement.getType().equals(testElement.getType())) {
      return false;
    }
    if (!matches(goldElement, testElement, goldElement.getType(), matchedFeatures, jcas, equivalencyMap, existingSpans))
      return false;
    return true;
  }

  /**
   * Treats an element as not counted when it is null, or when it is a LinkedAnnotationSet that
   * meets any of three conditions. Its first linked annotation is null, or that annotation's class
   * is exactly NamedEntity (subclasses such as Protein pass this class-name test), or its relation
   * ID starts with Site, CSite, ToLoc or AtLoc.
   */
  private static boolean isIgnored(FeatureStructure goldElement) {
    if (goldElement instanceof LinkedAnnotationSet) {
      LinkedAnnotationSet linkedAnnotationSet = (LinkedAnnotationSet)goldElement;
      FSArray linkedAnnotations = linkedAnnotationSet.getLinkedAnnotations();
      FeatureStructure featureStructure = linkedAnnotations.get(0);
      if (featureStructure == null) {
        return true;
      }
      if (featureStructure.getClass().getName().equals(NamedEntity.class.getName())) {
        return true;
      }
      String id = linkedAnnotationSet.getLinkingRelation().getID();
      if(id.startsWith("Site") || id.startsWith("CSite")
      || id.startsWith("ToLoc") || id.startsWith("AtLoc")) {
        return true;
      }
    }
    return goldElement == null; // ignore secondary arguments
  }

  /**
   * For soft matching: tells whether any of the given spans covers the cursor position.
   * @param existingSpans
   * @param cursor
   * @return
   */
  public static boolean containsIndex(Collection<Annotation> existingSpans, int cursor) {
    // Both span ends count as covered, so a span 4-9 covers cursors 4 through 9.
    Iterator<Annotation> iterator = existingSpans.iterator();
    while(iterator.hasNext()) {
      Annotation next = iterator.next();
      if (next.getBegin() <= cursor && cursor <= next.getEnd()) return true;
    }
    return false;
  }

  /**
   * Compares two feature structure based on recursive traversal of features and comparison of
   * every atomic elements.
   * 
   * @param gold
   * @param test
   * @param comparingType type whose features are compared
   * @param matchedFeatures collects the matched features
   * @param jcas
   * @param equivalencyMap
   * @param existingSpans spans used for soft matching of begin and end, or null
   * @return
   */
  public static boolean matches(FeatureStructure gold,
                                FeatureStructure test,
                                Type comparingType,
                                List<Feature> matchedFeatures, JCas jcas,
                                Map<FeatureStructure, ArrayList<FeatureStructure>> equivalencyMap,
                                Collection<Annotation> existingSpans) {
    // Identity, or a coreference equivalence registered under the gold side, counts as a match
    // before any feature is examined.
    if(gold.equals(test)) return true;
    ArrayList<FeatureStructure> equivGolds = equivalencyMap.get(gold);
    if(equivGolds != null && equivGolds.contains(test)) return true;
    // Every feature is visited even after a mismatch. matchedFeatures thus receives each feature
    // that agreed, at any depth, while featuresMatched records whether any feature failed.
    List features = comparingType.getFeatures();
    removeSofaFeature(comparingType, features);
    boolean featuresMatched = true;
    for (int j = 0; j < features.size(); j++) {
      Feature feature = (Feature) features.get(j);
      Type range = feature.getRange();
       if (range.isPrimitive()) {
        // With a non-empty span list, begin and end go through softSpanMatches. Other primitives,
        // or all primitives when the list is null or empty, are compared by their string values,
        // and two nulls agree.
        if (existingSpans != null && !existingSpans.isEmpty()) {
	        String shortName = feature.getShortName();
	        if (shortName.equals("begin") || shortName.equals("end")) {
	      		int goldVal = gold.getIntValue(feature);
	      		int testVal = test.getIntValue(feature);
	      		String documentText = jcas.getDocumentText();
	      		if (softSpanMatches(existingSpans, shortName, goldVal,
							testVal, documentText)) {
							    matchedFeatures.add(feature);
	      			continue;
	      		} else {
	      			featuresMatched = false;
	      		}
	      		continue;
	      	}
        }
        String goldVal = gold.getFeatureValueAsString(feature);
        String testVal = test.getFeatureValueAsString(feature);
        if (goldVal == null && testVal == null) {
          continue;
        } else if (goldVal != null && testVal != null) {
          if (!goldVal.equals(testVal)) {
            featuresMatched = false;
            continue;
          }
        } else { // either goldVal or testVal is null while the other is non-null
          featuresMatched = false;
          continue;
        }
        matchedFeatures.add(feature);
        continue;
      }
      // For reference-valued features, two nulls agree and a single null fails.
      FeatureStructure goldFS = gold.getFeatureValue(feature);
      FeatureStructure testFS = test.getFeatureValue(feature);
      if (goldFS == null && testFS == null) {
        continue;
      } else if (goldFS != null && testFS != null) {
      } else {
        featuresMatched = false;
        continue;
      }
      // FSArrays on two Binding events are compared as sets, and other FSArrays are compared in
      // order. Other array kinds must have equal string forms element by element.
      if (range.isArray()) {
        if (goldFS instanceof FSArray && testFS instanceof FSArray) {
          FSArray goldArray = (FSArray)goldFS;
          FSArray testArray = (FSArray)testFS;
          if (isBindingEvents(gold, test)) {
            if (!equalAsSetForBinding(goldArray, testArray, matchedFeatures,
                    jcas, equivalencyMap, existingSpans)) {
              featuresMatched = false;
            } else {
              matchedFeatures.add(feature);
            }
          } else if (!equalArray(goldArray, testArray, matchedFeatures, jcas, equivalencyMap, existingSpans)) {
            featuresMatched = false;
          } else {
            matchedFeatures.add(feature);
          }
        } else {
          CommonArrayFS goldArray = (CommonArrayFS)goldFS;
          CommonArrayFS testArray = (CommonArrayFS)testFS;
          if(Arrays.deepEquals(goldArray.toStringArray(), testArray.toStringArray())) {
            matchedFeatures.add(feature);
          } else {
            featuresMatched = false;
          }
        }
        continue;
      }
      // Any other reference is compared recursively under the feature's range type, so nested
      // structures are checked to full depth.
      if (!matches(goldFS, testFS, range, matchedFeatures,
          jcas, equivalencyMap, existingSpans))
      {
        featuresMatched = false;
      } else {
        matchedFeatures.add(feature);
      }
    }
    return featuresMatched;
  }

  /**
   * True only when both structures are EventAnnotations whose external reference ID is exactly
   * Binding.
   */
  private static boolean isBindingEvents(FeatureStructure gold, FeatureStructure test) {
    if (gold instanceof EventAnnotation && test instanceof EventAnnotation) {
      EventAnnotation goldEvent = (EventAnnotation)gold;
      EventAnnotation testEvent = (EventAnnotation)test;
      if (goldEvent.getExternalReference().getID().equals("Binding")
              && testEvent.getExternalReference().getID().equals("Binding")) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  /**
   * Returns the cached SortedAnnotations for the group, building and storing one on the first
   * request, so each group is sorted once per map.
   */
  private StatisticalAnnotationComparator.SortedAnnotations getSortedAnnotations(AnnotationGroup goldGroup, Type typeToBeCompared, HashMap<AnnotationGroup, StatisticalAnnotationComparator.SortedAnnotations> groupToSortedMap, TypeSystem typeSystem) {
    StatisticalAnnotationComparator.SortedAnnotations sortedAnnotations = groupToSortedMap.get(goldGroup);
    if(sortedAnnotations == null) {
      sortedAnnotations = new StatisticalAnnotationComparator.SortedAnnotations(goldGroup, typeToBeCompared, typeSystem);
      groupToSortedMap.put(goldGroup, sortedAnnotations);
    }
    return sortedAnnotations;
  }
}
