package com.synevik.library

import com.onesignal.influence.domain.OSInfluenceType

// Ordinal lookup tables used by `when` branches over OSInfluenceType.
object InfluenceTypeSwitchMap {
    @JvmField
    val `$SwitchMap$com$onesignal$influence$domain$OSInfluenceType` = IntArray(OSInfluenceType.values().size)

    @JvmField
    val `$SwitchMap$com$onesignal$influence$domain$OSInfluenceType$`: IntArray

    init {
        val direct = OSInfluenceType.DIRECT
        `$SwitchMap$com$onesignal$influence$domain$OSInfluenceType`[direct.ordinal] = 1
        val indirect = OSInfluenceType.INDIRECT
        `$SwitchMap$com$onesignal$influence$domain$OSInfluenceType`[indirect.ordinal] = 2
        `$SwitchMap$com$onesignal$influence$domain$OSInfluenceType$` = IntArray(OSInfluenceType.values().size)
        `$SwitchMap$com$onesignal$influence$domain$OSInfluenceType$`[direct.ordinal] = 1
        `$SwitchMap$com$onesignal$influence$domain$OSInfluenceType$`[indirect.ordinal] = 2
    }
}
