package com.synevik.library

import androidx.work.impl.model.WorkSpec

/**
 * Pairs the spec id with its generation as a GenerationalWorkId.
 */
internal fun WorkSpec.generationalId(): GenerationalWorkId = GenerationalWorkId(id, generation)
