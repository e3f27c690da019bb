/*
 * Stand-in for org.valrotec.classifier.opennlp.DefaultMaxentDataWriterFactory (the org.valrotec
 * framework is not served): makes the maxent sequence data writer; Compress gzips its data.
 */
package org.valrotec.classifier.opennlp;

import java.io.File;
import java.io.IOException;

public class DefaultMaxentDataWriterFactory {

  public static final String PARAM_COMPRESS = "Compress";

  public static <T> MaxentSequentialDataWriter<T> createSequentialDataWriter(File outputDirectory, boolean compress)
      throws IOException {
    return new MaxentSequentialDataWriter<T>(outputDirectory, compress);
  }
}
