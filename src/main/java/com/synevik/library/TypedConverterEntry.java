/*
 * ConverterEntry for two classes that keeps a ValueConverter, giving the base null.
 */
package com.synevik.library;

final class TypedConverterEntry extends ConverterEntry {
  final ValueConverter converter;

  TypedConverterEntry(Class sourceClass, Class targetClass, ValueConverter converter) {
    super(sourceClass, targetClass, null);
    this.converter = converter;
  }
}
