package uk.ac.fenbelia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.cas.TOP_Type;
import org.ixnomex.shared.semantic.DiscourseElement;

/** A relation in discourse. */

public class DiscourseRelation extends DiscourseElement {
  /**
   * @ generated
   * @ordered
   */

  public final static int typeIndexID = JCasRegistry.register(DiscourseRelation.class);
  /**
   * @ generated
   * @ordered
   */

  public final static int type = typeIndexID;
  /**
   * @ return index ID of the type
   * @ generated
   */
  public              int getTypeIndexID() {return typeIndexID;}

  /**
   * Never called.  Disable default constructor
   *
   * @ generated
   */
  protected DiscourseRelation() {/* intentionally empty block */}

  /**
   * Internal - constructor used by generator
   *
   * @ generated
   */
  public DiscourseRelation(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }

  /** @generated */
  public DiscourseRelation(JCas jcas) {
    super(jcas);
    readObject();
  }

  /**
   * @ generated
   * @param jcas JCas to which this Feature Structure belongs
   * @param begin offset to the begin spot in the SofA
   * @param end offset to the end spot in the SofA
   */
  public DiscourseRelation(JCas jcas, int begin, int end) {
    super(jcas);
    setBegin(begin);
    setEnd(end);
    readObject();
  }

  /**
   * <!-- begin-user-doc -->
   * Write your own initialization here
   * <!-- end-user-doc -->
   *
   * @generated modifiable
   */
  private void readObject() {/*default - does nothing empty block */}

  //*--------------*
  //* Feature: connectiveList

  /**
   * getter for connectiveList - gets Connectives making up this relation
   *
   * @ generated
   * @return value of the feature
   */
  public FSArray getConnectiveList() {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_connectiveList == null) {
      jcasType.jcas.throwFeatMissing("connectiveList", "uk.ac.fenbelia.DiscourseRelation");
    }
    return (FSArray) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_connectiveList)));
  }

  /**
   * setter for connectiveList - sets Connectives making up this relation
   *
   * @ generated
   * @param v value to set into the feature
   */
  public void setConnectiveList(FSArray v) {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_connectiveList == null) {
      jcasType.jcas.throwFeatMissing("connectiveList", "uk.ac.fenbelia.DiscourseRelation");
    }
    jcasType.ll_cas.ll_setRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_connectiveList, jcasType.ll_cas.ll_getFSRef(v));
  }

  /**
   * indexed getter for connectiveList - gets an indexed value - Connectives making up this relation
   *
   * @ generated
   * @param i index in the array to get
   * @return value of the element at index i
   */
  public CausalConnective getConnectiveList(int i) {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_connectiveList == null) {
      jcasType.jcas.throwFeatMissing("connectiveList", "uk.ac.fenbelia.DiscourseRelation");
    }
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_connectiveList), i);
    return (CausalConnective) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_connectiveList), i)));
  }

  /**
   * indexed setter for connectiveList - sets an indexed value - Connectives making up this relation
   *
   * @ generated
   * @param i index in the array to set
   * @param v value to set into the array
   */
  public void setConnectiveList(int i, CausalConnective v) {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_connectiveList == null) {
      jcasType.jcas.throwFeatMissing("connectiveList", "uk.ac.fenbelia.DiscourseRelation");
    }
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_connectiveList), i);
    jcasType.ll_cas.ll_setRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_connectiveList), i, jcasType.ll_cas.ll_getFSRef(v));
  }

  //*--------------*
  //* Feature: argument1List

  /**
   * getter for argument1List - gets Arguments making up the first argument
   *
   * @ generated
   * @return value of the feature
   */
  public FSArray getArgument1List() {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_argument1List == null) {
      jcasType.jcas.throwFeatMissing("argument1List", "uk.ac.fenbelia.DiscourseRelation");
    }
    return (FSArray) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_argument1List)));
  }

  /**
   * setter for argument1List - sets Arguments making up the first argument
   *
   * @ generated
   * @param v value to set into the feature
   */
  public void setArgument1List(FSArray v) {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_argument1List == null) {
      jcasType.jcas.throwFeatMissing("argument1List", "uk.ac.fenbelia.DiscourseRelation");
    }
    jcasType.ll_cas.ll_setRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_argument1List, jcasType.ll_cas.ll_getFSRef(v));
  }

  /**
   * indexed getter for argument1List - gets an indexed value - Arguments making up the first argument
   *
   * @ generated
   * @param i index in the array to get
   * @return value of the element at index i
   */
  public DiscourseArgument getArgument1List(int i) {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_argument1List == null) {
      jcasType.jcas.throwFeatMissing("argument1List", "uk.ac.fenbelia.DiscourseRelation");
    }
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_argument1List), i);
    return (DiscourseArgument) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_argument1List), i)));
  }

  /**
   * indexed setter for argument1List - sets an indexed value - Arguments making up the first argument
   *
   * @ generated
   * @param i index in the array to set
   * @param v value to set into the array
   */
  public void setArgument1List(int i, DiscourseArgument v) {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_argument1List == null) {
      jcasType.jcas.throwFeatMissing("argument1List", "uk.ac.fenbelia.DiscourseRelation");
    }
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_argument1List), i);
    jcasType.ll_cas.ll_setRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_argument1List), i, jcasType.ll_cas.ll_getFSRef(v));
  }

  //*--------------*
  //* Feature: argument2List

  /**
   * getter for argument2List - gets Arguments making up the second argument
   *
   * @ generated
   * @return value of the feature
   */
  public FSArray getArgument2List() {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_argument2List == null) {
      jcasType.jcas.throwFeatMissing("argument2List", "uk.ac.fenbelia.DiscourseRelation");
    }
    return (FSArray) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_argument2List)));
  }

  /**
   * setter for argument2List - sets Arguments making up the second argument
   *
   * @ generated
   * @param v value to set into the feature
   */
  public void setArgument2List(FSArray v) {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_argument2List == null) {
      jcasType.jcas.throwFeatMissing("argument2List", "uk.ac.fenbelia.DiscourseRelation");
    }
    jcasType.ll_cas.ll_setRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_argument2List, jcasType.ll_cas.ll_getFSRef(v));
  }

  /**
   * indexed getter for argument2List - gets an indexed value - Arguments making up the second argument
   *
   * @ generated
   * @param i index in the array to get
   * @return value of the element at index i
   */
  public DiscourseArgument getArgument2List(int i) {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_argument2List == null) {
      jcasType.jcas.throwFeatMissing("argument2List", "uk.ac.fenbelia.DiscourseRelation");
    }
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_argument2List), i);
    return (DiscourseArgument) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_argument2List), i)));
  }

  /**
   * indexed setter for argument2List - sets an indexed value - Arguments making up the second argument
   *
   * @ generated
   * @param i index in the array to set
   * @param v value to set into the array
   */
  public void setArgument2List(int i, DiscourseArgument v) {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_argument2List == null) {
      jcasType.jcas.throwFeatMissing("argument2List", "uk.ac.fenbelia.DiscourseRelation");
    }
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_argument2List), i);
    jcasType.ll_cas.ll_setRefArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_argument2List), i, jcasType.ll_cas.ll_getFSRef(v));
  }

  //*--------------*
  //* Feature: relationTypes

  /**
   * getter for relationTypes - gets the types of the relation
   *
   * @ generated
   * @return value of the feature
   */
  public StringArray getRelationTypes() {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_relationTypes == null) {
      jcasType.jcas.throwFeatMissing("relationTypes", "uk.ac.fenbelia.DiscourseRelation");
    }
    return (StringArray) (jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_relationTypes)));
  }

  /**
   * setter for relationTypes - sets the types of the relation
   *
   * @ generated
   * @param v value to set into the feature
   */
  public void setRelationTypes(StringArray v) {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_relationTypes == null) {
      jcasType.jcas.throwFeatMissing("relationTypes", "uk.ac.fenbelia.DiscourseRelation");
    }
    jcasType.ll_cas.ll_setRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_relationTypes, jcasType.ll_cas.ll_getFSRef(v));
  }

  /**
   * indexed getter for relationTypes - gets an indexed value - the types of the relation
   *
   * @ generated
   * @param i index in the array to get
   * @return value of the element at index i
   */
  public String getRelationTypes(int i) {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_relationTypes == null) {
      jcasType.jcas.throwFeatMissing("relationTypes", "uk.ac.fenbelia.DiscourseRelation");
    }
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_relationTypes), i);
    return jcasType.ll_cas.ll_getStringArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_relationTypes), i);
  }

  /**
   * indexed setter for relationTypes - sets an indexed value - the types of the relation
   *
   * @ generated
   * @param i index in the array to set
   * @param v value to set into the array
   */
  public void setRelationTypes(int i, String v) {
    if (DiscourseRelation_Type.featOkTst && ((DiscourseRelation_Type) jcasType).casFeat_relationTypes == null) {
      jcasType.jcas.throwFeatMissing("relationTypes", "uk.ac.fenbelia.DiscourseRelation");
    }
    jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_relationTypes), i);
    jcasType.ll_cas.ll_setStringArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((DiscourseRelation_Type) jcasType).casFeatCode_relationTypes), i, v);
  }
}
