package com.synevik.library

/**
 * Base of the marker types (MarkerInterface, its NestedMarker); it declares no members.
 */
interface MarkerBase
