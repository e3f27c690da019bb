/*
 * Writes multi-class training data in the format inherited from the LIBSVM data writer into the
 * given output directory, and names the LIBLINEAR builder as the default one to train on it.
 */
package org.cleartk.classifier.liblinear;

import java.io.File;
import java.io.IOException;

import org.cleartk.classifier.jar.ClassifierBuilder;
import org.cleartk.classifier.libsvm.MultiClassLIBSVMDataWriter;

public class MultiClassLIBLINEARDataWriter extends MultiClassLIBSVMDataWriter 
{
  public MultiClassLIBLINEARDataWriter(File outputDirectory) throws IOException
  {
    super(outputDirectory);
  }
  
  @Override
  public Class<? extends ClassifierBuilder<String>> getDefaultClassifierBuilderClass()
  {
    return MultiClassLIBLINEARClassifierBuilder.class;
  }
}
