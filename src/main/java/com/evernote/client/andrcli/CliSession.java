/*
 * Turns a command's args into service and database handles. getNoteStore resolves the login
 * through LoginResolver and asks SessionManager for that session's note store. openDatabase gets
 * the login's DAO from DaoLocator and opens it for writing.
 */
package com.evernote.client.andrcli;

import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.client.session.SessionNoteStore;

import java.io.PrintStream;
import java.util.Map;

/**
 * The note store of a command's login on the service, and its local database.
 */
final class CliSession {
    static SessionNoteStore getNoteStore(PrintStream out, Map args) throws Exception {
        LoginInfo loginInfo = LoginResolver.resolveLogin(out, args);
        // Null means LoginResolver has already printed the reason, so callers can simply stop.
        return loginInfo == null ? null
                : SessionManager.getInstance().getSession(loginInfo).getNoteStore();
    }

    static SQLiteDatabase openDatabase(PrintStream out, LoginInfo loginInfo) throws Exception {
        AndroidClientDao dao = DaoLocator.getClientDao(out, loginInfo);
        // Null when DaoLocator yields no DAO for the login.
        return dao == null ? null : dao.getWritableDatabase();
    }
}
