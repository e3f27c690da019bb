/*
 * Exposes a Morpheme annotation, a span of document text with begin and end offsets, as typed Java
 * getters and setters over the UIMA CAS. The values live in the CAS, not in Java fields. Each
 * accessor first checks, when featOkTst is on, that the companion Morpheme_Type resolved the
 * feature in the loaded type system. It then reads or writes through the low-level CAS interface,
 * using this structure's address and the feature code cached in Morpheme_Type. The two
 * string-array features are stored as references to separate StringArray structures, and each has
 * both whole-array and per-element accessors.
 */
package org.ixnomex.shared.japanese.syntactic.morpheme;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class Morpheme extends Annotation
{
    /**
     * Registered once when the class loads. The returned index lets the JCas map this Java class
     * to its Morpheme_Type companion, which holds the feature codes every accessor below depends
     * on.
     */
    public final static int typeIndexID = JCasRegistry.register(Morpheme.class);
    /**
     * Alias with the same value as typeIndexID, so both names refer to one registry slot.
     */
    public final static int type = typeIndexID;

    /**
     * Overridden so the JCas finds the companion by this class's own registry index rather than by
     * the superclass's index.
     */
    @Override
  public              int getTypeIndexID() {return typeIndexID;}

    /**
     * Builds an instance without binding it to a CAS feature structure; being protected, only
     * subclasses and this package can create one.
     */
    protected Morpheme() {/* intentionally empty block */}

    /**
     * Wraps a feature structure already stored in the CAS at address addr, with type as its
     * companion object; the framework uses this when it hands back existing annotations.
     */
    public Morpheme(int addr, TOP_Type type)
    {
        super(addr, type);
        readObject();
    }

    /**
     * Creates a new Morpheme feature structure in the given JCas; begin and end keep their
     * defaults until set.
     */
    public Morpheme(JCas jcas)
    {
        super(jcas);
        readObject();
    }

    /**
     * Creates the structure and then sets its span. Example: begin 3, end 5 covers characters 3
     * and 4, since annotation end offsets are exclusive.
     */
    public Morpheme(JCas jcas, int begin, int end)
    {
        super(jcas);
        setBegin(begin);
        setEnd(end);
        readObject();
    }

    /**
     * Hook called last by each of the three CAS-binding constructors. It does nothing now; code
     * placed here would run after the three-argument constructor has set the span.
     */
    private void readObject() {/*default - does nothing empty block */}

    public String getSurfaceForm()
    {
        // Guard repeated in every accessor: if featOkTst is on and the loaded type system lacks
        // this feature, Morpheme_Type leaves casFeat_surfaceForm null. The call then fails with a
        // missing-feature error naming the feature and type, instead of reading with an invalid
        // feature code.
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_surfaceForm == null)
          jcasType.jcas.throwFeatMissing("surfaceForm", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // Reads the string slot at this structure's address using the numeric feature code cached
        // in Morpheme_Type.
        return jcasType.ll_cas.ll_getStringValue(addr, ((Morpheme_Type)jcasType).casFeatCode_surfaceForm);
    }

    public void setSurfaceForm(String v)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_surfaceForm == null)
          jcasType.jcas.throwFeatMissing("surfaceForm", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // Writes straight into the CAS, so any other wrapper over the same address sees the new
        // value.
        jcasType.ll_cas.ll_setStringValue(addr, ((Morpheme_Type)jcasType).casFeatCode_surfaceForm, v);
    }


    public StringArray getReadings()
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_readings == null)
          jcasType.jcas.throwFeatMissing("readings", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // The feature holds only a reference: ll_getRefValue yields the StringArray's address, and
        // ll_getFSForRef turns that address into its Java wrapper.
        return (StringArray)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((Morpheme_Type)jcasType).casFeatCode_readings)));}

    public void setReadings(StringArray v)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_readings == null)
          jcasType.jcas.throwFeatMissing("readings", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // Stores the address of v, so this morpheme refers to that same array structure; element
        // writes through setReadings(int, String) land in it.
        jcasType.ll_cas.ll_setRefValue(addr, ((Morpheme_Type)jcasType).casFeatCode_readings, jcasType.ll_cas.ll_getFSRef(v));
    }

    public String getReadings(int i)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_readings == null)
          jcasType.jcas.throwFeatMissing("readings", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // Element i is bounds-checked against the referenced array before reading. For an array of
        // length 2, i values 0 and 1 pass, while 2 fails here.
        jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((Morpheme_Type)jcasType).casFeatCode_readings), i);
        // Resolves the reference a second time and reads element i from the array at that address.
        return jcasType.ll_cas.ll_getStringArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((Morpheme_Type)jcasType).casFeatCode_readings), i);
    }

    public void setReadings(int i, String v)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_readings == null)
          jcasType.jcas.throwFeatMissing("readings", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((Morpheme_Type)jcasType).casFeatCode_readings), i);
        // Writes into the referenced array itself, so any morpheme holding the same reference sees
        // the change.
        jcasType.ll_cas.ll_setStringArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((Morpheme_Type)jcasType).casFeatCode_readings), i, v);
    }

    public String getBaseForm()
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_baseForm == null)
          jcasType.jcas.throwFeatMissing("baseForm", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        return jcasType.ll_cas.ll_getStringValue(addr, ((Morpheme_Type)jcasType).casFeatCode_baseForm);
    }

    public void setBaseForm(String v)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_baseForm == null)
          jcasType.jcas.throwFeatMissing("baseForm", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // Plain string slot, written the same way as surfaceForm.
        jcasType.ll_cas.ll_setStringValue(addr, ((Morpheme_Type)jcasType).casFeatCode_baseForm, v);
    }


    public String getPos()
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_pos == null)
          jcasType.jcas.throwFeatMissing("pos", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // Returns the pos value stored as a string. Nothing here checks it against detailedPos,
        // which is a separate slot.
        return jcasType.ll_cas.ll_getStringValue(addr, ((Morpheme_Type)jcasType).casFeatCode_pos);
    }

    public void setPos(String v)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_pos == null)
          jcasType.jcas.throwFeatMissing("pos", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        jcasType.ll_cas.ll_setStringValue(addr, ((Morpheme_Type)jcasType).casFeatCode_pos, v);
    }


    public String getConjugateType()
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_conjugateType == null)
          jcasType.jcas.throwFeatMissing("conjugateType", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // conjugateType and conjugateForm are independent string slots; setting one leaves the
        // other unchanged.
        return jcasType.ll_cas.ll_getStringValue(addr, ((Morpheme_Type)jcasType).casFeatCode_conjugateType);
    }

    public void setConjugateType(String v)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_conjugateType == null)
          jcasType.jcas.throwFeatMissing("conjugateType", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        jcasType.ll_cas.ll_setStringValue(addr, ((Morpheme_Type)jcasType).casFeatCode_conjugateType, v);
    }



    public StringArray getPronunciations()
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_pronunciations == null)
          jcasType.jcas.throwFeatMissing("pronunciations", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // Same reference pattern as readings, but it resolves through the pronunciations feature
        // code, so the two arrays are distinct slots.
        return (StringArray)(jcasType.ll_cas.ll_getFSForRef(jcasType.ll_cas.ll_getRefValue(addr, ((Morpheme_Type)jcasType).casFeatCode_pronunciations)));
    }

    public void setPronunciations(StringArray v)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_pronunciations == null)
          jcasType.jcas.throwFeatMissing("pronunciations", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        jcasType.ll_cas.ll_setRefValue(addr, ((Morpheme_Type)jcasType).casFeatCode_pronunciations, jcasType.ll_cas.ll_getFSRef(v));
    }

    public String getPronunciations(int i)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_pronunciations == null)
          jcasType.jcas.throwFeatMissing("pronunciations", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // Bounds check against the pronunciations array, not the readings array; the two may
        // differ in length.
        jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((Morpheme_Type)jcasType).casFeatCode_pronunciations), i);
        return jcasType.ll_cas.ll_getStringArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((Morpheme_Type)jcasType).casFeatCode_pronunciations), i);
    }

    public void setPronunciations(int i, String v)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_pronunciations == null)
          jcasType.jcas.throwFeatMissing("pronunciations", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        jcasType.jcas.checkArrayBounds(jcasType.ll_cas.ll_getRefValue(addr, ((Morpheme_Type)jcasType).casFeatCode_pronunciations), i);
        // Mutates the shared array in place after the bounds check passes.
        jcasType.ll_cas.ll_setStringArrayValue(jcasType.ll_cas.ll_getRefValue(addr, ((Morpheme_Type)jcasType).casFeatCode_pronunciations), i, v);
    }

    public String getSemanticInformation()
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_semanticInformation == null)
          jcasType.jcas.throwFeatMissing("semanticInformation", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // Reads a free-form string slot; nothing in this class parses it.
        return jcasType.ll_cas.ll_getStringValue(addr, ((Morpheme_Type)jcasType).casFeatCode_semanticInformation);
    }

    public void setSemanticInformation(String v)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_semanticInformation == null)
          jcasType.jcas.throwFeatMissing("semanticInformation", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        jcasType.ll_cas.ll_setStringValue(addr, ((Morpheme_Type)jcasType).casFeatCode_semanticInformation, v);
    }


    //* Feature: costOfMorpheme

    public double getCostOfMorpheme()
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_costOfMorpheme == null)
          jcasType.jcas.throwFeatMissing("costOfMorpheme","org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // Stored as a double slot; the setter accepts any double, with no range check.
        return jcasType.ll_cas.ll_getDoubleValue(addr, ((Morpheme_Type)jcasType).casFeatCode_costOfMorpheme);
    }

    public void setCostOfMorpheme(double v)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_costOfMorpheme == null)
          jcasType.jcas.throwFeatMissing("costOfMorpheme", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        jcasType.ll_cas.ll_setDoubleValue(addr, ((Morpheme_Type)jcasType).casFeatCode_costOfMorpheme, v);
    }

    //* Feature: costOfPath

    public double getCostOfPath()
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_costOfPath == null)
          jcasType.jcas.throwFeatMissing("costOfPath", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // Same double storage as costOfMorpheme; no code here derives one value from the other.
        return jcasType.ll_cas.ll_getDoubleValue(addr, ((Morpheme_Type)jcasType).casFeatCode_costOfPath);
    }

    public void setCostOfPath(double v)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_costOfPath == null)
          jcasType.jcas.throwFeatMissing("costOfPath", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        jcasType.ll_cas.ll_setDoubleValue(addr, ((Morpheme_Type)jcasType).casFeatCode_costOfPath, v);
    }

    //* Feature: indexOfPathOfOutputLattice

    public int getIndexOfPathOfOutputLattice()
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_indexOfPathOfOutputLattice == null)
          jcasType.jcas.throwFeatMissing("indexOfPathOfOutputLattice", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // Read as an int slot. No range is enforced, so the setter below also accepts negative
        // values.
        return jcasType.ll_cas.ll_getIntValue(addr, ((Morpheme_Type)jcasType).casFeatCode_indexOfPathOfOutputLattice);
    }

    public void setIndexOfPathOfOutputLattice(int v)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_indexOfPathOfOutputLattice == null)
          jcasType.jcas.throwFeatMissing("indexOfPathOfOutputLattice", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        jcasType.ll_cas.ll_setIntValue(addr, ((Morpheme_Type)jcasType).casFeatCode_indexOfPathOfOutputLattice, v);
    }

    //* Feature: detailedPos
    public String getDetailedPos()
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_detailedPos == null)
            jcasType.jcas.throwFeatMissing("detailedPos", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");

        // Read only after the same missing-feature guard that protects every other string feature.
        return jcasType.ll_cas.ll_getStringValue(addr, ((Morpheme_Type)jcasType).casFeatCode_detailedPos);
    }

    public void setDetailedPos(String v)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_detailedPos == null)
            jcasType.jcas.throwFeatMissing("detailedPos", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        jcasType.ll_cas.ll_setStringValue(addr, ((Morpheme_Type)jcasType).casFeatCode_detailedPos, v);
    }

    //* Feature: conjugateForm

    public String getConjugateForm()
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_conjugateForm == null)
            jcasType.jcas.throwFeatMissing("conjugateForm", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");

        return jcasType.ll_cas.ll_getStringValue(addr, ((Morpheme_Type)jcasType).casFeatCode_conjugateForm);
    }

    public void setConjugateForm(String v)
    {
        if (Morpheme_Type.featOkTst && ((Morpheme_Type)jcasType).casFeat_conjugateForm == null)
            jcasType.jcas.throwFeatMissing("conjugateForm", "org.ixnomex.shared.japanese.syntactic.morpheme.Morpheme");
        // Writes the string with the same low-level call used by every string setter in this
        // class.
        jcasType.ll_cas.ll_setStringValue(addr, ((Morpheme_Type)jcasType).casFeatCode_conjugateForm, v);
    }
}
