/*
 * Package-private holder that ties an id and one trail point to the list of intersections found at
 * that point. Junctions sort by the point's index, and their hash depends only on the id.
 */
package com.ellelor.hsa_library.model;

import java.util.List;

class TrailJunction implements Comparable<TrailJunction> {

    private final String id;
    private TrailPoint point;
    private List<TrailIntersection> intersections;

    public TrailJunction(String id, TrailPoint point, List<TrailIntersection> intersections){
      this.id = id;
      this.point = point;
      this.intersections = intersections;
    }

    /**
     * Compares by point index, so junctions at indices 12 and 40 give -1 and those at the same
     * index give 0.
     */
    @Override
    public int compareTo(TrailJunction other) {
        // order by point index along the trail
        if((point.getPointIndex() - other.point.getPointIndex()) > 0){
            return 1;
        } else if((point.getPointIndex() - other.point.getPointIndex()) < 0) {
            return -1;
        } else{
            return 0;
        }
    }

    public List<TrailIntersection> getIntersections(){
        return intersections;
    }
    public TrailPoint getPoint(){
        return point;
    }
    public String getId(){
        return id;
    }
    /**
     * The id alone feeds the hash; a null id gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public String toString() {
        String s = "Trail Junctions: ";
        List<TrailIntersection> jcts = getIntersections();
        // A null or empty list prints "Trail Junctions: none"; otherwise each intersection's text
        // is followed by a newline.
        if((jcts == null) || (getIntersections().size() < 1)){
            s += "none";
            return s;
        } else{
            for(int i = 0; i < getIntersections().size(); i++){
                s += getIntersections().get(i).toString() + "\n";
            }
            return s;
        }
    }
}
