package com.synevik.library

/**
 * Has no members; types implement it only as a tag.
 */
internal interface Marker
