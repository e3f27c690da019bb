/*
 * Reads documents listed under a folder, attaches only the "enju" parse results, groups
 * noun-phrase mentions and anaphora into coreference groups, and writes two outputs per document:
 * an A2 listing of Exp spans with Coref relations, and protein Equiv lines. run drives each
 * document through constructDocument, then addCorefIds, then toA2 and toNECoref. The two writers
 * only read the groups, IDs and antecedents that addCorefIds leaves on the nodes, so addCorefIds
 * must run first. When the config asks for gold coreference, addCorefIds and toNECoref use the
 * document's gold anaphor-to-antecedent map instead of parse-based resolution.
 */
package coref;

import config.Config;

import io.DocumentReader;
import io.FileAccessor;
import io.ParseResultReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import standoff.Offset;
import standoff.node.Document;
import standoff.node.Node;
import standoff.node.Word;
import standoff.nodecollection.SentenceNamedEntity;

public class CorefMiner {
  /**
   * Folder handed to config.getFileBaseList; each base path it yields is one document whose input
   * and output files share that prefix.
   */
  private String TESTFOLDER;
  /**
   * Next number for the T IDs written by toA2. It starts at 1000 and is never reset, so IDs keep
   * rising across all documents handled by one instance.
   */
  private int mentionIndex = 1000;
  /**
   * Next number for the R relation lines written by toA2; like mentionIndex it carries over from
   * one document to the next.
   */
  private int corefIndex = 1;

  private Config config = null;

  public CorefMiner(Config config, String folder) {
    TESTFOLDER = folder;
    this.config = config;
  }

  public CorefMiner(Config config) {
    // Without an explicit folder the miner processes the base paths listed under
    // "test/Train/dev/".
    this(config, "test/Train/dev/");
  }

  /**
   * Builds one document from the base path's text file and its ".split.gold.so" sentence file. It
   * reads only the first document from the reader, attaches the parse result files, then calls
   * organizeChildren once all parses are in.
   */
  private Document constructDocument(String fileBase) {
    DocumentReader docReader = new DocumentReader(config, fileBase
        + config.getTxtFile(), fileBase + ".split.gold.so");
    Document doc = docReader.getNextDocument();
    docReader.close();

    // Only the parser id "enju" is loaded; every other configured parser id is reported on
    // standard error and skipped.
    for (String parserId : config.getParserIds()) {
      if (!parserId.equals("enju")) {
        System.err.println("ignore " + parserId);
        continue;
      }
      Config.ParserConfig conf = config.getParserConfig(parserId);
      ParseResultReader parseResultReader =
          new ParseResultReader(config, fileBase + conf.getFileName(), conf
              .getParserName());
      parseResultReader.addResult(doc);
      parseResultReader.close();
    }

    doc.organizeChildren();
    return doc;
  }

  /**
   * Finds a coreference relation through the given relation of the
   * anaphora head. Mentions sharing a head with a related node give their
   * smallest coref group to the anaphora, and the old coref group of the
   * anaphora is mapped to the new one.
   *
   * @param anaphora the anaphora node
   * @param mentions the set of mentions
   * @param rel the relation such as relative_arg1arg1
   * @param corefMap the map from replaced coref groups to new ones
   */
  private void findRelativeAnaphor(Node anaphora, Set<Node> mentions,
      String rel, Map<Integer, Integer> corefMap) {
    // get returns null when the anaphora head has no dependency of this relation, and the method
    // then leaves the anaphora unchanged.
    Set<Node> toNodes =
        anaphora.getHead().getDependencies().get(rel);
    if (toNodes == null) {
      return;
    }

    for (Node toNode : toNodes) {
      // MAX_VALUE marks that no mention with a usable group was found yet; mentions whose group is
      // -1 are never counted.
      int group = Integer.MAX_VALUE;
      for (Node mention : mentions) {
        if (mention.getHead() == toNode.getHead()
            && mention.getCorefGroup() != -1) {
          group = Math.min(mention.getCorefGroup(), group);
          // The antecedent is reset whenever a mention's group equals the running minimum, so it
          // ends on the last mention holding the smallest group. For groups 5, 3, 3 in set order
          // it ends as group 3 with the second 3-mention as antecedent.
          if (group == mention.getCorefGroup()) {
            anaphora.setAntecedent(mention);
          }
        }
      }
      if (group != Integer.MAX_VALUE) {
        // The replaced group is recorded only if it is positive, so an anaphora marked -1 adds no
        // entry. When several related nodes match, the last one decides the final group, and each
        // earlier replacement is also recorded.
        if (anaphora.getCorefGroup() > 0) {
          corefMap.put(anaphora.getCorefGroup(), group);
        }
        anaphora.setCorefGroup(group);
      }
    }
  }

  /**
   * Finds a coreference relation for each given anaphora.
   *
   * step 1. Use the complement nouns of the anaphora if it has any.
   * step 2. Use the relative_arg1arg1 or relative_arg12arg2 relation.
   * step 3. For a determiner, find the anaphoric node and link it to the
   *   first NP ordered by AnaphoraComparator.
   * step 4. Ignore anaphora such as There is/are, and it-relations.
   * step 5. Otherwise link the anaphora to the first NP ordered by
   *   AnaphoraComparator.
   *
   * @param allNPs all NPs in the document
   * @param anaphoras the set of anaphoras
   * @param corefMap the map from replaced coref groups to new ones
   */
  private void findAnaphor(
      Set<Node> allNPs, Set<Node> anaphoras, Map<Integer, Integer> corefMap) {
    // The branches are tried in a fixed order and the first one that applies decides the link.
    // Complement nouns come first, then the two relative relations, then determiners, and finally
    // the it/there checks and the comparator fallback.
    for (Node anaphora : anaphoras) {
      if (anaphora.getRevComplementNoun() != null) {
        for (Node np : allNPs) {
          // Every NP whose head is a complement noun matches, not just the first. After one match
          // the anaphora already carries that NP's group, so the next match records that NP's
          // group as replaced and the last match in set order wins.
          if (anaphora.getRevComplementNoun().contains(np.getHead())) {
            if (anaphora.getCorefGroup() > 0) {
              corefMap.put(anaphora.getCorefGroup(), np.getCorefGroup());
            }
            anaphora.setCorefGroup(np.getCorefGroup());
            anaphora.setAntecedent(np);
          }
        }
      } else if (anaphora.getDependencies().containsKey("relative_arg1arg1")) {
        findRelativeAnaphor(anaphora, allNPs, "relative_arg1arg1", corefMap);
      } else if (anaphora.getDependencies().containsKey("relative_arg12arg2")) {
        findRelativeAnaphor(anaphora, allNPs, "relative_arg12arg2", corefMap);
      } else if (((Word) anaphora).getPos().equals("DT")) {
        // For a determiner, the node returned by getDetAnaphor receives the group and antecedent,
        // not the determiner itself. A null result leaves everything unchanged.
        Node node = CorefUtils.getDetAnaphor(anaphora, allNPs);

        if (node != null) {
          List<Node> nodes = new Vector<Node>(allNPs);
          // The NP sorted first by AnaphoraComparator for this node becomes its antecedent. If
          // allNPs is empty, the node keeps its own group.
          Collections.sort(nodes, new AnaphoraComparator(node));

          if (nodes.size() > 0) {
            if (node.getCorefGroup() > 0) {
              corefMap.put(node.getCorefGroup(), nodes.get(0).getCorefGroup());
            }
            node.setCorefGroup(nodes.get(0).getCorefGroup());
            node.setAntecedent(nodes.get(0));
          }
        }
      } else {
        if (CorefUtils.isIgnorableAnaphor(anaphora)) {
          // Group -1 takes the anaphora out of coreference. Later steps in addCorefIds and the
          // writers skip nodes with -1.
          anaphora.setCorefGroup(-1);
          anaphora.setAntecedent(null);
        } else if (CorefUtils.hasItRel(anaphora)) {
          // Only the first node of the it_arg1arg1 set is used. An NP whose head is that node's
          // head is removed together with the anaphora by setting both groups to -1, and the loop
          // stops at the first such NP.
          Set<Node> items =
              anaphora.getTokenDependencies().get("it_arg1arg1");
          Node head = items.iterator().next().getHead();
          for (Node np : allNPs) {
            if (head == np.getHead()) {
              // The assertion is evaluated only when the JVM runs with assertions enabled.
              assert CorefUtils.hasItReverseRel(np);
              anaphora.setCorefGroup(-1);
              np.setCorefGroup(-1);
              anaphora.setAntecedent(null);
              break;
            }
          }
        } else {
          // This is the general case: the NP ranked first by AnaphoraComparator for the anaphora
          // becomes its antecedent and lends it its group.
          List<Node> nodes = new Vector<Node>(allNPs);
          Collections.sort(nodes, new AnaphoraComparator(anaphora));
          if (nodes.size() > 0) {
            if (anaphora.getCorefGroup() > 0) {
              corefMap.put(anaphora.getCorefGroup(), nodes.get(0).getCorefGroup());
            }
            anaphora.setCorefGroup(nodes.get(0).getCorefGroup());
            anaphora.setAntecedent(nodes.get(0));
          }
        }
      }
    }
  }

  /**
   * Assigns a coreference ID to each equivalent class of NPs.
   *
   * @param doc the document
   */
  public void addCorefIds(Document doc) {
    // On the gold path each gold anaphor-antecedent pair gets a provisional index. idMap records
    // the smallest ID already held by any head in the pair, and a second pass follows idMap to
    // merge pairs that share heads. Example: pair 1 covers heads A and B and pair 2 covers B and
    // C. B still carries ID 1 when pair 2 is seen, so idMap becomes {2→1} and A, B and C all end
    // with ID 1.
    if (config.useGoldCoref()) {
      Map<Node, Node> corefs = doc.getGoldCorefMap();

      int index = 1;
      Map<Integer, Integer> idMap = new TreeMap<Integer, Integer>();
      for (Node anaphor : corefs.keySet()) {
        Set<Node> anaphora =
            anaphor.getNodeCollection().getBestNodes("enju");
        Set<Node> antecedents =
            corefs.get(anaphor).getNodeCollection().getBestNodes("enju");

        // Each index first maps to itself, so a pair that touches no earlier IDs is its own root
        // in the second pass.
        idMap.put(index, index);
        for (Node node : anaphora) {
          if (node.getHead().getCorefId() != -1) {
            int id = node.getHead().getCorefId();
            if (id < idMap.get(index)) {
              idMap.put(index, id);
            }
          }
          // A head's earlier ID is overwritten with the current index; the link to the earlier
          // pair survives only through idMap.
          node.getHead().setCorefGroup(index);
          node.getHead().setCorefId(index);
        }
        for (Node node : antecedents) {
          if (node.getHead().getCorefId() != -1) {
            int id = node.getHead().getCorefId();
            if (id < idMap.get(index)) {
              idMap.put(index, id);
            }
          }
          node.getHead().setCorefGroup(index);
          node.getHead().setCorefId(index);
        }
        index++;
      }
      // The second pass walks the same unmodified key set in the same order, so each pair sees the
      // index it had in the first pass.
      index = 1;
      for (Node anaphor : corefs.keySet()) {
        int id = index;
        // Each idMap value is at most its key and a root maps to itself, so the walk moves down to
        // a fixed point. Example: 3→2, 2→1, 1→1 gives 1.
        while (id != idMap.get(id)) {
          id = idMap.get(id);
        }
        Set<Node> anaphora =
            anaphor.getNodeCollection().getBestNodes("enju");
        Set<Node> antecedents =
            corefs.get(anaphor).getNodeCollection().getBestNodes("enju");

        for (Node node : anaphora) {
          node.getHead().setCorefGroup(id);
          node.getHead().setCorefId(id);
        }
        for (Node node : antecedents) {
          node.getHead().setCorefGroup(id);
          node.getHead().setCorefId(id);
        }
        index++;
      }
      return;
    }

    // Parse-based path. allNPs copies the mentions, while allMentions also includes the anaphora,
    // so the later merge steps cover both kinds of node.
    Set<Node> mentions = doc.getMentions();
    Set<Node> allNPs = new TreeSet<Node>(mentions);
    Set<Node> anaphora = doc.getAnaphora();

    // all mentions including proteins and anaphora
    Set<Node> allMentions = new TreeSet<Node>();
    allMentions.addAll(mentions);
    allMentions.addAll(anaphora);

    // maps a replaced coref group to the group that replaces it
    Map<Integer, Integer> corefMap = new TreeMap<Integer, Integer>();

    // 1. assigns one coref group per mention
    // - coref ID is 1, 2, 3, ... , n
    int index = 1;
    // Every mention and anaphora starts as its own group with ID 1, 2, 3 and so on in set order.
    // corefMap starts as the identity, so a group that findAnaphor never replaces still maps to
    // itself below.
    for (Node mention : allMentions) {
      mention.setCorefGroup(index);
      mention.setCorefId(index);
      corefMap.put(index, index);
      index++;
    }
    
    // 2. finds relation between anaphor and NP
    // One coref group is replaced with the other group.
    findAnaphor(allNPs, anaphora, corefMap);

    // changes coref group Id in the mentions
    for (Node mention : allMentions) {
      // change coref group Id in the child coref IDs.
      Set<Integer> newChildCorefGroup = new TreeSet<Integer>();
      // Child and parent group sets are translated through corefMap one step. A replaced group
      // becomes the value stored for it, and that value is not looked up again.
      Set<Integer> childCorefGroup = mention.getChildCorefGroup();
      for (Integer childCoref : childCorefGroup) {
        Integer child = corefMap.get(childCoref);
        newChildCorefGroup.add(child);
      }
      mention.setChildCorefGroup(newChildCorefGroup);

      // change coref group Id in the parent coref IDs.
      Set<Integer> newParentCorefGroup = new TreeSet<Integer>();
      Set<Integer> parentCorefGroup = mention.getParentCorefGroup();
      for (Integer parentCoref : parentCorefGroup) {
        Integer parent = corefMap.get(parentCoref);
        newParentCorefGroup.add(parent);
      }
      mention.setParentCorefGroup(newParentCorefGroup);
    }

    // adds new child IDs
    while (true) {
      // Builds the transitive closure of child groups. For each mention, the child sets of all
      // mentions whose group is already among its children are added, and the pass repeats until
      // no set grows. Example: children {2} where group 2 has children {3} become {2,3}, and the
      // next pass pulls in 3's children. Sets only grow and are limited by the finite number of
      // groups, so the loop ends.
      boolean hasMoreChildren = false;
      for (Node mention : allMentions) {
        Set<Integer> childCorefGroup = mention.getChildCorefGroup();
        Set<Integer> newChildren = new TreeSet<Integer>(childCorefGroup);
        for (Node childMention : allMentions) {
          if (childCorefGroup.contains(childMention.getCorefGroup())) {
            newChildren.addAll(childMention.getChildCorefGroup());
          }
        }
        // newChildren starts as a copy of the old set and only gains entries, so a size change
        // means something was added.
        if (childCorefGroup.size() != newChildren.size()) {
          hasMoreChildren = true;
        }
        mention.setChildCorefGroup(newChildren);
      }
      if (!hasMoreChildren) {
        break;
      }
    }

    // adds new parent IDs
    while (true) {
      // Builds the same transitive closure for parent groups, repeating until no parent set grows.
      boolean hasMoreParents = false;
      for (Node mention : allMentions) {
        Set<Integer> parentCorefGroup = mention.getParentCorefGroup();
        Set<Integer> newParents = new TreeSet<Integer>(parentCorefGroup);
        for (Node parentMention : allMentions) {
          if (parentCorefGroup.contains(parentMention.getCorefGroup())) {
            newParents.addAll(parentMention.getParentCorefGroup());
          }
        }
        if (parentCorefGroup.size() != newParents.size()) {
          hasMoreParents = true;
        }
        mention.setParentCorefGroup(newParents);
      }
      if (!hasMoreParents) {
        break;
      }
    }

    // 3. merge the coreference group for one chain of coref relation
    Map<Integer, Integer> idMap = new TreeMap<Integer, Integer>();
    // Links each mention's group with its head's group under the smaller of the two. Example:
    // mention group 7 with head group 4 stores 7→4 and 4→4. A head still at -1 takes the mention's
    // group instead, and a mention that is itself -1 is skipped.
    for (Node mention : allMentions) {
      if (mention.getHead().getCorefGroup() == -1) {
        if (mention.getCorefGroup() == -1) {
          continue;
        }
        if (!idMap.containsKey(mention.getCorefGroup())) {
          idMap.put(mention.getCorefGroup(), mention.getCorefGroup());
        }
        mention.getHead().setCorefGroup(mention.getCorefGroup());
        continue;
      }

      // Every stored value is no larger than its key, which is what lets the chain walks below
      // stop at a fixed point.
      int headGroup = mention.getHead().getCorefGroup();
      int group = mention.getCorefGroup();
      int minGroup = headGroup > group ? group : headGroup;
      idMap.put(group, minGroup);
      idMap.put(headGroup, minGroup);
    }

    // Follows idMap from each head's group down to its root and writes that root to both the
    // mention and its head. Heads at -1 stay out.
    for (Node mention : allMentions) {
      int id = mention.getHead().getCorefGroup();
      if (id == -1) {
        continue;
      }
      while (true) {
        int newId = idMap.get(id);
        if (newId == id) {
          mention.setCorefGroup(id);
          mention.getHead().setCorefGroup(id);
          break;
        }
        id = newId;
      }
    }
    // Runs the same resolution again, starting from the head groups written by the previous pass.
    for (Node mention : allMentions) {
      int id = mention.getHead().getCorefGroup();
      if (id == -1) {
        continue;
      }
      while (true) {
        int newId = idMap.get(id);
        if (newId == id) {
          mention.setCorefGroup(id);
          mention.getHead().setCorefGroup(id);
          break;
        }
        id = newId;
      }
    }

    // 4. set entity coref set
    int lastEntitySize = - 1;
    // Collects every coreference group that counts as an entity. A mention qualifies if it is an
    // entity, its head is a direct entity, its group is already collected, or any of its child or
    // parent groups is collected; it then adds its own group together with its children and
    // parents.
    Set<Integer> entitySet = new TreeSet<Integer>();
    // The pass repeats until the set stops growing. Starting lastEntitySize at -1 forces at least
    // one pass, and an empty result stops after that pass because its size 0 then matches.
    while (entitySet.size() != lastEntitySize) {
      lastEntitySize = entitySet.size();
      for (Node mention : allMentions) {
        boolean isEntity = false;
        if (mention.isEntity()
            || mention.getHead().isDirectEntity()
            || entitySet.contains(mention.getCorefGroup())) {
          isEntity = true;
        }
        for (Integer childCoref : mention.getChildCorefGroup()) {
          if (entitySet.contains(childCoref)) {
            isEntity = true;
          }
        }
        for (Integer parentCoref : mention.getParentCorefGroup()) {
          if (entitySet.contains(parentCoref)) {
            isEntity = true;
          }
        }

        // Add mention, child group, parent group to the entity
        if (isEntity) {
          entitySet.add(mention.getCorefGroup());
          entitySet.addAll(mention.getChildCorefGroup());
          entitySet.addAll(mention.getParentCorefGroup());
        }
      }
    }
    doc.setCorefEntitySet(entitySet);
  }

  /**
   * Produces one debug line per mention and anaphora: the parent groups, "=>", the group, the head
   * offset, the text, "=>", and the child groups. Example: parents {2,5}, group 3 and no children
   * give "2 5 =>3:", then the offset, text and "=>".
   */
  public StringBuilder allToString(Document doc) {
    Set<Node> mentions = doc.getMentions();
    Set<Node> anaphoras = doc.getAnaphora();
    mentions.addAll(anaphoras);
    StringBuilder sb = new StringBuilder();
    for (Node mention : mentions) {
      for (Integer parent : mention.getParentCorefGroup()) {
        sb.append(parent);
        sb.append(" ");
      }
      sb.append("=>");
      sb.append(mention.getCorefGroup());
      sb.append(":");
      sb.append(mention.getHead().getOffset());
      sb.append(":");
      sb.append(mention.getString());
      sb.append("=>");
      for (Integer child : mention.getChildCorefGroup()) {
        sb.append(child);
        sb.append(" ");
      }
      sb.append("\n");
    }
    return sb;
  }

  /**
   * Stores two maps on the document. The first goes from each mention to the gold protein entities
   * reached through its head's coreference ID. The second goes from each mention or anaphora to
   * every entity-bearing mention in its own group.
   */
  public void createLinkMap(Document doc) {
    Set<Node> mentions = doc.getMentions();
    Set<SentenceNamedEntity> namedEntities = doc.getAllProteins();
    Map<Node, CorefMention> mentionEntityMap = new TreeMap<Node, CorefMention>();
    Map<Node, Offset> mentionOffsets = new TreeMap<Node, Offset>();
    for (Node mention : mentions) {
      Offset offset = new Offset(mention.getOffset());
      Node head = mention.getHead();
      // Extends the offset to include modifiers from the left
      String [] modifiers = {
        "<-noun_arg1arg1", "<-adj_arg1arg1", "<-det_arg1arg1" };
      for (String modifier : modifiers) {
        if (head.getDependencies().containsKey(modifier)) {
          Node node = head.getDependencies().get(modifier).iterator().next();
          if (node.getOffset().getStartOffset() < offset.getStartOffset()) {
            offset.setStartOffset(node.getOffset().getStartOffset());
          }
        }
      }
      mentionOffsets.put(mention, offset);
    }

    for (SentenceNamedEntity namedEntity : namedEntities) {
      Collection<Node> goldEntities = namedEntity.getGoldEntities().values();
      for (Node goldEntity : goldEntities) {
        Set<Node> bestNodes = namedEntity.getBestNodes("enju");

        Set<Integer> corefIds = new TreeSet<Integer>();
        // Heads with group or ID -1 are ignored. If none of the entity's best nodes has a usable
        // ID, the entity's best words are tried instead, and an entity with no usable ID is
        // dropped.
        for (Node bestNode : bestNodes) {
          if (bestNode.getHead().getCorefGroup() == -1
              || bestNode.getHead().getCorefId() == -1) {
            continue;
          }
          corefIds.add(bestNode.getHead().getCorefId());
        }
        if (corefIds.size() == 0) {
          for (Word bestWord : namedEntity.getBestWords("enju")) {
            if (bestWord.getCorefGroup() == -1
                || bestWord.getCorefId() == -1) {
              continue;
            }
            corefIds.add(bestWord.getCorefId());
          }
        }

        if (corefIds.size() == 0) {
          continue;
        }

        // Add named entities to the parsed nodes only
        for (Node mention : mentions) {
          // A mention receives the gold entity when its head's coreference ID matches one of the
          // entity's IDs, and one CorefMention collects all entities for that mention.
          if (corefIds.contains(mention.getHead().getCorefId())) {
            if (!mentionEntityMap.containsKey(mention)) {
              mentionEntityMap.put(mention, new CorefMention(mention));
            }
            mentionEntityMap.get(mention).addGoldEntity(goldEntity);
          }
        }
      }
    }

    doc.setMentionEntityMap(mentionEntityMap);

    Set<Node> allNPs = new TreeSet<Node>(mentions);
    Set<Node> anaphoras = doc.getAnaphora();
    allNPs.addAll(anaphoras);

    // Adds coreference links
    Map<Node, Set<Node>> corefLinkMap = new TreeMap<Node, Set<Node>>();
    // The anaphor loop also includes the mentions themselves, so an entity-bearing mention is
    // linked to itself as well as to the other entity-bearing mentions in its group.
    for (Node anaphor : allNPs) {
      for (Node antecedent : mentions) {
        if (!mentionEntityMap.containsKey(antecedent)
            || anaphor.getCorefGroup() != antecedent.getCorefGroup()) {
          continue;
        }

        if (!corefLinkMap.containsKey(anaphor)) {
          corefLinkMap.put(anaphor, new TreeSet<Node>());
        }
        corefLinkMap.get(anaphor).add(antecedent);
      }
    }

    doc.setCorefLink(corefLinkMap);
  }

  /**
   * Converts coreference relations into the A2 format.
   *
   * @param doc the document
   * @return the mentions and coreference relations in the A2 format
   */
  public StringBuilder toA2(Document doc) {
    Set<Node> mentions = doc.getMentions();
    Set<SentenceNamedEntity> namedEntities = doc.getAllProteins();
    Map<Node, CorefMention> mentionEntityMap = new TreeMap<Node, CorefMention>();
    Map<Offset, Offset> mentionOffsets = new TreeMap<Offset, Offset>();
    // Each mention's span is widened leftward to the earliest start among the first noun,
    // adjective or determiner modifier of its head. Example: mention 20-28 with an adjective at 14
    // and a determiner at 10 becomes 10-28. The map is keyed by the original offset, so mentions
    // with equal offsets share one entry.
    for (Node mention : mentions) {
      Offset offset = new Offset(mention.getOffset());
      Node head = mention.getHead();
      // Extends the offset to include modifiers from the left
      String [] modifiers = {
        "<-noun_arg1arg1", "<-adj_arg1arg1", "<-det_arg1arg1" };
      for (String modifier : modifiers) {
        if (head.getDependencies().containsKey(modifier)) {
          // Only the first node of each modifier set is compared, and the span never moves right
          // or changes its end.
          Node node = head.getDependencies().get(modifier).iterator().next();
          if (node.getOffset().getStartOffset() < offset.getStartOffset()) {
            offset.setStartOffset(node.getOffset().getStartOffset());
          }
        }
      }
      mentionOffsets.put(mention.getOffset(), offset);
    }

    for (SentenceNamedEntity namedEntity : namedEntities) {
      Collection<Node> goldEntities = namedEntity.getGoldEntities().values();
      for (Node goldEntity : goldEntities) {
        Set<Node> bestNodes = namedEntity.getBestNodes("enju");

        Set<Integer> corefIds = new TreeSet<Integer>();
        for (Node bestNode : bestNodes) {
          if (bestNode.getHead().getCorefGroup() == -1
              || bestNode.getHead().getCorefId() == -1) {
            continue;
          }
          corefIds.add(bestNode.getHead().getCorefId());
        }
        if (corefIds.size() == 0) {
          for (Word bestWord : namedEntity.getBestWords("enju")) {
            if (bestWord.getCorefGroup() == -1
                || bestWord.getCorefId() == -1) {
              continue;
            }
            corefIds.add(bestWord.getCorefId());
          }
        }

        if (corefIds.size() == 0) {
          continue;
        }

        // Add named entities to the parsed nodes only
        for (Node mention : mentions) {
          // A mention receives the gold entity in three ways. Its head's coreference ID may be one
          // of the entity's IDs; its child coreference IDs may cover all of them; or the entity's
          // span may lie inside the mention's widened span. The last two record it as a child
          // entity.
          if (corefIds.contains(mention.getHead().getCorefId())) {
            if (!mentionEntityMap.containsKey(mention)) {
              mentionEntityMap.put(mention, new CorefMention(mention));
            }
            mentionEntityMap.get(mention).addGoldEntity(goldEntity);
          }

          // Add named entities to the erased anaphora
          if (mention.getChildCorefIds().containsAll(corefIds)) {
            if (!mentionEntityMap.containsKey(mention)) {
              mentionEntityMap.put(mention, new CorefMention(mention));
            }
            mentionEntityMap.get(mention).addGoldChildEntity(goldEntity);
          }

          // Adds gold protein if its entity range lies inside the mention range
          if (namedEntity.getOffset().isInsideOf(
              mentionOffsets.get(mention.getOffset()))) {
            if (!mentionEntityMap.containsKey(mention)) {
              mentionEntityMap.put(mention, new CorefMention(mention));
            }
            mentionEntityMap.get(mention).addGoldChildEntity(goldEntity);
          }
        }
      }
    }

    // Anaphora are added here but were not widened, so their offsets are missing from
    // mentionOffsets; the null checks further on fall back to the raw offset.
    Set<Node> allNPs = new TreeSet<Node>(mentions);
    Set<Node> anaphoras = doc.getAnaphora();
    allNPs.addAll(anaphoras);

    // Each anaphor gets at most one antecedent.
    Map<Node, Node> corefLinkMap = new TreeMap<Node, Node>();
    for (Node anaphora : allNPs) {
      // antecedent already exists
      if (anaphora.getAntecedent() != null) {
        // An antecedent already set by findAnaphor is used as is.
        corefLinkMap.put(anaphora, anaphora.getAntecedent());
        continue;
      }

      // skip anaphors which already have gold entities
      if (mentionEntityMap.containsKey(anaphora)) {
        // Nodes already carrying gold entities are not given an antecedent here; they can still
        // appear as antecedents of others.
        continue;
      }

      // finds an antecedent
      for (Node antecedent : mentions) {
        // Candidates are the other mentions in the same group. A candidate whose widened span
        // sorts before the anaphor's offset may replace the current choice. A candidate that does
        // not sort before it only fills an empty slot.
        if (antecedent == anaphora
            || anaphora.getCorefGroup() != antecedent.getCorefGroup()) {
          continue;
        }

        // sets coref mention for anaphors
        if (anaphora.getOffset().compareTo(
              mentionOffsets.get(antecedent.getOffset())) > 0) {
          // anaphora was not assigned
          if (!corefLinkMap.containsKey(anaphora)) {
            corefLinkMap.put(anaphora, antecedent);
          } else {
            // keeps the current antecedent only if it lies between
            // the new antecedent and the anaphora
            if (!(mentionOffsets.get(corefLinkMap.get(anaphora).getOffset())
                  .compareTo(mentionOffsets.get(antecedent.getOffset())) >= 0
                && mentionOffsets.get(corefLinkMap.get(anaphora).getOffset())
                    .compareTo(anaphora.getOffset()) <= 0)) {
              // The current antecedent is kept only while its widened span falls between the
              // candidate's widened span and the anaphor's offset, inclusive, which keeps the
              // nearest preceding candidate. Otherwise the candidate takes its place.
              corefLinkMap.put(anaphora, antecedent);
            }
          }
        } else {
          if (!corefLinkMap.containsKey(anaphora)) {
            corefLinkMap.put(anaphora, antecedent);
          }
        }
      }
    }

    // creates a unique T ID for nodes in coref links
    Map<Offset, String> mentionIds =  new TreeMap<Offset, String>();
    // Collects the spans of all anaphors and antecedents in a sorted set, so equal spans share one
    // T ID and IDs follow span order.
    Set<Offset> offsets = new TreeSet<Offset>();
    for (Node node : corefLinkMap.keySet()) {
      Offset offset = mentionOffsets.get(node.getOffset());
      if (offset == null) {
        offset = node.getOffset();
      }
      offsets.add(offset);
    }
    for (Node node : corefLinkMap.values()) {
      Offset offset = mentionOffsets.get(node.getOffset());
      if (offset == null) {
        offset = node.getOffset();
      }
      offsets.add(offset);
    }
    // Numbering continues from the instance counter, so IDs from different documents do not
    // repeat.
    for (Offset offset : offsets) {
      mentionIds.put(offset, "T" + mentionIndex);
      mentionIndex++;
    }

    StringBuilder sb = new StringBuilder();
    // add mentions and their ids
    for (Map.Entry<Offset, String> mention : mentionIds.entrySet()) {
      Offset offset = mention.getKey();
      if (offset == null) {
        offset = mention.getKey();
      }

      // Each span becomes a line "T<n>", "Exp", the start and end offsets, and the covered text,
      // joined by tabs except a space between the offsets.
      sb.append(mention.getValue());
      sb.append("\tExp\t");
      sb.append(offset.getStartOffset());
      sb.append(" ");
      sb.append(offset.getEndOffset());
      sb.append("\t");
      sb.append(doc.getString(offset));
      sb.append("\n");
    }
    // Adds coreference relations
    // Skip a reverse relation
    // For example, if a => b exists and b => a also exists, ignores b => a
    Set<String> relations = new TreeSet<String>();
    // Records every anaphor-antecedent pair as the two T IDs joined with no separator, so the
    // emitting loop can tell when the reverse pair exists.
    for (Map.Entry<Node, Node> corefLink : corefLinkMap.entrySet()) {
      Node corefNode = corefLink.getValue();

      Offset anaOffset = mentionOffsets.get(corefLink.getKey().getOffset());
      if (anaOffset == null) {
        anaOffset = corefLink.getKey().getOffset();
      }
      Offset antOffset = mentionOffsets.get(corefNode.getOffset());
      if (antOffset == null) {
        antOffset = corefNode.getOffset();
      }

      String key = mentionIds.get(anaOffset) + mentionIds.get(antOffset);
      relations.add(key);
    }

    Set<String> checked = new TreeSet<String>();
    for (Map.Entry<Node, Node> corefLink : corefLinkMap.entrySet()) {
      Node corefNode = corefLink.getValue();
      Offset anaOffset = mentionOffsets.get(corefLink.getKey().getOffset());
      if (anaOffset == null) {
        anaOffset = corefLink.getKey().getOffset();
      }
      Offset antOffset = mentionOffsets.get(corefNode.getOffset());
      if (antOffset == null) {
        antOffset = corefNode.getOffset();
      }
      String key = mentionIds.get(anaOffset) + mentionIds.get(antOffset);
      // A pair is written once. When both directions exist, only the one whose antecedent span
      // does not sort after the anaphor span is kept. Example: with T1000 before T1001,
      // T1001→T1000 is written and T1000→T1001 is skipped.
      if (!checked.contains(key)
          && (antOffset.compareTo(anaOffset) <= 0 // skips if reverse relation
            || !relations.contains(
              mentionIds.get(antOffset) + mentionIds.get(anaOffset)))) {
        checked.add(key);
        String entityString = "";
        // The antecedent's entity string, if it has one and it is non-empty, is appended in
        // brackets after the relation.
        if (mentionEntityMap.containsKey(corefNode)) {
          entityString = mentionEntityMap.get(corefNode).getEntityString();
        }

        // Writes a line "R<n>", "Coref Anaphora:T<a> Antecedent:T<b>", then the bracketed entities
        // when present.
        sb.append("R");
        sb.append(corefIndex);
        sb.append("\tCoref Anaphora:");
        sb.append(mentionIds.get(anaOffset));
        sb.append(" Antecedent:");
        sb.append(mentionIds.get(antOffset));
        if (!entityString.equals("")) {
          sb.append("\t[");
          sb.append(entityString);
          sb.append("]");
        }
        sb.append("\n");

        corefIndex++;
      }
    }
    return sb;
  }

  private StringBuilder toNECoref(Document doc) {
    // On the gold path the mentions are the "enju" best nodes of every gold anaphor and
    // antecedent. mentionOffsets maps each parsed node's offset to the enclosing gold mention's
    // offset, so the output uses the gold spans.
    if (config.useGoldCoref()) {
      Map<Node, Node> corefs = doc.getGoldCorefMap();

      Set<Node> allNPs = new TreeSet<Node>();
      Map<Offset, Offset> mentionOffsets = new TreeMap<Offset, Offset>();
      for (Node anaphor : corefs.keySet()) {
        Node antecedent = corefs.get(anaphor);
        Set<Node> anaphora =
            anaphor.getNodeCollection().getBestNodes("enju");
        Set<Node> antecedents =
            antecedent.getNodeCollection().getBestNodes("enju");
        allNPs.addAll(anaphora);
        allNPs.addAll(antecedents);

        for (Node ana : anaphora) {
          mentionOffsets.put(ana.getOffset(), anaphor.getOffset());
        }
        for (Node ant : antecedents) {
          mentionOffsets.put(ant.getOffset(), antecedent.getOffset());
        }
      }

      Set<SentenceNamedEntity> namedEntities = doc.getAllProteins();
      Map<Node, CorefMention> mentionEntityMap = new TreeMap<Node, CorefMention>();
      for (SentenceNamedEntity namedEntity : namedEntities) {
        Collection<Node> goldEntities = namedEntity.getGoldEntities().values();
        for (Node goldEntity : goldEntities) {
          // finds all possible heads of anaphor(anaphora or np)
          Set<Node> bestNodes = namedEntity.getBestNodes("enju");
          Set<Integer> corefGroups = new TreeSet<Integer>();
          Set<Node> corefHeads = new TreeSet<Node>();

          // Collects the groups and heads of the protein's own parsed nodes, falling back to its
          // best words when no node has a group.
          for (Node bestNode : bestNodes) {
            if (bestNode.getHead().getCorefGroup() == -1) {
              continue;
            }
            corefGroups.add(bestNode.getHead().getCorefGroup());
            corefHeads.add(bestNode.getHead());
          }

          // no NP + anaphor
          if (corefGroups.size() == 0) {
            // checks entity word
            for (Word bestWord : namedEntity.getBestWords("enju")) {
              if (bestWord.getCorefGroup() == -1) {
                continue;
              }
              corefGroups.add(bestWord.getCorefGroup());
              corefHeads.add(bestWord.getHead());
            }
          }

          // Add named entities to the parsed nodes only
          if (corefGroups.size() == 0) {
            continue;
          }

          for (Node mention : allNPs) {
            // Nodes headed by the protein's own heads are skipped, so the Equiv entry goes to the
            // other members of its coreference groups.
            if (corefHeads.contains(mention.getHead())
                || !corefGroups.contains(mention.getHead().getCorefGroup())) {
              continue;
            }

            if (!mentionEntityMap.containsKey(mention)) {
              mentionEntityMap.put(mention, new CorefMention(mention));
            }
            mentionEntityMap.get(mention).addGoldEntity(goldEntity);
          }
        }
      }

      StringBuilder sb = new StringBuilder();
      // TC numbers restart at 1 for each document, unlike the T and R counters in toA2.
      int mentionIndex = 1;
      for (Map.Entry<Node, CorefMention> equivLink
          : mentionEntityMap.entrySet()) {
        // Writes the start and end offset and 'Protein id="TC<n>"', followed by one 'Equiv="<id>"'
        // for each gold entity of the mention.
        Offset offset = mentionOffsets.get(equivLink.getKey().getOffset());

        sb.append(offset.getStartOffset());
        sb.append("\t");
        sb.append(offset.getEndOffset());
        sb.append("\tProtein id=\"TC");
        sb.append(mentionIndex++);
        sb.append("\" ");
        for (Node goldEntity : equivLink.getValue().getGoldEntity()) {
          sb.append("Equiv=\"");
          sb.append(goldEntity.getId());
          sb.append("\" ");
        }
        sb.append("\n");
      }

      return sb;
    }

    StringBuilder sb = new StringBuilder();
    // Parse-based path: mentions and anaphora together, each mapped to its span widened leftward
    // over the head's first noun, adjective or determiner modifiers.
    Set<Node> mentions = doc.getMentions();
    Set<Node> allNPs = new TreeSet<Node>(mentions);
    Set<Node> anaphoras = doc.getAnaphora();
    allNPs.addAll(anaphoras);

    Set<SentenceNamedEntity> namedEntities = doc.getAllProteins();
    Map<Node, CorefMention> mentionEntityMap = new TreeMap<Node, CorefMention>();
    Map<Offset, Offset> mentionOffsets = new TreeMap<Offset, Offset>();
    for (Node mention : allNPs) {
      Offset offset = new Offset(mention.getOffset());
      Node head = mention.getHead();
      // Extends the offset to include modifiers from the left
      String [] modifiers = {
        "<-noun_arg1arg1", "<-adj_arg1arg1", "<-det_arg1arg1" };
      for (String modifier : modifiers) {
        if (head.getDependencies().containsKey(modifier)) {
          Node node = head.getDependencies().get(modifier).iterator().next();
          if (node.getOffset().getStartOffset() < offset.getStartOffset()) {
            offset.setStartOffset(node.getOffset().getStartOffset());
          }
        }
      }
      mentionOffsets.put(mention.getOffset(), offset);
    }

    // Same entity matching as the gold path: a node in one of the protein's groups, other than the
    // protein's own heads, receives the gold entity.
    for (SentenceNamedEntity namedEntity : namedEntities) {
      Collection<Node> goldEntities = namedEntity.getGoldEntities().values();
      for (Node goldEntity : goldEntities) {
        Set<Node> bestNodes = namedEntity.getBestNodes("enju");
        Set<Integer> corefGroups = new TreeSet<Integer>();
        Set<Node> corefHeads = new TreeSet<Node>();

        for (Node bestNode : bestNodes) {
          if (bestNode.getHead().getCorefGroup() == -1) {
            continue;
          }
          corefGroups.add(bestNode.getHead().getCorefGroup());
          corefHeads.add(bestNode.getHead());
        }

        // no NP + anaphor
        if (corefGroups.size() == 0) {
          // checks entity word
          for (Word bestWord : namedEntity.getBestWords("enju")) {
            if (bestWord.getCorefGroup() == -1) {
              continue;
            }
            corefGroups.add(bestWord.getCorefGroup());
            corefHeads.add(bestWord.getHead());
          }
        }
        // Add named entities to the parsed nodes only
        if (corefGroups.size() == 0) {
          continue;
        }

        for (Node mention : allNPs) {
          if (corefHeads.contains(mention.getHead())
              || !corefGroups.contains(mention.getHead().getCorefGroup())) {
            continue;
          }

          if (!mentionEntityMap.containsKey(mention)) {
            mentionEntityMap.put(mention, new CorefMention(mention));
          }
          mentionEntityMap.get(mention).addGoldEntity(goldEntity);
        }
      }
    }

    // print the output
    int mentionIndex = 1;
    // Prints one Protein line per matched node, using its widened span and a TC number counted
    // from 1.
    for (Map.Entry<Node, CorefMention> equivLink
        : mentionEntityMap.entrySet()) {
      Offset offset = mentionOffsets.get(equivLink.getKey().getOffset());

      sb.append(offset.getStartOffset());
      sb.append("\t");
      sb.append(offset.getEndOffset());
      sb.append("\tProtein id=\"TC");
      sb.append(mentionIndex++);
      sb.append("\" ");
      for (Node goldEntity : equivLink.getValue().getGoldEntity()) {
        sb.append("Equiv=\"");
        sb.append(goldEntity.getId());
        sb.append("\" ");
      }
      sb.append("\n");
    }

    return sb;
  }

  /**
   * Processes every base path in the folder in list order. It writes the A2 links to ".split.a2co"
   * and the Equiv lines to the config's coref NE file name next to the input.
   */
  private void run() {
    List<String> fileBaseList = config.getFileBaseList(TESTFOLDER);
    for (String fileBase : fileBaseList) {
      // A failure while writing one document is reported and the loop moves on to the next
      // document.
      Document doc = constructDocument(fileBase);

      // Assign coref groups to anaphor + np clusters
      addCorefIds(doc);

      // Output the result
      try {
        BufferedWriter a2Writer =
            FileAccessor.newWriter(fileBase + ".split.a2co");
        a2Writer.write(toA2(doc).toString());
        a2Writer.close();

        BufferedWriter corefWriter =
            FileAccessor.newWriter(fileBase + config.getCorefNeFile());
        corefWriter.write(toNECoref(doc).toString());
        corefWriter.close();
      } catch (IOException e) {
        System.err.println("Can not write to " + fileBase + ".split.a2co");
        e.printStackTrace();
      }
    }
  }

  /**
   * Loads config/Config.txt. The first argument, if given, replaces the default folder.
   */
  public static void main(String[] args) {
    Config config = new Config("config/Config.txt");
    CorefMiner cm = null;
    if (args.length > 0) {
      cm = new CorefMiner(config, args[0]);
    } else {
      cm = new CorefMiner(config);
    }
    cm.run();
  }
}
