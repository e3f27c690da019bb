package uk.ac.fenbelia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.ixnomex.shared.semantic.DiscourseElement;

/** A cue in discourse. */

public class DiscourseCue extends DiscourseElement {
  /**
   * @ generated
   * @ordered
   */

  public final static int typeIndexID = JCasRegistry.register(DiscourseCue.class);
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
  protected DiscourseCue() {/* intentionally empty block */}

  /**
   * Internal - constructor used by generator
   *
   * @ generated
   */
  public DiscourseCue(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }

  /** @generated */
  public DiscourseCue(JCas jcas) {
    super(jcas);
    readObject();
  }

  /**
   * @ generated
   * @param jcas JCas to which this Feature Structure belongs
   * @param begin offset to the begin spot in the SofA
   * @param end offset to the end spot in the SofA
   */
  public DiscourseCue(JCas jcas, int begin, int end) {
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
  //* Feature: CueType

  /**
   * getter for CueType - gets the type of the cue
   *
   * @ generated
   * @return value of the feature
   */
  public String getCueType() {
    if (DiscourseCue_Type.featOkTst && ((DiscourseCue_Type) jcasType).casFeat_CueType == null) {
      jcasType.jcas.throwFeatMissing("CueType", "uk.ac.fenbelia.DiscourseCue");
    }
    return jcasType.ll_cas.ll_getStringValue(addr, ((DiscourseCue_Type) jcasType).casFeatCode_CueType);
  }

  /**
   * setter for CueType - sets the type of the cue
   *
   * @ generated
   * @param v value to set into the feature
   */
  public void setCueType(String v) {
    if (DiscourseCue_Type.featOkTst && ((DiscourseCue_Type) jcasType).casFeat_CueType == null) {
      jcasType.jcas.throwFeatMissing("CueType", "uk.ac.fenbelia.DiscourseCue");
    }
    jcasType.ll_cas.ll_setStringValue(addr, ((DiscourseCue_Type) jcasType).casFeatCode_CueType, v);
  }

  //*--------------*
  //* Feature: id

  /**
   * getter for id - gets the id of the cue
   *
   * @ generated
   * @return value of the feature
   */
  public String getId() {
    if (DiscourseCue_Type.featOkTst && ((DiscourseCue_Type) jcasType).casFeat_id == null) {
      jcasType.jcas.throwFeatMissing("id", "uk.ac.fenbelia.DiscourseCue");
    }
    return jcasType.ll_cas.ll_getStringValue(addr, ((DiscourseCue_Type) jcasType).casFeatCode_id);
  }

  /**
   * setter for id - sets the id of the cue
   *
   * @ generated
   * @param v value to set into the feature
   */
  public void setId(String v) {
    if (DiscourseCue_Type.featOkTst && ((DiscourseCue_Type) jcasType).casFeat_id == null) {
      jcasType.jcas.throwFeatMissing("id", "uk.ac.fenbelia.DiscourseCue");
    }
    jcasType.ll_cas.ll_setStringValue(addr, ((DiscourseCue_Type) jcasType).casFeatCode_id, v);
  }
}
