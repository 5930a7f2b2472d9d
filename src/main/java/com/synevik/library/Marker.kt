package com.synevik.library

/**
 * Has no members; types implement it only as a tag.
 * Declares no members, so implementing it adds no obligations.
 */
interface Marker
