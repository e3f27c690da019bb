/*
 * Trains a multi-class LIBLINEAR model from the libsvm-format training file in a directory and
 * packs the resulting model file into a jar, inheriting the rest of its behaviour from the LIBSVM
 * builder. train runs liblinear's command-line trainer on a thread in a dedicated thread group,
 * waits until that group has no live threads, then rethrows any recorded training error; buildJar
 * expects train to have already written the model file.
 */
package org.cleartk.classifier.liblinear;

import d.D;

import java.io.File;
import java.io.IOException;

import liblinear.InvalidInputDataException;
import liblinear.Train;

import org.cleartk.classifier.Classifier;
import org.cleartk.classifier.jar.BuildJar;
import org.cleartk.classifier.libsvm.MultiClassLIBSVMClassifierBuilder;

public class MultiClassLIBLINEARClassifierBuilder extends MultiClassLIBSVMClassifierBuilder 
{
 
  
  
  @Override
  public void train(File dir, String[] args) 
      throws Exception
  {
    if ( ! dir.exists() )
      dir.mkdirs();
    
    final File trainingFile = new File(dir, "training-data.libsvm");
    final File modelFile = new File(dir, "model.liblinear");
    
    if ( D.d )
      System.out.println("dir = " + dir + " " +
                         Thread.currentThread().getStackTrace()[1]);
    
    ThreadGroup tg = Thread.currentThread().getThreadGroup();
    ThreadGroup liblinearThreadGroup = new ThreadGroup(tg, "liblinear");
    // A one-slot array lets the anonymous runnable hand an exception back to the calling thread;
    // only IOException and InvalidInputDataException are recorded there.
    final Exception[] trainingError = new Exception[1];
    
    Thread t = new Thread(liblinearThreadGroup, new Runnable() 
    {
      @Override
      public void run() 
      {
        try 
        {
          // Errors are printed and kept, so train can throw them once the training threads finish.
          Train.main(new String[] { trainingFile.getAbsolutePath(), modelFile.getAbsolutePath() });
        }
        catch (IOException e) 
        {
          e.printStackTrace();
          trainingError[0] = e;
        }
        catch (InvalidInputDataException e) 
        {
          e.printStackTrace();
          trainingError[0] = e;
        }
      }
    });
    t.start();
    
    // wait for all threads of the liblinear thread group to finish
    while(liblinearThreadGroup.activeCount() > 0)
    {
      // Only one thread is fetched per pass; joining it and re-checking activeCount repeats until
      // every thread left in the group has ended, including any the trainer started.
      Thread[] activeThreads = new Thread[1];
      if (liblinearThreadGroup.enumerate(activeThreads) > 0)
        activeThreads[0].join();
    }
    if (trainingError[0] != null)
      throw trainingError[0];
  }


  @Override
  public void buildJar(File dir, String[] args) 
      throws Exception
  {
    // store the model file inside a jar archive.
    BuildJar.OutputStream jos = new BuildJar.OutputStream(dir);
    // getModelName must return the same name train writes the model under.
    File modelFile = new File(dir, getModelName());
    try
    {
      jos.write(getModelName(), modelFile);
    }
    finally
    {
      jos.close();
    }
  }
  
  public String getModelName()
  {
    return "model.liblinear";
  }
  
  @Override
  public Class<? extends Classifier<String>> getClassifierClass()
  {
    return MultiClassLIBLINEARClassifier.class;
  }

}
