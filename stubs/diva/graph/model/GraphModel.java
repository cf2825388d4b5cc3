/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.graph.model;

import diva.graph.GraphView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The nodes and edges of a graph. Its view follows every change.
 */
public class GraphModel implements Graph {
    private List _nodes = new ArrayList();
    private GraphView _view;

    public void setGraphView(GraphView view) {
        _view = view;
    }

    public Iterator nodes() {
        return new ArrayList(_nodes).iterator();
    }

    public Node createNode(Object semanticObject) {
        return new BasicNode(semanticObject);
    }

    public Edge createEdge(Object semanticObject) {
        return new BasicEdge(semanticObject);
    }

    public void addNode(Node n) {
        _nodes.add(n);
    }

    public void removeNode(Node n) {
        _nodes.remove(n);
        if (_view != null)
            _view.nodeRemoved(n);
    }

    public void connectEdge(Edge e, Node tail, Node head) {
        link((BasicEdge) e, (BasicNode) tail, true);
        link((BasicEdge) e, (BasicNode) head, false);
        if (_view != null)
            _view.edgeConnected(e);
    }

    public void disconnectEdge(Edge e) {
        link((BasicEdge) e, null, true);
        link((BasicEdge) e, null, false);
        if (_view != null)
            _view.edgeDisconnected(e);
    }

    public void setEdgeTail(Edge e, Node n) {
        link((BasicEdge) e, (BasicNode) n, true);
        if (_view != null)
            _view.edgeMoved(e);
    }

    public void setEdgeHead(Edge e, Node n) {
        link((BasicEdge) e, (BasicNode) n, false);
        if (_view != null)
            _view.edgeMoved(e);
    }

    private void link(BasicEdge e, BasicNode n, boolean tail) {
        BasicNode old = tail ? e._tail : e._head;
        if (old != null)
            (tail ? old._out : old._in).remove(e);
        if (n != null)
            (tail ? n._out : n._in).add(e);
        if (tail)
            e._tail = n;
        else
            e._head = n;
    }

    private class BasicNode implements Node {
        private Object _semanticObject;
        private List _in = new ArrayList();
        private List _out = new ArrayList();

        BasicNode(Object semanticObject) {
            _semanticObject = semanticObject;
        }

        public Object getSemanticObject() {
            return _semanticObject;
        }

        public Iterator inEdges() {
            return new ArrayList(_in).iterator();
        }

        public Iterator outEdges() {
            return new ArrayList(_out).iterator();
        }

        public void setVisited(boolean visited) {
        }

        public Graph getParent() {
            return GraphModel.this;
        }
    }

    private static class BasicEdge implements Edge {
        private Object _semanticObject;
        private BasicNode _tail;
        private BasicNode _head;
        private HashMap _properties = new HashMap();

        BasicEdge(Object semanticObject) {
            _semanticObject = semanticObject;
        }

        public Node getHead() {
            return _head;
        }

        public Node getTail() {
            return _tail;
        }

        public Object getSemanticObject() {
            return _semanticObject;
        }

        public void setSemanticObject(Object o) {
            _semanticObject = o;
        }

        public Object getProperty(String name) {
            return _properties.get(name);
        }
    }
}
