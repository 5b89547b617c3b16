// Stands in for the note service client library (EDAM Thrift exception), which cannot be had.
package com.evernote.edam.error;

import org.apache.thrift.TException;

public class EDAMSystemException extends TException {
  /**
   * Only the error code is kept; the library's message and rateLimitDuration fields are absent.
   */
  private EDAMErrorCode errorCode;

  public EDAMSystemException() {
  }

  public EDAMSystemException(EDAMErrorCode errorCode) {
    super(String.valueOf(errorCode));
    this.errorCode = errorCode;
  }

  public EDAMErrorCode getErrorCode() {
    return errorCode;
  }
}
