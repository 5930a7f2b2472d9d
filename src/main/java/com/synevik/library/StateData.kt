package com.synevik.library

import com.google.gson.annotations.SerializedName

/** @suppress */
open class StateData(@SerializedName("state") val state: String? = null)
