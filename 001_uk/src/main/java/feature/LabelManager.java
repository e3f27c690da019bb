package feature;

import config.Config;

import io.FileAccessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.ardverk.collection.PatriciaTrie;
import org.ardverk.collection.StringKeyAnalyzer;

/**
 * A class to manage a dictionary between indices and labels (strings)
 * e.g., "gene" <-> 30 (label index)
 * The index of the label starts from 1
 */
public class LabelManager {
    /** Label(string) -> index map*/
    private Map<String, Integer> labelIndexMap;
    /** Index -> label(string) map*/
    private Map<Integer, String> indexLabelMap;
    /** the file lcoation where the label index map is saved */
    private String labelIndex;
    /** configurations */
    private Config config = null;

    /** Read label dictionary from the file
     * @param _labelIndex file name of the dictionary file */
    public LabelManager(Config _config, String _labelIndex) {
        config = _config;
        labelIndexMap = new PatriciaTrie<String, Integer> (StringKeyAnalyzer.INSTANCE);
        labelIndex = _labelIndex;
        // indexLabelMap is rebuilt from this map only here, so a later loadLabelIndexMap call
        // leaves indexLabelMap stale.
        loadLabelIndexMap();

        indexLabelMap = new TreeMap<Integer, String>();
        createIndexLabelMap();
    }

    private void createIndexLabelMap() {
        indexLabelMap.clear();
        // If two labels share an index, the one iterated last wins in the reverse map.
        for (Map.Entry<String, Integer> entry : labelIndexMap.entrySet()) {
            indexLabelMap.put(entry.getValue(), entry.getKey());
        }
    }

    public Map<String, Integer> getLabelIndexMap() {
        return labelIndexMap;
    }

    public String getIndexLabel(int i) {
        if (!indexLabelMap.containsKey(i)) {
            // Unknown indices, including 0, map to the empty string.
            return "";
        }
        return indexLabelMap.get(i);
    }

    /** Load labels and their indices */
    public void loadLabelIndexMap() {
        labelIndexMap.clear();
        try {
            BufferedReader br = FileAccessor.newReader2(labelIndex);
            String line = br.readLine();
            while (line != null) {
                // Expects one "label<TAB>index" pair per line, the format saveLabelIndexMap
                // writes. trim drops surrounding whitespace, so labels cannot keep leading or
                // trailing spaces.
                String [] parts = line.trim().split("\t");
                if (parts.length < 2) {
                    // Reading stops at the first line with fewer than two fields, such as a blank
                    // line, and ignores anything after it.
                    break;
                }
                labelIndexMap.put(parts[0], Integer.parseInt(parts[1]));
                line = br.readLine();
            }
            br.close();
        } catch (FileNotFoundException e) {
            // A missing file leaves the map empty, and labels are then added by get.
            if (config.getVerbose() >= 3) {
                System.err.println(labelIndex + " not found... create");
            }
        } catch (IOException e) {
            // Any other read error ends the process.
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /** Save label-index map to labelIndex file */
    public void saveLabelIndexMap() {
        saveLabelIndexMap(labelIndex);
    }

    public void saveLabelIndexMap(String _labelIndex) {
        BufferedWriter bw = FileAccessor.newWriter(_labelIndex);
        try {
            for (Map.Entry<String, Integer> entry: labelIndexMap.entrySet()) {
                bw.write(entry.getKey() + "\t" + entry.getValue());
                bw.newLine();
            }
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /** Get the class index of the given label
     * @param type type name of the label
     * @return the index of the give label */
    public int get(String type) {
        // Index 0 is reserved for the empty label and is never stored.
        int label = 0;
        if (type.equals("")) {
            return label;
        }
        if (labelIndexMap.containsKey(type)) {
            label = labelIndexMap.get(type);
        } else {
            // New labels get size()+1, so loaded indices must be exactly 1..size for a new label
            // not to reuse an existing index. For example, three stored labels give the next one
            // index 4.
            label = labelIndexMap.size()+1;
            labelIndexMap.put(type, label);
            indexLabelMap.put(label, type);
        }
        return label;
    }
}
