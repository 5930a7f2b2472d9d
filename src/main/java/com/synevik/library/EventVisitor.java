package com.synevik.library;

/**
 * Visits the events that accept it.
 */
public interface EventVisitor {
    void visit(VisitableEvent event);
}
