/*
 * Stand-in for the speech synthesis service, under /tts. A form POST to /tts/language/<lang>/ with
 * UIMA=1 synthesizes the text: the answer is the URL of its audio, which is also the job id. With
 * UIMA=2 and that URL as text, the answer is the job's MLU: one line per word, TAB-separated word,
 * word, transcription, phonemes, begin and end time in seconds. GET on the audio URL gives a WAV
 * file: silence as long as the words take to say, at 0.08 s per letter.
 */
package stubs.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class TtsHandler implements HttpHandler {

	private static final double SECONDS_PER_LETTER = 0.08;
	private static final int SAMPLE_RATE = 8000;

	private final Map<String, String> jobs = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (exchange.getRequestMethod().equals("GET") && path.startsWith("/tts/audio/")) {
			String text = jobs.get(path.substring("/tts/audio/".length()));
			if (text == null) {
				LocalServices.reply(exchange, 404, "text/plain", "no such job");
				return;
			}
			byte[] wav = silence(duration(text));
			exchange.getResponseHeaders().set("Content-Type", "audio/wav");
			exchange.sendResponseHeaders(200, wav.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(wav);
			}
			return;
		}
		Map<String, String> form = new HashMap<>();
		for (String pair : LocalServices.body(exchange).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String text = form.getOrDefault("text", "");
		if ("1".equals(form.get("UIMA"))) {
			String id = Integer.toHexString(text.hashCode()) + "-" + jobs.size();
			jobs.put(id, text);
			String host = exchange.getRequestHeaders().getFirst("Host");
			LocalServices.reply(exchange, 200, "text/plain", "http://" + host + "/tts/audio/" + id);
		} else if ("2".equals(form.get("UIMA"))) {
			String job = jobs.get(text.substring(text.lastIndexOf('/') + 1));
			if (job == null) {
				LocalServices.reply(exchange, 404, "text/plain", "no such job");
				return;
			}
			StringBuilder mlu = new StringBuilder();
			double time = 0;
			Matcher word = Pattern.compile("[\\p{L}\\p{N}']+").matcher(job);
			while (word.find()) {
				String w = word.group();
				double end = time + w.length() * SECONDS_PER_LETTER;
				String phonemes = String.join(" ", w.toLowerCase(Locale.ROOT).split(""));
				mlu.append(w).append('\t').append(w).append('\t').append(w.toLowerCase(Locale.ROOT)).append('\t')
						.append(phonemes).append('\t').append(String.format(Locale.ROOT, "%.2f", time)).append('\t')
						.append(String.format(Locale.ROOT, "%.2f", end)).append('\n');
				time = end;
			}
			LocalServices.reply(exchange, 200, "text/plain", mlu.toString());
		} else {
			LocalServices.reply(exchange, 400, "text/plain", "UIMA must be 1 or 2");
		}
	}

	private static double duration(String text) {
		return text.replaceAll("[^\\p{L}\\p{N}]", "").length() * SECONDS_PER_LETTER;
	}

	/** A mono 8-bit PCM WAV file of silence. */
	private static byte[] silence(double seconds) {
		int samples = (int) Math.round(seconds * SAMPLE_RATE);
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
		ByteArrayOutputStream wav = new ByteArrayOutputStream();
		wav.writeBytes(header.array());
		for (int i = 0; i < samples; i++) {
			wav.write(128);
		}
		return wav.toByteArray();
	}
}
