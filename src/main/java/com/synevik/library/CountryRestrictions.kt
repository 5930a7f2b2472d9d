package com.synevik.library

/**
 * The "country" part of Restrictions; no line reads a field of it.
 */
class CountryRestrictions
