/*
 * Message contract adding a default instance, a count, unknown fields and serialization.
 */
package com.synevik.library;

import java.io.IOException;

public interface ProtoMessage extends MessageBase {

  com.google.android.gms.internal.measurement.t2 getDefaultInstance();

  int getCount();

  UnknownFields getUnknownFields();

  void writeTo(com.google.android.gms.internal.measurement.x2 out) throws IOException;

}
