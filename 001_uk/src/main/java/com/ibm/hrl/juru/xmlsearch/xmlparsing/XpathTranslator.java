/*
 * Turns an XPath query string into an XML fragment string, plus the names of its target elements.
 * translateXpath first rejects strings that contain an unsupported term or function, then compiles
 * the string with the Apache XPath library. It then passes the compiled tree to
 * buildExpressionSubTree, which dispatches on the class of each node to a handler. Handlers
 * recurse back through the dispatcher and return a SubFragment: the top-level trees the caller
 * should adopt, and the deepest element under which a nested condition is attached. Target names
 * are collected in a Vector that only path-level calls receive. The fields root and
 * xpathExpression are overwritten on each translateXpath call and read by the methods it reaches.
 */
package com.ibm.hrl.juru.xmlsearch.xmlparsing;

import com.ibm.hrl.juru.xml.Tags;
import com.ibm.hrl.juru.xmlsearch.XMLOperator;
import com.ibm.hrl.juru.xmlsearch.exceptions.NonLegitimateXpathExpression;
import com.ibm.hrl.juru.xmlsearch.filtering.OneOfResultTree;
import com.ibm.hrl.juru.xmlsearch.filtering.RangeResultTree;
import com.ibm.hrl.juru.xmlsearch.filtering.ResultTree;
import com.ibm.hrl.utils.Debug;

import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.Expression;
import org.apache.xpath.ExpressionOwner;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathVisitor;
import org.apache.xpath.axes.AxesWalker;
import org.apache.xpath.axes.ChildTestIterator;
import org.apache.xpath.axes.DescendantIterator;
import org.apache.xpath.axes.LocPathIterator;
import org.apache.xpath.axes.PredicatedNodeTest;
import org.apache.xpath.axes.SelfIteratorNoPredicate;
import org.apache.xpath.axes.UnionPathIterator;
import org.apache.xpath.axes.WalkingIterator;
import org.apache.xpath.functions.FuncContains;
import org.apache.xpath.functions.FuncNot;
import org.apache.xpath.objects.XNumber;
import org.apache.xpath.objects.XObject;
import org.apache.xpath.objects.XString;
import org.apache.xpath.operations.And;
import org.apache.xpath.operations.Equals;
import org.apache.xpath.operations.Gt;
import org.apache.xpath.operations.Gte;
import org.apache.xpath.operations.Lt;
import org.apache.xpath.operations.Lte;
import org.apache.xpath.operations.Neg;
import org.apache.xpath.operations.NotEquals;
import org.apache.xpath.operations.Operation;
import org.apache.xpath.operations.Or;

/**
 * This class is responsible for translating Xpath expressions into a data structure
 * in the form of an XMLFragment that Juru can later handle.
 */
public class XpathTranslator {

  /**
   * Top of the tree for the current translation; each result tree is added as its child before the
   * whole tree is printed.
   */
  ResultTree root;
  /**
   * Kept only so that processPredicates can quote the whole query in its error message.
   */
  String xpathExpression;

  /**
   * Xpath terms and functions that cannot be translated to an XMLFragment.
   */
  String[] problematicXpathExpressions = new String[]{"ancestor-or-self", "descendant-or-self",
      "following-sibling", "count(", "id(", "last(", "name(", "namespace-uri(",
      "position(", "concat(", "normalize-space(", "starts-with(", "string(", "string-length(",
      "substring(", "substring-after(", "substring-before(", "translate(", "ceiling(",
      "floor(", "number(", "round(", "sum(", "false(", "true(", "boolean(", "lang(", "text("};

  /**
   * Compiles the Xpath expression into an Apache Expression, turns each of its components
   * into XML elements according to its type and collects the resulting trees under a root node.
   *
   * @param xpathExpression The xpath Query as it comes from Juru
   * @throws NonLegitimateXpathExpression
   */
  public FragmentAndTarget translateXpath(String xpathExpression) throws NonLegitimateXpathExpression {

    this.xpathExpression = xpathExpression;
    // A fresh root per call keeps trees from an earlier translation out of this one.
    root = new ResultTree("root", null, true);
    Vector elementsOfTEXpath = new Vector();
    XPath xpathObj = null;
    // Runs on the raw string before compiling, so an unsupported term throws before any tree is
    // built.
    AssertExpressionsWeDontSupport(xpathExpression);
    // Convert xpathString to XPath Expression Format:
    try {
      // Compiles with no source locator, prefix resolver or error listener; a type argument of 0
      // selects the library's SELECT mode.
      xpathObj = new XPath(xpathExpression, null, null, 0, null);
    }
    catch (TransformerException ex) {
      // Compile errors leave as the translator's own exception, carrying the library's message.
      throw new NonLegitimateXpathExpression(ex.getMessage());
    }
    Expression expObj = xpathObj.getExpression();
    // elementsOfTEXpath is filled as a side effect of the recursive translation.
    SubFragment x = buildExpressionSubTree(expObj, elementsOfTEXpath);

    // x is null when the top node is a location path that handleLocPathIterator does not handle;
    // nothing is then added under root.
    ResultTree[] resultTrees = (x == null ? null : x.getRelevantElements());

    // A single resulting tree is marked as required
    for (int i = 0; resultTrees != null && i < resultTrees.length; i++) {
      // For "/a/b" there is one tree, so it is marked "+". For "a|b" there are two, and each keeps
      // the empty operator that handleUnion gave it.
      if (resultTrees.length == 1) {
        resultTrees[i].setOperator("+");
      }
      root.addChild(resultTrees[i]);
    }
    StringBuffer toReturn = new StringBuffer();
    // Serializes the whole tree from root, starting at depth 0.
    root.printAsXMLFragment(toReturn, 0);
    return new FragmentAndTarget(toReturn.toString(), elementsOfTEXpath);
  }


  /**
   * Translate any type of Xpath expression to an equivalent XML fragment
   * @param expObj the compiled expression to translate
   * @param elementsOfTEXpath collects the target element names, may be null
   */
  SubFragment buildExpressionSubTree(Expression expObj,
                                     Vector elementsOfTEXpath) throws NonLegitimateXpathExpression {

    // The specific iterator classes are tested before the general LocPathIterator branch, because
    // they are subclasses of it and need their own handlers.
    if (expObj instanceof WalkingIterator) {
      return handleAxesWalker( ( (WalkingIterator) expObj).getFirstWalker(), elementsOfTEXpath);
    }
    else if (expObj instanceof ChildTestIterator) {
      return handleChildTestIterator(expObj,elementsOfTEXpath);
    }
    else if (expObj instanceof AxesWalker) {
      return handleAxesWalker(expObj, elementsOfTEXpath);
    }
    else if (expObj instanceof Neg || expObj instanceof FuncNot) {
      // Unary minus and not() are both translated as a negation.
      return handleNeg(expObj);
    }
    else if (expObj instanceof Equals || expObj instanceof NotEquals || (expObj instanceof FuncContains)) {
      // contains(a, 'x') is translated the same way as a = 'x'.
      return handleEquals(expObj);
    }
    else if (expObj instanceof And) {
      return handleAnd(expObj);
    }

    else if (expObj instanceof UnionPathIterator) {
      return handleUnion(expObj, elementsOfTEXpath);

    }
    else if (expObj instanceof Or) {
      return handleOr(expObj);
    }
    else if (expObj instanceof XString || expObj instanceof XNumber) {
      // String and number literals become leaf nodes.
      return handleXObject(expObj);
    }
    else if (expObj instanceof Gt || expObj instanceof Gte ||
             expObj instanceof Lt || expObj instanceof Lte) {
      return handleRange(expObj);
    }
    else if (expObj instanceof LocPathIterator) {
      return handleLocPathIterator(expObj, elementsOfTEXpath);
    }
    else {
      // Every other node type is rejected, for example arithmetic operators such as mod, or
      // variable references.
      throw new NonLegitimateXpathExpression(
          "There is an Xpath operation we can't translate to XMLFragment");
    }
  }

  /**
   * Groups every predicate of one step under a single one-of node with operator "+", which becomes
   * a child of node; for a[b][c], both b and c end up under one one-of node inside a. A step with
   * no predicates gets no one-of node.
   */
  public void processPredicates(PredicatedNodeTest expObj, ResultTree node) throws
      NonLegitimateXpathExpression {
    //This translator supports only OR relations between predicates - below is the implementation
    int numOfPredicated = expObj.getPredicateCount();
    if (numOfPredicated <= 0) {
      return;
    } //from here on we assume that numOfPredicated is greater than 0

    XMLOperator operatorOR = new XMLOperator("+");
    ResultTree oneOfNode = new OneOfResultTree("ONE___OF_NODE", operatorOR, true);
    for (int i = 0; i < numOfPredicated; i++) {
      Expression predicate_i = expObj.getPredicate(i);

      // A null target vector keeps element names inside predicates out of the target list.
      SubFragment x = buildExpressionSubTree(predicate_i, null);
      ResultTree[] relevantElements = (x == null ? null : x.getRelevantElements());
      // A predicate that yields nothing is only logged. The one-of node is still attached, and it
      // may have no children.
      if (relevantElements == null) {
        // The translation of the predicate produced nothing; report it and go on
        Debug.printError("There was something wrong with the translation of: " + xpathExpression);

      }
      for (int j = 0; relevantElements != null && j < relevantElements.length; j++) {
        oneOfNode.addChild(relevantElements[j]);
      }
    }
    node.addChild(oneOfNode);
  }

  /**
   * Builds a range node named after the comparison. For a/b > 5, the left side gives a with
   * deepest element b, the right side gives the leaf 5, and a "range.gt." node that carries the
   * name b and has child 5 is added under b; the result is [a].
   */
  SubFragment handleRange(Expression xpathObj) throws NonLegitimateXpathExpression {
    String relationOperator = null;
    if (xpathObj instanceof Gt) {
      relationOperator = "range.gt.";

    }
    else if (xpathObj instanceof Gte) {
      relationOperator = "range.ge.";
    }
    else if (xpathObj instanceof Lt) {
      relationOperator = "range.lt.";
    }
    else if (xpathObj instanceof Lte) {
      relationOperator = "range.le.";
    }
    else {
      // Reached only for other types; the dispatcher calls this method just for the four
      // comparisons.
      return null;
    }

    ResultTree[] relevantElements = null; //may be of Length zero

    // The casts hold because all four comparison classes are Operations.
    Expression leftExp = ( (Operation) xpathObj).getLeftOperand();
    Expression rightExp = ( (Operation) xpathObj).getRightOperand();
    SubFragment x = buildExpressionSubTree(leftExp, null);
    if (x == null) {
      throw new NonLegitimateXpathExpression(
          "There is an Xpath operation we can't translate to XMLFragment");
    }
    relevantElements = (x == null ? null : x.getRelevantElements());

    String nameOfLowLevelNode = "";
    ResultTree deepestElement = (x == null ? null : x.getDeepestElement());
    // When the left side reports no deepest element, the last of its top-level trees is used in
    // its place.
    if (deepestElement == null && relevantElements.length > 0) {
      deepestElement = relevantElements[relevantElements.length - 1];
    }

    // The name stays empty when the left side produced no element at all; for ". > 3", the range
    // node is then returned on its own.
    if (deepestElement != null) {
      nameOfLowLevelNode = deepestElement.getName();
    }

    SubFragment y = buildExpressionSubTree(rightExp, null);
    ResultTree[] relevantElements2 = (y == null ? null : y.getRelevantElements());
    // The right side must yield at least one tree; only the first one is used, as the range node's
    // child.
    if (relevantElements2 == null || relevantElements2.length == 0) {
      throw new NonLegitimateXpathExpression(
          "There is an Xpath operation we can't translate to XMLFragment");
    }

    XMLOperator operator = new XMLOperator();

    ResultTree leafNode = new RangeResultTree(relationOperator,
                                              operator,
                                              true,
                                              nameOfLowLevelNode);

    leafNode.addChild(relevantElements2[0]);
    if (deepestElement != null) {
      deepestElement.addChild(leafNode);
      return new SubFragment(relevantElements);
    }
    else {
      ResultTree[] resultTrees = new ResultTree[1];
      resultTrees[0] = leafNode;
      return new SubFragment(resultTrees);
    }

  }

  /**
   * Handles only two location-path forms. A predicate-free self step "." yields an empty array,
   * which handleEquals takes to mean the context node. For any other subclass, null is returned.
   */
  SubFragment handleLocPathIterator(Expression xpathObj, Vector elementsOfTEXpath) throws
      NonLegitimateXpathExpression {
    if (xpathObj instanceof SelfIteratorNoPredicate) {
      return new SubFragment(new ResultTree[0]);
    }
    else if (xpathObj instanceof DescendantIterator) {
      ResultTree[] resultTrees = new ResultTree[1];
      // A descendant step becomes one tree named by its local name. It is both the top-level tree
      // and the deepest element, so later conditions nest inside it.
      resultTrees[0] = new ResultTree( ( (DescendantIterator) xpathObj).getLocalName(),
                                      determineOperator(), true);

      processPredicates( (PredicatedNodeTest) xpathObj, resultTrees[0]);

      if (elementsOfTEXpath != null) {
        elementsOfTEXpath.addElement( ( (DescendantIterator) xpathObj).getLocalName());
      }
      return new SubFragment(resultTrees, resultTrees[0]);

    }
    else {
      return null;
    }
  }

  /**
   * A single child step becomes one tree with its predicates attached. That tree is also the
   * deepest element, and its name becomes a target when a vector is given.
   */
  SubFragment handleChildTestIterator(Expression xpathObj, Vector elementsOfTEXpath) throws
      NonLegitimateXpathExpression {
    String LocalName = ( (ChildTestIterator) xpathObj).getLocalName();
    ResultTree[] result = new ResultTree[1];
    result[0] = new ResultTree(LocalName, determineOperator(), true);
    processPredicates( (PredicatedNodeTest) xpathObj, result[0]);

    if (elementsOfTEXpath != null) {
      elementsOfTEXpath.addElement(LocalName);
    }
    return new SubFragment(result, result[0]);
  }

  /**
   * Turns a chain of walkers into nested trees under a temporary "dummy" parent; only the parent's
   * first child is returned. For /catalog/cd/price, the result is catalog > cd > price, the
   * deepest element is price, and "price" is recorded as the target.
   */
  SubFragment handleAxesWalker(Expression xpathObj, Vector elementsOfTEXpath) throws
      NonLegitimateXpathExpression {

    AxesWalker walkerObj = ( (AxesWalker) xpathObj);
    // The dummy node is never returned or printed, so its operator has no effect on the output.
    ResultTree dummy = new ResultTree("dummy", determineOperator(), true);
    ResultTree deepestElem = translateFromCurrLocation(walkerObj, dummy);
    ResultTree[] dummyListAsArray = new ResultTree[1];
    dummyListAsArray[0] = dummy.getFirstChild();
    //return the deepest element - in which the SubExpression that follows will be added as children
    String localName = (deepestElem == null ? null : deepestElem.getName());

    if (elementsOfTEXpath != null) {
      elementsOfTEXpath.addElement(localName);
    }
    return new SubFragment(dummyListAsArray, deepestElem);
  }

  /**
   * Recurses once per named step. Each step becomes a "+" child of the previous one, and the
   * method returns the innermost step, or null once the chain is exhausted.
   */
  ResultTree translateFromCurrLocation(AxesWalker walkerObj, ResultTree currRoot) throws
      NonLegitimateXpathExpression {

    if (walkerObj == null) {
      return null;
    }
    ResultTree deepestElement = null;
    String localName = walkerObj.getLocalName();

    //Skip over walker objects without a name
    while (walkerObj != null && (localName == null | localName.equals(""))) {
      walkerObj = walkerObj.getNextWalker();
      localName = (walkerObj == null ? null : walkerObj.getLocalName());
    }

    if (localName == null || localName.equals("")) {
      return null; //Last iteration
    }

    XMLOperator operator = new XMLOperator("+");
    ResultTree child = new ResultTree(localName, operator, true);
    // Predicates are attached before the recursion runs, so a step's one-of predicate node comes
    // before the next step among its children.
    processPredicates( (PredicatedNodeTest) walkerObj, child);

    //The deepest element is the one made by the recursive call if it returns non-null
    ResultTree rightTree = translateFromCurrLocation(walkerObj.getNextWalker(), child);
    deepestElement = (rightTree == null ? child : rightTree);
    // The child joins its parent only after its own subtree is complete.
    currRoot.addChild(child);
    return deepestElement;
  }

  /**
   * Wraps the operand's top-level trees in a one-of node with operator "-"; not(b) gives a "-"
   * node that contains b. There is no deepest element, so an enclosing comparison cannot nest
   * under it.
   */
  SubFragment handleNeg(Expression xpathObj) throws NonLegitimateXpathExpression {
    ResultTree[] resultTrees = new ResultTree[1];

    resultTrees[0] = new OneOfResultTree("ONE___OF_NODE", new XMLOperator("-"), true);
    // not() keeps its operand as argument 0, while unary minus exposes it through getExpression.
    Expression interExp = (xpathObj instanceof FuncNot ?
                           ( (FuncNot) xpathObj).getArg0() : ( (Neg) xpathObj).getExpression());

    SubFragment x = buildExpressionSubTree(interExp, null);
    ResultTree[] relevantElements = (x == null ? null : x.getRelevantElements());
    for (int i = 0; relevantElements != null && i < relevantElements.length; i++) {
      resultTrees[0].addChild(relevantElements[i]);
    }
    //Return the negation node without a deepest element
    return new SubFragment(resultTrees);
  }

  /**
   * A literal becomes a leaf named by its string form. It is built with false as the third
   * argument, while element nodes use true.
   */
  SubFragment handleXObject(Expression xpathObj) throws NonLegitimateXpathExpression {
    //deepestElement is null since it's a leaf
    ResultTree[] dummyList = new ResultTree[1];
    String leafName = ( (XObject) xpathObj).toString();
    dummyList[0] = new ResultTree(leafName, determineOperator(), false);
    return new SubFragment(dummyList);
  }

  /**
   * Each branch of the union is translated separately, and only its first top-level tree is kept.
   * The name of each branch's deepest element is added to the targets in branch order.
   */
  SubFragment handleUnion(Expression xpathObj, Vector elementsOfTEXpath) throws
      NonLegitimateXpathExpression {
    /*
     In case of a/b|a/c the target elements are b and c in that order.
     */


    if (! (xpathObj instanceof UnionPathIterator)) {
      return null;
    }
    UnionPathIterator object = (UnionPathIterator) xpathObj;
    MyXpathVisitor visitor = new MyXpathVisitor();
    // The visitor records each member path of the union, in the order it is handed them.
    object.callVisitors(new MyExpressionOwner(), visitor);
    //All the different paths of the Union become brothers
    Vector cumulativeSubExp = visitor.getExpressions();
    ResultTree[] expArr = new ResultTree[cumulativeSubExp.size()];
    for (int i = 0; i < cumulativeSubExp.size(); i++) {
      Expression cumulExp = (Expression) cumulativeSubExp.elementAt(i);
      SubFragment x = buildExpressionSubTree(cumulExp, null);
      ResultTree[] tempRelevantSubExp = (x == null ? null : x.getRelevantElements());

      // A branch that yields no tree leaves a null slot in the array.
      expArr[i] = (tempRelevantSubExp == null || tempRelevantSubExp.length <= 0 ? null :
                   tempRelevantSubExp[0]); //get one root of relevant element...
      ResultTree deepestElement = (x == null ? null : x.getDeepestElement());
      String tagName = (deepestElement == null ? null : deepestElement.getName());
      if (elementsOfTEXpath != null) {
        elementsOfTEXpath.addElement(tagName);
      }
      if (expArr[i] != null) {
        // Clearing the operator lets handleAnd recognise these trees and bundle them.
        expArr[i].setOperator(""); //The XMLOperator nodes indicate the operator for the following subtree
      }

    }
    return new SubFragment(expArr);
  }

  /**
   * Wraps each left tree in its own one-of node with the default operator. Right trees are wrapped
   * the same way, except a one-of node whose operator type is "", which is reused directly. For
   * b='x' or c='y', the result is two one-of nodes, holding b and c.
   */
  SubFragment handleOr(Expression xpathObj) throws NonLegitimateXpathExpression {

    ResultTree[] relevantElements = null;
    Expression rightExp, leftExp;
    leftExp = rightExp = null;
    if (xpathObj instanceof Or) {
      leftExp = ( (Or) xpathObj).getLeftOperand();
      rightExp = ( (Or) xpathObj).getRightOperand();
      SubFragment leftSubFrag = buildExpressionSubTree(leftExp, null);
      SubFragment rightSubFrag = buildExpressionSubTree(rightExp, null);
      // A side that translates to null contributes no trees.
      ResultTree[] leftRelElem = leftSubFrag != null ? leftSubFrag.getRelevantElements() :
          new ResultTree[0];
      ResultTree[] rightRelElem = rightSubFrag != null ? rightSubFrag.getRelevantElements() :
          new ResultTree[0];

      int allLength = leftRelElem.length + rightRelElem.length;

      relevantElements = new ResultTree[allLength];
      int currLocalIndex = 0; // one counter over both arrays
      for (int i=0;i<leftRelElem.length;i++){
        ResultTree newNode = new OneOfResultTree("ONE___OF_NODE", new XMLOperator(), true);
        newNode.addChild(leftRelElem[i]);
        relevantElements[currLocalIndex] = newNode;
        currLocalIndex++;
      }
      for (int j = 0; j < rightRelElem.length; j++) {
        ResultTree newNode;
        if (! (rightRelElem[j] instanceof OneOfResultTree && rightRelElem[j].getOperator().operatorType(""))) {
          newNode = new OneOfResultTree("ONE___OF_NODE", new XMLOperator(), true);
          newNode.addChild(rightRelElem[j]);
        }
        else {newNode  = rightRelElem[j];}
        //A right element which already is an OR node is reused as is
        relevantElements[currLocalIndex] = newNode;
        currLocalIndex++;
      }

      return new SubFragment(relevantElements);
    }
    // Reached only for non-Or input, which the dispatcher never passes.
    return null;
  }

  //The operands are translated without collecting target elements
  SubFragment handleAnd(Expression xpathObj) throws NonLegitimateXpathExpression {
    // Both sides must translate, or the whole query is rejected. For left trees [p, q] where only
    // q's operator type is "", the left part becomes [p, oneOf(q)], and the right side is laid out
    // the same way after it.
    Expression rightExp, leftExp;

    leftExp = ( (And) xpathObj).getLeftOperand();
    rightExp = ( (And) xpathObj).getRightOperand();
    SubFragment leftSubFrag = buildExpressionSubTree(leftExp, null);
    if (leftSubFrag == null) {
      throw new NonLegitimateXpathExpression(
          "There is an Xpath operation we can't translate to XMLFragment");
    }
    ResultTree[] leftRelElem = leftSubFrag.getRelevantElements();
    SubFragment rightSubFrag = buildExpressionSubTree(rightExp, null);
    if (rightSubFrag == null) {
      throw new NonLegitimateXpathExpression(
          "There is an Xpath operation we can't translate to XMLFragment");
    }
    ResultTree[] rightRelElem = rightSubFrag.getRelevantElements();

    //Elements with an operator come first, those without one are bundled in a one-of node after them

    int indexOfActualArray = 0;
    ResultTree[] extendedTreeArray;
    Vector vecForBundleArray = new Vector();
    // Each side gets its own bundle, so left and right trees with the "" operator are never mixed
    // in one node.
    OneOfResultTree onArray[] = new OneOfResultTree[2];
    XMLOperator operator = new XMLOperator("+");
    onArray[0] = new OneOfResultTree("ONE___OF_NODE", operator, true);
    onArray[1] = new OneOfResultTree("ONE___OF_NODE", new XMLOperator("+"), true);
    for (int j = 0; j < leftRelElem.length; j++) {

      if ( leftRelElem[j].getOperator().operatorType("")) {
        onArray[0].addChild(leftRelElem[j]);
      }
      else {
        vecForBundleArray.add(indexOfActualArray, leftRelElem[j]);
        indexOfActualArray++;
      }
    }
    // A bundle with no children is left out of the result.
    if (onArray[0].hasChildren()) {
      vecForBundleArray.add(indexOfActualArray, onArray[0]);
      indexOfActualArray++;
    }
    for (int j = 0; j < rightRelElem.length; j++) {
      if ( rightRelElem[j].getOperator().operatorType("")) {
        onArray[1].addChild(rightRelElem[j]);
      }
      else {
        vecForBundleArray.add(indexOfActualArray, rightRelElem[j]);
        indexOfActualArray++;
      }
    }
    if (onArray[1].hasChildren()) {
      vecForBundleArray.add(indexOfActualArray, onArray[1]);
      indexOfActualArray++;
    }
    extendedTreeArray = new ResultTree[vecForBundleArray.size()];

    return new SubFragment((ResultTree[]) vecForBundleArray.toArray(extendedTreeArray));
  }

  /**
   * Expects a path on the left and a literal on the right. For price = '10', the leaf 10 is added
   * under price and the result is [price]. When the left side is the context node ".", as in cd[.
   * = 'x'], only the right side's trees are returned.
   */
  SubFragment handleEquals(Expression xpathObj) throws NonLegitimateXpathExpression {
    Expression rightExp, leftExp;
    if (xpathObj instanceof Equals) {
      leftExp = ( (Equals) xpathObj).getLeftOperand();
      rightExp = ( (Equals) xpathObj).getRightOperand();

    }
    else if (xpathObj instanceof NotEquals) {
      leftExp = ( (NotEquals) xpathObj).getLeftOperand();
      rightExp = ( (NotEquals) xpathObj).getRightOperand();
    }

    else if (xpathObj instanceof FuncContains) {
      leftExp = ( (FuncContains) xpathObj).getArg0();
      rightExp = ( (FuncContains) xpathObj).getArg1();
    }
    else {
      throw new NonLegitimateXpathExpression(
          "HandleEquals() was invoked with wrong type of argument");

    }
    SubFragment leftSubFrag = buildExpressionSubTree(leftExp, null);
    if (leftSubFrag == null) {
      throw new NonLegitimateXpathExpression(
          "There is an Xpath operation we can't translate to XMLFragment");
    }
    SubFragment rightSubFrag = buildExpressionSubTree(rightExp, null);
    // A right side that translates to null counts as having no trees.
    ResultTree[] rightRelElem = (rightSubFrag == null) ? new ResultTree[0] :
        rightSubFrag.getRelevantElements();

    // For !=, the right tree is marked with "-" before it is attached.
    if ( (xpathObj instanceof NotEquals) && rightRelElem.length > 0) {
      rightRelElem[0].setOperator("-");
    }

    // Nesting needs exactly one right tree. A left side that has trees while the right side has
    // zero or several trees is rejected below.
    if (rightRelElem.length == 1 && leftSubFrag.hasRelevantElements()) {
      leftSubFrag.addDescendant(rightRelElem[0]);
    }
    else if (! (leftSubFrag.hasRelevantElements())) {
      return new SubFragment(rightRelElem);
    }
    else {
      throw new NonLegitimateXpathExpression(
          "An equals expression must have a XString as a right operand" +
          "and either an attribute or a path expression as" +
          "a left operand");
    }
    return leftSubFrag;
  }

  /**
   * Gives the default operator to element and literal nodes; only the walker steps in
   * translateFromCurrLocation use "+" directly.
   */
  XMLOperator determineOperator() {
    return new XMLOperator();
  }

  /**
   * Carries one handler's result back to its caller.
   */
  class SubFragment {
    /**
     * The top-level trees that the caller adopts as its own children; the array may be empty.
     */
    ResultTree[] relevantElements;
    /**
     * The node under which a following condition is nested; it is null for literals, negations,
     * unions, ors and ands.
     */
    ResultTree deepestElement;

    /**
     * An empty fragment, with no trees and no deepest element.
     */
    SubFragment() {
      relevantElements = new ResultTree[0];
      deepestElement = null;
    }

    SubFragment(ResultTree[] relevantElements) {
      this.relevantElements = relevantElements;
      deepestElement = null;
    }

    /**
     * A fragment that has only a deepest element and no top-level trees.
     */
    SubFragment(ResultTree deepestElement) {
      this.deepestElement = deepestElement;
      relevantElements = new ResultTree[0];
    }

    SubFragment(ResultTree[] relevantElements, ResultTree deepestElement) {
      this.deepestElement = deepestElement;
      this.relevantElements = relevantElements;
    }

    public ResultTree getDeepestElement() {
      return deepestElement;
    }

    public ResultTree[] getRelevantElements() {
      return relevantElements;
    }

    public void setDeepestElement(ResultTree deepestElement) {
      this.deepestElement = deepestElement;
    }

    public void setRelevantElements(ResultTree[] relevantElements) {
      this.relevantElements = relevantElements;
    }

    boolean hasRelevantElements() {
      return relevantElements.length > 0;
    }

    /**
     * Does nothing when there is no deepest element, so the added tree is dropped in that case.
     */
    void addDescendant(ResultTree leftExpResult) {
      if (deepestElement != null) {
        deepestElement.addChild(leftExpResult);
      }
    }
  }


  /**
   * Satisfies the ExpressionOwner contract that callVisitors needs; handleUnion passes in a new
   * one that holds no expression.
   */
  class MyExpressionOwner implements ExpressionOwner {

    Expression exp;

    public MyExpressionOwner() {}

    public Expression getExpression() {
      return exp;

    }


    public void setExpression(Expression exp) {
      this.exp = exp;
    }

  }


  /**
   * Collects the location paths it is handed, in visit order; that order gives the order of the
   * union's branches.
   */
  class MyXpathVisitor extends XPathVisitor {

    Vector expressions;

    MyXpathVisitor() {
      expressions = new Vector();
    }


    public boolean visitLocationPath(ExpressionOwner eo, org.apache.xpath.axes.LocPathIterator expr) {
      // The owner passed in supplies the path expression that is recorded.
      expressions.add(eo.getExpression());
      // Returning false keeps the visitor from descending into this path, so paths inside its
      // predicates are not recorded as separate branches.
      return false;
    }


    Vector getExpressions() {
      return expressions;
    }

  }

  /**
   * Translates the first argument, or a built-in sample query, and prints the fragment followed by
   * the targets separated by spaces. Any exception is printed, not rethrown.
   */
  public static void main(String[] args) {
    XpathTranslator translator = new XpathTranslator();
    try {
      FragmentAndTarget fragAndTe = translator.translateXpath(args.length > 0 ? args[0] : "/catalog/cd[contains(. , (10 mod 3))]/price");
      String fragment = fragAndTe.getFragment();
      String[] tes = fragAndTe.getTargets().getTagsArray();
      System.out.println(fragment);
      String tesAsOneString = new String();
      for (int i = 0; i < tes.length; i++) {
        tesAsOneString += tes[i] + " ";
      }
      System.out.println("Targets: " + tesAsOneString);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Pairs the printed fragment with the target element names wrapped in a Tags object.
   */
  public class FragmentAndTarget {
    String fragment;
    Tags targetElements;

    public FragmentAndTarget(String fragment, Vector elementsOfTEXpath) {
      this.fragment = fragment;
      // With no collected names, the Tags object is built from null.
      if (elementsOfTEXpath == null || elementsOfTEXpath.size() == 0) {
        targetElements = new Tags(null);
      } else {
        String toReturn = new String();
        // The names are joined with a trailing space each, so [cd, price] becomes "cd price ".
        for (int i = 0; i < elementsOfTEXpath.size(); i++) {
          toReturn += elementsOfTEXpath.elementAt(i) + " ";
        }
        targetElements = new Tags(toReturn);
      }
    }

    public FragmentAndTarget(String fragment, Tags targetElements) {
      this.fragment = fragment;
      this.targetElements = targetElements;
    }

    public String getFragment() {
      return fragment;
    }

    public Tags getTargets() {
      return targetElements;
    }

    public String getTargetsAsString() {
      // Returns null when no Tags object is held.
      return (targetElements != null) ? targetElements.getTags() : null;
    }

  }

  /**
   * Returns empty target element tags.
   */
  public Tags determineTES(String element) {
    // The element argument is not read.
    return new Tags(null);
  }

  /**
   * Only elements named as tags are supported.
   */

  boolean isTag() {
    return true;

  }

  /**
   * Removes only the space character; tabs and other whitespace are kept, so "a / b" becomes
   * "a/b".
   */
  public String clearSpaces(String str) {
    StringBuffer StringBufferResult = new StringBuffer();
    for (int i = 0; i < str.length(); i++) {

      if (str.charAt(i) != ' ') {
        StringBufferResult.append(str.charAt(i));
        continue;
      }
    }
    return StringBufferResult.toString();
  }

  public void AssertExpressionsWeDontSupport(String xpathExpression) throws
      NonLegitimateXpathExpression {
    //Before we begin:
    xpathExpression = clearSpaces(xpathExpression);
    // The spaces were removed first, so "count (x)" still matches "count(". Entries are checked in
    // array order, and the first match found decides the message.
    for (int i = 0; i < problematicXpathExpressions.length; i++) {
      String exp = problematicXpathExpressions[i];
      if (xpathExpression.indexOf(exp) >= 0) {
        //xpathExpression contains the expression problematicXpathExpressions[i]
        String functionOrExpression = "term";
        // An entry ending in "(" is reported as a function and shown with a closing parenthesis,
        // so "count(" is reported as "count()".
        if (exp.endsWith("(")) {
          functionOrExpression = "function";
          exp += ")"; //for consistency
        }
        throw new NonLegitimateXpathExpression(
            "Can't translate Xpath expression containing the " + functionOrExpression +
            ":\"" + exp + "\" to XMLFragment!");
      }
    }

  }

  protected static String copyright() {
    // Returns a constant notice text whose lines are joined by newline characters.
    return "/**************************************************************************/\n" +
        "/*  Licensed Materials - Property of Acme Labs                            */\n" +
        "/*  (c) Copyright Acme Labs 2003,2004.                                    */\n" +
        "/*  All rights reserved.                                                  */\n" +
        "/*                                                                        */\n" +
        "/* US Government Users Restricted Rights - Use, duplication or            */\n" +
        "/* disclosure restricted by GSA ADP Schedule Contract with                */\n" +
        "/* Acme Labs.                                                             */\n" +
        "/**************************************************************************/";
  }


}
