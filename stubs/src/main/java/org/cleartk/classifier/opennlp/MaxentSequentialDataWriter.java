/*
 * Part of the org.cleartk stand-in (the ClearTK release with this API is not served): writes sequences as maxent
 * training data, one line per instance: the outcome, then tab-separated name and number pairs of
 * its features and of the outcomes before it (CleartkSequentialAnnotator.previousOutcomeFeatures).
 */
package org.cleartk.classifier.opennlp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.cleartk.CleartkException;
import org.cleartk.classifier.Feature;
import org.cleartk.classifier.Instance;
import org.cleartk.classifier.CleartkSequentialAnnotator;
import org.cleartk.classifier.encoder.features.NameNumber;
import org.cleartk.classifier.encoder.features.NameNumberFeaturesEncoder;
import org.cleartk.classifier.jar.Train;

public class MaxentSequentialDataWriter<T> {

  public static final String TRAINING_DATA = "training-data.maxent";

  private final NameNumberFeaturesEncoder featuresEncoder = new NameNumberFeaturesEncoder();

  private final PrintWriter writer;

  public MaxentSequentialDataWriter(File outputDirectory, boolean compress) throws IOException {
    outputDirectory.mkdirs();
    new File(outputDirectory, TRAINING_DATA).delete();
    new File(outputDirectory, TRAINING_DATA + ".gz").delete();
    OutputStream out = new FileOutputStream(new File(outputDirectory, TRAINING_DATA + (compress ? ".gz" : "")));
    writer = new PrintWriter(new OutputStreamWriter(compress ? new GZIPOutputStream(out) : out, StandardCharsets.UTF_8));
    Train.writeClassifierBuilder(outputDirectory, MaxentClassifierBuilder.class);
  }

  public void writeSequence(List<Instance<T>> instances) throws CleartkException {
    List<T> outcomes = new ArrayList<T>();
    for (Instance<T> instance : instances) {
      List<Feature> features = new ArrayList<Feature>(instance.getFeatures());
      features.addAll(CleartkSequentialAnnotator.previousOutcomeFeatures(outcomes));
      StringBuilder line = new StringBuilder(String.valueOf(instance.getOutcome()));
      for (NameNumber nameNumber : featuresEncoder.encodeAll(features)) {
        line.append('\t').append(nameNumber.name).append('\t').append(nameNumber.number);
      }
      writer.println(line);
      outcomes.add(instance.getOutcome());
    }
  }

  /**
   * This only closes the data and writes no encoders file, unlike ClearTK's data writers, which
   * also save their feature and outcome encoders for the model jar.
   */
  public void finish() throws IOException {
    writer.close();
  }
}
