package cui;

import config.Config;

/**
 * The binary event (trigger-argument edge) predictor under the name the MEDIE detectors and
 * WelberenEventMine use; its code is ipsj.BinaryEventPredictor's.
 */
public class BinaryEventPredictor extends ipsj.BinaryEventPredictor {

	public BinaryEventPredictor(Config config, String testFolder) {
		super(config, testFolder);
	}
}
