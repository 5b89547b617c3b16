/*
 * Task key for an email-based request, type 4, that adds one compared value on top of the
 * inherited key and type.
 */
package com.evernote.client.auth;

final class EmailKey extends AuthTask
{
  public String value;

  public EmailKey(String key, String value)
  {
    super(4, key);
    this.value = value;
  }

  @Override
  public final int hashCode()
  {
    int i = 31 * super.hashCode();
    // With a null key and value the super hash is 965, giving 31 × 965 = 29915.
    return (this.value == null ? 0 : this.value.hashCode()) + i;
  }

  @Override
  public final boolean equals(Object other)
  {
    if (this == other)
      return true;
    // super.equals rejects null first, so getClass below is safe.
    if (!super.equals(other))
      return false;
    if (getClass() != other.getClass())
      return false;
    EmailKey emailKey = (EmailKey)other;
    if (this.value == null)
      return emailKey.value == null;
    return this.value.equals(emailKey.value);
  }
}
