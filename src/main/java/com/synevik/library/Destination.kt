/*
 * A fixed set of four singleton destinations, so a when over them can be exhaustive.
 */
package com.synevik.library

internal sealed class Destination {
    object Home : Destination()
    object Chat : Destination()
    object Settings2 : Destination()
    object Profile2 : Destination()
}
