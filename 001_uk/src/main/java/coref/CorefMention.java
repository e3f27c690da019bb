/*
 * Collects the gold entity nodes attached to one mention in two sets, direct and child. It renders
 * the union of their ids as a sorted, comma-separated string for relation lines.
 */
package coref;

import java.util.Set;
import java.util.TreeSet;

import standoff.node.Node;

public class CorefMention {

  Node mention;

  Set<Node> goldEntities;

  Set<Node> goldChildEntities;

  public CorefMention(Node mention) {
    this.mention = mention;
    this.goldEntities = new TreeSet<Node>();
    this.goldChildEntities = new TreeSet<Node>();
  }

  public void addGoldEntity(Node node) {
    goldEntities.add(node);
  }

  public void addGoldChildEntity(Node node) {
    goldChildEntities.add(node);
  }

  public boolean hasEntity() {
    if (goldEntities.size() == 0 && goldChildEntities.size() == 0) {
      return false;
    }
    return true;
  }

  public Set<Node> getGoldEntity() {
    return goldEntities;
  }

  public String getEntityString() {
    Set<String> ids = getEntities();
    if (ids.size() == 0)
      return "";

    StringBuilder sb = new StringBuilder();
    for (String id : ids) {
      sb.append(id);
      sb.append(",");
    }
    // Drops the trailing comma; for example, ids {"T1","T2"} give "T1,T2".
    return sb.toString().substring(0, sb.length() - 1);
  }

  public Set<String> getEntities() {
    // A TreeSet sorts the ids in string order and merges an id found in both sets.
    Set<String> ids = new TreeSet<String>();
    for (Node node : goldEntities) {
      ids.add(node.getId());
    }
    for (Node node : goldChildEntities) {
      ids.add(node.getId());
    }
    return ids;
  }
}
