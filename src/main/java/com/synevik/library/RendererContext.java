/*
 * Rendering state for commonmark's Visitor: a configuration, a SpannableBuilder writer, output
 * RenderProps and block push and pop around nodes. Nested interfaces define the handlers for node
 * entry and exit, the visitors for each node type and the factory that registers visitors and
 * creates contexts.
 */
package com.synevik.library;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpannableBuilder;
import org.commonmark.node.Node;
import org.commonmark.node.Visitor;

/**
 * Context used while visiting and rendering markdown nodes.
 */
public interface RendererContext extends Visitor {

    @NonNull
    MarkwonConfiguration getConfig();

    @NonNull
    SpannableBuilder getWriter();

    boolean isRendered(@NonNull Node node);

    @NonNull
    RenderProps getOutput();

    void setAttribute(int key, @Nullable Object value);

    void flush();

    void finish();

    int length();

    void renderNode(@NonNull Node node);

    void pushBlock(@NonNull Node block);

    void popBlock(@NonNull Node block);

    <N extends Node> void addBlockNode(@NonNull N blockNode, int startExcl);

    /**
     * Hooks called when rendering enters a node and when it leaves it, each given the current
     * context.
     */
    interface NodeHandler {

        void onEnter(@NonNull RendererContext context, @NonNull Node node);

        void onExit(@NonNull RendererContext context, @NonNull Node node);
    }

    /**
     * Renders one node of type N using the shared context.
     */
    interface NodeVisitor<N extends Node> {

        void visit(@NonNull RendererContext context, @NonNull N node);
    }

    interface ContextFactory {

        /**
         * Returns a ContextFactory so that registrations can be chained; the visitor may be null,
         * as its annotation allows.
         */
        @NonNull
        <N extends Node> ContextFactory addHandler(@NonNull Class<N> nodeType, @Nullable NodeVisitor<? super N> visitor);

        /**
         * Creates a context from a configuration and the writer that will receive the rendered
         * text.
         */
        @NonNull
        RendererContext createContext(@NonNull MarkwonConfiguration config, @NonNull SpannableBuilder writer);
    }
}
