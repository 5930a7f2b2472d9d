/*
 * Describes a type parameter: its name, its upper bounds and its declared variance.
 */
package com.synevik.library

import kotlin.reflect.KClassifier
import kotlin.reflect.KVariance

public interface TypeParameter : KClassifier {
	public val name: String
	public val upperBounds: List<TokenGroup>
	public val variance: KVariance
}
