/*
 * Creates and caches one AndroidClientDao per LoginInfo, and each one is built with the provider's
 * shared DaoConfig.
 */
package com.evernote.client.dao2;

import com.evernote.client.dao.ClientDaoFactory;
import com.evernote.client.dao.DaoSet;
import com.evernote.client.session.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class AndroidClientDaoProvider extends ClientDaoFactory {

  private Map daoByAccount;
  protected final DaoConfig options;

  public AndroidClientDaoProvider(DaoConfig options) {
    this.daoByAccount = new HashMap();
    this.options = options;
  }

  /** The one lookup: the installed provider's dao for the login. */
  public static DaoSet forAccount(LoginInfo loginInfo) {
    return create(loginInfo);
  }

  @Override
  protected synchronized DaoSet newDao(LoginInfo loginInfo) {
    AndroidClientDao dao = (AndroidClientDao) daoByAccount.get(loginInfo);
    if (dao == null) {
      dao = new AndroidClientDao(loginInfo, options);
      daoByAccount.put(loginInfo, dao);
    }
    return dao;
  }
}
