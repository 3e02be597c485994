/*
 * Holds a trail network as its junctions and edges; both lists are kept by reference as passed,
 * not copied.
 */
package com.ellelor.hsa_library.model;

import java.util.List;

class TrailGraph {

	private final List<TrailJunction> junctions;
	private final List<Edge> edges;

	public TrailGraph( List<TrailJunction> junctions,  List<Edge> edges) {
		this.junctions = junctions;
		this.edges = edges;
	}

	public List<Edge> getEdges() {
		return edges;
	}

	public List<TrailJunction> getJunctions() {
		return junctions;
	}
}
