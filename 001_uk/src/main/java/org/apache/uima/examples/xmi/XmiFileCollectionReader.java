package org.apache.uima.examples.xmi;

import d.D;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.impl.XmiCasDeserializer;
import org.apache.uima.collection.CollectionException;
import org.apache.uima.collection.CollectionReader_ImplBase;
import org.apache.uima.resource.ResourceConfigurationException;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.Progress;
import org.apache.uima.util.ProgressImpl;
import org.xml.sax.SAXException;

//Reads a single XMI file (optionally zipped).
public class XmiFileCollectionReader extends CollectionReader_ImplBase
{
  /**
   * Name of configuration parameter that must be set to the path of an existing input file
   * (not a directory).
   */
  public static final String PARAM_INPUTFILE = "InputFile";

  /**
   * Holds exactly one File after a successful initialize; hasNext and getProgress read it, so
   * initialize must run first.
   */
  private ArrayList mFiles;

  /**
   * Index of the next file to read; it equals mFiles.size() once the single file has been
   * delivered.
   */
  private int mCurrentIndex;

  /**
   * @see org.apache.uima.collection.CollectionReader_ImplBase#initialize()
   */
  public void initialize() throws ResourceInitializationException
  {
    //get Input File
    File file = new File(((String) getConfigParameterValue(PARAM_INPUTFILE)).trim());

    //initialize
    mCurrentIndex = 0;

    //the input file is the only entry of the list
    if (!file.exists() || file.isDirectory())
      throw new ResourceInitializationException(ResourceConfigurationException.DIRECTORY_NOT_FOUND,
          new Object[] { PARAM_INPUTFILE, this.getMetaData().getName(),
              file.getPath(), });
    else
    {
      mFiles = new ArrayList();

      mFiles.add(file);

      if (D.d)
        System.out.println("xmi file = " + file + " " +
                           Thread.currentThread().getStackTrace()[1]);
    }
  }

  /**
   * @see org.apache.uima.collection.CollectionReader#hasNext()
   */
  public boolean hasNext()
  {
    //did we get to the end?
    if (mCurrentIndex < mFiles.size())
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * @see org.apache.uima.collection.CollectionReader#getNext(org.apache.uima.cas.CAS)
   */
  public void getNext(CAS aCAS) throws IOException, CollectionException
  {
    // open input stream to file
    File currentFile = (File) mFiles.get(mCurrentIndex);
    // Advanced before the file is opened, so a failed read still counts as consumed and hasNext
    // will not offer the file again.
    mCurrentIndex++;

    // parse XMI
    InputStream in = new BufferedInputStream(new FileInputStream(currentFile));
    try
    {
      // if current File is a Zip, read its first entry
      if (currentFile.getName().endsWith(".zip"))
      {
        ZipInputStream zin = new ZipInputStream(in);
        // Only the first entry is read and later entries are ignored. The name check is
        // case-sensitive, so a ".ZIP" file is parsed as plain XMI.
        zin.getNextEntry();
        in = zin;
      }
      if (D.d)
        System.out.println("currentFile = " + currentFile + " " +
                           Thread.currentThread().getStackTrace()[1]);

      // The true flag selects lenient mode, so elements whose types are not in the CAS type system
      // are skipped instead of failing.
      XmiCasDeserializer.deserialize(in, aCAS, true);

      if (D.d)
        System.out.println("deserializing... " +
                           Thread.currentThread().getStackTrace()[1]);
    }
    catch (SAXException e)
    {
      if (D.d)
        System.out.println("e.getMessage() = " + e.getMessage() + " " +
                           Thread.currentThread().getStackTrace()[1]);
      throw new CollectionException(e);
    }
    finally
    {
      // Closing the outer stream also closes the wrapped file stream, whether or not parsing
      // succeeded.
      in.close();
    }
    
    if (D.d)
      System.out.println("aCAS = " + aCAS + " " +
                         Thread.currentThread().getStackTrace()[1]);
  }

  /**
   * @see org.apache.uima.collection.CollectionReader#close()
   */
  public void close() throws IOException
  {
  }

  /**
   * @see org.apache.uima.collection.base_cpm.BaseCollectionReader#getProgress()
   */
  public Progress[] getProgress()
  {
    // Reports 0 of 1 before getNext is called and 1 of 1 after it.
    return new Progress[] { new ProgressImpl(mCurrentIndex, mFiles.size(),
        Progress.ENTITIES) };
  }

}
