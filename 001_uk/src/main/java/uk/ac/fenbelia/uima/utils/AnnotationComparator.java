/*
 * Orders annotations by begin offset, then by end offset, both ascending, so a shorter span sorts
 * first when two begin together; full span ties are broken by position in the class list given to
 * the constructor.
 */
package uk.ac.fenbelia.uima.utils;

import java.util.Comparator;

import org.apache.uima.jcas.tcas.Annotation;

public class AnnotationComparator implements Comparator<Annotation>
{
   private Class<?>[] order = null;

   public AnnotationComparator(Class<?>... order)
   {
      this.order = order;
   }

   @Override
   public int compare(Annotation a1, Annotation a2)
   {

      if (a1.getBegin() == a2.getBegin())
      {

         if (a1.getEnd() == a2.getEnd())
         {

            // An annotation matching no class keeps rank order.length and so sorts after every
            // matched one; with order (A, B), an A gets 0 and an unmatched one 2.
            int a1Index = order.length;
            int a2Index = order.length;

            // rank each annotation by the last class in order it is an instance of
            int rank = 0;
            for (Class<?> cls : order)
            {
               if (cls.isAssignableFrom(a1.getClass()))
               {
                  a1Index = rank;
               }
               if (cls.isAssignableFrom(a2.getClass()))
               {
                  a2Index = rank;
               }
               rank++;
            }

            return a1Index - a2Index;
         }
         else
         {
            return a1.getEnd() - a2.getEnd();
         }
      }
      else
      {
         return a1.getBegin() - a2.getBegin();
      }
   }
}
