/*
 * Stand-in for the native route search of MapGuidRoadGroup (libMapAPI). The road data is the
 * stand-in's own file <sourcePath>/road.txt, UTF-8 text, one entry a line ('#' starts a comment):
 *   node|<id>|<dataKeys of its floor>|<lon>,<lat>
 *   edge|<id>|<id>[|<action, e.g. 上楼, when the edge leaves a floor>]
 * Each floor's nodes, in file order, are one guid road. A search snaps the start and end to the
 * nearest node of their floors and takes the shortest path (Dijkstra, metres; a change of floor
 * counts 20 m), split into one result per floor passed.
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.mapview.MapUtils;
import com.zalmevex.mapview.cobject.MapGuidRoadGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

@Implements(MapGuidRoadGroup.class)
public class ShadowMapGuidRoadGroup {

    private static final class Node {
        String keys;
        double lon, lat;
        int road, index;
        final Map<Node, String> edges = new HashMap<>();
    }

    private static final class Group {
        String sourcePath;
        final List<String> roads = new ArrayList<>();
        final List<List<Node>> nodes = new ArrayList<>();
        Map<Node, Node> prev;
        Map<Node, Double> dist;
        List<List<Node>> result;
        List<String> actions;
    }

    private static final Charset GBK = Charset.forName("GBK");

    @Implementation
    protected int newMapGuidRoadGroup(String charSet, String sourcePath) {
        Group g = new Group();
        g.sourcePath = sourcePath;
        return MapNatives.put(g);
    }

    @Implementation
    protected void deleteGuidRoadGroup(int ptr) {
        MapNatives.remove(ptr);
    }

    @Implementation
    protected boolean readFromFile(int ptr) {
        Group g = MapNatives.get(ptr);
        g.roads.clear();
        g.nodes.clear();
        try {
            Map<String, Node> byId = new HashMap<>();
            for (String line : Files.readAllLines(new File(g.sourcePath, "road.txt").toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\|");
                if (f[0].equals("node")) {
                    Node n = new Node();
                    n.keys = f[2];
                    String[] ll = f[3].split(",");
                    n.lon = Double.parseDouble(ll[0]);
                    n.lat = Double.parseDouble(ll[1]);
                    n.road = g.roads.indexOf(n.keys);
                    if (n.road < 0) {
                        n.road = g.roads.size();
                        g.roads.add(n.keys);
                        g.nodes.add(new ArrayList<>());
                    }
                    n.index = g.nodes.get(n.road).size();
                    g.nodes.get(n.road).add(n);
                    byId.put(f[1], n);
                } else if (f[0].equals("edge")) {
                    Node a = byId.get(f[1]), b = byId.get(f[2]);
                    String action = f.length > 3 ? f[3] : "";
                    a.edges.put(b, action);
                    b.edges.put(a, action);
                }
            }
            return !g.roads.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected int getGuidRoadIndex(int ptr, String key) {
        return MapNatives.<Group>get(ptr).roads.indexOf(key);
    }

    private static Node nearest(Group g, int road, double[] lonlat) {
        Node best = null;
        double bestDist = Double.MAX_VALUE;
        for (Node n : g.nodes.get(road)) {
            double d = MapUtils.GetDistance(lonlat[1], lonlat[0], n.lat, n.lon);
            if (d < bestDist) {
                bestDist = d;
                best = n;
            }
        }
        return best;
    }

    @Implementation
    protected boolean calculateResultTabelWithStartPoint(int ptr, int index, double[] lonlat) {
        Group g = MapNatives.get(ptr);
        Node start = nearest(g, index, lonlat);
        if (start == null) {
            return false;
        }
        g.dist = new HashMap<>();
        g.prev = new HashMap<>();
        PriorityQueue<Object[]> queue = new PriorityQueue<>((x, y) -> Double.compare((Double) x[1], (Double) y[1]));
        g.dist.put(start, 0.0);
        queue.add(new Object[] {start, 0.0});
        while (!queue.isEmpty()) {
            Object[] top = queue.poll();
            Node n = (Node) top[0];
            if ((Double) top[1] > g.dist.get(n)) {
                continue;
            }
            for (Node m : n.edges.keySet()) {
                double d = g.dist.get(n) + (m.keys.equals(n.keys) ? 1000 * MapUtils.GetDistance(n.lat, n.lon, m.lat, m.lon) : 20);
                if (d < g.dist.getOrDefault(m, Double.MAX_VALUE)) {
                    g.dist.put(m, d);
                    g.prev.put(m, n);
                    queue.add(new Object[] {m, d});
                }
            }
        }
        return true;
    }

    @Implementation
    protected boolean inflateResultWithEndPoint(int ptr, int index, double[] lonlat) {
        Group g = MapNatives.get(ptr);
        Node end = nearest(g, index, lonlat);
        if (end == null || g.dist == null || !g.dist.containsKey(end)) {
            return false;
        }
        List<Node> path = new ArrayList<>();
        for (Node n = end; n != null; n = g.prev.get(n)) {
            path.add(0, n);
        }
        g.result = new ArrayList<>();
        g.actions = new ArrayList<>();
        List<Node> segment = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            Node n = path.get(i);
            if (!segment.isEmpty() && !segment.get(0).keys.equals(n.keys)) {
                g.result.add(segment);
                g.actions.add(segment.get(segment.size() - 1).edges.get(n));
                segment = new ArrayList<>();
            }
            segment.add(n);
        }
        g.result.add(segment);
        g.actions.add(null);
        return true;
    }

    @Implementation
    protected int[] getResultGuidRoadIndices(int ptr) {
        Group g = MapNatives.get(ptr);
        return g.result == null ? null : g.result.stream().mapToInt(s -> s.get(0).road).toArray();
    }

    @Implementation
    protected int[] getReusltPointIndicesWithResultIndex(int ptr, int index) {
        return MapNatives.<Group>get(ptr).result.get(index).stream().mapToInt(n -> n.index).toArray();
    }

    @Implementation
    protected boolean getPointsByIndices(int ptr, double[] points, int offset, int index, int[] pointsIndices) {
        List<Node> road = MapNatives.<Group>get(ptr).nodes.get(index);
        if (offset + pointsIndices.length * 2 > points.length) {
            return false;
        }
        for (int i = 0; i < pointsIndices.length; i++) {
            Node n = road.get(pointsIndices[i]);
            points[offset + 2 * i] = n.lon;
            points[offset + 2 * i + 1] = n.lat;
        }
        return true;
    }

    @Implementation
    protected byte[] getDataKeysByMapGuidRoadIndex(int ptr, int index) {
        return MapNatives.<Group>get(ptr).roads.get(index).getBytes(GBK);
    }

    @Implementation
    protected byte[] getReusltGuidRoadActionWithResultIndex(int ptr, int index) {
        String action = MapNatives.<Group>get(ptr).actions.get(index);
        return action == null || action.isEmpty() ? null : action.getBytes(GBK);
    }
}
