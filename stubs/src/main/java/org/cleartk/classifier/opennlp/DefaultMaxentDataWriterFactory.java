/*
 * Stand-in for org.cleartk.classifier.opennlp.DefaultMaxentDataWriterFactory (the ClearTK release with this API is not served): makes the maxent sequence data writer; Compress gzips its data.
 */
package org.cleartk.classifier.opennlp;

import java.io.File;
import java.io.IOException;

public class DefaultMaxentDataWriterFactory {

  public static final String PARAM_COMPRESS = "Compress";

  public static <T> MaxentSequentialDataWriter<T> createSequentialDataWriter(File outputDirectory, boolean compress)
      throws IOException {
    return new MaxentSequentialDataWriter<T>(outputDirectory, compress);
  }
}
