package com.synevik.library

/**
 * The first class whose canonical name [ClassNames] holds.
 */
class PrimaryRecordClass
