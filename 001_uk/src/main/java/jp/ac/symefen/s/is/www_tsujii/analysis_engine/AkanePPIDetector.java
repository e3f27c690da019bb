/*
 * Prepares a CAS for an external PPI tool that is driven over standard input and output, by
 * overriding the hooks of SimpleStdioWrapper. getRequiredTypeAndFeatures declares which UIMA types
 * are sent and under which tool-side names. sortAnnotation fixes the order in which they are
 * emitted. getBegin, getEnd, addAllFeatureStrings and addFeatureStrings render each annotation as
 * offsets plus name="value" attributes. A dependency is written at its dependent token's offsets,
 * and it points to the dependency of its head by position in the annotation list it is given. main
 * only starts the tool process on its own, outside UIMA.
 */
package jp.ac.symefen.s.is.www_tsujii.analysis_engine;

import d.D;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence;
import jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuToken;
import jp.ac.symefen.s.is.www_tsujii.tools.medtner.UniprotProtein;
import jp.ac.symefen.s.is.www_tsujii.utils.AnnotatorUtil;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.ixnomex.shared.AnnotationMetadata;
import org.ixnomex.shared.ExternalReference;
import org.ixnomex.shared.document.DocumentAnnotation;
import org.ixnomex.shared.label.DependencyLabel;
import org.ixnomex.shared.label.POS;
import org.ixnomex.shared.label.UnknownDependencyLabel;
import org.ixnomex.shared.semantic.bio.Protein;
import org.ixnomex.shared.syntactic.ConllDependency;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Sentence;
import org.ixnomex.shared.syntactic.Token;

/**
 * AKANE
 * 
 */
public class AkanePPIDetector extends SimpleStdioWrapper {
	
	/**
	 * Returns true for every line, whatever its content.
	 */
	@Override
	public boolean readLineAtInitialization(String line) {
		return true;
	}

	/**
	 * main passes this to ProcessBuilder.redirectErrorStream, so the tool's stderr stays separate
	 * from its stdout.
	 */
	@Override
	public boolean redirectErrorStream(){
		return false;
	}
	
	@Override
	public boolean annotationsSortedByOffsets(){
		return true;
	}
	
	/* (non-Javadoc)
	 * @see jp.ac.symefen.s.is.www_tsujii.analysis_engine.SimpleStdioWrapper#getRequiredTypeAndFeatures(org.apache.uima.cas.TypeSystem)
	 */
	@Override
	public Map<Type, TypeAndFeatureNameMap> getRequiredTypeAndFeatures(
			TypeSystem ts) {
		// typesMap is handed to every TypeAndFeatureNameMap constructor below and the new objects
		// are discarded, so the map is filled only through those constructors. For every type
		// except MedtnerProtein, the tool-side name equals the UIMA type name.
		HashMap<Type, TypeAndFeatureNameMap> typesMap = new HashMap<Type, TypeAndFeatureNameMap>();
		// Feature pairs map a UIMA feature to a tool-side attribute: linkedAnnotationSets becomes
		// "p" and metadata becomes "confidence".
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"jp.ac.symefen.s.is.www_tsujii.tools.akane.AkanePPI",
				"jp.ac.symefen.s.is.www_tsujii.tools.akane.AkanePPI",
				new String [][] { { "linkedAnnotationSets", "p" }, { "metadata", "confidence" } },
				new String[]{},
				true);
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativePPI",
				"jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativePPI",
				new String [][] { { "metadata", "confidence" } },
				new String[]{},
				true);
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativeProtein",
				"jp.ac.symefen.s.is.www_tsujii.tools.akane.BiocreativeProtein",
				new String [][] { { "metadata", "confidence" } },
				new String[]{},
				true);
		// MedtnerProtein annotations go to the tool under the UniprotProtein name.
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"jp.ac.symefen.s.is.www_tsujii.tools.medtner.MedtnerProtein",
				"jp.ac.symefen.s.is.www_tsujii.tools.medtner.UniprotProtein",
				new String [][] {},
				new String[]{},
				true);
		
		// Document
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"org.apache.uima.examples.SourceDocumentInformation",
				"org.apache.uima.examples.SourceDocumentInformation",
				new String [][] {},
				new String[]{},
				true);
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"org.ixnomex.shared.document.text.Title",
				"org.ixnomex.shared.document.text.Title",
				new String [][] {},
				new String[]{},
				true);
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"org.ixnomex.shared.document.text.TextBody",
				"org.ixnomex.shared.document.text.TextBody",
				new String [][] {},
				new String[]{},
				true);
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"org.ixnomex.shared.document.text.TableCaption",
				"org.ixnomex.shared.document.text.TableCaption",
				new String [][] {},
				new String[]{},
				true);
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"org.ixnomex.shared.document.text.FigureCaption",
				"org.ixnomex.shared.document.text.FigureCaption",
				new String [][] {},
				new String[]{},
				true);
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"org.ixnomex.shared.document.structure.Abstract",
				"org.ixnomex.shared.document.structure.Abstract",
				new String [][] {},
				new String[]{},
				true);
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"org.ixnomex.shared.document.structure.Appendix",
				"org.ixnomex.shared.document.structure.Appendix",
				new String [][] {},
				new String[]{},
				true);
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"org.ixnomex.shared.document.fragment.Keyword",
				"org.ixnomex.shared.document.fragment.Keyword",
				new String [][] {},
				new String[]{},
				true);
		
		// Uniprot proteins
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"jp.ac.symefen.s.is.www_tsujii.tools.medtner.UniprotProtein",
				"jp.ac.symefen.s.is.www_tsujii.tools.medtner.UniprotProtein",
				new String [][] {},
				new String[]{},
				true);
		
		// Dependencies
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence",
				"jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuSentence",
				new String [][] {},
				new String[]{},
				true);
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"org.ixnomex.shared.syntactic.Sentence",
				"org.ixnomex.shared.syntactic.Sentence",
				new String [][] {},
				new String[]{},
				true);
		// EnjuToken and EnjuConstituent are the only entries that pass "parent" in the fifth
		// argument.
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuToken",
				"jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuToken",
				new String [][] {},
				new String[]{"parent"},
				true);
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent",
				"jp.ac.symefen.s.is.www_tsujii.tools.enju.EnjuConstituent",
				new String [][] {},
				new String[]{"parent"},
				true);
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"org.ixnomex.shared.syntactic.ConllDependency",
				"org.ixnomex.shared.syntactic.ConllDependency",
				new String [][] {},
				new String[]{},
				true);
		
		// Meta data
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"org.ixnomex.shared.AnnotationMetadata",
				"org.ixnomex.shared.AnnotationMetadata",
				new String [][] {},
				new String[]{},
				true);
		
		// Reference
		new TypeAndFeatureNameMap(
				ts,
				typesMap,
				"org.ixnomex.shared.ExternalReference",
				"org.ixnomex.shared.ExternalReference",
				new String [][] {},
				new String[]{},
				true);
		
		return typesMap;
	}
	
	@Override
	public String getEnd(Annotation annot) {
		// A dependency carries no offsets of its own here; it uses those of its source token, the
		// dependent.
		if(annot instanceof ConllDependency){
			ConllDependency dep = (ConllDependency)annot;
			// getSource must be an Annotation, or the cast throws.
			return Integer.toString(((Annotation)dep.getSource()).getEnd());
		}
		return super.getEnd(annot);
	}

	@Override
	public String getBegin(Annotation annot) {
		if(annot instanceof ConllDependency){
			ConllDependency dep = (ConllDependency)annot;
			return Integer.toString(((Annotation)dep.getSource()).getBegin());
		}
		return super.getBegin(annot);
	}


	@Override
	public void addAllFeatureStrings(StringBuffer buf, TOP uimaSideParentAnnot,
			TypeAndFeatureNameMap featureMap, ArrayList<TOP> uimaSideAnnotations) {
		// A dependency becomes three attributes: the dependent's base form, its POS name, and a
		// relation pointing to the head. With list [Sentence, d0(source t1, target t2), d1(source
		// t2, target none)], d0 finds d1 at position 2 and writes rel="u2", while d1 writes
		// ROOT="ROOT".
		if(uimaSideParentAnnot instanceof ConllDependency){
			ConllDependency dep = (ConllDependency)uimaSideParentAnnot;
			// The source must be a RichToken for getBase and getPos; the cast throws otherwise.
			RichToken uimaSideChildAnnot = (RichToken)dep.getSource();
			buf.append("base");
			buf.append("=\"");
			buf.append(uimaSideChildAnnot.getBase());
			buf.append("\"");
			buf.append(" ");
			Class<? extends POS> posClass = uimaSideChildAnnot.getPos().getClass();
			buf.append("pos");
			buf.append("=\"");
			// The POS is named through AnnotatorUtil.posClassToNameMap, keyed by the POS object's
			// Java class. A class missing from the map prints as "null".
			buf.append(AnnotatorUtil.posClassToNameMap.get(posClass));
			buf.append("\"");
			buf.append(" ");
			
			String rel;
			DependencyLabel label = dep.getLabel();
			// An unknown label contributes its own text. Otherwise the simple class name of the
			// label object, or of the dependency when it has no label, becomes the attribute name.
			if(label instanceof UnknownDependencyLabel){
				UnknownDependencyLabel unknownLabel = (UnknownDependencyLabel)label;
				rel = unknownLabel.getLabel();
			}else{
				// Example: for a label object of class Nmod, the attribute name is "Nmod".
				rel = (label != null ? label : dep).getClass().getSimpleName();
			}
			
			// A null target marks the sentence root.
			Token uimaSideParent = (Token)dep.getTarget();
			if(uimaSideParent != null){
				// index of the dependency whose source token is this dependency's head
				int parentID = -1;
				// The search walks the whole list, including entries that are not dependencies, so
				// the index is a list position. The first match wins, and when no dependency has
				// the head as its source the value stays -1 and "u-1" is written.
				for (int j = 0; j < uimaSideAnnotations.size(); j++) {
					TOP uimaSide = uimaSideAnnotations.get(j);
					if(uimaSide instanceof ConllDependency){
						ConllDependency otherDep = (ConllDependency)uimaSide;
						Token uimaSideChild = (Token)otherDep.getSource();
						if (uimaSideChild.equals(uimaSideParent)) {
							parentID = j;
							break;
						}
					}
				}
				buf.append(rel);
				buf.append("=\"");
				buf.append("u" + parentID);
				buf.append("\"");
				buf.append(" ");
			}else{
				buf.append("ROOT");
				buf.append("=\"");
				buf.append("ROOT");
				buf.append("\"");
				buf.append(" ");
			}
		}else{
			super.addAllFeatureStrings(buf, uimaSideParentAnnot, featureMap, uimaSideAnnotations);
			// Sentences other than Enju ones always get parseStatus="success" after the inherited
			// attributes.
			if(uimaSideParentAnnot instanceof Sentence && !(uimaSideParentAnnot instanceof EnjuSentence)){
				buf.append(" ");
				buf.append("parseStatus=\"success\"");
			}
			return;
		}
	}

	@Override
	public void addFeatureStrings(StringBuffer buf, TOP fs, Feature feature, String toolSideFeatureName) {
		// For "pos", the value written is the short name of the feature value's UIMA type, not a
		// tag string.
		if(feature.getShortName().equals("pos")){
			buf.append(feature.getShortName());
			buf.append("=\"");
			buf.append(fs.getFeatureValue(feature).getType().getShortName());
			buf.append("\"");
			buf.append(" ");
		}else if (feature.getRange().getName().equals(ExternalReference.class.getName()) &&
				fs instanceof UniprotProtein){
			buf.append("acc");
			buf.append("=\"");
			buf.append(((ExternalReference)fs.getFeatureValue(feature)).getID());
			buf.append("\"");
			buf.append(" ");
		}else if (feature.getRange().getName().equals(AnnotationMetadata.class.getName()) &&
				fs instanceof UniprotProtein){
			buf.append("confidence");
			buf.append("=\"");
			buf.append(((AnnotationMetadata)fs.getFeatureValue(feature)).getConfidence());
			buf.append("\"");
			buf.append(" ");
		}else{
			super.addFeatureStrings(buf, fs, feature, toolSideFeatureName);
		}
	}

	/**
	 * Gathers proteins, Enju sentences, Enju tokens and constituents, other sentences and
	 * dependencies into one list, keeping their input order.
	 */
	public ArrayList<TOP> sortAnnotationOld(ArrayList<TOP> theFSOriginal) {
		ArrayList<TOP> theFSSorted = new ArrayList<TOP>();
		ArrayList<TOP> anots = new ArrayList<TOP>();
		for (TOP fs : theFSOriginal) {
			if(fs instanceof Protein){
				Protein protein = (Protein)fs;
				anots.add(protein);
			}else if(fs instanceof EnjuSentence){
				EnjuSentence enjuSentence = (EnjuSentence)fs;
				anots.add(enjuSentence);
			}else if(fs instanceof EnjuToken ||
					fs instanceof EnjuConstituent){
				anots.add(fs);
			}else if(fs instanceof Sentence){
				Sentence sentence = (Sentence)fs;
				anots.add(sentence);
			}else if(fs instanceof ConllDependency){
				ConllDependency dependency = (ConllDependency)fs;
				anots.add(dependency);
			}else if(fs instanceof DocumentAnnotation){
				DocumentAnnotation documentAnnotation = (DocumentAnnotation)fs;
				theFSSorted.add(documentAnnotation);
			}
		}
		return anots;
	}
	
	@Override
	public ArrayList<TOP> sortAnnotation(ArrayList<TOP> theFSOriginal) {
		ArrayList<TOP> proteinAnnots = new ArrayList<TOP>();
		ArrayList<TOP> enjuSentAnnots = new ArrayList<TOP>();
		ArrayList<TOP> enjuTokenConsAnnots = new ArrayList<TOP>();
		ArrayList<TOP> otherSentAnnots = new ArrayList<TOP>();
		ArrayList<TOP> depAnnots = new ArrayList<TOP>();
		ArrayList<TOP> theFSSorted = new ArrayList<TOP>();
		for (TOP fs : theFSOriginal) {
			if(fs instanceof Protein){
				Protein protein = (Protein)fs;
				proteinAnnots.add(protein);
			}else if(fs instanceof EnjuSentence){
				EnjuSentence enjuSentence = (EnjuSentence)fs;
				enjuSentAnnots.add(enjuSentence);
			}else if(fs instanceof EnjuToken ||
					fs instanceof EnjuConstituent){
				enjuTokenConsAnnots.add(fs);
			}else if(fs instanceof Sentence){
				Sentence sentence = (Sentence)fs;
				otherSentAnnots.add(sentence);
			}else if(fs instanceof ConllDependency){
				ConllDependency dependency = (ConllDependency)fs;
				depAnnots.add(dependency);
			}else if(fs instanceof DocumentAnnotation){
				DocumentAnnotation documentAnnotation = (DocumentAnnotation)fs;
				theFSSorted.add(documentAnnotation);
			}else if(fs instanceof AnnotationMetadata || fs instanceof ExternalReference ){
				// metadata and references are not passed on by themselves
			}else {
				theFSSorted.add(fs);
			}
		}
		
		// Net effect: the ungrouped annotations followed by the proteins, with theFSSorted then
		// rebuilt from that.
		ArrayList<TOP> leadingAnnots = new ArrayList<TOP>();
		leadingAnnots.addAll(theFSSorted);
		leadingAnnots.addAll(proteinAnnots);
		theFSSorted.clear();
		
		theFSSorted.addAll(leadingAnnots);
		theFSSorted.addAll(enjuSentAnnots);
		theFSSorted.addAll(enjuTokenConsAnnots);
		theFSSorted.addAll(otherSentAnnots);
		theFSSorted.addAll(depAnnots);
		return theFSSorted;
	}

	public static void main(String[] args) {
		// Builds the tool command from getCommand with an empty file name and starts it in
		// getBaseDirectory. No input is written and no output is read.
		AkanePPIDetector detector = new AkanePPIDetector();
		String fileName = "";
		// The launch message is printed only when the D.d flag is set.
		if(D.d){
			System.out.println("launch process " +
				Thread.currentThread().getStackTrace()[1]);
		}
		ProcessBuilder pb = new ProcessBuilder(detector.getCommand(fileName));
		try {
			pb.redirectErrorStream(detector.redirectErrorStream());
			pb.directory(detector.getBaseDirectory());
			Process start = pb.start();
			start.getErrorStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
