/*
 * Stand-in for org.cleartk.classifier.jar.Train (the ClearTK release with this API is not served):
 * Train <dir> [builder args...] trains a model from the training data that a data writer left in
 * dir, with the classifier builder the writer named there, and builds dir's model.jar.
 */
package org.cleartk.classifier.jar;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class Train {

  public static final String BUILDER_FILE = "classifier-builder";

  public static void writeClassifierBuilder(File dir, Class<?> builderClass) throws IOException {
    Files.write(new File(dir, BUILDER_FILE).toPath(), builderClass.getName().getBytes(StandardCharsets.UTF_8));
  }

  public static void main(String... args) throws Exception {
    File dir = new File(args[0]);
    String builderName = new String(Files.readAllBytes(new File(dir, BUILDER_FILE).toPath()), StandardCharsets.UTF_8).trim();
    ClassifierBuilder<?> builder = (ClassifierBuilder<?>) Class.forName(builderName).getDeclaredConstructor().newInstance();
    String[] builderArgs = Arrays.copyOfRange(args, 1, args.length);
    builder.train(dir, builderArgs);
    builder.buildJar(dir, builderArgs);
  }
}
