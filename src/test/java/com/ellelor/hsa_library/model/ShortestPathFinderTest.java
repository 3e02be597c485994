/*
 * Builds a five-junction TrailGraph by hand, with each edge added in both directions, runs
 * findShortestPaths from the start junction and then reads paths with pathTo. The run must come
 * before pathTo.
 */
package com.ellelor.hsa_library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** The shortest-path step of building a route: junctions and weighted edges as TrailDataLoader joins them. */
public class ShortestPathFinderTest {

    private static TrailJunction junction(String id, int index) {
        // Latitude and distance both follow the index, so index 40 is 44.40 with distance 40.
        TrailPoint point = new TrailPoint("T", false, 44.0 + index / 100.0, -71.0, 500, index, index, "Main*1", "T1");
        return new TrailJunction(id, point, new ArrayList<>());
    }

    /**
     * Each Edge goes one way, so both directions are added.
     */
    private static void both(List<Edge> edges, TrailJunction a, TrailJunction b, double weight) {
        edges.add(new Edge("along_trail", a, b, weight));
        edges.add(new Edge("along_trail", b, a, weight));
    }

    @Test
    public void takesTheLighterBranchAndFindsNoPathToAnIsland() {
        TrailJunction start = junction("start_0", 0);
        TrailJunction longWay = junction("T1_40", 40);
        TrailJunction shortcut = junction("T2_3", 3);
        TrailJunction end = junction("end_80", 80);
        TrailJunction island = junction("T3_9", 9);
        List<Edge> edges = new ArrayList<>();
        both(edges, start, longWay, 40);
        both(edges, longWay, end, 40);
        both(edges, start, shortcut, 1);
        // The shortcut costs 1 + 1 = 2 against 40 + 40 = 80 for the long way, so the path must go
        // start, shortcut, end.
        both(edges, shortcut, end, 1);

        ShortestPathFinder finder = new ShortestPathFinder(
                new TrailGraph(Arrays.asList(start, longWay, shortcut, end, island), edges));
        finder.findShortestPaths(start);

        LinkedList<TrailJunction> path = finder.pathTo(end);
        assertEquals(Arrays.asList(start, shortcut, end), path);
        assertNull(finder.pathTo(island));
    }
}
