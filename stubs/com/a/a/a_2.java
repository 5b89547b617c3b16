// Stands in for the old Facebook SDK's DialogError (obfuscated com.a.a.a_2).
package com.a.a;

public class a_2 extends Throwable {
    public a_2(String message) {
        super(message);
    }
}
