/*
 * Sorts NP objects into ascending order of their getPoz value, so a list sorted with it follows NP
 * position order.
 */
package uaic.extract.summary.comparator;

import java.util.Comparator;

import uaic.extract.summary.initialisation.NP;

public class ComparatorNPPosition implements Comparator<NP>
{
  /**
   * Orders by getPoz ascending; equal positions return 0.
   */
  public int compare(NP n1, NP n2) {
      if (n1.getPoz() < n2.getPoz()) return -1; 
      if (n1.getPoz() > n2.getPoz()) return 1;
      return 0;
  }
}
