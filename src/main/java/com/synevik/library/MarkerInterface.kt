package com.synevik.library

/**
 * It declares no members, so implementing it adds only the type.
 * Marker type with no members; the nested marker shares the same base.
 */
public interface MarkerInterface : MarkerBase {
    interface NestedMarker : MarkerBase
}
