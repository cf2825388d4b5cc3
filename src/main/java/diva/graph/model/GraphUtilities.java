package diva.graph.model;

import diva.util.Filter;
import diva.util.FilteredIterator;
import diva.util.IteratorAdapter;
import diva.util.ProxyIterator;

import java.util.Iterator;

/**
 * Utility functions for graphs. These functions can be used to
 * manipulate the graph structures.
 * 
 */
public final class GraphUtilities {
    /**
     * Have this class non instantiable.
     */
    private GraphUtilities() {        
    }
    
    /**
     * Return the iterator over the set of nodes that have an edge
     * into the given node.
     */
    public static final Iterator inNodes(Node n) {
        // Yields one node per in-edge (the edge's tail), so a node joined by two edges appears
        // twice.
        return new ProxyIterator(n.inEdges()) {
            public Object next() {
                Edge e = (Edge) super.next();  // Will throw a ClassCastException
                                               // if the edge is not the right edge type.
                return e.getTail();
            }
        };
    }

    /**
     * Return the iterator over the set of nodes connected from
     * the given node.
     */
    public static final Iterator outNodes(Node n) {
        // Yields the head of each out-edge; as with inNodes, parallel edges give repeated nodes.
        return new ProxyIterator(n.outEdges()) {
            public Object next() {
                Edge e = (Edge) super.next();
                return e.getHead();
            }
        };
    }

    /**
     * Remove the given node from the graph, disconnecting all
     * edges of that node.
     */
    public static final void purgeNode(GraphImpl impl, Node n) {
        // Iterator over output edges and remove each one by one.
        Iterator outIter = n.outEdges();
        // Both ends of each edge are cleared, not only the end at n, so the edge is left attached
        // to no node.
        while (outIter.hasNext()) {
            Edge e = (Edge) outIter.next();
            impl.setEdgeTail(e, null);
            impl.setEdgeHead(e, null);
        }
        // Iterator over input edges and remove each one by one.
        Iterator inIter = n.inEdges();
        while (inIter.hasNext()) {
            Edge e = (Edge) inIter.next();
            impl.setEdgeTail(e, null);
            impl.setEdgeHead(e, null);
        }

        // Remove the node.
        impl.removeNode(n);
    }
    
    /**
     * Remove the given node from the graph, disconnecting all
     * edges of that node.
     */
    public static final void purgeNode(GraphModel m, Node n) {
        // Iterator over output edges and remove each one by one.
        Iterator outIter = n.outEdges();
        while (outIter.hasNext()) {
            Edge e = (Edge) outIter.next();
            m.disconnectEdge(e);
        }
        // Iterator over input edges and remove each one by one.
        Iterator inIter = n.inEdges();
        while (inIter.hasNext()) {
            Edge e = (Edge) inIter.next();
            m.disconnectEdge(e);
        }
        // Remove the node.
        m.removeNode(n);
    }
    
    /**
     * Set the visited flag on all the nodes.
     */
    public static final void setAllVisited(Graph g, boolean visited) {
        // Covers exactly the nodes g.nodes() yields; nodes reached only through edges are left
        // unchanged.
        Iterator nodeIter = g.nodes();
        while (nodeIter.hasNext()) {
            Node n = (Node) nodeIter.next();
            n.setVisited(visited);
        }
    }

    /**
     * Check to see if the graph is consistent. A graph is consistent
     * if all of its edges point to nodes. Note that this does NOT
     * check that a node actually belongs to graph, that should be
     * done using the checkContainment function.
     */
    public static final boolean checkConsistency(Graph g) {
        // Only the far end of each edge is tested: head for out-edges, tail for in-edges. A graph
        // with no nodes counts as consistent.
        Iterator nodeIter = g.nodes();
        while (nodeIter.hasNext()) {
            Node n = (Node) nodeIter.next();
            Iterator outIter = n.outEdges();
            while (outIter.hasNext()) {
                Edge e = (Edge) outIter.next();
                
                // A null entry in an edge list also makes the graph inconsistent.
                if (e == null || e.getHead() == null) {
                    return false;
                }
            }

            Iterator inIter = n.inEdges();
            while (inIter.hasNext()) {
                Edge e = (Edge) inIter.next();
                
                if (e == null || e.getTail() == null) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Check to see if all the nodes and edges in the graph
     * are contained within the graph.
     */
    public static final boolean checkContainment(Graph g) {
        // Running the consistency check first means getHead and getTail below never return null.
        if (!checkConsistency(g)) {
            return false;
        }

        Iterator nodeIter = g.nodes();
        while (nodeIter.hasNext()) {
            // Parents are compared by identity, so a node whose parent is a nested subgraph fails
            // the check.
            Node n = (Node) nodeIter.next();

            // Check the current node will be contained.
            if (n.getParent() != g) {
                return false;
            }
        
            // Check that all the edges are contained in the graph.
            Iterator outIter = n.outEdges();
            while (outIter.hasNext()) {
                Edge e = (Edge) outIter.next();
                // The far node must also be a direct child of g; an edge leading into another
                // graph fails.
                if (e.getHead().getParent() != g) {
                    return false;
                }
            }

            Iterator inIter = n.inEdges();
            while (inIter.hasNext()) {
                Edge e = (Edge) inIter.next();

                if (e.getTail().getParent() != g) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Return an iterator over the local edges of a graph. Local edges
     * are outgoing edges whose head and tail both connect to nodes in
     * the graph (as opposed to edges in a subgraph which attach to
     * nodes in a supergraph).
     */
    public static final Iterator localEdges(Graph g) {
        // Only out-edges are walked, so each local edge is reported once, from its tail's list.
        return new EdgeIterator(g, new LocalEdgeFilter(g));
    }

    /**
     * An iterator over the outgoing edges of the nodes of a graph.
     * BUGS: this does not account for concurrent modification of the graph
     * while iterating.
     */
    public static final class EdgeIterator extends IteratorAdapter {
        /** The set of nodes */
        private Iterator _nodeIter;
        /** The set of outgoing edges of the current node */
        private Iterator _edgeIter;
        /** An optional filter for the edges */
        private Filter _filter;
        /** The next edge cached from getNext() */
        private Object _nextEdge;

        /**
         * Construct an edge iterator over the given graph.
         */
        public EdgeIterator(Graph g) {
            // With no filter, every out-edge of every node is returned.
            _nodeIter = g.nodes();
        }

        /**
         * Construct an edge iterator over the given graph
         * and filter.
         */
        public EdgeIterator(Graph g, Filter f) {
            // A null f behaves like the one-argument constructor.
            _nodeIter = g.nodes();
            _filter = f;
        }

        /**
         * Return true if there are more elements.
         */
        public boolean hasNext() {
            // The edge found here stays cached, so repeated hasNext calls do not skip edges.
            if (_nextEdge != null) {
                return true;
            }

            getNext();

            if (_nextEdge != null) {
                return true;
            } else { 
                return false;
            }
        }

        /**
         * Return the next element from the iteration.
         */
        public Object next() {
            // Works without a preceding hasNext. Past the end it returns null instead of throwing
            // NoSuchElementException.
            if (_nextEdge == null) {
                getNext();
            }

            Object result = _nextEdge;
            // Clearing the cache is what lets the next call advance.
            _nextEdge = null;
            return result;
        }

        /**
         * Get the next edge and cache in _nextEdge field.
         */
        private void getNext() {
            // Nodes with no out-edges, or none that pass the filter, are skipped. The loop exits
            // with _nextEdge null only when the nodes run out.
            while (_nextEdge == null) {
                // If we've reached the end of the current node's edges, move on.
                if (_edgeIter == null) {
                    // Check for node, if no more nodes then answer.
                    if (!_nodeIter.hasNext()) {
                        return;
                    }

                    // Another node, advance to next.
                    Node n = (Node) _nodeIter.next();
                    Iterator outEdges = n.outEdges();
                    if (_filter == null) {
                        _edgeIter = outEdges;
                    } else {
                        // The filter is applied separately to each node's edge list.
                        _edgeIter = new FilteredIterator(outEdges, _filter);
                    }
                }

                // Check to see if any more edges exist to current node.
                if (_edgeIter.hasNext()) {
                    // Got one, answer.
                    _nextEdge = _edgeIter.next();
                } else {
                    // Try next node.
                    _edgeIter = null;
                }
            }
        }
    }
    
    /**
     * A filter that will find elements that are local 
     * edges. 
     */
    private static final class LocalEdgeFilter implements Filter {
        /**
         * The graph the filter looks for local edges within.
         */
        private Graph _graph;

        /**
         * Construct a filter for graph g.
         */
        public LocalEdgeFilter(Graph g) {
            _graph = g;
        }
        
        /**
         * Return true if the object is an edge whose
         * head and tail are within the graph stored at
         * construction time.
         */
        public boolean accept(Object o) {
            // Objects that are not edges are rejected rather than cast.
            if (o instanceof Edge) {
                Edge e = (Edge) o;

                // The null tests come first, so getParent is never called on a missing end.
                return (e.getHead() != null) && (e.getHead().getParent() == _graph) &&
                    (e.getTail() != null) && (e.getTail().getParent() == _graph);
            } else {
                return false;
            }
        }
    }
}
