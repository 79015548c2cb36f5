/*
 * Splits a graph of Linked nodes, joined through their next and prev lists, into weakly connected
 * components and lays each component out as an ordered list of paths that together cover every
 * edge inside it. Each node gets an id from its position in the input, and these ids break every
 * tie, so the same input order gives the same layout. Per component, a main chain found by
 * exhaustive depth-first search comes first. Each later path is grown around one still uncovered
 * edge. Sets of covered edges and nodes are shared by the helpers and grow after every path, which
 * is what lets the loop finish.
 */
package com.miremex.python;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AILinkedFormatter {
    /**
     * A candidate path plus whether it ended at a node with no successors inside the component
     * (true) or stopped because every successor was already on the path (false).
     */
    private record PathScore<T>(List<AIMarkupPostProcessor.Linked<T>> path, boolean terminal) {}
    /**
     * Directed edge used as a key in the covered-edge set, so two edges match when their endpoints
     * are equal by the record's component equality.
     */
    private record Edge<T>(AIMarkupPostProcessor.Linked<T> from, AIMarkupPostProcessor.Linked<T> to) {}

    private AILinkedFormatter() {}

    /**
     * Returns one entry per component, in order of each component's first node in the input. Every
     * node reachable through prev or next must also be in the input, because sorting unboxes the
     * id looked up for each node.
     */
    public static <T> List<List<List<AIMarkupPostProcessor.Linked<T>>>> formatGraph(Collection<AIMarkupPostProcessor.Linked<T>> nodes) {
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap = new IdentityHashMap<>();
        List<AIMarkupPostProcessor.Linked<T>> list = new ArrayList<>(nodes);
        // Ids are keyed by identity and follow the input order; they drive all sorting and
        // lexicographic tie-breaks below.
        for (int i = 0; i < list.size(); i++) {
            idMap.put(list.get(i), i);
        }

        List<List<List<AIMarkupPostProcessor.Linked<T>>>> result = new ArrayList<>();
        Set<AIMarkupPostProcessor.Linked<T>> visited = Collections.newSetFromMap(new IdentityHashMap<>());

        for (AIMarkupPostProcessor.Linked<T> start : list) {
            // visited is shared across components, so each node seeds or joins exactly one
            // component.
            if (!visited.add(start)) continue;

            Set<AIMarkupPostProcessor.Linked<T>> component = new LinkedHashSet<>();
            Deque<AIMarkupPostProcessor.Linked<T>> queue = new ArrayDeque<>();
            queue.add(start);
            component.add(start);

            while (!queue.isEmpty()) {
                AIMarkupPostProcessor.Linked<T> cur = queue.removeFirst();
                // Following both prev and next makes components weakly connected, so edge
                // direction does not split them.
                for (AIMarkupPostProcessor.Linked<T> neighbor : neighborsOf(cur)) {
                    if (visited.add(neighbor)) {
                        queue.addLast(neighbor);
                    }
                    // Added even when already visited, but the set keeps each node once.
                    component.add(neighbor);
                }
            }

            result.add(formatComponent(component, idMap));
        }

        return result;
    }

    /**
     * Draws the main chain first, then repeatedly builds a path through the next uncovered edge
     * until all in-component edges are covered.
     */
    private static <T> List<List<AIMarkupPostProcessor.Linked<T>>> formatComponent(
        Set<AIMarkupPostProcessor.Linked<T>> component,
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap
    ) {
        List<List<AIMarkupPostProcessor.Linked<T>>> paths = new ArrayList<>();
        Set<Edge<T>> coveredEdges = new HashSet<>();
        LinkedHashSet<AIMarkupPostProcessor.Linked<T>> coveredNodes = new LinkedHashSet<>();

        List<AIMarkupPostProcessor.Linked<T>> main = chooseMainChain(component, idMap);
        paths.add(main);
        coveredNodes.addAll(main);
        markCovered(main, coveredEdges);

        // Each added path contains its forced edge, so the covered-edge set grows every round and
        // the loop ends once no edge is left.
        while (true) {
            Edge<T> forced = pickNextUncoveredEdge(component, coveredEdges, coveredNodes, idMap);
            if (forced == null) {
                break;
            }

            // When no covered route leads to the forced edge's source, the path simply starts at
            // that source.
            List<AIMarkupPostProcessor.Linked<T>> prefix = shortestCoveredPrefix(forced.from(), coveredEdges, coveredNodes, idMap);
            if (prefix == null) {
                prefix = new ArrayList<>();
                prefix.add(forced.from());
            }

            List<AIMarkupPostProcessor.Linked<T>> suffix = extendFromForcedEdge(forced, component, coveredEdges, coveredNodes, idMap);

            // The suffix starts with forced.from, which is also the prefix's last node, so it is
            // dropped once: prefix [A] and suffix [A, B, C] give [A, B, C].
            List<AIMarkupPostProcessor.Linked<T>> path = new ArrayList<>(prefix.size() + suffix.size() - 1);
            path.addAll(prefix);
            path.addAll(suffix.subList(1, suffix.size()));

            paths.add(path);
            coveredNodes.addAll(path);
            markCovered(path, coveredEdges);
        }

        return paths;
    }

    /**
     * Candidate starts are nodes with no predecessor inside the component, in id order; the winner
     * under better becomes the main chain.
     */
    private static <T> List<AIMarkupPostProcessor.Linked<T>> chooseMainChain(
        Set<AIMarkupPostProcessor.Linked<T>> component,
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap
    ) {
        List<AIMarkupPostProcessor.Linked<T>> starts = new ArrayList<>();
        for (AIMarkupPostProcessor.Linked<T> node : sortNodes(component, idMap)) {
            boolean hasInsidePrev = false;
            for (AIMarkupPostProcessor.Linked<T> prevNode : node.prev) {
                if (component.contains(prevNode)) {
                    hasInsidePrev = true;
                    break;
                }
            }
            if (!hasInsidePrev) {
                starts.add(node);
            }
        }

        // In a pure cycle every node has an inside predecessor, so all nodes are tried as starts.
        if (starts.isEmpty()) {
            starts.addAll(sortNodes(component, idMap));
        }

        PathScore<T> best = null;
        for (AIMarkupPostProcessor.Linked<T> start : starts) {
            PathScore<T> cur = bestMainPathFrom(start, component, idMap);
            if (better(cur, best, idMap)) {
                best = cur;
            }
        }

        // starts is never empty, since the component holds at least its seed node, so best is set
        // here.
        return best.path();
    }

    private static <T> PathScore<T> bestMainPathFrom(
        AIMarkupPostProcessor.Linked<T> start,
        Set<AIMarkupPostProcessor.Linked<T>> component,
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap
    ) {
        List<AIMarkupPostProcessor.Linked<T>> path = new ArrayList<>();
        path.add(start);

        Set<AIMarkupPostProcessor.Linked<T>> inPath = Collections.newSetFromMap(new IdentityHashMap<>());
        inPath.add(start);

        return dfsMain(start, component, idMap, path, inPath);
    }

    /**
     * Tries every simple path from current in id order, which is exponential in the worst case.
     * path and inPath are shared and restored after each recursive call.
     */
    private static <T> PathScore<T> dfsMain(
        AIMarkupPostProcessor.Linked<T> current,
        Set<AIMarkupPostProcessor.Linked<T>> component,
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap,
        List<AIMarkupPostProcessor.Linked<T>> path,
        Set<AIMarkupPostProcessor.Linked<T>> inPath
    ) {
        List<PathScore<T>> simpleExtensions = new ArrayList<>();
        List<PathScore<T>> cycleExtensions = new ArrayList<>();

        for (AIMarkupPostProcessor.Linked<T> next : sortNodes(filterInside(current.next, component), idMap)) {
            if (!inPath.contains(next)) {
                path.add(next);
                inPath.add(next);
                simpleExtensions.add(dfsMain(next, component, idMap, path, inPath));
                inPath.remove(next);
                path.remove(path.size() - 1);
            } else {
                List<AIMarkupPostProcessor.Linked<T>> withCycle = new ArrayList<>(path);
                withCycle.add(next);
                cycleExtensions.add(new PathScore<>(withCycle, false));
            }
        }

        // No successor inside the component, so this path ends at a sink and counts as terminal.
        if (simpleExtensions.isEmpty() && cycleExtensions.isEmpty()) {
            return new PathScore<>(new ArrayList<>(path), true);
        }

        PathScore<T> best = null;

        // Preference order: the best terminal extension, then the best non-terminal simple
        // extension, then the best loop-closing path.
        for (PathScore<T> ext : simpleExtensions) {
            if (ext.terminal() && better(ext, best, idMap)) {
                best = ext;
            }
        }
        if (best != null) {
            return best;
        }

        PathScore<T> bestSimple = null;
        for (PathScore<T> ext : simpleExtensions) {
            if (better(ext, bestSimple, idMap)) {
                bestSimple = ext;
            }
        }
        if (bestSimple != null) {
            return bestSimple;
        }

        PathScore<T> bestCycle = null;
        for (PathScore<T> ext : cycleExtensions) {
            if (better(ext, bestCycle, idMap)) {
                bestCycle = ext;
            }
        }
        return bestCycle;
    }

    /**
     * Scans covered nodes in the order they were first drawn, so new paths branch off existing
     * ones; successors are checked in id order.
     */
    private static <T> Edge<T> pickNextUncoveredEdge(
        Set<AIMarkupPostProcessor.Linked<T>> component,
        Set<Edge<T>> coveredEdges,
        LinkedHashSet<AIMarkupPostProcessor.Linked<T>> coveredNodes,
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap
    ) {
        for (AIMarkupPostProcessor.Linked<T> node : coveredNodes) {
            for (AIMarkupPostProcessor.Linked<T> next : sortNodes(filterInside(node.next, component), idMap)) {
                Edge<T> edge = new Edge<>(node, next);
                if (!coveredEdges.contains(edge)) {
                    return edge;
                }
            }
        }

        // Reached only when no drawn node has an uncovered outgoing edge; then the whole component
        // is scanned in id order.
        for (AIMarkupPostProcessor.Linked<T> node : sortNodes(component, idMap)) {
            for (AIMarkupPostProcessor.Linked<T> next : sortNodes(filterInside(node.next, component), idMap)) {
                Edge<T> edge = new Edge<>(node, next);
                if (!coveredEdges.contains(edge)) {
                    return edge;
                }
            }
        }

        return null;
    }

    /**
     * Finds a route along already covered edges from some drawn node to target, choosing the
     * shortest and then the lexicographically smallest by id.
     */
    private static <T> List<AIMarkupPostProcessor.Linked<T>> shortestCoveredPrefix(
        AIMarkupPostProcessor.Linked<T> target,
        Set<Edge<T>> coveredEdges,
        LinkedHashSet<AIMarkupPostProcessor.Linked<T>> coveredNodes,
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap
    ) {
        // A drawn target needs no route; the path starts right there.
        if (coveredNodes.contains(target)) {
            return new ArrayList<>(List.of(target));
        }

        List<AIMarkupPostProcessor.Linked<T>> best = null;

        for (AIMarkupPostProcessor.Linked<T> start : coveredNodes) {
            List<AIMarkupPostProcessor.Linked<T>> cand = shortestCoveredPath(start, target, coveredEdges, idMap);
            if (cand != null) {
                if (best == null || isBetterPrefix(cand, best, idMap)) {
                    best = cand;
                }
            }
        }

        return best;
    }

    /**
     * Breadth-first search restricted to covered edges, so the first path reaching target is a
     * shortest one. Returns null if target is unreachable that way.
     */
    private static <T> List<AIMarkupPostProcessor.Linked<T>> shortestCoveredPath(
        AIMarkupPostProcessor.Linked<T> start,
        AIMarkupPostProcessor.Linked<T> target,
        Set<Edge<T>> coveredEdges,
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap
    ) {
        Deque<List<AIMarkupPostProcessor.Linked<T>>> queue = new ArrayDeque<>();
        Set<AIMarkupPostProcessor.Linked<T>> visited = Collections.newSetFromMap(new IdentityHashMap<>());

        queue.addLast(new ArrayList<>(List.of(start)));
        visited.add(start);

        while (!queue.isEmpty()) {
            List<AIMarkupPostProcessor.Linked<T>> path = queue.removeFirst();
            AIMarkupPostProcessor.Linked<T> cur = path.get(path.size() - 1);

            if (cur == target) {
                return path;
            }

            List<AIMarkupPostProcessor.Linked<T>> nexts = new ArrayList<>();
            for (AIMarkupPostProcessor.Linked<T> next : cur.next) {
                Edge<T> edge = new Edge<>(cur, next);
                if (coveredEdges.contains(edge)) {
                    nexts.add(next);
                }
            }
            // Expanding successors in id order makes ties between equally short routes resolve
            // toward lower ids.
            nexts.sort(Comparator.comparingInt(idMap::get));

            for (AIMarkupPostProcessor.Linked<T> next : nexts) {
                // Marking on enqueue keeps each node in the queue at most once.
                if (visited.add(next)) {
                    List<AIMarkupPostProcessor.Linked<T>> newPath = new ArrayList<>(path);
                    newPath.add(next);
                    queue.addLast(newPath);
                }
            }
        }

        return null;
    }

    /**
     * Builds [from, to] and, unless to is already drawn or the edge is a self-loop, extends it
     * greedily through uncovered edges.
     */
    private static <T> List<AIMarkupPostProcessor.Linked<T>> extendFromForcedEdge(
        Edge<T> edge,
        Set<AIMarkupPostProcessor.Linked<T>> component,
        Set<Edge<T>> coveredEdges,
        Set<AIMarkupPostProcessor.Linked<T>> coveredNodes,
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap
    ) {
        List<AIMarkupPostProcessor.Linked<T>> path = new ArrayList<>();
        path.add(edge.from());
        path.add(edge.to());

        if (coveredNodes.contains(edge.to()) || edge.to() == edge.from()) {
            return path;
        }

        Set<AIMarkupPostProcessor.Linked<T>> inPath = Collections.newSetFromMap(new IdentityHashMap<>());
        inPath.add(edge.from());
        inPath.add(edge.to());

        return dfsSuffix(edge.to(), component, coveredEdges, coveredNodes, idMap, path, inPath);
    }

    /**
     * Explores only uncovered edges from current and returns the longest continuation, ties going
     * to lower ids. A step onto a drawn node or onto the path itself ends the continuation there.
     */
    private static <T> List<AIMarkupPostProcessor.Linked<T>> dfsSuffix(
        AIMarkupPostProcessor.Linked<T> current,
        Set<AIMarkupPostProcessor.Linked<T>> component,
        Set<Edge<T>> coveredEdges,
        Set<AIMarkupPostProcessor.Linked<T>> coveredNodes,
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap,
        List<AIMarkupPostProcessor.Linked<T>> path,
        Set<AIMarkupPostProcessor.Linked<T>> inPath
    ) {
        // The path stopping at current is the baseline; any one-step loop end or deeper extension
        // is longer and so replaces it.
        List<AIMarkupPostProcessor.Linked<T>> best = new ArrayList<>(path);
        boolean hasAny = false;

        for (AIMarkupPostProcessor.Linked<T> next : sortNodes(filterInside(current.next, component), idMap)) {
            Edge<T> edge = new Edge<>(current, next);
            if (coveredEdges.contains(edge)) {
                continue;
            }

            hasAny = true;

            // Stepping onto a drawn node joins the layout and stepping onto the path closes a
            // loop; either way the candidate ends with that node.
            if (coveredNodes.contains(next) || inPath.contains(next)) {
                List<AIMarkupPostProcessor.Linked<T>> loop = new ArrayList<>(path);
                loop.add(next);
                if (isBetterSuffix(loop, best, idMap)) {
                    best = loop;
                }
                continue;
            }

            path.add(next);
            inPath.add(next);
            List<AIMarkupPostProcessor.Linked<T>> candidate = dfsSuffix(next, component, coveredEdges, coveredNodes, idMap, path, inPath);
            inPath.remove(next);
            path.remove(path.size() - 1);

            if (isBetterSuffix(candidate, best, idMap)) {
                best = candidate;
            }
        }

        // No uncovered outgoing edge, so the path ends at current.
        if (!hasAny) {
            return new ArrayList<>(path);
        }

        return best;
    }

    /**
     * Records each consecutive pair as a covered edge; a path of n nodes adds up to n - 1 edges.
     */
    private static <T> void markCovered(List<AIMarkupPostProcessor.Linked<T>> path, Set<Edge<T>> coveredEdges) {
        for (int i = 0; i + 1 < path.size(); i++) {
            coveredEdges.add(new Edge<>(path.get(i), path.get(i + 1)));
        }
    }

    /**
     * Predecessors come before successors, with duplicates removed and the order kept.
     */
    private static <T> List<AIMarkupPostProcessor.Linked<T>> neighborsOf(AIMarkupPostProcessor.Linked<T> p) {
        LinkedHashSet<AIMarkupPostProcessor.Linked<T>> result = new LinkedHashSet<>();
        result.addAll(p.prev);
        result.addAll(p.next);
        return new ArrayList<>(result);
    }

    /**
     * Keeps only the nodes that belong to the component, preserving their order.
     */
    private static <T> List<AIMarkupPostProcessor.Linked<T>> filterInside(
        Collection<AIMarkupPostProcessor.Linked<T>> nodes,
        Set<AIMarkupPostProcessor.Linked<T>> component
    ) {
        List<AIMarkupPostProcessor.Linked<T>> result = new ArrayList<>();
        for (AIMarkupPostProcessor.Linked<T> node : nodes) {
            if (component.contains(node)) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Copies the nodes and sorts them by input id, leaving the source collection untouched.
     */
    private static <T> List<AIMarkupPostProcessor.Linked<T>> sortNodes(
        Collection<AIMarkupPostProcessor.Linked<T>> nodes,
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap
    ) {
        List<AIMarkupPostProcessor.Linked<T>> result = new ArrayList<>(nodes);
        result.sort(Comparator.comparingInt(idMap::get));
        return result;
    }

    /**
     * Terminal beats non-terminal, then longer beats shorter, then smaller ids win. With ids A=0,
     * B=1, C=2, terminal [A, B] beats non-terminal [A, B, C, A], and [A, C] beats [B, C] because 0
     * < 1.
     */
    private static <T> boolean better(
        PathScore<T> aScore,
        PathScore<T> bScore,
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap
    ) {
        if (bScore == null) return true;
        if (aScore == null) return false;

        if (aScore.terminal() != bScore.terminal()) {
            return aScore.terminal();
        }
        if (aScore.path().size() != bScore.path().size()) {
            return aScore.path().size() > bScore.path().size();
        }

        return compareLex(aScore.path(), bScore.path(), idMap) < 0;
    }

    /**
     * Shorter prefixes win, so a new path reuses as little of the drawn layout as possible; equal
     * lengths fall back to id order.
     */
    private static <T> boolean isBetterPrefix(
        List<AIMarkupPostProcessor.Linked<T>> a,
        List<AIMarkupPostProcessor.Linked<T>> b,
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap
    ) {
        if (a.size() != b.size()) {
            return a.size() < b.size();
        }
        return compareLex(a, b, idMap) < 0;
    }

    /**
     * Comparing size - 1 ranks the same way as comparing sizes: more nodes win, then lower ids.
     */
    private static <T> boolean isBetterSuffix(
        List<AIMarkupPostProcessor.Linked<T>> a,
        List<AIMarkupPostProcessor.Linked<T>> b,
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap
    ) {
        int aNew = a.size() - 1;
        int bNew = b.size() - 1;

        if (aNew != bNew) {
            return aNew > bNew;
        }

        return compareLex(a, b, idMap) < 0;
    }

    /**
     * Compares paths element by element by id, then by length: ids [0, 2] against [0, 1, 5] gives
     * a positive result because 2 > 1, and [0, 1] sorts before [0, 1, 5].
     */
    private static <T> int compareLex(
        List<AIMarkupPostProcessor.Linked<T>> a,
        List<AIMarkupPostProcessor.Linked<T>> b,
        Map<AIMarkupPostProcessor.Linked<T>, Integer> idMap
    ) {
        int common = Math.min(a.size(), b.size());
        for (int i = 0; i < common; i++) {
            int cmp = Integer.compare(idMap.get(a.get(i)), idMap.get(b.get(i)));
            if (cmp != 0) return cmp;
        }
        return Integer.compare(a.size(), b.size());
    }
}
