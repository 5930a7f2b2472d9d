package com.synevik.library

/**
 * Marker type with no members; the nested marker shares the same base.
 */
interface MarkerInterface : MarkerBase {
    interface NestedMarker : MarkerBase
}
