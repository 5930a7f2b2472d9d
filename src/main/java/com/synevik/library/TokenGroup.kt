/*
 * Declares an annotated element that holds a list of type projections and an optional parent
 * classifier.
 */
package com.synevik.library

import kotlin.reflect.KAnnotatedElement
import kotlin.reflect.KClassifier
import kotlin.reflect.KTypeProjection

interface TokenGroup : KAnnotatedElement {
    val tokens: List<KTypeProjection>
    val parent: KClassifier?
}
