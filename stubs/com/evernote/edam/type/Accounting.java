// Stands in for the note service client library (EDAM Thrift type), which cannot be had.
package com.evernote.edam.type;

import java.io.Serializable;
import java.util.Objects;

/**
 * Only Serializable here, while the generated Thrift class also implements TBase with read, write
 * and deepCopy.
 */
public class Accounting implements Serializable {
  private long uploadLimit;
  private boolean uploadLimitIsSet;
  private long uploadLimitEnd;
  private boolean uploadLimitEndIsSet;

  public Accounting() {
  }

  public long getUploadLimit() {
    return this.uploadLimit;
  }

  public Accounting setUploadLimit(long uploadLimit) {
    this.uploadLimit = uploadLimit;
    this.uploadLimitIsSet = true;
    return this;
  }

  public boolean isSetUploadLimit() {
    return this.uploadLimitIsSet;
  }

  public void unsetUploadLimit() {
    this.uploadLimitIsSet = false;
  }

  public long getUploadLimitEnd() {
    return this.uploadLimitEnd;
  }

  public Accounting setUploadLimitEnd(long uploadLimitEnd) {
    this.uploadLimitEnd = uploadLimitEnd;
    this.uploadLimitEndIsSet = true;
    return this;
  }

  public boolean isSetUploadLimitEnd() {
    return this.uploadLimitEndIsSet;
  }

  public void unsetUploadLimitEnd() {
    this.uploadLimitEndIsSet = false;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Accounting)) {
      return false;
    }
    Accounting that = (Accounting) o;
    return (uploadLimitIsSet == that.uploadLimitIsSet && (!uploadLimitIsSet || uploadLimit == that.uploadLimit))
        && (uploadLimitEndIsSet == that.uploadLimitEndIsSet && (!uploadLimitEndIsSet || uploadLimitEnd == that.uploadLimitEnd));
  }

  @Override
  public int hashCode() {
    return Objects.hash(uploadLimitIsSet ? uploadLimit : null, uploadLimitEndIsSet ? uploadLimitEnd : null);
  }
}
