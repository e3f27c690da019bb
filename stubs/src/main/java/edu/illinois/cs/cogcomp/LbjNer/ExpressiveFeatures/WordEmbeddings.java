/*
 * Stand-in for the LbjNer tagger library (not served): word embeddings, read from files of lines
 * "word count v1 ... vd"; words seen fewer times than the threshold, or of another dimension, are left out.
 * OVERALL scales every vector by the file's largest absolute value, INDEPENDENT each by its own; both then
 * multiply by the normalization constant.
 */
package edu.illinois.cs.cogcomp.LbjNer.ExpressiveFeatures;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import edu.illinois.cs.cogcomp.LbjNer.IO.InFile;

public class WordEmbeddings {

	public enum NormalizationMethod { OVERALL, INDEPENDENT }

	private static final Map<String, double[]> vectors = new HashMap<String, double[]>();
	private static boolean lowercase;

	public static void init(Vector<String> files, Vector<Integer> dimensionalities, Vector<Integer> minWordAppearances,
			Vector<Boolean> isLowercase, Vector<Double> normalizationConstants, Vector<NormalizationMethod> methods) throws IOException {
		vectors.clear();
		for (int f = files.size() - 1; f >= 0; f--) {
			Map<String, double[]> fileVectors = new HashMap<String, double[]>();
			double overallMax = 0;
			InFile in = new InFile(files.get(f));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length != dimensionalities.get(f) + 2 || Integer.parseInt(fields[1]) < minWordAppearances.get(f)) {
					continue;
				}
				double[] vector = new double[fields.length - 2];
				for (int i = 0; i < vector.length; i++) {
					vector[i] = Double.parseDouble(fields[i + 2]);
					overallMax = Math.max(overallMax, Math.abs(vector[i]));
				}
				fileVectors.put(isLowercase.get(f) ? fields[0].toLowerCase() : fields[0], vector);
			}
			in.close();
			for (double[] vector : fileVectors.values()) {
				double max = overallMax;
				if (methods.get(f) == NormalizationMethod.INDEPENDENT) {
					max = 0;
					for (double v : vector) {
						max = Math.max(max, Math.abs(v));
					}
				}
				for (int i = 0; i < vector.length && max > 0; i++) {
					vector[i] = vector[i] / max * normalizationConstants.get(f);
				}
			}
			vectors.putAll(fileVectors);
			lowercase = isLowercase.get(f);
		}
	}

	/** The cosine of the two words' vectors, or 0 when one has none. */
	public static double similarity(String a, String b) {
		double[] u = vectors.get(lowercase ? a.toLowerCase() : a);
		double[] v = vectors.get(lowercase ? b.toLowerCase() : b);
		if (u == null || v == null) {
			return 0;
		}
		double dot = 0, uu = 0, vv = 0;
		for (int i = 0; i < u.length; i++) {
			dot += u[i] * v[i];
			uu += u[i] * u[i];
			vv += v[i] * v[i];
		}
		return uu == 0 || vv == 0 ? 0 : dot / Math.sqrt(uu * vv);
	}
}
