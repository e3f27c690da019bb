/*
 * Stand-in for org.cleartk.util.AnnotationRetrieval (the ClearTK release with this API is not served):
 * annotations of a class, in index order, over uimafit's JCasUtil.
 */
package org.cleartk.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.uimafit.util.JCasUtil;

public class AnnotationRetrieval {

  public static <T extends Annotation> List<T> getAnnotations(JCas jCas, Class<T> annotationClass) {
    return new ArrayList<T>(JCasUtil.select(jCas, annotationClass));
  }

  /** The annotations of the class that lie within the window. */
  public static <T extends Annotation> List<T> getAnnotations(JCas jCas, Annotation window, Class<T> annotationClass) {
    return JCasUtil.selectCovered(jCas, annotationClass, window);
  }
}
