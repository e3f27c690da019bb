/*
 * Finds every minimum-cost path between two nodes over one of four edge kinds: syntax
 * dependencies, token dependencies, event dependencies or semantic roles. Each search method
 * collects the nodes of n2's sentence, adding n1's sentence when it differs, and gives each node a
 * DNode holding the costs of its outgoing edges. It then runs Dijkstra's algorithm from n1 and
 * keeps every predecessor that ties for the best cost. Finally getAllShortestPaths walks those
 * predecessors back from n2. The dnodes field carries the state from the search to the walk and is
 * replaced by each search, so the walk always reads the most recent search.
 */
package feature;

import config.Config;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import standoff.node.Node;
import standoff.nodecollection.Sentence;

/**
 * A class to calculate the (last) shortest paths of graph
 */
public class GraphSearcher {
    /** Save the shortest paths (containing precessors) calculated last */
    private Map<Node, DNode> dnodes;
    /** Configurations*/
    private Config config;

    /**
     * Holds one node's search state: its outgoing edge costs, its best cost from n1 so far (-1
     * while unreached), every predecessor that achieves that cost, and whether it has been
     * settled.
     */
    private class DNode {
        /** Cost map from the node to others. Any node that is not contained is treated as infinite cost*/
        public Map<Node, Double> costs;
        /** List of previous nodes of the shortest paths */
        public List<Node> froms;
        /** true if the shortest path is calculated (using Dijkstra's algorithm) */ 
        public boolean done;
        /** The node in dependency graph */
        public Node node;
        /** The cost from the focused node. -1 if not visited yet*/
        public double cost;
        /**
         * Java defaults done to false and cost to 0, so each search method sets cost to -1 after
         * construction to mark the node as unreached.
         */
        public DNode(Node _node) {
            costs = new TreeMap<Node, Double>();
            froms = new Vector<Node>();
            node = _node;
        }
    }

    public GraphSearcher(Config _config) {
        config = _config;
    }

    /**
     * @input n1 the first node in standoff graph 
     * @input n2 the second node in standoff graph
     * @return the shortest dependency paths between n1 and n2 */
    public List<List<Node>> getShortestPath(Node n1, Node n2) {
        // The default path kind is the token dependency graph.
        return getTokenShortestPath(n1, n2);
    }

    /** Return a shortest syntactic dependency path(s) between n1 and n2. */
    public List<List<Node>> getSyntaxShortestPath(Node n1, Node n2) {
        // A node whose collection is itself a Sentence is not searched, and the result is then an
        // empty list of paths.
        if (n1 == null || n2 == null || n1.getNodeCollection() instanceof Sentence || n2.getNodeCollection() instanceof Sentence) {
            return new Vector<List<Node>>();
        }
        // get all the nodes to make path
        Set<Node> nodes = new TreeSet<Node>(n2.getNodeCollection().getSentence().getAllNodes(n2.getStandOffId()));
        // Sentences are compared by reference, so a second node set is merged in only when the two
        // nodes sit in different sentence objects.
        if (n1.getNodeCollection().getSentence() != n2.getNodeCollection().getSentence()) {
            nodes.addAll(n1.getNodeCollection().getSentence().getAllNodes(n1.getStandOffId()));
        }

        // make back paths
        dnodes = new TreeMap<Node, DNode>();
        for (Node node : nodes) {
            DNode dnode = new DNode(node);
            Map<String, Set<Node>>dependencies = node.getDependencies();
            for (Map.Entry<String, Set<Node>> toNodes : dependencies.entrySet()) {
                for (Node toNode : toNodes.getValue()) {
                    assert(toNode != null);
                    // Every edge costs 1, so path cost is a hop count. A target reachable under
                    // several labels is stored once because costs is a map.
                    dnode.costs.put(toNode, 1.0);
                }
            }
            dnode.done = false;
            dnode.cost = -1.0;
            dnodes.put(node, dnode);
        }
        // Only n1 starts with cost 0. Every other node stays at -1 until an edge reaches it.
        dnodes.get(n1).cost = 0.0;
        // Each pass scans all nodes for the cheapest reached node that is not yet done, so a
        // search takes time quadratic in the node count. The loop does not stop early at n2.
        while (true) {
            DNode currentDNode = null;
            for (DNode dnode : dnodes.values()) {
                if (dnode.done) {
                    continue;
                }
                if (dnode.cost < 0.0) {
                    continue;
                }
                // The comparison is strict, so ties between nodes are broken by TreeMap order.
                if (currentDNode == null || dnode.cost < currentDNode.cost) {
                    currentDNode = dnode;
                }
            }
            // A: impossible to go
            if (currentDNode == null) {
                // Once no reached node is left unsettled, every cost is final and the paths can be
                // rebuilt.
                return getAllShortestPaths(n1, n2);
            }
            // The node is settled before its edges are relaxed. With positive edge costs, no later
            // node can lower its cost.
            currentDNode.done = true;
            for (Node next : currentDNode.costs.keySet()) {
                DNode nextDNode = dnodes.get(next);
                if (nextDNode == null) {
                    // skip nodes outside the collected node set
                    continue;
                }
                // For example, a node settled at cost 2 with an edge of cost 1 offers cost 3 to
                // its neighbour.
                double cost = currentDNode.cost + currentDNode.costs.get(next);
                if (nextDNode.cost < 0.0) {
                    nextDNode.froms.clear();
                    nextDNode.froms.add(currentDNode.node);
                    nextDNode.cost = cost;
                } else if (cost < nextDNode.cost) {
                    nextDNode.froms.clear();
                    nextDNode.froms.add(currentDNode.node);
                    nextDNode.cost = cost;
                } else if (cost == nextDNode.cost) {
                    nextDNode.froms.add(currentDNode.node);
                }
            }
        }
    }

    /** Calculate the shortest dependency paths between two nodes.
     * @input n1 a node
     * @input n2 another node
     * @return a shortest dependency paths */
    public List<List<Node>> getTokenShortestPath(Node n1, Node n2) {
        // Same search as getSyntaxShortestPath, but the edges come from getTokenDependencies.
        if (n1 == null || n2 == null || n1.getNodeCollection() instanceof Sentence || n2.getNodeCollection() instanceof Sentence) {
            return new Vector<List<Node>>();
        }
        // get all the nodes to make path
        Set<Node> nodes = new TreeSet<Node>(n2.getNodeCollection().getSentence().getAllNodes(n2.getStandOffId()));
        if (n1.getNodeCollection().getSentence() != n2.getNodeCollection().getSentence()) {
            nodes.addAll(n1.getNodeCollection().getSentence().getAllNodes(n1.getStandOffId()));
        }

        // make back paths
        dnodes = new TreeMap<Node, DNode>();
        for (Node node : nodes) {
            assert(node != null);
            DNode dnode = new DNode(node);
            Map<String, Set<Node>>dependencies = node.getTokenDependencies();
            for (Map.Entry<String, Set<Node>> toNodes : dependencies.entrySet()) {
                for (Node toNode : toNodes.getValue()) {
                    assert(toNode != null);
                    dnode.costs.put(toNode, 1.0);
                }
            }
            dnode.done = false;
            dnode.cost = -1.0;
            dnodes.put(node, dnode);
        }
        dnodes.get(n1).cost = 0.0;
        while (true) {
            DNode currentDNode = null;
            for (DNode dnode : dnodes.values()) {
                if (dnode.done) {
                    continue;
                }
                if (dnode.cost < 0.0) {
                    continue;
                }
                if (currentDNode == null || dnode.cost < currentDNode.cost) {
                    currentDNode = dnode;
                }
            }
            // A: impossible to go
            if (currentDNode == null) {
                return getAllShortestPaths(n1, n2);
            }
            currentDNode.done = true;
            for (Node next : currentDNode.costs.keySet()) {
                DNode nextDNode = dnodes.get(next);
                if (nextDNode == null) {
                    // skip nodes outside the collected node set
                    continue;
                }
                double cost = currentDNode.cost + currentDNode.costs.get(next);
                if (nextDNode.cost < 0.0) {
                    nextDNode.froms.clear();
                    nextDNode.froms.add(currentDNode.node);
                    nextDNode.cost = cost;
                } else if (cost < nextDNode.cost) {
                    nextDNode.froms.clear();
                    nextDNode.froms.add(currentDNode.node);
                    nextDNode.cost = cost;
                } else if (cost == nextDNode.cost) {
                    nextDNode.froms.add(currentDNode.node);
                }
            }
        }
    }

    /** Calculate a shortest event dependency paths between two nodes.
     * @input n1 a node
     * @input n2 another node
     * @return a shortest dependency paths */
    public List<List<Node>> getEventShortestPath(Node n1, Node n2) {
        if (n1 == null || n2 == null || n1.getNodeCollection() instanceof Sentence || n2.getNodeCollection() instanceof Sentence) {
            return new Vector<List<Node>>();
        }
        // Edges come from getEventDependencies, with costs that favour the configured edge labels.
        Set<Node> nodes = new TreeSet<Node>(n2.getNodeCollection().getSentence().getAllNodes(n2.getStandOffId()));
        if (n1.getNodeCollection().getSentence() != n2.getNodeCollection().getSentence()) {
            nodes.addAll(n1.getNodeCollection().getSentence().getAllNodes(n1.getStandOffId()));
        }
        dnodes = new TreeMap<Node, DNode>();
        for (Node node : nodes) {
            assert(node != null);
            DNode dnode = new DNode(node);
            Map<String, Set<Node>>dependencies = node.getEventDependencies();
            for (Map.Entry<String, Set<Node>> toNodes : dependencies.entrySet()) {
                String dep = toNodes.getKey();
                // prefer event dependencies by low cost
                if (config.isEdge(dep)
                        || config.isEdge(dep.replaceFirst("<-", ""))) {
                    // A label counts as configured if it matches as it stands or after its first
                    // "<-" is removed, so a reversed label "<-X" is checked as "X". Such edges
                    // cost 0.1.
                    for (Node toNode : toNodes.getValue()) {
                        assert(toNode != null);
                        dnode.costs.put(toNode, 0.1);
                    }
                } else {
                    for (Node toNode : toNodes.getValue()) {
                        assert(toNode != null);
                        // Other labels do not overwrite a cost that is already stored, and the 0.1
                        // write above is unconditional. A target reached by both kinds of label
                        // therefore keeps 0.1 in either order.
                        if (!dnode.costs.containsKey(toNode)) {
                            dnode.costs.put(toNode, 1.0);
                        }
                    }
                }
            }
            dnode.done = false;
            dnode.cost = -1.0;
            dnodes.put(node, dnode);
        }
        dnodes.get(n1).cost = 0.0;
        while (true) {
            DNode currentDNode = null;
            for (DNode dnode : dnodes.values()) {
                if (dnode.done) {
                    continue;
                }
                if (dnode.cost < 0.0) {
                    continue;
                }
                if (currentDNode == null || dnode.cost < currentDNode.cost) {
                    currentDNode = dnode;
                }
            }
            // A: impossible to go
            if (currentDNode == null) {
                return getAllShortestPaths(n1, n2);
            }
            currentDNode.done = true;
            for (Node next : currentDNode.costs.keySet()) {
                DNode nextDNode = dnodes.get(next);
                if (nextDNode == null) {
                    // skip nodes outside the collected node set
                    continue;
                }
                // With 0.1 edges, a path of three configured edges (0.3) beats a single
                // unconfigured edge (1.0).
                double cost = currentDNode.cost + currentDNode.costs.get(next);
                if (nextDNode.cost < 0.0) {
                    nextDNode.froms.clear();
                    nextDNode.froms.add(currentDNode.node);
                    nextDNode.cost = cost;
                } else if (cost < nextDNode.cost) {
                    nextDNode.froms.clear();
                    nextDNode.froms.add(currentDNode.node);
                    nextDNode.cost = cost;
                } else if (cost == nextDNode.cost) {
                    nextDNode.froms.add(currentDNode.node);
                }
            }
        }
    }

    /**
     * Same search as getSyntaxShortestPath, but the edges are semantic roles from
     * getSemanticRoles, each costing 1.
     */
    public List<List<Node>> getSRLShortestPath(Node n1, Node n2) {
        if (n1 == null || n2 == null || n1.getNodeCollection() instanceof Sentence || n2.getNodeCollection() instanceof Sentence) {
            return new Vector<List<Node>>();
        }
        Set<Node> nodes = new TreeSet<Node>(n2.getNodeCollection().getSentence().getAllNodes(n2.getStandOffId()));
        if (n1.getNodeCollection().getSentence() != n2.getNodeCollection().getSentence()) {
            nodes.addAll(n1.getNodeCollection().getSentence().getAllNodes(n1.getStandOffId()));
        }
        dnodes = new TreeMap<Node, DNode>();
        for (Node node : nodes) {
            assert(node != null);
            DNode dnode = new DNode(node);
            Map<String, Set<Node>>dependencies = node.getSemanticRoles();
            for (Map.Entry<String, Set<Node>> toNodes : dependencies.entrySet()) {
                for (Node toNode : toNodes.getValue()) {
                    assert(toNode != null);
                    dnode.costs.put(toNode, 1.0);
                }
            }
            dnode.done = false;
            dnode.cost = -1.0;
            dnodes.put(node, dnode);
        }
        dnodes.get(n1).cost = 0.0;
        while (true) {
            DNode currentDNode = null;
            for (DNode dnode : dnodes.values()) {
                if (dnode.done) {
                    continue;
                }
                if (dnode.cost < 0.0) {
                    continue;
                }
                if (currentDNode == null || dnode.cost < currentDNode.cost) {
                    currentDNode = dnode;
                }
            }
            // A: impossible to go
            if (currentDNode == null) {
                return getAllShortestPaths(n1, n2);
            }
            currentDNode.done = true;
            for (Node next : currentDNode.costs.keySet()) {
                DNode nextDNode = dnodes.get(next);
                if (nextDNode == null) {
                    // skip nodes outside the collected node set
                    continue;
                }
                double cost = currentDNode.cost + currentDNode.costs.get(next);
                if (nextDNode.cost < 0.0) {
                    nextDNode.froms.clear();
                    nextDNode.froms.add(currentDNode.node);
                    nextDNode.cost = cost;
                } else if (cost < nextDNode.cost) {
                    nextDNode.froms.clear();
                    nextDNode.froms.add(currentDNode.node);
                    nextDNode.cost = cost;
                } else if (cost == nextDNode.cost) {
                    nextDNode.froms.add(currentDNode.node);
                }
            }
        }
    }

    /** Retrieve all shortest paths from {@code n1} to {@code n2}.
     * Assume that the map {@code dnodes} has the latest paths, which is obtained by Dijkstra's algorithm (or slight modification) */
    private List<List<Node>> getAllShortestPaths(Node n1, Node n2) {
        List<List<Node>> allSPs = new Vector<List<Node>>();
        // Base
        if (n1 == n2) {
            List<Node> sp = new Vector<Node>();
            sp.add(n2);
            allSPs.add(sp);
            return allSPs;
        }
        // No path
        DNode toNode = dnodes.get(n2);
        // A node left at -1 was never reached, so an empty list is returned. The message is logged
        // only above verbosity 2.
        if (toNode.cost < 0.0) {
            if (config.getVerbose() > 2) {
                System.err.println("Parser " + n1.getStandOffId() + ": no path between nodes" + " \"" + n1.getString() + ":" + n1.getId() + "\" and \"" + n2.getString() + ":" + n2.getId() + "\"");
            }
            return allSPs;
        }
        // Each predecessor has a strictly lower cost, so the recursion ends at n1. With froms of d
        // = [b, c] and both b and c having froms [a], the result is [a,b,d] and [a,c,d]. Many ties
        // can make the number of paths grow very fast.
        for (Node node : toNode.froms) {
            List<List<Node>> preSPs = getAllShortestPaths(n1, node);
            for (List<Node> preSP : preSPs) {
                // Each path is copied before n2 is appended, so paths that share a prefix do not
                // change one another.
                List<Node> sp = new Vector<Node>(preSP);
                sp.add(n2);
                allSPs.add(sp);
            }
        }
        return allSPs;
    }
}
