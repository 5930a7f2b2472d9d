/*
 * Pins a MATCH_PARENT child of a constraint container directly to the container's edges in the
 * linear system, one axis at a time. It skips any axis on which the container wraps its content.
 */
package com.synevik.library;

public class MatchParentSolver {
    static boolean[] flags = new boolean[3];

    /**
     * Both resolutions are reset to -1 first, so an axis left unsolved keeps -1. With a width of
     * 400 and margins of 16 and 24, the left edge is fixed at 16 and the right at 376. A
     * resolution of 2 records the axis as solved.
     */
    static void applyMatchParent(ConstraintWidgetContainer container, LinearSystem system, ConstraintWidget widget) {
        widget.horizontalResolution = -1;
        widget.verticalResolution = -1;
        if (container.dimensionBehaviours[0] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && widget.dimensionBehaviours[0] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int i = widget.left.margin;
            int width = container.getWidth() - widget.right.margin;
            widget.left.solverVariable = system.createObjectVariable(widget.left);
            widget.right.solverVariable = system.createObjectVariable(widget.right);
            system.addEquality(widget.left.solverVariable, i);
            system.addEquality(widget.right.solverVariable, width);
            widget.horizontalResolution = 2;
            widget.setHorizontalDimension(i, width);
        }
        if (container.dimensionBehaviours[1] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && widget.dimensionBehaviours[1] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int i2 = widget.top.margin;
            int height = container.getHeight() - widget.bottom.margin;
            widget.top.solverVariable = system.createObjectVariable(widget.top);
            widget.bottom.solverVariable = system.createObjectVariable(widget.bottom);
            system.addEquality(widget.top.solverVariable, i2);
            system.addEquality(widget.bottom.solverVariable, height);
            // A baseline variable is added only for a positive baseline distance or visibility 8,
            // fixed that distance below the top edge.
            if (widget.baselineDistance > 0 || widget.getVisibility() == 8) {
                widget.baseline.solverVariable = system.createObjectVariable(widget.baseline);
                system.addEquality(widget.baseline.solverVariable, widget.baselineDistance + i2);
            }
            widget.verticalResolution = 2;
            widget.setVerticalDimension(i2, height);
        }
    }

    /**
     * True when every bit of i2 is set in i: hasFlag(6, 2) is true, and hasFlag(4, 6) is false
     * because 4 & 6 is 4.
     */
    public static final boolean hasFlag(int i, int i2) {
        return (i & i2) == i2;
    }
}
