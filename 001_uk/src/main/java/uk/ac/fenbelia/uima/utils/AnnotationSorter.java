/*
 * Static helpers copy annotation indexes into one list and sort it with AnnotationComparator, so
 * span ties follow the caller's class order.
 */
package uk.ac.fenbelia.uima.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.tcas.Annotation;

public class AnnotationSorter
{
   private AnnotationSorter()
   {
   }

   public static List<Annotation> toList(AnnotationIndex<Annotation>... indices)
   {
      List<Annotation> annotations = new ArrayList<Annotation>();
      // Indexes are appended in argument order with no duplicate check, so an annotation found in
      // two indexes is listed twice.
      for (final AnnotationIndex<Annotation> index : indices)
      {
         for (Annotation annotation : index)
         {
            annotations.add(annotation);
         }
      }
      return annotations;
   }

   public static void sort(List<Annotation> annotations, Class<?>... order)
   {
      // Collections.sort is stable, so annotations tied on span and class rank keep their list
      // order.
      Collections.sort(annotations, new AnnotationComparator(order));
   }

   public static List<Annotation> sort(AnnotationIndex<Annotation> index, Class<?>... order)
   {
      List<Annotation> annotations = toList(index);
      sort(annotations, order);
      return annotations;
   }

}
