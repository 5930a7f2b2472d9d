package com.synevik.library;

/**
 * One registered conversion: the class converted from, the class converted to, and what converts.
 */
class ConverterEntry {
  final Class sourceClass;
  final Class targetClass;
  final ValueConverter converter;

  ConverterEntry(Class sourceClass, Class targetClass, ValueConverter converter) {
    this.sourceClass = sourceClass;
    this.targetClass = targetClass;
    this.converter = converter;
  }
}
