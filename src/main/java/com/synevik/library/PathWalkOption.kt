/*
 * Flags for a path walk; using them requires opting in to ExperimentalPathApi.
 */
package com.synevik.library

import kotlin.io.path.ExperimentalPathApi

@SinceKotlin("1.7")
@ExperimentalPathApi
public enum class PathWalkOption {

  INCLUDE_DIRECTORIES,

  BREADTH_FIRST,

  FOLLOW_LINKS,
}
