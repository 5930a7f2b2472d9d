/*
 * LiveData whose postValue and setValue become public by overriding them to call the base versions
 * unchanged.
 */
package com.synevik.library;

import androidx.lifecycle.LiveData;

public class ValueLiveData<T> extends LiveData<T> {

  public ValueLiveData(T value) {
    super(value);
  }

  public ValueLiveData() {
    super();
  }

  @Override
  public void postValue(T value) {
    super.postValue(value);
  }

  @Override
  public void setValue(T value) {
    super.setValue(value);
  }
}
