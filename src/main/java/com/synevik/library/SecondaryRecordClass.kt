package com.synevik.library

/**
 * The second class whose canonical name [ClassNames] holds.
 */
class SecondaryRecordClass
