package com.ellelor.hsa_library.model;

import java.util.List;

/**
 * Pairs a list of junctions with a list of edges; both lists are kept as passed in, without
 * copying or null checks.
 */
class TrailBundle {

	private final List<TrailJunction> landmarks;
	private final List<Edge> products;

	public TrailBundle( List<TrailJunction> landmarks,  List<Edge> products) {
		this.landmarks = landmarks;
		this.products = products;
	}

	public List<Edge> getProducts() {
		return products;
	}

	public List<TrailJunction> getLandmarks() {
		return landmarks;
	}
}
