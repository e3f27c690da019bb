/*
 * Stand-in for org.cleartk.classifier.libsvm.MultiClassLIBSVMDataWriter (the ClearTK release with this API is not served): writes String-outcome instances to training-data.libsvm in a
 * directory, as "label index:value ..." lines (labels and feature indexes numbered from 1 in order
 * of first use), and names the default classifier builder there for jar.Train.
 */
package org.cleartk.classifier.libsvm;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.cleartk.CleartkException;
import org.cleartk.classifier.Instance;
import org.cleartk.classifier.encoder.features.FeatureVectorEncoder;
import org.cleartk.classifier.jar.ClassifierBuilder;
import org.cleartk.classifier.jar.Train;

public class MultiClassLIBSVMDataWriter {

  public static final String TRAINING_DATA = "training-data.libsvm";

  private final File outputDirectory;

  private final PrintWriter writer;

  private final FeatureVectorEncoder featuresEncoder = new FeatureVectorEncoder();

  private final Map<String, Integer> labels = new HashMap<String, Integer>();

  public MultiClassLIBSVMDataWriter(File outputDirectory) throws IOException {
    this.outputDirectory = outputDirectory;
    outputDirectory.mkdirs();
    writer = new PrintWriter(new File(outputDirectory, TRAINING_DATA), "UTF-8");
  }

  public void write(Instance<String> instance) throws CleartkException {
    Integer label = labels.get(instance.getOutcome());
    if (label == null) {
      label = labels.size() + 1;
      labels.put(instance.getOutcome(), label);
    }
    StringBuilder line = new StringBuilder(label.toString());
    for (Map.Entry<Integer, Double> entry : featuresEncoder.encodeAll(instance.getFeatures())) {
      line.append(' ').append(entry.getKey()).append(':').append(entry.getValue());
    }
    writer.println(line);
  }

  public void finish() throws IOException {
    writer.close();
    Train.writeClassifierBuilder(outputDirectory, getDefaultClassifierBuilderClass());
  }

  public Class<? extends ClassifierBuilder<String>> getDefaultClassifierBuilderClass() {
    return MultiClassLIBSVMClassifierBuilder.class;
  }
}
