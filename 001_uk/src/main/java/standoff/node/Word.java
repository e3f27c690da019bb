/*
 * Wraps one token of a stand-off annotation layer, holding its lowercased base form, its part of
 * speech and optional extras: float vectors read from attributes whose keys start with RNN, topic
 * weights, phrase-cluster offsets and structure types. splitWithHyphen runs convertBase, which may
 * move the start offset past a leading hyphen or a hyphenated prefix and record what was cut in
 * prev and prevString. When the cut spans two or more characters, a new Word is built for the
 * prefix and placed before this one. getBase and getTypeString swap the base for a general
 * argument name when the token is, or holds, an entity.
 */
package standoff.node;

import config.Config;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standoff.Offset;
import standoff.StandOffElement;
import standoff.nodecollection.SentenceNamedEntity;

public class Word extends Node {
  private final static Pattern pattern1 = Pattern.compile("(-)(.+)");
  private final static Pattern pattern2 = Pattern.compile("(.+-)(.+)");
  /**
   * Static, so the counter is shared by every Word and each split-off prefix gets its own id:
   * "t-1", "t-2" and so on.
   */
  private static int splits = 0;
  private int index;
  protected String base;
  protected String prev;
  protected String prevString;
  protected Map<String,Set<String>> structureTypes;

  protected Set<Offset> phraseClusterOffsets = null;
  protected Map<Integer,Double> topics = null;
  protected Map<String,Float> wordRepresentation = null;
	protected Word(Config config, Document doc, StandOffElement element, String standOffId) {
		super(config,doc,element,standOffId);
    String baseName = config.getBaseName(standOffId);
    assert (baseName != null);
    assert (attributes.containsKey(baseName));

    assert (config.getPosName(standOffId) != null);
    assert (attributes.containsKey(config.getPosName(standOffId))): attributes + ":" + config.getPosName(standOffId);

    prev = "";
		base = attributes.get(baseName).get(0).toLowerCase();
		prevString = "";
    structureTypes = new TreeMap<String,Set<String>>();

    // RNN-prefixed attributes are removed from the attribute map in both branches, so they never
    // act as ordinary attributes. They are kept as floats only for the configured parsers; for any
    // other parser wordRepresentation stays null.
    if (config.getWordRepresentationParsers().contains(standOffId)) {
      wordRepresentation = new TreeMap<String,Float>();
      Iterator<String> it = attributes.keySet().iterator();
      while (it.hasNext()) {
        String entry = it.next();
        if (entry.startsWith("RNN")) {
          wordRepresentation.put(entry, Float.parseFloat(attributes.get(entry).get(0)));
          it.remove();
        }
      }
    }
    else {
      Iterator<String> it = attributes.keySet().iterator();
      while (it.hasNext()) {
        String entry = it.next();
        if (entry.startsWith("RNN")) {
          it.remove();
        }
      }
    }
	}

	/**
	 * Uses at most two POS characters and drops hyphens unless the base is only hyphens. For
	 * example, base "x-ray" with pos "NNS" gives "xray/NN", while base "--" is kept as "--". The
	 * result is empty when the base is null or is empty once hyphens are removed.
	 */
	public String getWordKey() {
		String base = getBase();
		String pos = getPos();
		if (pos.length() > 2) {
			pos = pos.substring(0,2);
		}
		if (base == null) {
			return "";
		}
		if (!base.matches("-+")) {
			base = base.replaceAll("-","");
		}
		if (base.length() == 0) {
			return "";
		}
		return base + "/" + pos;
	}

	public List<Word> splitWithHyphen() {
		List<Word> wordList = new Vector<Word>();

		int startOffset = getStartOffset();
		convertBase();
		wordList.add(this);

		// A shift of zero means nothing was cut, and a shift of one is a lone leading hyphen that
		// only trims this word. Only a longer cut produces a prefix word. For example, a start
		// moved from 10 to 15 past "anti-" yields a prefix word over 10..14 with base "anti".
		if (startOffset != getStartOffset() && startOffset != getStartOffset() - 1) {
			Offset offset = new Offset(startOffset,getStartOffset()-1);
			Map<String,List<String>> newAttributes = new TreeMap<String,List<String>>();
			// The value lists are copied, so changes to the new word's attributes do not reach
			// this word's lists.
			for (Map.Entry<String,List<String>> entry: attributes.entrySet()) {
				newAttributes.put(entry.getKey(),new Vector<String>(entry.getValue()));
			}
			String newId = "t-" + (++splits);
			List<String> idList = new Vector<String>();
			idList.add(newId);
			newAttributes.put(config.getTokId(standOffId),idList);
			List<String> deps = new Vector<String>();
			deps.add(getId());
			// The "hyphen" attribute links the prefix word back to the id of the word it was split
			// from.
			newAttributes.put("hyphen",deps);
			List<String> bases = new Vector<String>();
			bases.add(prevString.substring(0,prevString.length()-1));
			newAttributes.put(config.getBaseName(standOffId),bases);
			StandOffElement newElement = new StandOffElement(config,offset,getName(),newAttributes);
			Word word = new Word(config,doc,newElement,getStandOffId());
			// The prefix goes at index 0 so the list stays in text order.
			wordList.add(0,word);
			return wordList;
		}
		return wordList;
	}

	private void convertBase() {
		int oldOffset = offset.getStartOffset();
		String name = getString();
		// The first group of pattern1 is a single "-", so symbolSize is always 1 here. The offset
		// and base are trimmed only if something would remain after the cut.
		Matcher matcher1 = pattern1.matcher(name);
		if (matcher1.matches()) {
			int symbolSize = matcher1.group(1).length();
			assert (symbolSize > 0);
			if (offset.getSize() > symbolSize) {
				offset.setStartOffset(offset.getStartOffset() + symbolSize);
			}
			if (base.length() > symbolSize) {
				prev = base.substring(0,symbolSize);
				base = base.substring(symbolSize);
			}
		}

		if (config.getClueMap() != null) {
			Set<String> clueList = config.getClueMap().keySet();
			Set<String> clueStemList = config.getClueStemMap().keySet();

			String twopos = getPos();
			if (twopos.length() >= 2) {
				twopos = twopos.substring(0,2);
			}
			String term = base + "/" + twopos;
			// Runs only when base/pos is not already a clue. It first tries the form without
			// hyphens, then the part after the last hyphen (pattern2 is greedy) or that part's
			// stem. For example, "anti-inflammatory/JJ" turns into prev "anti-" and base
			// "inflammatory" if "inflammatory/JJ" is a clue.
			if (!clueList.contains(term)) {
				if (clueList.contains(base.replaceAll("-","")+"/"+twopos)) {
					base = base.replaceAll("-","");
				}
				else {
					Matcher matcher2 = pattern2.matcher(base);
					if (matcher2.matches()) {
						String tmpBase = matcher2.group(2) + "/" + twopos;
						String stem = config.stem(matcher2.group(2));
						if (clueList.contains(tmpBase) || clueStemList.contains(stem)) {
							prev += matcher2.group(1);
							base = matcher2.group(2);

							// The offset is moved by the prefix length found in the surface
							// string, which may differ from the prefix found in the lowercased
							// base.
							Matcher nameMatcher = pattern2.matcher(getString());
							if (nameMatcher.matches()) {
								int symbolSize = nameMatcher.group(1).length();
								assert (symbolSize > 0);
								if (offset.getSize() > symbolSize) {
									offset.setStartOffset(offset.getStartOffset() + symbolSize);
								}
							}
						}
					}
				}
			}
		}
		// prevString is the surface text skipped over by all shifts and is set only when the start
		// actually moved. splitWithHyphen takes the prefix word's base from it.
		if (oldOffset < getOffset().getStartOffset()) {
			prevString = doc.getString(new Offset(oldOffset,getOffset().getStartOffset()));
		}
	}

	@Override
	public String getRealBase() {
		if (!config.useSurfaceString())
			return getPos();
		return base;
	}

	/**
	 * Uses the first key of the parent entity map, or else of the first inner entity, mapped to
	 * its general argument name. Otherwise it falls back to the node's surface string.
	 */
	public String getTypeString() {
		if (isEntity()) {
			Set<String> types = getNodeCollection().getParentEntityMap().keySet();
			return config.getGeneralArgument(types.iterator().next());
		}
		if (getNodeCollection().getInnerEntities().size() != 0) {
			SentenceNamedEntity entity = getNodeCollection().getInnerEntities().get(0);
			Set<String> types = entity.getParentEntityMap().keySet();
			return config.getGeneralArgument(types.iterator().next());
		}
		return super.getString();
	}

	@Override
	public String getBase() {
		if (!config.useSurfaceString()) {
			return getPos();
		}
		if (isEntity()) {
			Set<String> types = getNodeCollection().getParentEntityMap().keySet();
			return config.getGeneralArgument(types.iterator().next());
		}
		if (getNodeCollection().getInnerEntities().size() != 0) {
			SentenceNamedEntity entity = getNodeCollection().getInnerEntities().get(0);
			Set<String> types = entity.getParentEntityMap().keySet();
			return config.getGeneralArgument(types.iterator().next());
		}
		return base;
	}

	public String getLexEntry() {
		String lexEntryName = config.getLexEntryName(standOffId);
		if (lexEntryName == null) {
			return null;
		}
		assert(attributes.containsKey(lexEntryName));
		return attributes.get(lexEntryName).get(0);
	}

	public String getPos() {
		String posName = config.getPosName(standOffId);
		assert (posName != null);
		assert (attributes.containsKey(posName));
		return attributes.get(posName).get(0);
	}

	public String getPrevBase() {
		return prev;
	}

	public String getPrevString() {
		return prevString;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Keeps only the values that are not node ids of this layer within the same sentence, which
	 * drops references to other tokens. A key whose values are all such ids is left out.
	 */
	public Map<String,List<String>> getWordAttributes() {
		Map<String,List<String>> wordAttributes = new TreeMap<String,List<String>>();
		Set<String> ids = getNodeCollection().getSentence().getAllNodeIds(standOffId);
		for (Map.Entry<String,List<String>> entry: getAttributes().entrySet()) {
			for (String id: entry.getValue()) {
				if (!ids.contains(id)) {
					if (!wordAttributes.containsKey(entry.getKey())) {
						wordAttributes.put(entry.getKey(), new Vector<String>());
					}
					wordAttributes.get(entry.getKey()).add(id);
				}
			}
		}
		return wordAttributes;
	}

	/**
	 * Maps each type to the set of types recorded before it. The set is created on first use, and
	 * repeated pairs collapse into one entry.
	 */
	public void addStructureType(String prevType, String type) {
		if (!structureTypes.containsKey(type)) {
			structureTypes.put(type, new TreeSet<String>());
		}
		structureTypes.get(type).add(prevType);
	}

	public Map<String,Set<String>> getStructureTypes() {
		return structureTypes;
	}

	public void clearStructureTypes() {
		structureTypes.clear();
	}

  /**
   * The set is created on first add, so the getter returns null for a word that never received an
   * offset.
   */
  public void addPhraseCluseterOffsets(Offset offset) {
    if (phraseClusterOffsets == null) {
      phraseClusterOffsets = new TreeSet<Offset>();
    }
    phraseClusterOffsets.add(offset);
  }

  public Set<Offset> getPhraseClusterOffsets() {
    return phraseClusterOffsets;
  }

	public Map<Integer,Double> getTopics() {
		return topics;
	}

	public void setTopics(Map<Integer,Double> topics) {
		this.topics = topics;
	}

  public Map<String,Float> getWordRepresentation() {
    return wordRepresentation;
  }

}
