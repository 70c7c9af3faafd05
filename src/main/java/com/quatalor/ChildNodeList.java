package com.quatalor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ChildNodeList implements NodeList {
    
    private DocumentFragment clonedFragment;

    private List clonedNodes;

    ChildNodeList(Node node) {
        clonedFragment = node.getOwnerDocument().createDocumentFragment();
        clonedNodes = new ArrayList();
        
        for (Node current = node.getFirstChild(); current != null; current = current.getNextSibling()) {
            clonedNodes.add(clonedFragment.appendChild(current.cloneNode(true)));
        }
    }

    /*
     * @see org.w3c.dom.NodeList#getLength()
     */
    @Override
    public int getLength() {
        return clonedNodes.size();
    }

    /*
     * @see org.w3c.dom.NodeList#item(int)
     */
    @Override
    public Node item(int index) {
        return clonedNodes == null || index < 0 || index >= clonedNodes.size() ? null : (Node) clonedNodes.get(index);
    }

}
