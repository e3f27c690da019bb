/*
 * Parses "key:value" lines into a trie from each key to all its values, and writes them back in
 * the order the keys first appeared. Every path that creates a key's value list also appends the
 * key to order. remove drops the key from both once its list is empty, so order and the trie hold
 * the same keys.
 */
package config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.Vector;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

public class ConfigMap extends PatriciaTrie<String, List<String>>{
	
	private List<String> order = new Vector<>();
	private static final long serialVersionUID = 1L;

	public ConfigMap() {
		super(StringKeyAnalyzer.INSTANCE);
	}
	public ConfigMap(Reader inputReader) throws IOException {
		super(StringKeyAnalyzer.INSTANCE);
		read(inputReader);
	}
	public void read(Reader inputReader) throws IOException{
		BufferedReader reader = null;
		if (inputReader instanceof BufferedReader){
			reader = (BufferedReader) inputReader;
		}
		else{
			reader = new BufferedReader(inputReader);
		}
		String line = reader.readLine();
		while ( line != null ){
			if (line.trim().length() <= 0 || line.trim().charAt(0) == '#'){
				// blank line or comment line: skip
			}
			else{
				// Everything from the first '#' is cut, even inside a value. So "  name : a # x"
				// becomes "name : a ", which gives the key "name " with its space kept and the
				// value "a".
				line = line.trim().replaceAll("#.*$", "");
				String[] parts = line.split(":", 2);
				if (parts.length < 2){
					// no "key:value" separator: skip
				}
				else{
					String key = parts[0];
					String value = parts[1].trim();
					// A repeated key appends to its existing list instead of replacing it.
					List<String> values = this.get(key);
					if (values == null){
						values = new Vector<>();
						this.put(key, values);
						order.add(key);
					}
					values.add(value);
				}
			}
			line = reader.readLine();
		}
	}
	public String getFirst(String key) {
		List<String> values = this.get(key);
		if (values == null || values.isEmpty()){
			return null;
		}
		else{
			return values.get(0);
		}
	}
	/**
	 * When the last value goes, the key leaves both the trie and order; the result tells whether
	 * the value was present.
	 */
	public boolean remove(String key, String value) {
		List<String> values = this.get(key);
		if (values == null){
			return false;
		}
		else{
			boolean contained = values.remove(value);
			if (values.isEmpty()){
				this.remove(key);
				order.remove(key);
			}
			return contained;
		}
	}
	public void add(String key, String value) {
		List<String> values = this.get(key);
		if (values == null){
			values = new Vector<String>();
			this.put(key, values);
			order.add(key);
		}
		values.add(value);
	}
	/**
	 * Replaces all values of an existing key with this single one, while the key keeps its
	 * original position in order.
	 */
	public void set(String key, String value) {
		List<String> values = this.get(key);
		if (values == null){
			values = new Vector<String>();
			this.put(key, values);
			order.add(key);
		}
		else{
			values.clear();
		}
		values.add(value);
	}
	
	public void write(Writer outputWriter){
		PrintWriter writer = null;
		if (outputWriter instanceof PrintWriter){
			writer = (PrintWriter)outputWriter;
		}
		else{
			writer = new PrintWriter(outputWriter);
		}
		for (String key:order){
			for (String value: this.get(key)){		
				writer.println(key+":"+value);
			}
		}
	}

	public List<String> getKeys(){
		return order;
	}
}
