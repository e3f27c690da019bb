/*
 * Part of the org.cleartk stand-in (the ClearTK release with this API is not served): trains a GIS model (opennlp
 * maxent, 100 iterations, cutoff 1) from the maxent training data of a directory into
 * delegated-model/model.jar there, and puts the same model in the directory's model.jar.
 */
package org.cleartk.classifier.opennlp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import opennlp.maxent.GIS;
import opennlp.maxent.GISModel;
import opennlp.maxent.io.BinaryGISModelWriter;
import opennlp.model.Event;
import opennlp.model.ListEventStream;
import opennlp.model.OnePassRealValueDataIndexer;

import org.cleartk.classifier.Classifier;
import org.cleartk.classifier.jar.BuildJar;
import org.cleartk.classifier.jar.ClassifierBuilder;

public class MaxentClassifierBuilder implements ClassifierBuilder<String> {

  public static final String MODEL_NAME = "model.maxent";

  public static final String DELEGATED_MODEL = "delegated-model";

  /**
   * The args are ignored here and training always runs 100 GIS iterations with cutoff 1, whereas
   * ClearTK's maxent builder passes its arguments on to the opennlp trainer.
   */
  public void train(File dir, String[] args) throws Exception {
    File data = new File(dir, MaxentSequentialDataWriter.TRAINING_DATA);
    InputStream in = data.exists() ? new FileInputStream(data)
        : new GZIPInputStream(new FileInputStream(new File(dir, MaxentSequentialDataWriter.TRAINING_DATA + ".gz")));
    List<Event> events = new ArrayList<Event>();
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    for (String line; (line = reader.readLine()) != null;) {
      String[] fields = line.split("\t");
      String[] context = new String[fields.length / 2];
      float[] values = new float[context.length];
      for (int i = 0; i < context.length; i++) {
        context[i] = fields[2 * i + 1];
        values[i] = Float.parseFloat(fields[2 * i + 2]);
      }
      events.add(new Event(fields[0], context, values));
    }
    reader.close();
    GISModel model = GIS.trainModel(100, new OnePassRealValueDataIndexer(new ListEventStream(events), 1));
    File delegatedDir = new File(dir, DELEGATED_MODEL);
    delegatedDir.mkdirs();
    new BinaryGISModelWriter(model, new File(delegatedDir, MODEL_NAME)).persist();
  }

  public void buildJar(File dir, String[] args) throws Exception {
    File delegatedDir = new File(dir, DELEGATED_MODEL);
    File modelFile = new File(delegatedDir, MODEL_NAME);
    for (File jarDir : new File[] { delegatedDir, dir }) {
      BuildJar.OutputStream jar = new BuildJar.OutputStream(jarDir);
      jar.write(MODEL_NAME, modelFile);
      jar.close();
    }
  }

  public Class<? extends Classifier<String>> getClassifierClass() {
    return MaxentClassifier.class;
  }
}
