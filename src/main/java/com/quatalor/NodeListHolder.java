package com.quatalor;

import org.w3c.dom.NodeList;

public class NodeListHolder extends SchemaObject {
    NodeList nodeList;
    
    public NodeListHolder() {
    }
    
    public void setNodeList(NodeList nodeList) {
        this.nodeList = nodeList;
    }

    public NodeList getNodeList() {
        return nodeList;
    }

    public void setNamespace(String namespace) {
        // ignore it as NodeListHolder doesn't hold namespace information.
    }
}
