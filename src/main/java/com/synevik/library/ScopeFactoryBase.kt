package com.synevik.library

/**
 * Base of [ScopeFactory]; it adds nothing of its own.
 */
internal open class ScopeFactoryBase
