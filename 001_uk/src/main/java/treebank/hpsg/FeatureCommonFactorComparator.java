/*
 * Builds and compares reduced copies of HPSG feature structures that keep only the nodes the
 * FeatureFilter accepts. makeCommonFactorInstance walks the original tree breadth-first and adds
 * each accepted node's feature, under that node's path, to a fresh structure rooted at
 * Feature.nullFeature. compare checks the root type and value, then calls
 * compareFeatureValuesRecursively, which pairs accepted children of the first tree with children
 * of the second and uses valueEquivalent to judge each pair of values. The filter passed to the
 * constructor is the class's only field, and both the copy and the recursive comparison consult
 * it.
 */
package treebank.hpsg;

import d.D;

import java.util.Enumeration;
import java.util.Iterator;

import calbezo.CommonFactorComparator;

import treebank.DerivationNode;
import treebank.SortedNode;

import treeviewer.hpsg.FeatureFilter;

public class FeatureCommonFactorComparator implements CommonFactorComparator<HPSGFeatureStructure> {

	private FeatureFilter featureFilter;
	
	public FeatureCommonFactorComparator(FeatureFilter featureFilter) {
		this.featureFilter = featureFilter;
	}
	
	/* (non-Javadoc)
	 * @see calbezo.CommonFactorComparator#makeCommonFactorInstance(java.lang.Object)
	 */
	public HPSGFeatureStructure makeCommonFactorInstance(HPSGFeatureStructure originalInstance) {
		
		// The wrapper root holds Feature.nullFeature; compare steps past such a root when it has
		// exactly one child.
		SortedNode<Feature> root = new SortedNode<Feature>( Feature.nullFeature );

		HPSGFeatureStructure featureStructure = new HPSGFeatureStructure(root, null);
		
		SortedNode<Feature> originalRoot = originalInstance.getRoot();
		@SuppressWarnings("unchecked")
		Enumeration<DerivationNode<Feature>> originalNodes = originalRoot.breadthFirstEnumeration();
		while ( originalNodes.hasMoreElements() ) {
			DerivationNode<Feature> originalNode = originalNodes.nextElement();
			if ( featureFilter.filterAccepts(originalNode) ) {
				featureStructure.addFeature(originalNode.getFeature(), originalNode.getPath(false));
				if (D.d) System.out.println("originalNode = " + originalNode.getPath(false) + " " + Thread.currentThread().getStackTrace()[1]);
			}
		}
		return featureStructure;
	}

	
	
	/**
	 * Compare the feature values inside the tree recursively.  Not only 
	 * the feature paths must be equal, but also all of the feature values.
	 * 
	 * Returns true if these two features store the same values in the payloads
	 * of their branches.
	 * 
	 * @param node1
	 * @param node2
	 * @return true if these two features store the same values in the payloads
	 * of their branches.
	 */
	public boolean compareFeatureValuesRecursively( SortedNode<Feature> node1, SortedNode<Feature> node2 ) {
		// index2 is the position in node2 of the last matched child, or -1 before any match;
		// Math.max turns that -1 into a search start of 0, and later searches start at the last
		// match.
		int index2 = -1;
		l1:for ( int i = 0 ; i < node1.getChildCount() ; i++ ) {
			SortedNode<Feature> child1 = (SortedNode<Feature>)node1.getChildAt(i);
			Feature feature1 = child1.getUserObject();
			if ( featureFilter.filterAccepts(child1) ) {
				int index = node2.getChildEquals( Math.max(index2, 0), feature1.getType() );
				// features not found in node2 are skipped
				if ( index != -1 ) {
					index2 = index;
					SortedNode<Feature> child2 = (SortedNode<Feature>)node2.getChildAt(index2);
					Feature feature2 = child2.getUserObject();
					Feature.FeatureValue value1 = feature1.getValue();
					Feature.FeatureValue value2 = feature2.getValue();
					// Collections are checked for equal size and then compared element by element
					// in iteration order, without recursing into child1; a collection against a
					// non-collection fails.
					if ( value1 instanceof Feature.FeatureValueCollection ) { // the case of a collection
						Feature.FeatureValueCollection featureValueCollection1 = (Feature.FeatureValueCollection)value1;
						if ( value2 instanceof Feature.FeatureValueCollection ) { // the case of a collection
							Feature.FeatureValueCollection featureValueCollection2 = (Feature.FeatureValueCollection)value2;
							if ( featureValueCollection1.size() != featureValueCollection2.size() ) {
								return false;
							}
							Iterator iter1 = featureValueCollection1.iterator();
							Iterator iter2 = featureValueCollection2.iterator();
							while ( iter1.hasNext() ) {
								Feature.FeatureValue fv1 = (Feature.FeatureValue)iter1.next();
								Feature.FeatureValue fv2 = (Feature.FeatureValue)iter2.next();
								if ( !valueEquivalent(fv1, fv2) ) {
									return false;
								}
							}
							if (D.d) System.out.println("collection! " + Thread.currentThread().getStackTrace()[1]);
						} else {
							return false;
						}
					} else {
						// Single values are also compared subtree by subtree, so a mismatch at any
						// depth makes the whole result false.
						if ( !valueEquivalent(value1, value2) ) {
							return false;
						}
					    if ( !compareFeatureValuesRecursively(child1, child2) ) {
					    	return false;
					    }
					}
				}
			}
		}
		// An accepted child of node2 past the last match counts as extra content and fails the
		// comparison: if node1's children matched node2 positions 0 and 2 of 4, position 3 is
		// checked; if nothing matched, index2 + 1 is 0 and every child of node2 is checked.
		for ( int i = index2+1 ; i < node2.getChildCount() ; i++ ) {
			SortedNode<Feature> child2 = (SortedNode<Feature>)node2.getChildAt(i);
			if ( featureFilter.filterAccepts(child2) ) {
				return false;
			}
		}
		if (D.d) System.out.println("collection2! " + Thread.currentThread().getStackTrace()[1]);
		return true;
	}

	/**
	 * Checks whether two feature values are equivalent.
	 */
	private boolean valueEquivalent(Feature.FeatureValue value1,
			Feature.FeatureValue value2) {
		// Shared values match only when they are the same instance, reference values match through
		// equals on their reference values, and any other pairing, mixed kinds included, is
		// compared by toString text.
		if ( value1 instanceof Feature.SharedFeatureValue &&
				value2 instanceof Feature.SharedFeatureValue ) {
			// shared values only match when they are the same instance
			if ( value1 != value2 ) {
				return false;
			}
		} else if ( value1 instanceof Feature.ReferenceFeatureValue &&
                value2 instanceof Feature.ReferenceFeatureValue ) {
			Feature.ReferenceFeatureValue refValue1 = (Feature.ReferenceFeatureValue)value1;
			Feature.ReferenceFeatureValue refValue2 = (Feature.ReferenceFeatureValue)value2;
            return refValue1.getReferenceValue().equals(refValue2.getReferenceValue());
		} else {
			if ( !value1.toString().equals( value2.toString() ) ) {
				return false;
			}
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see calbezo.CommonFactorComparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(HPSGFeatureStructure o1, HPSGFeatureStructure o2) {
		// Returns 0 when equal, -1 for a single null argument or differing root types, -2 for
		// differing root values, and 1 when the subtree comparison fails; these codes do not flip
		// sign when the arguments are swapped.
		if ( o1 == o2 ) {
			return 0;
		}
		if ( o1 == null || o2 == null ) {
			return -1;
		}
		SortedNode<Feature> root1 = o1.getRoot();
		SortedNode<Feature> root2 = o2.getRoot();
		// null root
		if ( root1.getChildCount() == 1 && root1.getUserObject().equals(Feature.nullFeature) ) {
			root1 = (SortedNode)root1.getChildAt(0);
		}
		// compare feature paths
		Feature feature1 = root1.getUserObject();
		Feature feature2 = root2.getUserObject();
		if ( !feature1.getType().equals(feature2.getType()) ) {
			return -1;
		}
		if ( !feature1.getValue().equals(feature2.getValue()) ) {
			return -2;
		}
		
		if ( compareFeatureValuesRecursively( root1, root2 ) ) {
			return 0;
		} else {
			return 1;
		}
	}


}
