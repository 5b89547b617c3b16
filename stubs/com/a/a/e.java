// Stands in for the old Facebook SDK's FacebookError (obfuscated com.a.a.e).
package com.a.a;

public class e extends RuntimeException {
    public e(String message) {
        super(message);
    }
}
