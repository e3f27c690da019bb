/*
 * Writes five word/tag instances through the LIBLINEAR data writer into a temporary folder, trains
 * from that folder with the Train command line, and checks the header of the model packed into
 * model.jar. The writer must be finished before Train.main runs, since training reads the data the
 * writer left in the same directory and writes the jar back there.
 */
package org.cleartk.classifier.liblinear;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.cleartk.classifier.Feature;
import org.cleartk.classifier.Instance;
import org.cleartk.classifier.jar.Train;

public class MultiClassLIBLINEARClassifierBuilderTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void trainsAModelJarFromTheDataItsWriterWrote() throws Exception {
    File dir = folder.getRoot();
    MultiClassLIBLINEARDataWriter writer = new MultiClassLIBLINEARDataWriter(dir);
    String[][] data = { { "the", "DT" }, { "a", "DT" }, { "cell", "NN" }, { "gene", "NN" }, { "binds", "VBZ" } };
    for (String[] wordAndTag : data) {
      Instance<String> instance = new Instance<String>();
      instance.add(new Feature("word", wordAndTag[0]));
      // Each instance carries a string feature with the word itself and a numeric feature with its
      // length, so the five words give five word features plus one length feature.
      instance.add(new Feature("length", wordAndTag[0].length()));
      instance.setOutcome(wordAndTag[1]);
      writer.write(instance);
    }
    writer.finish();

    // Train.main takes only the directory and is expected to leave model.jar beside the training
    // data.
    Train.main(dir.getPath());

    JarFile jar = new JarFile(new File(dir, "model.jar"));
    String model = new String(jar.getInputStream(jar.getEntry("model.liblinear")).readAllBytes(), StandardCharsets.UTF_8);
    jar.close();
    // The three distinct tags DT, NN and VBZ give nr_class 3; nr_feature 6 matches five distinct
    // word values plus the single length feature. Passing the model text as the message shows the
    // whole header when the check fails.
    assertTrue(model, model.contains("nr_class 3") && model.contains("nr_feature 6"));
  }
}
