// Stands in for the note service client library (EDAM Thrift exception), which cannot be had.
package com.evernote.edam.error;

import org.apache.thrift.TException;

public class EDAMUserException extends TException {
  private EDAMErrorCode errorCode;
  private String parameter;

  public EDAMUserException() {
  }

  public EDAMUserException(EDAMErrorCode errorCode) {
    // The message is set to the code's name, which the library's generated constructor leaves
    // null.
    super(String.valueOf(errorCode));
    this.errorCode = errorCode;
  }

  public EDAMErrorCode getErrorCode() {
    return errorCode;
  }

  public String getParameter() {
    return parameter;
  }

  public EDAMUserException setParameter(String parameter) {
    this.parameter = parameter;
    return this;
  }

  public boolean isSetParameter() {
    return parameter != null;
  }
}
