package com.synevik.library

/**
 * Describes a declared type parameter: its name, upper bounds and variance.
 */
public interface TypeParameter : TypeClassifier {
	public val name: String
	public val upperBounds: List<TokenGroup>
	public val variance: TypeVariance
}
