/*
 * Turns a text snippet into a normalized feature vector. When the config has a word-representation
 * database, the vector is built from word vectors alone. Otherwise it is built from lowercased
 * word n-grams, which are mapped to indices through the inherited feature index.
 */
package feature;

import config.Config;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class SelfFeatureGenerator extends FeatureGenerator{

  public SelfFeatureGenerator(Config config, String featureIndex) {
    super(config,featureIndex,false);
  }

  public Map<Integer,Float> getFeatureVector(String text) {
    Map<String,Float> fv;
    Map<Integer,Float> indexedVector;
    
    // With word representations, keys 1..d hold the average of the word vectors, d+1..2d the first
    // word's vector and 2d+1..3d the last word's. For example, two words with 3-dimensional
    // vectors give keys 1 to 9. These integer keys are returned without going through the feature
    // index.
    if(config.getWordRepDB()!=null){
      Map<Integer,Float> wordRepFv=new TreeMap<Integer,Float>();
      String[] words=text.trim().split("\\s+");
      for(String word:words){
        List<Float> wordRep=config.getWordRep(word);
        for(int k=0;k<wordRep.size();k++){
          wordRepFv.put(k+1, wordRepFv.containsKey(k+1) ? wordRepFv.get(k+1)+wordRep.get(k) : wordRep.get(k));
        }
      }
      // divide by the number of the words
      int nwords=words.length;
      for(int key:wordRepFv.keySet()){
        wordRepFv.put(key, wordRepFv.get(key)/nwords);
      }
      // add the left and right most representations
      int dim=wordRepFv.size();
      List<Float> leftRep=config.getWordRep(words[0]);
      int j=dim+1;
      for(int i=0;i<leftRep.size();i++){
        wordRepFv.put(j++, leftRep.get(i));
      }
      List<Float> rightRep=config.getWordRep(words[words.length-1]);
      for(int i=0;i<rightRep.size();i++){
        wordRepFv.put(j++, rightRep.get(i));
      }
      
      return normalize(wordRepFv);
    }
    
    
    fv = new TreeMap<String,Float>();
    
    List<String> grams=new Vector<String>();
    for(String s: text.trim().toLowerCase().split("\\s+"))
      grams.add(s);
    // Unigrams are taken before the boundary markers are added, so "^" and "$" appear only in
    // bigrams and trigrams. Each n-gram gets its length appended, which keeps n-grams of different
    // lengths apart.
    for(int i=1;i<2;i++){
      for(String j: getNGram(grams, i))
      add(j+i,fv);
    }
    
    grams.add(0, "^");
    grams.add("$");
    
    for(int i=2;i<4;i++){
      for(String j: getNGram(grams, i))
        add(j+i,fv);
    }
    fv=normalize(fv);
    
    
    if(config.getWordRepDB()!=null){
      Map<String,Float> wordRepFv=new TreeMap<String,Float>();
      for(String word:text.trim().split("\\s+")){
        List<Float> wordRep=config.getWordRep(word);
        for(int k=0;k<wordRep.size();k++){
          wordRepFv.put("WR"+k,wordRep.get(k));
        }
      }
      // divide by the number of the words
      int nwords=text.trim().split("\\s+").length;
      for(String key:wordRepFv.keySet()){
        wordRepFv.put(key, wordRepFv.get(key)/nwords);
      }
      addAll(wordRepFv,fv);
    }
    
    indexedVector=mapToIndex(normalize(fv));
    return indexedVector;
  }

}
