/*
 * Adds dependency relations between tokens using a MaltParser model shipped as a classpath
 * resource. Each process call copies the model to the working directory, starts the parser, and
 * feeds it tokens as CoNLL rows one sentence at a time. For each token whose head is not the root,
 * it records a ConllDependency from the token to its head, then terminates the parser.
 */
package uaic.fdgParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import org.apache.uima.UimaContext;
import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.maltparser.MaltParserService;
import org.maltparser.core.exception.MaltChainedException;
import org.maltparser.core.syntaxgraph.DependencyStructure;
import org.ixnomex.shared.syntactic.ConllDependency;
import org.ixnomex.shared.syntactic.RichToken;
import org.ixnomex.shared.syntactic.Sentence;

public class Wrapper extends JCasAnnotator_ImplBase {

	private URL modelFile;

	@Override
	public void initialize(UimaContext aContext)
			throws ResourceInitializationException {
	
		super.initialize(aContext);
		// Resolved once here; the model is copied and loaded afresh on every process call.
		modelFile = this.getClass().getClassLoader().getResource("uaic/fdgParser/modelRo.mco");
		
	}
	
	
	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		
	
		Iterator<RichToken> tokenIterator = (Iterator<RichToken>) (Iterator) aJCas.getAnnotationIndex(RichToken.type).iterator();
		List<RichToken> tokensList = new ArrayList();

		String word = null;
		String lemma = null;
		String pos = null;
		int i = 1;
		
		Iterator<Sentence> sentenceIterator = (Iterator<Sentence>) (Iterator) aJCas.getAnnotationIndex(Sentence.type).iterator();
		// Bits mark the end offsets of all Sentence annotations, so a token closes a sentence when
		// its own end offset is set here.
		BitSet sentsEnds = new BitSet();
		
		while (sentenceIterator.hasNext()) {
			
			 sentsEnds.set(sentenceIterator.next().getEnd());
		}
		
		try {
			
			// Keeps only the resource's file name, e.g. modelRo.mco, as a path relative to the
			// working directory, which is where the parser later looks through -w .
			File f = new File (modelFile.getFile().substring(modelFile.getFile().lastIndexOf('/') + 1));
			String localFile = f.getAbsolutePath();
			 
			this.copy(modelFile.openStream(), localFile);
			
			List<String> inputLines = new ArrayList<String>();	
			
			MaltParserService service = new MaltParserService();
			service.initializeParserModel("-c " + f.getName() + " -m parse -w .");
			try {
			
			while (tokenIterator.hasNext()) {
				 
				RichToken t = tokenIterator.next();
								
				tokensList.add(t);
				
				word = t.getCoveredText();
				lemma = t.getBase();
				pos = t.getPosString();
				
				StringBuilder sb = new StringBuilder("");
		        
				// One CoNLL-X row: ID, form, lemma, the POS string in both tag columns, and '-'
				// for features, head, relation and the projective pair, which the parser fills in.
				sb.append(i + "\t").
				append(word + "\t").
				append(lemma + "\t").
				append(pos + "\t").
				append(pos + "\t").
				append("-" + "\t").
				append("-" + "\t").
				append("-" + "\t").
				append("-" + "\t").
				append("-" + "\t" + "\n");
				
				inputLines.add(sb.toString());
				
				i++;
				
				// Rows accumulate until a token closes a sentence; only then is the batch parsed
				// and reset.
				if (sentsEnds.get(t.getEnd())) {
					DependencyStructure graph = service.parse(inputLines.toArray(new String[0]));
					
					// Node j matches tokensList index j-1 because row IDs start at 1.
					for (int j = 1; j < tokensList.size() + 1; j++) {
						// Head index 0 is the artificial root, so root-attached tokens get no
						// dependency; a head of 3 maps to tokensList.get(2).
						if (graph.getTokenNode(j).getHead().getIndex() != 0) {
							
							int parentIndex = graph.getTokenNode(j).getHead().getIndex();
							
							ConllDependency dep = new ConllDependency(aJCas);
							dep.setSource(tokensList.get(j - 1));
							dep.setTarget(tokensList.get(parentIndex - 1));
							// The relation label is taken from the first label type on the head
							// edge.
							dep.setLabelString(graph.getTokenNode(j).getHeadEdgeLabelSymbol(graph.getTokenNode(j).getHeadEdgeLabelTypes().iterator().next()));
							dep.addToIndexes();
						}
					}
					
					inputLines.clear();
					tokensList.clear();
					// Restarting IDs at 1 numbers each parsed batch as a standalone sentence.
					i = 1;
				}
				
			}
			
			} finally {
				// Runs even if parsing throws, so the model is released on every call.
				service.terminateParserModel();
			}
		 } catch (IOException ex) {
			 throw new AnalysisEngineProcessException(ex);
		} catch (MaltChainedException e) {
			
			throw new AnalysisEngineProcessException(e);
		}
		
	}
	
	public void copy(InputStream is, String toFileName) throws IOException
	  {
	    File toFile = new File(toFileName);
	    String parent = toFile.getParent();
	    // A bare file name has no parent, so the working directory is checked instead.
	    if (parent == null) parent = System.getProperty("user.dir");
	    File dir = new File(parent);
	    
	    if (!dir.exists())
	      throw new IOException("FileCopy: " + "destination directory doesn't exist: " + parent);
	    if (dir.isFile())
	      throw new IOException("FileCopy: " + "destination is not a directory: " + parent);
	    if (!dir.canWrite())
	      throw new IOException("FileCopy: " + "destination directory is unwriteable: " + parent);

	    FileOutputStream to = null;
	    try
	    {
	      to = new FileOutputStream(toFile);
	      byte[] buffer = new byte[4096];
	      int bytesRead;

	      while ((bytesRead = is.read(buffer)) != -1)
	        to.write(buffer, 0, bytesRead); // write
	    }
	    finally
	    {
	      // The copy closes the caller's input stream; a failed input close is ignored, and a
	      // failed output close is only printed.
	      if (is != null)
	        try
	        {
	          is.close();
	        }
	        catch (IOException e)
	        {
	          ;
	        }
	      if (to != null) 
	    	  
	        try
	        {
	          to.close();
	        }
	        catch (IOException e)
	        {
	          e.printStackTrace();
	        }
	    }
 }
}
