package com.synevik.library;

/**
 * An event that lets an {@link EventVisitor} visit it; {@link VisitableEvent} is one.
 */
public abstract class BaseEvent {
    public abstract void accept(EventVisitor visitor);
}
