/*
 * Command-line trainer: it reads options, loads the training file into a Problem with readProblem,
 * trains it through Linear.train with no Config, and saves the model via FileAccessor and the
 * library's saveModel. Labels and features are gathered per line, and the bias node and the
 * feature count n are filled in only after the whole file is read, since they depend on the
 * largest index.
 */
package liblinear;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import io.FileAccessor;

/**
 * Command-line trainer: train [-s type] [-c cost] [-e epsilon] [-B bias] [-q] training_file [model_file].
 * Rows are "label[,label...] index:value ... [#comment]"; a row with several labels is
 * trained once per label, one without a label is skipped. Files ending in .gz are read and
 * written compressed.
 */
public class Train {
	public static void main(String[] args) throws IOException, InvalidInputDataException {
		SolverType solver = SolverType.L2R_L2LOSS_SVC_DUAL;
		double C = 1;
		double eps = Double.NaN;
		double bias = -1;
		int i = 0;
		// -q takes no value; every other option consumes the next argument, and a missing value or
		// an unknown option prints usage and exits.
		for (; i < args.length && args[i].startsWith("-"); i++) {
			String option = args[i];
			if (option.equals("-q")) {
				continue;
			}
			if (++i >= args.length) {
				exitWithHelp();
			}
			switch (option) {
			// The number indexes SolverType.values(), e.g. 0 is L2R_LR and 1 is
			// L2R_L2LOSS_SVC_DUAL.
			case "-s": solver = SolverType.values()[Integer.parseInt(args[i])]; break;
			case "-c": C = Double.parseDouble(args[i]); break;
			case "-e": eps = Double.parseDouble(args[i]); break;
			case "-B": bias = Double.parseDouble(args[i]); break;
			default: exitWithHelp();
			}
		}
		if (i >= args.length) {
			exitWithHelp();
		}
		String inputFile = args[i];
		// Without a model name, the directories are stripped up to the last slash or backslash,
		// e.g. data/train.txt gives train.txt.model.
		String modelFile = (i + 1 < args.length) ? args[i + 1] : inputFile.replaceAll(".*[/\\\\]", "") + ".model";
		if (Double.isNaN(eps)) {
			// Without -e, eps is 0.01 for L2R_LR and L2R_L2LOSS_SVC and 0.1 for every other
			// solver.
			eps = (solver == SolverType.L2R_LR || solver == SolverType.L2R_L2LOSS_SVC) ? 0.01 : 0.1;
		}

		Problem problem = readProblem(inputFile, bias);
		Model model = Linear.train(null, problem, new Parameter(solver, C, eps, false));
		BufferedWriter writer = FileAccessor.newWriter(modelFile);
		if (writer == null) {
			throw new IOException("cannot write " + modelFile);
		}
		de.bwaldvogel.liblinear.Linear.saveModel(writer, model.model);
		writer.close();
	}

	private static void exitWithHelp() {
		System.out.println("Usage: train [-s type] [-c cost] [-e epsilon] [-B bias] [-q] training_file [model_file]");
		System.exit(1);
	}

	@SuppressWarnings("unchecked")
	static Problem readProblem(String fileName, double bias) throws IOException, InvalidInputDataException {
		BufferedReader reader = FileAccessor.newReader2(fileName);
		List<Integer> labels = new ArrayList<Integer>();
		List<FeatureNode[]> rows = new ArrayList<FeatureNode[]>();
		int maxIndex = 0;
		int lineNo = 0;
		String line;
		try {
		while ((line = reader.readLine()) != null) {
			lineNo++;
			int comment = line.indexOf('#');
			if (comment >= 0) {
				line = line.substring(0, comment);
			}
			String[] tokens = line.trim().split("\\s+");
			// Blank lines, lines starting with a space and lines whose first token holds a colon
			// have no label and are skipped.
			if (line.trim().isEmpty() || line.startsWith(" ") || tokens[0].contains(":")) {
				continue;
			}
			// With a bias, one slot is left empty at the end for the bias node.
			FeatureNode[] x = new FeatureNode[tokens.length - 1 + (bias >= 0 ? 1 : 0)];
			try {
				for (int t = 1; t < tokens.length; t++) {
					int split = tokens[t].indexOf(':');
					int index = Integer.parseInt(tokens[t].substring(0, split));
					if (index <= 0) {
						throw new InvalidInputDataException("invalid index " + index, fileName, lineNo);
					}
					x[t - 1] = new FeatureNode(index, Double.parseDouble(tokens[t].substring(split + 1)));
					maxIndex = Math.max(maxIndex, index);
				}
				// Sorts only the feature slots by index, leaving the empty bias slot alone, e.g.
				// 5:0.2 2:1 becomes 2:1 5:0.2.
				Arrays.sort(x, 0, tokens.length - 1, Comparator.comparingInt((FeatureNode node) -> node.index));
				// A label list such as 1,3 adds two rows that share this same array.
				for (String label : tokens[0].split(",")) {
					labels.add(Integer.parseInt(label));
					rows.add(x);
				}
			} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
				throw new InvalidInputDataException("invalid line: " + e.getMessage(), fileName, lineNo);
			}
		}
		} finally {
			reader.close();
		}

		Problem problem = new Problem(null);
		problem.setBias(bias);
		problem.setL(rows.size());
		// With a bias the bias feature takes index maxIndex+1, e.g. maxIndex 5 and bias 1 give n=6
		// and node 6:1 on each row.
		problem.setN(bias >= 0 ? maxIndex + 1 : maxIndex);
		problem.setX(new FeatureNode[rows.size()][]);
		problem.setY(new int[rows.size()]);
		for (int r = 0; r < rows.size(); r++) {
			FeatureNode[] x = rows.get(r);
			if (bias >= 0) {
				// A shared multi-label array gets the same bias node written again for each of its
				// rows.
				x[x.length - 1] = new FeatureNode(maxIndex + 1, bias);
			}
			problem.getX()[r] = x;
			problem.getY()[r] = labels.get(r);
		}
		return problem;
	}
}
