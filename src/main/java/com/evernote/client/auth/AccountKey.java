/*
 * Login task key that holds the credentials and a retry count. Equality and hash cover all of them
 * plus the inherited key and type, so a retry with a higher count is a separate map key. Do not
 * change these fields while an instance is a key in a hash map.
 */
package com.evernote.client.auth;

final class AccountKey extends AuthTask
{
  public String password;
  public int retryCount;
  public String username;

  public AccountKey(String key, String password, String username)
  {
    super(5, key);
    this.password = password;
    this.username = username;
    this.retryCount = 0;
  }

  @Override
  public final int hashCode()
  {
    // With a null key, null strings and zero retries, the super hash is 966 and the result is
    // 29791 × 966 = 28778106.
    int i = 31 * super.hashCode();
    int j = this.username == null ? 0 : this.username.hashCode();
    int k = 31 * (i + j);
    int m = 31 * (k + this.retryCount);
    int n = this.password != null ? this.password.hashCode() : 0;
    return m + n;
  }

  @Override
  public final boolean equals(Object other)
  {
    if (this == other)
      return true;
    // super.equals already returns false for null and for other classes, so the getClass call
    // below never sees null.
    if (!super.equals(other))
      return false;
    if (getClass() != other.getClass())
      return false;
    AccountKey accountKey = (AccountKey)other;
    if (this.username == null)
    {
      if (accountKey.username != null)
        return false;
    }
    else if (!this.username.equals(accountKey.username))
      return false;
    if (this.retryCount != accountKey.retryCount)
      return false;
    if (this.password == null)
      return accountKey.password == null;
    return this.password.equals(accountKey.password);
  }
}
