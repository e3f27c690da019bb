/*
 * Trains a MaltParser model from a training file by running one learn-mode experiment; main trains
 * from train.txt into the configuration named modelRo.
 */
package uaic.fdgParser;

import org.maltparser.MaltParserService;
import org.maltparser.core.exception.MaltChainedException;

public class Trainer 
{	
	public static void main(String args[]) {
		Trainer t = new Trainer();
		t.train("train.txt", "modelRo");
	}
	public void train(String infile, String model) {
		 try {
			 String trainingDataFile = infile;
			 MaltParserService service = new MaltParserService(1);
			 // MaltParser errors are printed and swallowed here, not rethrown to the caller.
			 service.runExperiment(	"-c " + model + " -i " + trainingDataFile + " -m learn -ne true -nr true");
		 }
		 catch (MaltChainedException e) {
			 System.err.println("MaltParser exception : " + e.getMessage());
		 }
	}
}
