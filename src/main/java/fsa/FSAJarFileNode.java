/*
 * Builds a Swing tree of a jar's contents from its entry names, rooted at a node named "/". The
 * root constructor splits each entry name on "/" and hands the pieces to addNode, which walks down
 * one segment at a time and makes missing nodes on the way. Whether a node's JarEntry is a
 * directory decides whether it gets child collections, whether it is a leaf, and whether it can
 * open an input stream. Child nodes take the jar file from their parent.
 */
package fsa;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.tree.TreeNode;

//////////////////////////////////////////////////////////////////////////
//// FSAJarFileNode
public class FSAJarFileNode extends FSAFileNode {
    
    // NODE CONSTRUCTOR ///////////////////////////////////////////////////
    public FSAJarFileNode(JarFile jFile) {
        _jarFile = jFile;
        // The name ends in "/", so the root entry counts as a directory and the root is never a
        // leaf.
        _jarEntry = new JarEntry("/");
        _children = new Vector();
        _childHash = new Hashtable();
        _name = "/";
        Enumeration e = _jarFile.entries();
        while (e.hasMoreElements()) {
            JarEntry entry = (JarEntry)e.nextElement();
            String name = entry.getName();
            if (entry.isDirectory()) {
                // Directory entry names end in "/"; for example "a/b/" becomes "a/b" before it is
                // split.
                name = name.substring(0, name.length() - 1);
            }
            StringTokenizer tokenizer = new StringTokenizer(name, "/");
            addNode(entry, tokenizer);
        }
    }
    
    // CHILD CONSTRUCTOR /////////////////////////////////////////////////
    protected FSAJarFileNode(FSAJarFileNode parent,
                             JarEntry jarEntry, String name) {
        _parent = parent;
        _jarEntry = jarEntry;
        _jarFile = _parent.getJarFile();
        _name = name;
        // Only directory nodes hold child collections; file nodes keep null, so the child methods
        // are for directory nodes only.
        if (_jarEntry.isDirectory()) {
            _children = new Vector();
            _childHash = new Hashtable();  
        } else {
            _children = null;
            _childHash = null;
        }
    }
            
        
    // NODE CONSTRUCTOR HELPER functions ///////////////////////////////////
    protected void addNode(JarEntry jarEntry, StringTokenizer tokenizer) {
        // Walks one path segment per call. For "a/b/c", root gets "a", "a" gets "b", and "b" gets
        // "c". An existing node is reused, so the first entry that reaches a name fixes its
        // JarEntry. A folder reached before its own entry, or with none, gets a directory entry.
        String childName = tokenizer.nextToken();
        FSAJarFileNode child = (FSAJarFileNode)_childHash.get(childName);
        if (child == null) {
            child = new FSAJarFileNode(this,
                tokenizer.hasMoreTokens() ? new JarEntry(childName + "/") : jarEntry, childName);
            _children.addElement(child);
            _childHash.put(childName, child);
        }
        if (tokenizer.hasMoreTokens()) {
            child.addNode(jarEntry, tokenizer);  
        }
    }
    
    // TREE NODE INTERFACE
    public boolean isLeaf() {
        // An empty directory is still not a leaf, because only the entry type is checked.
        if (_jarEntry.isDirectory()) {
            return false;
        } else {
            return true;
        }
    }
    
    public boolean getAllowsChildren() {
        if (_jarEntry.isDirectory()) {
            return true;
        }
        return false;
    }
    
    public TreeNode getChildAt(int index) {
        // Child order is the order in which names were first met in the jar's entries.
        return (TreeNode)_children.elementAt(index);
    }
    
    public int getChildCount() {
        return _children.size();
    }
    
    public int getIndex(TreeNode node) {
        return _children.indexOf(node);
    }
    
    public TreeNode getParent() {
        return _parent;
    }
    
    public Enumeration children() {
        return _children.elements();
    }
    
    // FSA FSAFile Node INTERFACE
    @Override
    public String toString() {
        return _name;
    }
    
    @Override
    public InputStream getInputStream() {
        // Directories give null, and so does a failed open, after the stack trace is printed.
        if (isLeaf()) {  
            try {
                return _jarFile.getInputStream(_jarEntry);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return null;
    }
    
    // JAR FILE
    public JarFile getJarFile() {
        return _jarFile;
    }
    // VARIABLES
    Hashtable _childHash = null;
    JarEntry _jarEntry = null;
    JarFile _jarFile = null;
    FSAJarFileNode _parent = null;
    String _name;
    Vector _children = null;
}
