package uk.ac.fenbelia;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/** 本jcas描sui生成，是uk.ac.nactem类型在JCas中的表示
 * @generated */
public class Document extends Annotation {
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int typeIndexID = JCasRegistry.register(Document.class);
  /** @generated
   * @ordered 
   */
  @SuppressWarnings ("hiding")
  public final static int type = typeIndexID;
  /** @generated  */
  @Override
  public              int getTypeIndexID() {return typeIndexID;}
 
  /** Never called.  Disable default constructor
   * @generated */
  protected Document() {/* intentionally empty block */}
    
  /** Internal - constructor used by generator 
   * @generated
   * @param addr low level Feature Structure reference
   * @param type the type of this Feature Structure 
   */
  public Document(int addr, TOP_Type type) {
    super(addr, type);
    readObject();
  }
  
  /** @generated */
  public Document(JCas jcas) {
    super(jcas);
    readObject();   
  } 

  /** Creates a document annotation covering the span from begin to end
   * @generated */
  public Document(JCas jcas, int begin, int end) {
    super(jcas);
    setBegin(begin);
    setEnd(end);
    readObject();
  }

  /** <!-- begin-user-doc -->
    * Write your own initialization here
    * <!-- end-user-doc -->
  @generated modifiable */
  private void readObject() {/*default - does nothing empty block */}
     
 
    
  //*--------------*
  //* Feature: filePath

  /** getter for filePath - gets 获取文档的uri
   * @generated
   * @return value of the feature 
   */
  public String getFilePath() {
    if (Document_Type.featOkTst && ((Document_Type)jcasType).casFeat_filePath == null)
      jcasType.jcas.throwFeatMissing("filePath", "uk.ac.fenbelia.Document");
    return jcasType.ll_cas.ll_getStringValue(addr, ((Document_Type)jcasType).casFeatCode_filePath);}
    
  /** setter for filePath - sets 获取文档的uri 
   * @generated
   * @param v value to set into the feature 
   */
  public void setFilePath(String v) {
    if (Document_Type.featOkTst && ((Document_Type)jcasType).casFeat_filePath == null)
      jcasType.jcas.throwFeatMissing("filePath", "uk.ac.fenbelia.Document");
    jcasType.ll_cas.ll_setStringValue(addr, ((Document_Type)jcasType).casFeatCode_filePath, v);}    
   
    
  //*--------------*
  //* Feature: value

  /** getter for value - gets 获取句子或者文档的值
   * @generated
   * @return value of the feature 
   */
  public String getValue() {
    if (Document_Type.featOkTst && ((Document_Type)jcasType).casFeat_value == null)
      jcasType.jcas.throwFeatMissing("value", "uk.ac.fenbelia.Document");
    return jcasType.ll_cas.ll_getStringValue(addr, ((Document_Type)jcasType).casFeatCode_value);}
    
  /** setter for value - sets 获取句子或者文档的值 
   * @generated
   * @param v value to set into the feature 
   */
  public void setValue(String v) {
    if (Document_Type.featOkTst && ((Document_Type)jcasType).casFeat_value == null)
      jcasType.jcas.throwFeatMissing("value", "uk.ac.fenbelia.Document");
    jcasType.ll_cas.ll_setStringValue(addr, ((Document_Type)jcasType).casFeatCode_value, v);}    
   
    
  //*--------------*
  //* Feature: language

  /** getter for language - gets 获取文本语言
   * @generated
   * @return value of the feature 
   */
  public String getLanguage() {
    if (Document_Type.featOkTst && ((Document_Type)jcasType).casFeat_language == null)
      jcasType.jcas.throwFeatMissing("language", "uk.ac.fenbelia.Document");
    return jcasType.ll_cas.ll_getStringValue(addr, ((Document_Type)jcasType).casFeatCode_language);}
    
  /** setter for language - sets 获取文本语言 
   * @generated
   * @param v value to set into the feature 
   */
  public void setLanguage(String v) {
    if (Document_Type.featOkTst && ((Document_Type)jcasType).casFeat_language == null)
      jcasType.jcas.throwFeatMissing("language", "uk.ac.fenbelia.Document");
    jcasType.ll_cas.ll_setStringValue(addr, ((Document_Type)jcasType).casFeatCode_language, v);}    
  }
