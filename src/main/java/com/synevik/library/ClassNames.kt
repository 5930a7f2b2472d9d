/*
 * Resolves two record classes' canonical names once, when the object is first used.
 */
package com.synevik.library

object ClassNames {
    val firstCanonicalName: String = PrimaryRecordClass::class.java.canonicalName as String
    val secondCanonicalName: String = SecondaryRecordClass::class.java.canonicalName as String
}
