package com.zalvalor.job;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon fence of latitude/longitude vertices, closed from the last vertex back to the first.
 * contains() is a ray-casting point-in-polygon test on the plane of the coordinates, which is
 * close enough for fences the size of a depot or a job site.
 */
public class GeoFence {

    private final List<Point> vertices;

    private GeoFence(List<Point> vertices) {
        this.vertices = vertices;
    }

    /**
     * Counts how many polygon edges a ray from the point towards increasing longitude crosses; an
     * odd count means inside. Fewer than three vertices enclose nothing.
     */
    public boolean contains(Point point) {
        boolean inside = false;
        int count = vertices.size();
        if (count < 3)
            return false;
        for (int i = 0, j = count - 1; i < count; j = i++) {
            Point a = vertices.get(i), b = vertices.get(j);
            if ((a.lat > point.lat) != (b.lat > point.lat)
                    && point.lng < (b.lng - a.lng) * (point.lat - a.lat) / (b.lat - a.lat) + a.lng)
                inside = !inside;
        }
        return inside;
    }

    public static class Builder {
        private final List<Point> vertices = new ArrayList<>();

        public Builder addVertex(Point point) {
            vertices.add(point);
            return this;
        }

        public GeoFence build() {
            return new GeoFence(new ArrayList<>(vertices));
        }
    }

    public static class Point {
        final double lat, lng;

        public Point(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }
}
