package com.synevik.library

import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec

/**
 * Pairs the spec id with its generation as a WorkGenerationalId.
 */
internal fun WorkSpec.generationalId(): WorkGenerationalId = WorkGenerationalId(id, generation)
