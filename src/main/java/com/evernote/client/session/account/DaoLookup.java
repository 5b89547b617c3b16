/*
 * Caches one DaoSession for each AndroidClientDao that ClientDaoFactory returns, and finds an
 * account's session by its id through AccountManager2.
 */
package com.evernote.client.session.account;

import com.evernote.client.dao.ClientDaoFactory;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.food.dao.DaoSession;

import java.util.HashMap;
import java.util.Map;

/** The recipes' lookup of an account's DaoSession over the installed DAO factory's database. */
public final class DaoLookup {

    /**
     * Keyed by the dao object, so reuse depends on that object's equals and hashCode; entries are
     * never removed.
     */
    private static final Map sessions = new HashMap();

    private DaoLookup() {
    }

    public static synchronized DaoSession getDao(LoginInfo loginInfo) {
        AndroidClientDao dao = (AndroidClientDao) ClientDaoFactory.create(loginInfo);
        DaoSession session = (DaoSession) sessions.get(dao);
        if (session == null) {
            session = new DaoSession(dao);
            sessions.put(dao, session);
        }
        return session;
    }

    /**
     * A linear search over all accounts that returns null when no account has the id. Otherwise it
     * goes through the synchronized getDao.
     */
    public static DaoSession getSession(long accountId) {
        for (AccountInfo info : AccountManager2.getInstance().getAccounts()) {
            if (info.getAccountId() == accountId)
                return getDao(info.getLoginInfo());
        }
        return null;
    }
}
