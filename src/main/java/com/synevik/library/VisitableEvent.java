/*
 * An event whose accept calls the visitor overload for its own type.
 */
package com.synevik.library;

public class VisitableEvent extends BaseEvent {

    @Override
    public void accept(EventVisitor visitor) {
        visitor.visit(this);
    }
}
