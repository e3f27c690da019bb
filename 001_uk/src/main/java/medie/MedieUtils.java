/*
 * Rewrites a Config for Medie input: verbosity is turned off, and every file name becomes a suffix
 * that callers append to the test base.
 */
package medie;

import config.Config;

public class MedieUtils {
	public static void setMedieConfig(Config config) {
		config.setVerbose(0);
		config.setPredEntityFile(".ne.so.gz");
		config.setEntityFile(".ne.so.gz");
		config.setPredPairFile(".edge.so.gz");
		config.setPairFile(".edge.so.gz");
		config.setPredEventFile(".pred.so.gz");
		config.setEventFile(".event-so.gz");
		config.setTxtFile(".txt");
		for (String parserId:config.getParserIds()) {
			Config.ParserConfig conf = config.getParserConfig(parserId);
			// For example, "a.split.b.xml" becomes ".ab-xml.gz".
			conf.setFileName("." + conf.getFileName().replaceFirst("\\.split\\.","").replaceAll("\\.", "-") + ".gz");
		}
		config.setNerFile(".gene-ne-so.gz");
	}
}
