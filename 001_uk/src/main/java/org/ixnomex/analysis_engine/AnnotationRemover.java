/*
 * Removes from the CAS indexes every indexed feature structure whose JCas class is one of the
 * configured types, and optionally their subclasses too. initialize turns the TypesTobeRemoved
 * names into Class objects once, and process checks the runtime class of each indexed structure
 * against that list.
 */
package org.ixnomex.analysis_engine;

import d.D;

import java.util.ArrayList;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.resource.ResourceInitializationException;

public class AnnotationRemover extends JCasAnnotator_ImplBase {

  private static final String PARAM_TYPES_TOBE_REMOVED = "TypesTobeRemoved";
  
  private static final String PARAM_REMOVE_SUBTYPES = "RemoveSubtypes";

  private Boolean removeSubtypes;
  
  private ArrayList<Class> classesTobeRemoved = new ArrayList<Class>();

  @Override
  public void initialize(UimaContext aContext) throws ResourceInitializationException {
    super.initialize(aContext);
    // The RemoveSubtypes parameter is optional; when it is absent, only exact class matches are
    // removed.
    removeSubtypes = (Boolean) aContext.getConfigParameterValue(PARAM_REMOVE_SUBTYPES);
    if (removeSubtypes == null) {
      removeSubtypes = false;
    }
    
    String[] typesTobeRemoved = (String[]) aContext
            .getConfigParameterValue(PARAM_TYPES_TOBE_REMOVED);
    
    for (int i = 0; i < typesTobeRemoved.length; i++) {
      String typeName = typesTobeRemoved[i];
      Class clazz;
      try {
        // Each entry must be a fully qualified class name loadable here, and one unknown name
        // fails the whole initialization.
        clazz = Class.forName(typeName);
        classesTobeRemoved.add(clazz);
      } catch (ClassNotFoundException e) {
        throw new ResourceInitializationException(e);
      }
    }

    if (D.d) {
      System.out.println("classesTobeRemoved = " + classesTobeRemoved + " "
              + Thread.currentThread().getStackTrace()[1]);

    }

  }

  @Override
  public void process(JCas jcas) throws AnalysisEngineProcessException {
    ArrayList<TOP> objectsToRemove = new ArrayList<TOP>();
    // Iterating from the top type visits indexed structures of every type.
    FSIterator allIndexedFS = jcas.getFSIndexRepository().getAllIndexedFS(jcas.getTypeSystem().getTopType());
    while (allIndexedFS.hasNext()) {
      TOP fs = (TOP) allIndexedFS.next();
      Class<? extends TOP> clazz = fs.getClass();
      if (removeSubtypes) {
        for (Class clazzRemoved : this.classesTobeRemoved) {
          // isAssignableFrom also matches subclasses, so configuring a supertype removes
          // structures of all its subtypes.
          if (clazzRemoved.isAssignableFrom(clazz)) {
            objectsToRemove.add(fs);
          }
        }

      } else {
        // contains compares Class objects by equality, so a subclass instance is kept in this
        // mode.
        if (classesTobeRemoved.contains(clazz)) {
          objectsToRemove.add(fs);
        }
      }
    }
    // Removal waits until iteration ends so the index is not changed while the iterator is walking
    // it.
    for (TOP top : objectsToRemove) {
      top.removeFromIndexes();
    }
  }
}
