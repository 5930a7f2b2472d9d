/*
 * A closed set of four singleton states, so when expressions over ViewState can be exhaustive.
 */
package com.synevik.library

sealed class ViewState {
    object Loading : ViewState()
    object Success : ViewState()
    object Failure : ViewState()
    object Idle : ViewState()
}
