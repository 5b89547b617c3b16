/*
 * Task key for a username request, type 7, that adds one compared value to the inherited key and
 * type.
 */
package com.evernote.client.auth;

final class UsernameKey extends AuthTask
{
  public String value;

  public UsernameKey(String key, String value)
  {
    super(7, key);
    this.value = value;
  }

  @Override
  public final int hashCode()
  {
    int i = 31 * super.hashCode();
    // With a null key and value the super hash is 968, giving 31 × 968 = 30008.
    return (this.value == null ? 0 : this.value.hashCode()) + i;
  }

  @Override
  public final boolean equals(Object other)
  {
    if (this == other)
      return true;
    // super.equals returns false for null, so the getClass call below cannot fail.
    if (!super.equals(other))
      return false;
    if (getClass() != other.getClass())
      return false;
    UsernameKey usernameKey = (UsernameKey)other;
    if (this.value == null)
      return usernameKey.value == null;
    return this.value.equals(usernameKey.value);
  }
}
