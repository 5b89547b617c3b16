package com.evernote.codec;

/**
 * Wraps checked exceptions from the crypto API in an unchecked exception.
 */
final class CryptoException extends RuntimeException
{
    /**
     * Keeps the crypto API exception as the cause so its stack trace is not lost.
     */
    public CryptoException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
