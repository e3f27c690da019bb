/*
 * Stand-in for the TTL web service (sentence splitter, tokenizer, tagger, lemmatizer, chunker for
 * Romanian and English), under /ttl/<operation>. It works on TTL's SGML text, where non-ASCII
 * characters are &#NNN; entities, with plain rules: sentences end at . ! or ?; tokens are runs of
 * letters, digits and entities, or single other characters; tags come from word shape and endings;
 * lemmas are lower-cased words, nouns without the Romanian definite article; runs of nouns, adjectives and determiners are Np chunks, of verbs and adverbs Vp chunks, and every other token is a chunk of its own tag.
 */
package stubs.services;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class TtlHandler implements HttpHandler {

	private static final Pattern SENTENCE = Pattern.compile("[^.!?]+(?:[.!?]+|$)");
	private static final Pattern TOKEN = Pattern.compile("(?:[\\p{L}\\p{N}]|&#\\d+;)+|\\S");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String op = path.substring(path.lastIndexOf('/') + 1);
		String input = LocalServices.body(exchange);
		StringBuilder out = new StringBuilder();
		if (op.equals("SentenceSplitter")) {
			Matcher m = SENTENCE.matcher(input);
			while (m.find()) {
				if (!m.group().trim().isEmpty()) {
					out.append(m.group().trim()).append('\n');
				}
			}
		} else if (op.equals("Tokenizer")) {
			Matcher m = TOKEN.matcher(input);
			while (m.find()) {
				out.append(m.group()).append('\n');
			}
		} else {
			int chunk = 0;
			String previous = "";
			for (String line : input.split("\\r?\\n")) {
				if (line.isEmpty()) {
					continue;
				}
				String[] fields = line.split("\t");
				String token = fields[0];
				String tag = fields.length > 1 ? fields[1] : tag(token);
				if (op.equals("Tagger")) {
					out.append(token).append(' ').append(tag(token)).append('\n');
				} else if (op.equals("Lemmatizer")) {
					out.append(token).append(' ').append(tag).append(' ').append(lemma(token, tag)).append('\n');
				} else if (op.equals("Chunker")) {
					String lemma = fields.length > 2 ? fields[2] : lemma(token, tag);
					String group = tag.startsWith("N") || tag.startsWith("A") || tag.startsWith("D") || tag.equals("M") ? "Np"
							: tag.startsWith("V") || tag.startsWith("R") ? "Vp" : tag;
					if (!group.equals(previous)) {
						chunk++;
					}
					previous = group;
					out.append(token).append(' ').append(tag).append(' ').append(lemma).append(' ')
							.append(group).append('#').append(chunk).append('\n');
				} else {
					LocalServices.reply(exchange, 404, "text/plain", "unknown operation " + op);
					return;
				}
			}
		}
		LocalServices.reply(exchange, 200, "text/plain", out.toString());
	}

	/** A tag from the word's shape and ending (MULTEXT-East style initials: N, V, A, R, M, D, S, C, PUNCT). */
	static String tag(String token) {
		String word = token.toLowerCase();
		if (!Character.isLetterOrDigit(word.charAt(0)) && !word.startsWith("&#")) {
			return "PUNCT";
		}
		if (word.chars().allMatch(Character::isDigit)) {
			return "M";
		}
		List<String> prepositions = List.of("de", "la", "în", "in", "cu", "pe", "din", "pentru", "of", "to", "on", "with", "for", "at");
		List<String> conjunctions = List.of("și", "si", "dar", "sau", "iar", "and", "but", "or");
		List<String> determiners = List.of("un", "o", "niște", "the", "a", "an", "this");
		String plain = decode(word);
		if (prepositions.contains(plain)) {
			return "S";
		}
		if (conjunctions.contains(plain)) {
			return "C";
		}
		if (determiners.contains(plain)) {
			return "D";
		}
		if (Character.isUpperCase(decode(token).charAt(0))) {
			return "Np";
		}
		if (plain.matches(".*(ează|esc|ește|este|sunt|are|au|ed|es|ing|is|was)$")) {
			return "V";
		}
		if (plain.matches(".*(os|oasă|ic|ică|bil|ful|ous|ive|al)$")) {
			return "A";
		}
		if (plain.endsWith("ly") || plain.endsWith("mente")) {
			return "R";
		}
		return "Nc";
	}

	/** The lower-cased word; a noun loses the Romanian definite article. */
	static String lemma(String token, String tag) {
		String word = token.toLowerCase();
		if (tag.startsWith("N")) {
			for (String article : new String[] { "ului", "ul", "lor", "le" }) {
				if (word.endsWith(article) && word.length() > article.length() + 2) {
					return word.substring(0, word.length() - article.length());
				}
			}
		}
		return word;
	}

	static String decode(String sgml) {
		Matcher entity = Pattern.compile("&#(\\d+);").matcher(sgml);
		StringBuilder text = new StringBuilder();
		while (entity.find()) {
			entity.appendReplacement(text, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(entity.group(1))))));
		}
		entity.appendTail(text);
		return text.toString();
	}
}
