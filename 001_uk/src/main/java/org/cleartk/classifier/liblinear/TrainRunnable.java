/*
 * Runs liblinear's command-line trainer on a training file to write a model file, packaged as a
 * Runnable so it can execute on its own thread.
 */
package org.cleartk.classifier.liblinear;

import java.io.File;
import java.io.IOException;

import liblinear.InvalidInputDataException;
import liblinear.Train;

//Runs liblinear training for BinaryLIBLINEARClassifierBuilder.
class TrainRunnable implements Runnable 
{
  final BinaryLIBLINEARClassifierBuilder builder;

  private final File trainingFile;
  private final File modelFile;

  TrainRunnable(BinaryLIBLINEARClassifierBuilder builder, File trainingFile, File modelFile)
  {
    this.builder = builder;
    this.trainingFile = trainingFile;
    this.modelFile = modelFile;
  }
  
  @Override
  public void run() 
  {
    try 
    {
      Train.main(new String[] {trainingFile.getAbsolutePath(), modelFile.getAbsolutePath()});
    }
    catch (IOException e) 
    {
      // Failures are only printed; nothing is rethrown or stored for the thread that started this
      // runnable.
      e.printStackTrace();
    }
    catch (InvalidInputDataException e) 
    {
      e.printStackTrace();
    }
  }
}
