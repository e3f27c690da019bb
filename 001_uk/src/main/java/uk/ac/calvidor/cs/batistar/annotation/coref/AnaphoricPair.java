/*
 * Holds one anaphor mention and the antecedent it points back to, printed as
 * "anaphor--->antecedent", with an unset side shown as "null".
 */
package uk.ac.calvidor.cs.batistar.annotation.coref;

/**
 * Modela um par Anafórico
 */
public class AnaphoricPair {
    private Mention anaphor;
    private Mention antecedent;

    public Mention getAnaphor() {
        return anaphor;
    }

    public void setAnaphor(Mention anaphor) {
        this.anaphor = anaphor;
    }

    public Mention getAntecedent() {
        return antecedent;
    }

    public void setAntecendent(Mention antecendent) {
        this.antecedent = antecendent;
    }

    public String toString() {
        return anaphor + "--->" + antecedent;
    }
}
