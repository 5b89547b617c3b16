/*
 * Signs in against a NoteService started inside the test process, and checks that a correct
 * password stores the account while a wrong one stores nothing.
 */
package com.evernote.client.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evernote.client.conn.ClientFactory;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.session.SessionManager;
import com.evernote.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.noteservice.NoteService;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

  private AuthService auth;

  @Before
  public void setUp() throws Exception {
    // The service is static and shared, so it is started, and its account created, only once
    // across tests.
    if (NoteService.get() == null) {
      NoteService.start(0).createAccount("diner", "diner@example.com", "secret1");
    }
    // The service's base URL goes into the service_host property before any of the initialisers
    // below run.
    System.setProperty("service_host", NoteService.get().getBaseUrl());
    Context ctx = RuntimeEnvironment.getApplication();
    AppConfig.init(ctx);
    AccountManager2.initialize(ctx);
    SessionManager.initialize2(new ClientFactory("Food/1", "device-1", "Android-test", ctx.getCacheDir()), "key", "secret");
    auth = AuthService.getInstance(ctx);
    // Bootstrap must succeed, and its first profile must be selected, before login2 is called.
    BootstrapLoginResult bootstrap = auth.getBootstrapInfo2();
    assertTrue(bootstrap.success);
    auth.setBootstrapProfile(bootstrap.bootstrapInfo.getProfiles().get(0));
  }

  @Test
  public void signInStoresTheAccount() {
    LoginResult result = auth.login2("diner", "secret1");

    // The error text is used as the failure message.
    assertTrue(result.error, result.success);
    String host = result.loginInfo.getServiceHost();
    // Initialising again before the lookup makes the check run against a freshly built manager.
    AccountManager2.initialize(RuntimeEnvironment.getApplication());
    AccountInfo stored = AccountManager2.getInstance().findAccount("Diner", host);
    assertNotNull(stored);
    assertEquals(result.session.getNoteStoreUrl(), stored.getLoginInfo().getWebPrefixUrl());
    assertEquals(result.session.getWebPrefixUrl(), stored.getWebPrefixUrl());
  }

  @Test
  public void wrongPasswordFailsWithInvalidAuth() {
    LoginResult result = auth.login2("diner", "secret2");

    assertFalse(result.success);
    assertEquals(2, result.errorCode);
    // A failed login must leave no stored account.
    assertEquals(0, AccountManager2.getInstance().getAccounts().size());
  }
}
