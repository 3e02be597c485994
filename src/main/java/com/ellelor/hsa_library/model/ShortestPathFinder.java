/*
 * Finds shortest paths in the Dijkstra manner over a copy of a TrailGraph's junctions and directed
 * edges. findShortestPaths must run first for a given source. It repeatedly settles the frontier
 * junction with the least known distance and relaxes that junction's outgoing edges, filling the
 * distances and previous maps. pathTo then follows previous links backward from a destination to
 * rebuild the route. Neighbours and weights come from a scan of the whole edge list, and the
 * frontier is searched linearly.
 */
package com.ellelor.hsa_library.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShortestPathFinder {
    /**
     * Junctions whose distance is final; neighborsOf ignores edges that lead into them.
     */
    private Set<TrailJunction> settled;
    /**
     * Reached but unsettled junctions; because it is a set, re-adding one after a shorter path is
     * found does not duplicate it.
     */
    private Set<TrailJunction> frontier;
    private Map<TrailJunction, Double> distances;
    /**
     * Predecessor on the best known path; the source never gets an entry, which ends the walk in
     * pathTo.
     */
    private Map<TrailJunction, TrailJunction> previous;

    /**
     * Copied at construction, so later changes to the graph's lists are not seen.
     */
    private final List<TrailJunction> nodes;
    private final List<Edge> edges;

    private void relax(TrailJunction node) {
        for (TrailJunction neighbor : neighborsOf(node)) {
            // For example, a node at distance 3 with an edge of weight 2 to a neighbour at 7
            // lowers that neighbour to 5 and records the node as its predecessor.
            if (distanceTo(neighbor) > distanceTo(node)
                    + weightBetween(node, neighbor)) {
                distances.put(neighbor, distanceTo(node) + weightBetween(node, neighbor));
                previous.put(neighbor, node);
                frontier.add(neighbor);
            }
        }
    }

    private List<TrailJunction> neighborsOf(TrailJunction node) {
        List<TrailJunction> neighbors = new ArrayList<TrailJunction>();

        for (Edge edge : edges) {
            // Only edges leaving node count, and targets already settled are skipped.
            if (edge.getFrom().equals(node) && !isSettled(edge.getTo())) {
                neighbors.add(edge.getTo());
            }
        }

        return neighbors;
    }

    private double distanceTo(TrailJunction node) {
        Double dist = distances.get(node);
        if (dist == null) {
            // An unreached junction reads as Integer.MAX_VALUE, so any shorter path length found
            // replaces it.
            return Integer.MAX_VALUE;
        } else {
            return dist;
        }
    }

    private boolean isSettled(TrailJunction node) {
        return settled.contains(node);
    }

    public ShortestPathFinder(TrailGraph trailGraph) {
        this.nodes = new ArrayList<>(trailGraph.getJunctions());
        this.edges = new ArrayList<>(trailGraph.getEdges());
    }

    public void findShortestPaths(TrailJunction source) {
        // All search state is rebuilt, so results for an earlier source are discarded.
        settled = new HashSet<TrailJunction>();
        frontier = new HashSet<TrailJunction>();

        distances = new HashMap<>();
        previous = new HashMap<TrailJunction, TrailJunction>();

        this.distances.put(source, 0.0);
        frontier.add(source);

        while (frontier.size() > 0) {
            // Settling the closest unsettled junction before relaxing it gives final distances
            // when edge weights are non-negative.
            TrailJunction next = closestNode(frontier);
            settled.add(next);
            frontier.remove(next);
            relax(next);
        }
    }

    public LinkedList<TrailJunction> pathTo(TrailJunction dest) {
        LinkedList<TrailJunction> path = new LinkedList<TrailJunction>();
        TrailJunction step = dest;

        // No predecessor means the destination was not reached or is the source itself; both
        // return null.
        if (previous.get(step) == null) {
            return null;
        }

        path.add(step);

        // The walk ends at the source, which has no predecessor; a route A to B to C is collected
        // as C, B, A and then reversed.
        while (previous.get(step) != null) {
            step = previous.get(step);
            path.add(step);
        }

        Collections.reverse(path);
        return path;
    }

    private double weightBetween(TrailJunction source, TrailJunction dest) {
        // Of several edges joining the same two junctions, the lightest counts.
        Double weight = null;
        for (Edge edge: edges) {
            if (edge.getFrom().equals(source) && edge.getTo().equals(dest)
                    && (weight == null || edge.getWeight() < weight)) {
                weight = edge.getWeight();
            }
        }
        if (weight != null) return weight;
        // Reached only when no edge runs from source to dest.
        throw new RuntimeException("Should not happen");
    }

    private TrailJunction closestNode(Set<TrailJunction> nodes) {
        TrailJunction closest = null;

        for (TrailJunction node : nodes) {
            if (closest == null) {
                closest = node;
            } else {
                // Strict less-than keeps the first junction seen on a tie, so which of several
                // equal junctions wins depends on HashSet iteration order.
                if (distanceTo(node) < distanceTo(closest)) {
                    closest = node;
                }
            }
        }
        return closest;
    }
}
