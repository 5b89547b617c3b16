/*
 * Checked exception whose message is parameter=key; for example, ("guid", "x") gives guid=x. Both
 * parts stay readable through getters.
 */
package com.evernote.client.dao;

/**
 * A local store failure naming the field (parameter) and the value (key) it concerns.
 */
public class ClientException extends Exception {

  private final String parameter;
  private final String key;

  public ClientException(String parameter, String key) {
    super(parameter + "=" + key);
    this.parameter = parameter;
    this.key = key;
  }

  public String getParameter() {
    return parameter;
  }

  public String getKey() {
    return key;
  }
}
