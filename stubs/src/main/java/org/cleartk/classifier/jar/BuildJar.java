/*
 * Stand-in for org.cleartk.classifier.jar.BuildJar (the ClearTK release with this API is not served):
 * writes the model.jar of a model directory.
 */
package org.cleartk.classifier.jar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class BuildJar {

  public static final String MODEL_JAR = "model.jar";

  public static class OutputStream extends JarOutputStream {

    public OutputStream(File dir) throws IOException {
      super(new FileOutputStream(new File(dir, MODEL_JAR)));
    }

    public void write(String entryName, File file) throws IOException {
      putNextEntry(new JarEntry(entryName));
      Files.copy(file.toPath(), this);
      closeEntry();
    }
  }
}
