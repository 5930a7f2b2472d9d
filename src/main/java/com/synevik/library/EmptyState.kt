/*
 * Declares one shared object instance of g, adding no members.
 */
package com.synevik.library

import coil.memory.g

object EmptyState : g()
