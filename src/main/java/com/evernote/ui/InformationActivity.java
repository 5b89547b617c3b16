/*
 * Shows the text of the raw notice resource in a TextView and, on each resume, copies the current
 * account's login into AccountStore. readNotice reads the resource with the platform's default
 * charset in chunks of 1024 characters and returns what it gathered. Any exception ends the
 * reading early and yields the text read so far, which may be empty.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InformationActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedState)
  {
    setContentView(R.layout.information_layout);
    TextView msgBuf = (TextView)findViewById(R.id.mesg);
    String msg = readNotice(getApplicationContext());
    msgBuf.setText(msg);

    super.onCreate(savedState);
  }

  @Override
  public void onResume()
  {
    super.onResume();

    AccountInfo currentAccount = AccountManager2.getInstance().getAccountInfo();
    LoginInfo loginInfo = currentAccount != null ? currentAccount.getLoginInfo() : null;
    if (loginInfo != null) {
      AccountStore.getInstance().setLoginInfo(loginInfo);
    }
  }

  private static String readNotice(Context context) {
    InputStream is = null;
    BufferedReader in = null;
    StringBuilder text = new StringBuilder();
    try {
      is = context.getResources().openRawResource(R.raw.notice);
      in = new BufferedReader(new InputStreamReader(is));

      char[] buffer = new char[1024];
      int n = 0;
      // read returns -1 at the end of the stream; a read of zero characters appends nothing and
      // the loop keeps going.
      while ((n = in.read(buffer)) >= 0) {
        if (n > 0) {
          text.append(buffer, 0, n);
        }
      }
    } catch (Exception e) {
      if (in != null)
        try {
          in.close();
        } catch (IOException ignored) {
        }
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ignored) {
        }
      }
    }
    return text.toString();
  }
}
