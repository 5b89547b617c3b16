/*
 * Sign-up task key, type 3, carrying every form value. Two requests are the same key only when the
 * inherited key and all five strings match, so a new captcha makes a new entry.
 */
package com.evernote.client.auth;

final class SignUpKey extends AuthTask
{
  public String captcha;
  public String code;
  public String email;
  public String password;
  public String username;

  public SignUpKey(String key, String username, String password, String captcha, String email, String code)
  {
    super(3, key);
    this.username = username;
    this.password = password;
    this.captcha = captcha;
    this.email = email;
    this.code = code;
  }

  @Override
  public final int hashCode()
  {
    // Fields are folded in the order code, password, email, username, captcha, each step
    // multiplying by 31. This differs from constructor order, but both equals and hashCode cover
    // the same set.
    int i = 31 * super.hashCode();
    int i2 = 31 * ((this.code == null ? 0 : this.code.hashCode()) + i);
    int i3 = 31 * ((this.password == null ? 0 : this.password.hashCode()) + i2);
    int i4 = 31 * ((this.email == null ? 0 : this.email.hashCode()) + i3);
    int i5 = 31 * ((this.username == null ? 0 : this.username.hashCode()) + i4);
    return i5 + (this.captcha != null ? this.captcha.hashCode() : 0);
  }

  @Override
  public final boolean equals(Object other)
  {
    if (this == other)
      return true;
    // super.equals handles null and class mismatch, so other is non-null from here on.
    if (!super.equals(other))
      return false;
    if (getClass() != other.getClass())
      return false;
    SignUpKey signUpKey = (SignUpKey)other;
    if (this.code == null)
    {
      if (signUpKey.code != null)
        return false;
    }
    else if (!this.code.equals(signUpKey.code))
      return false;
    if (this.password == null)
    {
      if (signUpKey.password != null)
        return false;
    }
    else if (!this.password.equals(signUpKey.password))
      return false;
    if (this.email == null)
    {
      if (signUpKey.email != null)
        return false;
    }
    else if (!this.email.equals(signUpKey.email))
      return false;
    if (this.username == null)
    {
      if (signUpKey.username != null)
        return false;
    }
    else if (!this.username.equals(signUpKey.username))
      return false;
    if (this.captcha == null)
      return signUpKey.captcha == null;
    return this.captcha.equals(signUpKey.captcha);
  }
}
