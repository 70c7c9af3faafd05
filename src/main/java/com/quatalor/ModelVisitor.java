package com.quatalor;

public interface ModelVisitor {
    /**
     * Visits the given node.
     *
     * @param node The node to visit.
     */
    public void visit(AbstractQNameNode node);
}
