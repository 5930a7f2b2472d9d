/*
 * A TaskMode that reports the mode it was built with and does nothing on cancel.
 */
package com.synevik.library

internal class FixedTaskMode(override val taskMode: Int) : TaskMode {
	override fun cancel() {}
}
