package com.synevik.library

/**
 * It declares no members, so implementing it adds only the type.
 */
public interface MarkerInterface
