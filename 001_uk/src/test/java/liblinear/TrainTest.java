/*
 * Trains a linear model through Train.main on a small file, loads it back with Linear.loadModel
 * and predicts from it, then checks two failure paths.
 */
package liblinear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import io.FileAccessor;

/**
 * Trains on a learner-style vector file (comma multi-labels, #comments) and predicts with the model.
 */
public class TrainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void trainsOnMultiLabelRowsAndPredicts() throws Exception {
		File train = tmp.newFile("x.train.txt");
		// Row 2 has its comment right after the feature, and row 3 has the two labels 1 and 3;
		// feature indices run from 1 to 3.
		Files.writeString(train.toPath(), "1 1:1.0 #doc1\n2 2:1.0#doc2\n1,3 1:1.0 3:1.0 #doc3\n3 3:1.0\n");
		String model = new File(tmp.getRoot(), "x.model.gz").getPath();
		// -B 1 sets a bias term; the model file name ends in .gz.
		Train.main(new String[] { "-B", "1", train.getPath(), model });

		Model m = Linear.loadModel(FileAccessor.newReader(model));
		assertArrayEquals(new int[] { 1, 2, 3 }, m.getLabels());
		assertEquals(3, m.getNrFeature());
		double[] probs = new double[3];
		// Feature 2 is the only feature of the label 2 row; index 4 comes right after the three
		// features, where the bias term sits.
		FeatureNode[] x = { new FeatureNode(2, 1.0), new FeatureNode(4, 1.0) };
		// probs follows the order of getLabels, so probs[1] belongs to label 2, the predicted one.
		assertEquals(2, Linear.predictEachProbability(m, x, probs));
		assertTrue(probs[1] > 0.5 && probs[0] < 0.5 && probs[2] < 0.5);
	}

	@Test(expected = InvalidInputDataException.class)
	public void rejectsBadIndex() throws Exception {
		File train = tmp.newFile("bad.txt");
		// Feature indices start at 1, so index 0 must be rejected.
		Files.writeString(train.toPath(), "1 0:1.0\n");
		Train.main(new String[] { train.getPath(), new File(tmp.getRoot(), "bad.model").getPath() });
	}

	@Test(expected = IOException.class)
	public void missingModelIsAnIOException() throws IOException {
		Linear.loadModel(FileAccessor.newReader(new File(tmp.getRoot(), "none.model").getPath()));
	}
}
