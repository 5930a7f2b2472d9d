// Stand-in for the IAB Open Measurement SDK (not published to a registry): what a view is to the measured ad.
package com.synevik.library;

public enum ViewType {
    PARENT_VIEW,
    OBSTRUCTION_VIEW,
    UNDERLYING_VIEW
}
