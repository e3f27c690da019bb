/*
 * Runs an external event-extraction pipeline on each CAS document by exchanging files in a
 * temporary directory. initialize loads the predictors and creates that directory, and it must run
 * before process. process writes the document text, the sentence-split text, named entities and
 * the Enju parse as standoff files, then calls the entity, binary event, complex event and hedge
 * predictors in that order on one base path. It then reads the .split.a2t1 result lines, keyed by
 * ids, into NamedEvent, NamedEventParticipant and EventMetaknowledge annotations. The directory is
 * emptied after the result file is read and removed in destroy.
 */
package org.welberen.fenbelia.eventmine;

import config.Config;
import config.ConfigMap;

import cui.BinaryEventPredictor;
import cui.ComplexEventPredictor;
import cui.EventHedgePredictor;
import cui.NamedEntityPredictor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuToken;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.resource.ResourceInitializationException;
import org.ixnomex.shared.semantic.NamedEntity;
import org.ixnomex.shared.syntactic.Sentence;

import uk.ac.fenbelia.uima.cas.semantic.Event;
import uk.ac.fenbelia.uima.cas.semantic.EventMetaknowledge;
import uk.ac.fenbelia.uima.cas.semantic.NamedEvent;
import uk.ac.fenbelia.uima.cas.semantic.NamedEventParticipant;
import uk.ac.fenbelia.uima.utils.AnnotationSorter;
import uk.ac.fenbelia.uima.utils.EnjuTagSorter;

public class WelberenEventMine extends JCasAnnotator_ImplBase
{
  /**
   * Keys are upper-cased entity type ids. A key mapped to null and a key missing from the map both
   * make get return null, and process skips such entities. Several source names share one label,
   * for example DATE and TIME both give timex2.
   */
  private static final Map<String, String> NE_MAP = new HashMap<String, String>()
  {{
    put("PERSON", "PER");
    put("PER", "PER");
    put("NORP", null);
    put("FACILITY", "FAC");
    put("FAC", "FAC");
    put("ORGANIZATION", "ORG");
    put("ORG", "ORG");
    put("GPE", "GPE");
    put("LOCATION", "LOC");
    put("LOC", "LOC");
    put("PRODUCT", null);
    put("EVENT", null);
    put("WORK_OF_ART", null);
    put("LAW", null);
    put("LANGUAGE", null);
    put("TIMEX2", "timex2");
    put("DATE", "timex2");
    put("TIME", "timex2");
    put("NUMERIC", "Numeric");
    put("PERCENT", "Numeric");
    put("MONEY", "Numeric");
    put("QUANTITY", "Numeric");
    put("ORDINAL", "Numeric");
    put("CARDINAL", "Numeric");
  }};

  /**
   * These fields stay null until initialize succeeds; process uses them without a check.
   */
  private NamedEntityPredictor namedEntityPredictor = null;
  private BinaryEventPredictor binaryEventPredictor = null;
  private ComplexEventPredictor complexEventPredictor = null;
  private EventHedgePredictor eventHedgePredictor = null;
  private File tempResultDir = null;

  @Override
  public void initialize(UimaContext aContext)
    throws ResourceInitializationException
  {
    super.initialize(aContext);
    try
    {
      // The "modelDir" resource must resolve to a path on the local file system. It holds dict,
      // config/Config.txt and model.
      URI modelDirUri = aContext.getResourceURI("modelDir");
      File modelDir = new File(modelDirUri.getPath());
      File dictDir = new File(modelDir, "dict");
      File configDir = new File(modelDir, "config");
      File configFile = new File(configDir, "Config.txt");
      File modelModelDir = new File(modelDir, "model");
      ConfigMap configMap = new ConfigMap(new FileReader(configFile));
      // DICT_FOLDER is overridden only when the bundled dict folder exists and the config already
      // defines the key. The trailing slash keeps the value in directory form.
      if (dictDir.exists() && configMap.containsKey("DICT_FOLDER"))
      {
        configMap.set("DICT_FOLDER", dictDir.getAbsolutePath() + "/");
      }
      Config config = new Config(configMap);

      // The model folder is passed with a trailing separator, in the same directory form as
      // DICT_FOLDER.
      config.setTrainFolder(modelModelDir.getAbsolutePath() + File.separator);
      config.outputTestVector(false);
      namedEntityPredictor = new NamedEntityPredictor(config, null);
      binaryEventPredictor = new BinaryEventPredictor(config, null);
      complexEventPredictor = new ComplexEventPredictor(config, null);
      eventHedgePredictor = new EventHedgePredictor(config, null);

      // createTempFile reserves a unique name. Deleting that file and then calling mkdirs turns
      // the name into a directory for this instance.
      tempResultDir = File.createTempFile("eventMine", "results");
      tempResultDir.delete();
      tempResultDir.mkdirs();
    }
    catch(Exception e)
    {
      throw new ResourceInitializationException(e);
    }
  }

  /**
   * Appends ` tag="value"` with a leading space, for example ` cat="NP"`, and writes nothing for a
   * null value, so absent attributes are simply left out of the line.
   */
  private void writeAttr(PrintWriter writer, String tag, Object value)
  {
    if (value != null)
    {
      writer.print(" " + tag + "=\"" + value.toString() + "\"");
    }
  }

  /**
   * Deletes depth first, so each subdirectory is empty before its own delete call. The directory
   * passed in is itself kept.
   */
  private void clearResults(File directory)
  {
    for (File file: directory.listFiles())
    {
      if (file.isDirectory())
      {
        clearResults(file);
      }
      file.delete();
    }
  }

  @Override
  public void process(JCas cas)
    throws AnalysisEngineProcessException
  {
    AnnotationIndex<Annotation> sentences = cas.getAnnotationIndex(EnjuSentence.type);
    AnnotationIndex<Annotation> entityIndex = cas.getAnnotationIndex(NamedEntity.type);
    AnnotationIndex<Annotation> enjuConsIndex = cas.getAnnotationIndex(EnjuConstituent.type);
    AnnotationIndex<Annotation> enjuToksIndex = cas.getAnnotationIndex(EnjuToken.type);

    // entities and the merged Enju list are ordered by the shared sorters, and the standoff lines
    // below are written in that order.
    List<Annotation> entities = AnnotationSorter.sort(entityIndex);
    List<Annotation> enjuTags =
      AnnotationSorter.toList(sentences, enjuConsIndex, enjuToksIndex);

    Collections.sort(enjuTags, new EnjuTagSorter());

    // Maps standoff ids to CAS annotations. Input entities are stored under T ids and parsed
    // events under E ids; event arguments and metaknowledge are later resolved through this map.
    Map<String, Annotation> targets = new HashMap<String, Annotation>();

    try
    {
      // The empty temp file only supplies a unique base name. Its sibling files (.txt, .split.txt,
      // .split.gold.so, .split.enju.so) carry the input, and the predictors receive the file's
      // absolute path.
      File tempFile = File.createTempFile("inputFile",
                                          "",
                                          tempResultDir);
      PrintWriter writer = new PrintWriter(new File(tempResultDir, tempFile.getName() + ".txt"));
      writer.println(cas.getDocumentText());
      writer.close();

      writer = new PrintWriter(new File(tempResultDir, tempFile.getName() + ".split.txt"));
      // Writes one line per EnjuSentence, so line breaks mark sentence boundaries in the split
      // file.
      for (Annotation sentence : sentences)
      {
        writer.println(sentence.getCoveredText());
      }
      writer.close();


      // Counts only entities that are actually written, so the ids run without gaps as T0, T1, T2.
      int entityCount = 0;
      writer = new PrintWriter(new File(tempResultDir,
                                        tempFile.getName() + ".split.gold.so"));
      // The first standoff line spans the whole document, from 0 to its length, as one article
      // element.
      writer.println("0\t" + cas.getDocumentText().length() + "\tarticle\tpmid=\"an_article\"");
      Set<String> seenEntities = new HashSet<String>();
      for (Annotation entity : entities)
      {
        NamedEntity ent = (NamedEntity)entity;
        String type = ent.getExternalReference().getID();
        // A type id of "date" is upper-cased to DATE and maps to timex2, while NORP maps to null
        // and the entity is skipped.
        String mappedType = NE_MAP.get(type.toUpperCase());
        if (mappedType != null)
        {
          String entString = ent.getBegin() + ":" + ent.getEnd() + ":" + mappedType;
          // Duplicates are judged on span plus mapped label. PERSON and PER on 5-10 both give
          // "5:10:PER", so the second is dropped, but one span with two different labels is
          // written twice.
          if (!seenEntities.contains(entString))
          {
            seenEntities.add(entString);
            writer.print(ent.getBegin());
            writer.print("\t");
            writer.print(ent.getEnd());
            writer.print("\t");
            writer.print(mappedType);
            writer.print("\t");
            writer.println("id=\"T" + entityCount + "\"");
            targets.put("T" + entityCount, entity);
            entityCount++;
          }
        }
      }
      writer.close();

      writer = new PrintWriter(new File(tempResultDir,
                                        tempFile.getName() + ".split.enju.so"));
      for (Annotation enjuAnn : enjuTags)
      {
        writer.print(enjuAnn.getBegin());
        writer.print("\t");
        writer.print(enjuAnn.getEnd());
        writer.print("\t");
        if (enjuAnn instanceof EnjuSentence)
        {
          EnjuSentence sentence = (EnjuSentence)enjuAnn;
          writer.print("sentence");
          writeAttr(writer, "id", sentence.getId());
          writeAttr(writer, "parse_status", sentence.getParseStatus());
          writer.println();
        }
        else if (enjuAnn instanceof EnjuConstituent)
        {
          EnjuConstituent cons = (EnjuConstituent)enjuAnn;
          writer.print("cons");
          writeAttr(writer, "id", cons.getId());
          writeAttr(writer, "cat", cons.getCat());
          writeAttr(writer, "xcat", cons.getXcat());
          writeAttr(writer, "head", cons.getHeadId());
          writeAttr(writer, "sem_head", cons.getSemHeadId());
          writeAttr(writer, "schema", cons.getSchema());
          writer.println();
        }
        else if (enjuAnn instanceof EnjuToken)
        {
          EnjuToken tok = (EnjuToken)enjuAnn;
          writer.print("tok");
          writeAttr(writer, "id", tok.getId());
          writeAttr(writer, "cat", tok.getCat());
          writeAttr(writer, "pos", tok.getPosString());
          writeAttr(writer, "base", tok.getBase());
          writeAttr(writer, "lexentry", tok.getLexEntry());
          writeAttr(writer, "pred", tok.getPred());
          writeAttr(writer, "tense", tok.getTense());
          writeAttr(writer, "aspect", tok.getAspect());
          writeAttr(writer, "voice", tok.getVoice());
          writeAttr(writer, "aux", tok.getAux());
          writeAttr(writer, "arg1", tok.getArg1Id());
          writeAttr(writer, "arg2", tok.getArg2Id());
          writeAttr(writer, "arg3", tok.getArg3Id());
          writeAttr(writer, "arg4", tok.getArg4Id());
          writer.println();
        }
      }
      writer.close();

      // All four predictors share one base path; the results are read afterwards from the
      // .split.a2t1 sibling.
      namedEntityPredictor.processDocument(tempFile.getAbsolutePath());
      binaryEventPredictor.processDocument(tempFile.getAbsolutePath());
      complexEventPredictor.processDocument(tempFile.getAbsolutePath());
      eventHedgePredictor.processDocument(tempFile.getAbsolutePath());

      // events keeps the file order, and eventIds maps each event back to its E id so its raw
      // argument parts can be found again.
      Map<String, Trigger> triggers = new HashMap<String,Trigger>();
      Map<String, String[]> arguments = new HashMap<String, String[]>();
      List<String[]> metaknowledge = new ArrayList<String[]>();
      List<NamedEvent> events = new ArrayList<NamedEvent>();
      Map<NamedEvent, String> eventIds = new HashMap<NamedEvent,String>();

      File resultFile = new File(tempResultDir,
                                 tempFile.getName() + ".split.a2t1");
      BufferedReader reader = new BufferedReader(
        new InputStreamReader(new FileInputStream(resultFile)));
      try
      {
        // Each line must contain a tab, or parts[1] throws and the whole document fails. Ids
        // starting with anything other than T, E or A are ignored.
        for (String line = reader.readLine(); line != null; line = reader.readLine())
        {
          System.err.println("EventMine Results: " + line);
          String[] parts = line.split("\t");
          String id = parts[0];
          String tag = parts[1];
          if (id.startsWith("T"))
          {
            // A tag "Binding 10 17" gives a trigger of type Binding spanning 10 to 17. Triggers go
            // only into their own map, so a T id used as an event argument resolves through
            // targets to the input entity with that id.
            String[] triggerParts = tag.split(" ");
            Trigger trigger = new Trigger(Integer.parseInt(triggerParts[1]),
                                          Integer.parseInt(triggerParts[2]),
                                          triggerParts[0]);
            triggers.put(id, trigger);
          }
          else if (id.startsWith("E"))
          {
            // For "Binding:T5 Theme:T0" the first part names the trigger after the colon, here T5.
            // That trigger line must come before the event line, otherwise the
            // NullPointerException below aborts the document.
            String[] eventParts = tag.split(" ");
            NamedEvent event = new NamedEvent(cas);
            String trigger = eventParts[0];
            trigger = trigger.split(":")[1];
            Trigger eventTrigger = triggers.get(trigger);
            if (eventTrigger == null)
            {
              throw new NullPointerException("Missing event trigger " + trigger);
            }
            event.setBegin(eventTrigger.getBegin());
            event.setEnd(eventTrigger.getEnd());
            event.setName(eventTrigger.getEventType());
            // Events are stored in targets now but their arguments are resolved only after every
            // line is read. This lets an event refer to another event that appears later in the
            // file.
            targets.put(id, event);
            arguments.put(id, eventParts);
            eventIds.put(event, id);
            events.add(event);
          }
          else if (id.startsWith("A"))
          {
            // Each A line is expected to split into at least a name, an event id and a value. A
            // shorter line fails when its parts are read after parsing.
            String[] metaParts = tag.split(" ");
            metaknowledge.add(metaParts);
          }
        }
      }
      finally
      {
        // The reader is closed and the temp files are deleted even when parsing throws. Nothing
        // has been added to the CAS indexes at that point.
        reader.close();
        clearResults(tempResultDir);
      }


      for (Event event : events)
      {
        String id = eventIds.get(event);
        String[] eventParts = arguments.get(id);
        List<NamedEventParticipant> participants = new ArrayList<NamedEventParticipant>();
        // Index 0 is the trigger part, so arguments start at 1. "Theme:T0,T1" yields two
        // participants, each with the role Theme.
        for (int i = 1; i < eventParts.length; i++)
        {
          String[] argParts = eventParts[i].split(":");
          String role = argParts[0];
          String[] argTargets = argParts[1].split(",");
          for (int j = 0; j < argTargets.length; j++)
          {
            Annotation targetAnnotation = targets.get(argTargets[j]);
            if (targetAnnotation != null)
            {
              NamedEventParticipant participant = new NamedEventParticipant(cas);
              participant.setName(role);
              participant.setTarget(targetAnnotation);
              participants.add(participant);
            }
            else
            {
              // An unresolved target aborts the rest of the document, but events already added to
              // the indexes in earlier iterations stay there.
              throw new NullPointerException("Target " + argTargets[j] + " not found");
            }
          }
        }
        // The participant list is copied into a CAS FSArray of exactly that size before it is
        // attached to the event.
        FSArray eventParticipants = new FSArray(cas, participants.size());
        for (int i = 0; i < participants.size(); i++)
        {
          eventParticipants.set(i, participants.get(i));
        }
        event.setParticipants(eventParticipants);
        // An event is indexed only after its participants are set. Events never reached by this
        // loop are created but never indexed.
        event.addToIndexes();
      }

      for (String[] metaParts : metaknowledge)
      {
        String metaName = metaParts[0];
        String metaEvent = metaParts[1];
        String metaValue = metaParts[2];
        System.err.println("Adding metaknowledge " + metaEvent + " " +
          metaName + "=" + metaValue);
        Annotation target = targets.get(metaEvent);
        // Metaknowledge is attached only when the id resolves to an event. Entity ids and unknown
        // ids are just logged.
        if (target instanceof Event)
        {
          EventMetaknowledge meta = new EventMetaknowledge(cas);
          meta.setEvent((Event)target);
          meta.setName(metaName);
          meta.setValue(metaValue);
          meta.addToIndexes();
        }
        else
        {
          System.err.println("Failed to find event " + metaEvent);
        }
      }
    }
    catch(Exception e)
    {
      throw new AnalysisEngineProcessException(e);
    }
  }

  @Override
  public void destroy()
  {
    // Files are deleted first because File.delete does not remove a directory that still has
    // contents.
    clearResults(tempResultDir);
    tempResultDir.delete();
  }

}
