/*
 * A directed, weighted, labelled link from one trail junction to another, which ShortestPathFinder
 * reads as an outgoing edge of its from junction.
 */
package com.ellelor.hsa_library.model;

class Edge {
    private final String label;
    private final TrailJunction from;
    private final TrailJunction to;
    /**
     * Cost of going from from to to; ShortestPathFinder sums these along a path.
     */
    private final double weight;

    public Edge(String label, TrailJunction from, TrailJunction to, double weight) {
        this.label = label;
        this.from = from;
        this.to = to;
        this.weight = weight;
    }

    public TrailJunction getTo() {
        return to;
    }

    public String getLabel() {
        return label;
    }

    public double getWeight() {
        return weight;
    }

    public TrailJunction getFrom() {
        return from;
    }

    @Override
    public String toString() {
        // Prints only the two endpoint junctions, not the label or weight.
        return from + " " + to;
    }
}
