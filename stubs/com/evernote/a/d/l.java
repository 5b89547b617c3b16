// Stands in for the note service library's UserStore client (obfuscated name kept, as the callers
// use it). Calls go to the stand-in service (standin.noteservice) over the client's HTTP transport;
// the service's exceptions (EDAMUserException, ...) leave undeclared.
package com.evernote.a.d;

import com.evernote.edam.type.User;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.BootstrapInfo;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TProtocol;

import standin.noteservice.Wire;

public class l extends TServiceClient {

  /** The protocol version this client speaks: 1.23. */
  static final short EDAM_VERSION_MAJOR = 1;
  static final short EDAM_VERSION_MINOR = 23;

  public l(TProtocol protocol) {
    super(protocol);
  }

  /**
   * Unlike the library's generated client, this stub writes no Thrift message on the output
   * protocol and reads none from the input protocol; it hands the method name, arguments and
   * transport to Wire.invoke.
   */
  private Object call(String method, Object... args) {
    return Wire.invoke(getOutputProtocol().getTransport(), method, args);
  }

  /** checkVersion */
  public boolean a(String clientName) {
    return (Boolean) call("checkVersion", clientName, EDAM_VERSION_MAJOR, EDAM_VERSION_MINOR);
  }

  /** authenticateLongSession */
  public AuthenticationResult a(String username, String password, String consumerKey, String consumerSecret,
      String deviceIdentifier, String deviceDescription) {
    return (AuthenticationResult) call("authenticateLongSession", username, password, consumerKey, consumerSecret,
        deviceIdentifier, deviceDescription);
  }

  /** completeTwoFactorAuthentication */
  public AuthenticationResult a(String authenticationToken, String oneTimeCode, String deviceIdentifier,
      String deviceDescription) {
    return (AuthenticationResult) call("completeTwoFactorAuthentication", authenticationToken, oneTimeCode,
        deviceIdentifier, deviceDescription);
  }

  /** getBootstrapInfo */
  public BootstrapInfo b(String locale) {
    return (BootstrapInfo) call("getBootstrapInfo", locale);
  }

  /** getUser */
  public User c(String authenticationToken) {
    return (User) call("getUser", authenticationToken);
  }
}
