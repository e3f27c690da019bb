package org.ixnomex.abner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ABNER biomedical named-entity tagger (its library is not available here), with
 * the members the project calls. Its "model" is a plain list of lines <code>type TAB phrase</code>
 * (types protein, dna, rna, cell_line, cell_type); the tagger finds those phrases, whole words and
 * ignoring case, and besides tags as protein any word shaped like a gene symbol (capitals with
 * digits, e.g. IL-2, p53), longest match first, in text order.
 */
public class Tagger {
	private static final Pattern geneSymbol = Pattern.compile("\\b[A-Za-z]*[A-Z][A-Za-z]*-?[0-9]+[A-Za-z]*\\b|\\bp[0-9]{2,}\\b");
	private final Map<String, String> phrases = new LinkedHashMap<String, String>();
	private boolean tokenization = true;

	public Tagger(File model) {
		this(open(model));
	}

	private static InputStream open(File model) {
		try {
			return new FileInputStream(model);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read the ABNER model " + model, e);
		}
	}

	public Tagger(InputStream model) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(model, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				if (fields.length == 2) {
					phrases.put(fields[1].trim(), fields[0].trim());
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read the ABNER model", e);
		}
	}

	/**
	 * @param tokenization true when the text still has to be tokenised (spaces put around
	 *          punctuation before tagging); the entities then come back with those spaces
	 */
	public void setTokenization(boolean tokenization) {
		this.tokenization = tokenization;
	}

	/**
	 * @return [0] the entity texts in text order, [1] their types
	 */
	public String[][] getEntities(String text) {
		boolean[] taken = new boolean[text.length()];
		List<int[]> spans = new ArrayList<int[]>();
		List<String> types = new ArrayList<String>();
		for (Map.Entry<String, String> phrase : phrases.entrySet()) {
			Matcher matcher = Pattern.compile("(?i)\\b" + Pattern.quote(phrase.getKey()) + "\\b").matcher(text);
			while (matcher.find()) {
				add(matcher.start(), matcher.end(), phrase.getValue(), taken, spans, types);
			}
		}
		Matcher matcher = geneSymbol.matcher(text);
		while (matcher.find()) {
			add(matcher.start(), matcher.end(), "protein", taken, spans, types);
		}
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < spans.size(); i++) {
			order.add(i);
		}
		order.sort((a, b) -> spans.get(a)[0] - spans.get(b)[0]);
		String[][] entities = new String[2][spans.size()];
		for (int i = 0; i < order.size(); i++) {
			int[] span = spans.get(order.get(i));
			String entity = text.substring(span[0], span[1]);
			entities[0][i] = tokenization ? entity.replaceAll("(\\w)([^\\w\\s])", "$1 $2").replaceAll("([^\\w\\s])(\\w)", "$1 $2") : entity;
			entities[1][i] = types.get(order.get(i));
		}
		return entities;
	}

	private static void add(int begin, int end, String type, boolean[] taken, List<int[]> spans, List<String> types) {
		for (int i = begin; i < end; i++) {
			if (taken[i]) {
				return;
			}
		}
		for (int i = begin; i < end; i++) {
			taken[i] = true;
		}
		spans.add(new int[] { begin, end });
		types.add(type);
	}
}
