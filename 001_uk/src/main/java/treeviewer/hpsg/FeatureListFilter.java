/*
 * Keeps three on/off tables keyed by HPSG feature type and uses them to decide whether a node of a
 * feature structure is shown. The constructor walks a derivation tree, finds every feature type in
 * its feature structures and enters it as false in all three tables. Callers then switch types on
 * through put, putsingleSelect and putExclude. filterAccepts checks exclusion along the node's
 * path first, then single selection along the same path, then plain acceptance anywhere in the
 * node's subtree.
 */
package treeviewer.hpsg;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.tree.TreeNode;

import treebank.DerivationNode;
import treebank.hpsg.Feature;
import treebank.hpsg.HPSGDerivationTree;
import treebank.hpsg.HPSGFeatureStructure;

public class FeatureListFilter extends FeatureStructureFilter {

  /**
   * Types are ordered and compared by toString, with a null string treated as empty, so two
   * distinct types with the same name share one entry. True here accepts a node when the type
   * occurs at the node or anywhere beneath it.
   */
  private TreeMap<Feature.FeatureType, Boolean> featureTypes = new TreeMap<Feature.FeatureType, Boolean>(
      new Comparator<Feature.FeatureType>() {

        @Override
        public int compare(Feature.FeatureType o1, Feature.FeatureType o2) {
          String s1 = o1.toString();
          String s2 = o2.toString();
          if (s1 == null) {
            s1 = "";
          }
          if (s2 == null) {
            s2 = "";
          }
          return s1.compareTo(s2);
        }
      });

  /**
   * True accepts every node whose root path passes through this type, unless an exclusion on that
   * path applies first.
   */
  private TreeMap<Feature.FeatureType, Boolean> singleSelectFeatureTypes = new TreeMap<Feature.FeatureType, Boolean>(
      new Comparator<Feature.FeatureType>() {

        @Override
        public int compare(Feature.FeatureType o1, Feature.FeatureType o2) {
          String s1 = o1.toString();
          String s2 = o2.toString();
          if (s1 == null) {
            s1 = "";
          }
          if (s2 == null) {
            s2 = "";
          }
          return s1.compareTo(s2);
        }
      });

  /**
   * True rejects every node whose root path passes through this type, and this overrides both
   * other tables.
   */
  private TreeMap<Feature.FeatureType, Boolean> excludeFeatureTypes = new TreeMap<Feature.FeatureType, Boolean>(
      new Comparator<Feature.FeatureType>() {

        @Override
        public int compare(Feature.FeatureType o1, Feature.FeatureType o2) {
          String s1 = o1.toString();
          String s2 = o2.toString();
          if (s1 == null) {
            s1 = "";
          }
          if (s2 == null) {
            s2 = "";
          }
          return s1.compareTo(s2);
        }
      });

  public Iterator<Feature.FeatureType> featureTypesIterator() {
    return this.featureTypes.keySet().iterator();
  }

  /**
   * Like the other put methods, returns the previous flag, or null if the type had not been
   * entered yet.
   */
  public Boolean put(Feature.FeatureType featureType, Boolean accept) {
    return this.featureTypes.put(featureType, accept);
  }

  public Boolean get(Feature.FeatureType featureType) {
    return this.featureTypes.get(featureType);
  }

  public Iterator<Feature.FeatureType> singleSelectFeatureTypesIterator() {
    return this.singleSelectFeatureTypes.keySet().iterator();
  }

  public Boolean putsingleSelect(Feature.FeatureType featureType, Boolean accept) {
    return this.singleSelectFeatureTypes.put(featureType, accept);
  }

  public Boolean getSingleSelect(Feature.FeatureType featureType) {
    return this.singleSelectFeatureTypes.get(featureType);
  }

  public Iterator<Feature.FeatureType> excludeFeatureTypesIterator() {
    return this.excludeFeatureTypes.keySet().iterator();
  }

  public Boolean putExclude(Feature.FeatureType featureType, Boolean accept) {
    return this.excludeFeatureTypes.put(featureType, accept);
  }

  public Boolean getExclude(Feature.FeatureType featureType) {
    return this.excludeFeatureTypes.get(featureType);
  }

  /**
   * A type that occurs many times overwrites the same entry with false, so each type appears once
   * per table however often it occurs.
   */
  private void registerFeatures(HPSGFeatureStructure fs) {
    Enumeration<DerivationNode<Feature>> enumeration = fs.getRoot().breadthFirstEnumeration();
    while (enumeration.hasMoreElements()) {
      DerivationNode node = enumeration.nextElement();
      Feature feature = (Feature) node.getUserObject();
      this.featureTypes.put(feature.getType(), false);
      this.excludeFeatureTypes.put(feature.getType(), false);
      this.singleSelectFeatureTypes.put(feature.getType(), false);
    }
  }

  /**
   * Walks every derivation node and registers each type found in its feature structure (word
   * leaves hold plain text and are skipped).
   */
  public FeatureListFilter(HPSGDerivationTree tree) {
    // Nodes whose user object is not an HPSGFeatureStructure contribute no types.
    Enumeration<DerivationNode> enumeration = tree.getRoot().breadthFirstEnumeration();
    while (enumeration.hasMoreElements()) {
      DerivationNode node = enumeration.nextElement();
      if (node.getUserObject() instanceof HPSGFeatureStructure) {
        this.registerFeatures((HPSGFeatureStructure) node.getUserObject());
      }
    }
  }

  private boolean defaultAcceptable = true;

  /*
   * ある素性ノードがフィルタを通るかどうかを真偽値で返す．
   * @see treeviewer.hpsg.FeatureFilter#filterAccepts(treebank.DerivationNode)
   */
  @Override
  public boolean filterAccepts(DerivationNode node) {
    // The path runs from the feature structure's root down to this node, inclusive, and every user
    // object on it must be a Feature. Each lookup unboxes the stored flag, so every type met must
    // already be in the tables. Example: for the path ROOT, SYNSEM, HEAD with SYNSEM excluded and
    // HEAD single-selected, the result is false because exclusion is checked first.
    final TreeNode[] path = node.getPath();
    for (int i = 0, len = path.length; i < len; i++) {
      DerivationNode aNode = (DerivationNode) path[i];
      Feature feature = (Feature) aNode.getUserObject();
      Feature.FeatureType type = feature.getType();
      if (this.getExclude(type)) {
        return false;
      }
    }
    for (int i = 0, len = path.length; i < len; i++) {
      DerivationNode aNode = (DerivationNode) path[i];
      Feature feature = (Feature) aNode.getUserObject();
      Feature.FeatureType type = feature.getType();
      if (this.getSingleSelect(type)) {
        return true;
      }
    }
    // breadthFirstEnumeration includes the node itself, so a true flag for the node's own type
    // accepts it, as does one for any descendant.
    final Enumeration<DerivationNode> nodes = node.breadthFirstEnumeration();
    while (nodes.hasMoreElements()) {
      DerivationNode n = nodes.nextElement();
      Feature feature = (Feature) n.getUserObject();
      if (this.featureTypes.get(feature.getType())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean filterAccepts(Feature... features) {
    // An empty argument list returns false, and no path, exclusion or single-select check is made
    // here.
    for (int i = 0, len = features.length; i < len; i++) {
      Feature feature = features[i];
      if (this.featureTypes.get(feature.getType())) {
        return true;
      }
    }
    return false;
  }

}
