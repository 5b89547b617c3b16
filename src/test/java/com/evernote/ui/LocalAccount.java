package com.evernote.ui;

import android.content.Context;

import com.evernote.client.dao.AccountStore;
import com.evernote.client.dao.db.AppDataTableSchema;
import com.evernote.client.dao.db.SchemaHelper;
import com.evernote.client.dao2.AccessLevel;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.DaoConfig;
import com.evernote.client.dao2.DaoConfigBuilder;
import com.evernote.client.dao2.EdamUsageTracker;
import com.evernote.client.dao2.LocalTag;
import com.evernote.client.dao2.NoteTableUpgrade;
import com.evernote.client.dao2.NoteTagTable;
import com.evernote.client.dao2.NotebookRow;
import com.evernote.client.dao2.NotebookTableSchema;
import com.evernote.client.dao2.ResourceTableSchema;
import com.evernote.client.dao2.TagSchema;
import com.evernote.client.session.LoginInfo;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A signed-in account whose local database holds the given tags and notebooks. */
public final class LocalAccount
{
    public static AndroidClientDao open(String[] tags, String[][] notebooks) throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        DaoConfig config = new DaoConfigBuilder().setAccessLevel(AccessLevel.NO_ACCESS).build();
        try {
            new AndroidClientDaoProvider(config).install();
        } catch (IllegalStateException alreadyInstalled) {
        }
        SchemaHelper.open(context, 8, Arrays.asList(new NotebookTableSchema(config), new NoteTableUpgrade(config),
                new TagSchema(config), new NoteTagTable(), new ResourceTableSchema(config),
                new AppDataTableSchema("note_appdata", "notes"), new AppDataTableSchema("resource_appdata", "resources")));
        AccountManager2.initialize(context);
        AccountStore.setUsageTracker(new EdamUsageTracker(context));
        LoginInfo login = new LoginInfo(false, "cook", "token", "localhost", context.getFilesDir().getPath(), "cook-" + System.nanoTime(), 443);
        if (AccountManager2.getInstance().getAccount() == null)
            AccountManager2.getInstance().addAccount(login);
        AndroidClientDao dao = (AndroidClientDao) AndroidClientDaoProvider.forAccount(AccountManager2.getInstance().getAccount().getLoginInfo());
        for (String name : tags) {
            if (dao.getUserDao().findByName(name) != null)
                continue;
            LocalTag tag = new LocalTag();
            tag.setName(name);
            dao.getUserDao().createTag(tag);
        }
        for (String[] nb : notebooks) {
            if (dao.getNotebookDao().findByName(nb[0]) != null)
                continue;
            NotebookRow row = new NotebookRow();
            row.setName(nb[0]);
            row.setGuid(nb[1]);
            dao.getNotebookDao().createNotebook(row);
        }
        return dao;
    }
}
