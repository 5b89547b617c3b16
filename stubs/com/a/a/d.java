// Stands in for the old Facebook SDK's DialogListener (obfuscated com.a.a.d).
package com.a.a;

import android.os.Bundle;

public interface d {
    void a(Bundle values);

    void a(e error);

    void a(a_2 error);

    void a();
}
