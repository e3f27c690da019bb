/*
 * Selects features of an HPSG feature structure by paths of regular expressions, where each
 * expression is matched in full against the type name at one step down the tree.
 * pickAcceptedFeatures follows each absolute path from the root and, in default-accept mode, also
 * follows each relative path from every non-leaf node. pickMatchedFeatureNode follows one path
 * step by step through getChildMatchesFeatureTypeToString. In default-accept mode the nodes that
 * paths end on are removed from the breadth-first list of all nodes; otherwise only the features
 * at those end nodes are returned.
 */
package treeviewer.hpsg;

import java.util.ArrayList;
import java.util.regex.Pattern;

import treebank.DerivationNode;
import treebank.hpsg.Feature;
import treebank.hpsg.HPSGFeatureStructure;
import treebank.hpsg.LexicalEntry;

/**
 * 与えた正規表現の配列で指定された素性パスにより素性を選抜します．<br>
 * 例えば，CATEGORY FOOを正規表現の配列{"CATEGORY","FOO"}で表します．<br>
 * ルートから辿る素性パスを絶対使用の素性と呼びます．<br>
 * 葉でない各節点から辿る素性パスを相対使用の素性と呼びます．<br>
 * 
 *@see FeatureFilter
 */
public class SimpleFeatureFilter implements FeatureFilter {

  /**
   * True keeps every feature except those a path ends on; false keeps only the features reached by
   * absolute paths.
   */
  boolean defaultAcceptable;

  /**
   * Each inner String array becomes one Pattern array, compiled step by step in the same order. An
   * invalid expression makes Pattern.compile throw PatternSyntaxException.
   */
  public SimpleFeatureFilter(boolean defaultAcceptable, String[][] absoluteFeatures,
      String[][] relativeFeatures) {
    this.defaultAcceptable = defaultAcceptable;
    this.absoluteFeaturePatterns = new Pattern[absoluteFeatures.length][];
    for (int i = 0, len = absoluteFeatures.length; i < len; i++) {
      final String[] strings = absoluteFeatures[i];
      this.absoluteFeaturePatterns[i] = new Pattern[strings.length];
      final Pattern[] patterns = this.absoluteFeaturePatterns[i];
      for (int j = 0, jlen = strings.length; j < jlen; j++) {
        patterns[j] = Pattern.compile(strings[j]);
      }
    }
    this.absoluteFeaturePatterns = absoluteFeaturePatterns;

    this.relativeFeaturePatterns = new Pattern[relativeFeatures.length][];
    for (int i = 0, len = relativeFeatures.length; i < len; i++) {
      final String[] strings = relativeFeatures[i];
      this.relativeFeaturePatterns[i] = new Pattern[strings.length];
      final Pattern[] patterns = this.relativeFeaturePatterns[i];
      for (int j = 0, jlen = strings.length; j < jlen; j++) {
        patterns[j] = Pattern.compile(strings[j]);
      }
    }
    this.relativeFeaturePatterns = relativeFeaturePatterns;
  }

  /**
   * Outer index selects a path, inner index a step down the tree.
   */
  private Pattern[][] absoluteFeaturePatterns;

  private Pattern[][] relativeFeaturePatterns;

  /* (非 Javadoc)
   * @see treeviewer.hpsg.FeatureFilter#filterAccepts(treebank.hpsg.Feature[])
   */
  @Override
  public boolean filterAccepts(Feature... features) {
    return false;
  }

  /* (非 Javadoc)
   * @see treeviewer.hpsg.FeatureFilter#filterAccepts(treebank.DerivationNode)
   */
  @Override
  public boolean filterAccepts(DerivationNode node) {
    return false;
  }

  /**
   * Descends one level per pattern and takes the first matching child at each level, with no
   * backtracking: if that child has no match for the next step, its siblings are not tried. For
   * {"CAT","HEAD"} it returns the first HEAD-named child of the first CAT-named child of the start
   * node, or null. An empty path returns the start node itself.
   */
  private static DerivationNode pickMatchedFeatureNode(DerivationNode node, Pattern[] patterns) {
    for (int i = 0, len = patterns.length; i < len; i++) {
      Pattern pattern = patterns[i];
      node = getChildMatchesFeatureTypeToString(node, pattern);
      if (node == null) {
        return null;
      }
      System.out.println("matched: " + pattern.toString());
    }
    return node;
  }

  /**
   * matches() needs the whole type name to fit, so "MOD" does not match "RMOD". A leaf has no
   * children and gives null.
   */
  private static DerivationNode getChildMatchesFeatureTypeToString(DerivationNode node, Pattern pattern) {
    for (int j = 0, jlen = node.getChildCount(); j < jlen; j++) {
      DerivationNode child = node.getChildAt(j);
      Feature feature = (Feature) child.getUserObject();
      if (pattern.matcher(feature.getType().toString()).matches()) {
        return child;
      }
    }
    return null;
  }

  public ArrayList<Feature> pickAcceptedFeatures(HPSGFeatureStructure fs) {
    if (this.defaultAcceptable) {
      ArrayList<DerivationNode<Feature>> nodes = fs.getRoot().getBreadthFirstEnumeratedNodes();
      ArrayList<Feature> acceptedFeatures = new ArrayList<Feature>();
      ArrayList<DerivationNode> matchedNodes = new ArrayList<DerivationNode>();
      for (int j = 0, jlen = nodes.size(); j < jlen; j++) {
        DerivationNode node = nodes.get(j);

        // Absolute paths start only at the root, while relative paths below start at every
        // non-leaf node, the root included. An empty relative path would therefore remove every
        // non-leaf node.
        if (node.isRoot()) {
          // マッチした節点は後で受理対象から除く．
          for (int i = 0, len = this.absoluteFeaturePatterns.length; i < len; i++) {
            final Pattern[] patterns = this.absoluteFeaturePatterns[i];
            DerivationNode matchedNode = pickMatchedFeatureNode(node, patterns);
            if (matchedNode != null) {
              matchedNodes.add(matchedNode);
            }
          }
        }
        if (!node.isLeaf()) {
          for (int i = 0, len = this.relativeFeaturePatterns.length; i < len; i++) {
            final Pattern[] patterns = this.relativeFeaturePatterns[i];
            DerivationNode matchedNode = pickMatchedFeatureNode(node, patterns);
            if (matchedNode != null) {
              matchedNodes.add(matchedNode);
            }
          }
        }

      }
      // Removal uses contains, so a node ended on by several paths is removed just once, and the
      // kept features stay in breadth-first order.
      for (int i = 0, len = nodes.size(); i < len; i++) {
        DerivationNode node = nodes.get(i);
        if (!matchedNodes.contains(node)) {
          acceptedFeatures.add((Feature) node.getUserObject());
        }
      }
      return acceptedFeatures;
    } else {
      // Relative paths play no part here. The result follows the order of the absolute paths, and
      // a path that fails to match adds nothing.
      ArrayList<Feature> acceptedFeatures = new ArrayList<Feature>();
      DerivationNode root = fs.getRoot();
      for (int i = 0, len = this.absoluteFeaturePatterns.length; i < len; i++) {
        final Pattern[] patterns = this.absoluteFeaturePatterns[i];
        DerivationNode matchedNode = pickMatchedFeatureNode(root, patterns);
        if (matchedNode != null) {
          Feature matchedFeature = (Feature) matchedNode.getUserObject();
          acceptedFeatures.add(matchedFeature);
        }
      }
      return acceptedFeatures;
    }
  }

  /**
   * Builds a pattern that matches any string except one equal to one of the alternatives in str.
   * For "MOD|POSTHEAD", "MOD" fails while "MODI" and "RMOD" match. str goes into the pattern
   * unescaped, so its regex syntax takes effect.
   */
  public static String makeDeniedGroup(String str) {
    return "(?!^(?:" + str + ")$).*";
  }

  /**
   * By the pattern rules, the five checks print false, then true four times. The filter removes
   * root children named PROB_FEATURE, PHON and LEX_SPEC, and WH, CONT and CONX children under any
   * non-leaf node, then prints what is left.
   */
  public static void main(String[] args) {
    Pattern p = Pattern.compile("(?!^(?:MOD|POSTHEAD)$).*");
    System.out.println(p.matcher("MOD").matches());
    System.out.println(p.matcher("MODI").matches());
    System.out.println(p.matcher("MODIF").matches());
    System.out.println(p.matcher("MOS").matches());
    System.out.println(p.matcher("RMOD").matches());
    LexicalEntry lexEntry = LexicalEntry.loadLexicalEntry(args.length > 0 ? args[0] : "vp[npVP]_914");
    lexEntry.makeTestFrame();

    SimpleFeatureFilter sff = new SimpleFeatureFilter(true, new String[][] { { "PROB_FEATURE" },
        { "PHON" }, { "LEX_SPEC" } }, new String[][] { { "WH" }, { "CONT" }, { "CONX" } });
    ArrayList<Feature> features = sff.pickAcceptedFeatures(lexEntry);
    System.out.println("feats: " + features);
  }

}
