/*
 * Builds a diagnostics archive. createLogArchive first writes logFile.txt into a .logs folder
 * under the default account's data dir. That file holds the database status, device info, a logcat
 * dump and, when any logcat line contains ANR, the contents of /data/anr/traces.txt. It then lists
 * every .txt file in that folder through TextFileFilter and zips them into logs.zip in the same
 * folder, replacing earlier copies of both files. Each step resolves the folder again through
 * getLogDir, and failures are caught so the partly written result is still returned.
 */
package com.evernote.util;

import a.b.b_2;
import a.b.c;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.AndroidClientDaoProvider;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.ResourceDao;
import com.evernote.config.AppConfig;
import com.evernote.config.BuildProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Log collector
 *
 * <pre>
 * <code>
 * Invoke this method to get logs:
 *
 * LogCollector.createLogArchive(getContext())
 * </code>
 * </pre>
 */
public class LogCollector {

    private static final b_2 log = c.a(LogCollector.class);

    /**
     * Used between the appended sections and after each dumped line; the device-info block itself
     * separates its lines with \n.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Returns <data dir>/.logs for the default account, creating only that last folder with mkdir
     * when it is missing; any exception, such as no default account, yields null.
     */
    private static String getLogDir() {
        String logDirPath = null;
        try {
            logDirPath = AccountManager2.getInstance().getDefaultAccountInfo().getLoginInfo().getDataDir()
                    + "/.logs";
            File logDir = new File(logDirPath);
            if (!logDir.exists()) {
                logDir.mkdir();
            }
        } catch (Exception e) {
            log.c("Error getting log directory path", e);
            logDirPath = null;
        }
        return logDirPath;
    }

    /**
     * Writes a fresh logFile.txt first so that the listing below picks it up along with any other
     * .txt files, then zips every non-null entry; the zip File is returned even if zipping stopped
     * part way.
     */
    public static File createLogArchive(Context ctx) {
        File[] oldLogFiles;
        ArrayList<File> files = new ArrayList<File>();
        createLogFile(ctx);
        oldLogFiles = listLogFiles();
        // listLogFiles yields null when the log directory can't be resolved or listed, which
        // leaves the list empty.
        if (oldLogFiles != null) {
            for (File file : oldLogFiles) {
                if (file != null) {
                    files.add(file);
                    log.a("added file: " + file);
                }
            }
        }

        File zip = zipFiles(files);

        return zip;
    }

    /**
     * A null name makes writeLogFile fall back to logFile.txt.
     */
    private static File createLogFile(Context context) {
        return writeLogFile(context, null);
    }

    /**
     * Rewrites the named file (default logFile.txt) in the log directory and returns it. The
     * logcat and traces reads each have their own try, so a failure there keeps the sections
     * already written, and the writer is flushed and closed in every case.
     */
    private static File writeLogFile(Context context, String logFileName) {
        File file = null;
        FileWriter fWriter = null;
        Process logProcess = null;
        BufferedReader bufferedReader = null;
        // Set while streaming logcat; it decides whether the traces file is appended afterwards.
        boolean containsANRMessage = false;

        if (TextUtils.isEmpty(logFileName)) {
            logFileName = "logFile.txt";
        }

        try {
            file = new File(getLogDir() + "/" + logFileName);
            // Any file left by an earlier run is removed before the writer reopens the path.
            if (file.exists()) {
                boolean result = file.delete();
                log.b("Deleted old logfile:" + result);
            }
            fWriter = new FileWriter(file);

            fWriter.append(LINE_SEPARATOR);
            // Database status comes first, then device info, then the logcat output, then the
            // optional traces.
            fWriter.append(getDbStatus(context.getApplicationContext()));
            fWriter.append(LINE_SEPARATOR);
            fWriter.append(getDeviceInfo(context));

            try {
                // -d dumps the current buffer and exits, so readLine reaches end of stream instead
                // of waiting for new entries; -v time prefixes each line with a timestamp and *
                // selects every tag.
                ProcessBuilder pb = new ProcessBuilder("logcat", "-v", "time", "-d", "*");
                pb.redirectErrorStream();
                logProcess = pb.start();
                bufferedReader = new BufferedReader(new InputStreamReader(logProcess.getInputStream()));

                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    // we are looking for an ANR error
                    if (line != null && line.contains("ANR")) {
                        containsANRMessage = true;
                    }
                    fWriter.append(line);
                    fWriter.append(LINE_SEPARATOR);
                }
            } catch (Exception e) {
                log.d("Error dumping log file");
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    OutputStream out = logProcess.getOutputStream();
                    if (out != null) {
                        out.close();
                    }
                    if (logProcess != null) {
                        logProcess.destroy();
                    }
                } catch (Exception e) {
                    log.c("Error closing process: ", e);
                }
            }

            // The traces are read with the same process-and-reader pattern as logcat, so their
            // lines land after the logcat dump.
            if (containsANRMessage) {
                try {
                    // append the ANR traces
                    ProcessBuilder pb = new ProcessBuilder("cat", "/data/anr/traces.txt");
                    pb.redirectErrorStream();
                    // logProcess and bufferedReader are reassigned; the logcat ones were already
                    // closed in the finally above.
                    logProcess = pb.start();
                    bufferedReader = new BufferedReader(new InputStreamReader(
                            logProcess.getInputStream()));

                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        fWriter.append(line);
                        fWriter.append(LINE_SEPARATOR);
                    }

                } catch (Exception e) {
                    log.d("Error dumping log file");
                } finally {
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        OutputStream out = logProcess.getOutputStream();
                        if (out != null) {
                            out.close();
                        }
                        if (logProcess != null) {
                            logProcess.destroy();
                        }
                    } catch (Exception e) {
                        log.c("Error closing process: ", e);
                    }
                }
            }
        } catch (Exception e) {
            log.c("failed to retrieve log", e);
        } finally {
            try {
                if (fWriter != null) {
                    fWriter.flush();
                    fWriter.close();
                }
            } catch (Exception f) {
                log.d("Exception while tring to flush and close the file writer");
            }
        }

        // The returned File names the target path whether or not anything was written to it.
        return file;
    }

    /**
     * return string with device information. Used for logs.
     */
    public static String getDeviceInfo(Context context) {
        StringBuilder env = new StringBuilder();
        AccountManager2 am = AccountManager2.getInstance();
        AccountInfo info = am.getDefaultAccountInfo();
        String username = (info != null) ? info.getLoginInfo().getUsername() : "unknown";
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        String version = null;

        try {
            String pkg = context.getPackageName();
            // Reads the versionName of this app's own package; NameNotFoundException leaves
            // version null.
            version = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }

        String network_operator = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                                                            .getSystemService(Context.TELEPHONY_SERVICE);
            // The numeric operator code and the operator's display name, joined by " / "; any
            // failure leaves the value null.
            network_operator = tm.getNetworkOperator() + " / " + tm.getNetworkOperatorName();
        } catch (Exception e) {
        }

        AppConfig ac = AppConfig.getInstance();

        env.append("Evernote Food for Android \n");
        env.append("Brand: " + brand + "\n");
        env.append("Model: " + model + "\n");
        env.append("Network operator: " + network_operator + "\n");
        env.append("Android version: " + androidVersion + "\n");
        env.append("Evernote version: " + version + "\n");
        env.append("Evernote revision: " + ac.getBuildProperty(BuildProperty.REVISION) + "\n");
        env.append("Evernote type: " + ac.getBuildProperty(BuildProperty.BUILD_TYPE) + "\n");
        env.append("Evernote username: " + username + "\n");
        // overall storage
        env.append("Internal storage: "
                + StringUtils.formatByteSize(StorageInfo.getInternalAvailableBytes()) + " / "
                + StringUtils.formatByteSize(StorageInfo.getInternalTotalBytes()) + "\n");
        env.append("External storage: "
                + StringUtils.formatByteSize(StorageInfo.getExternalAvailableBytes()) + " / "
                + StringUtils.formatByteSize(StorageInfo.getExternalTotalBytes()) + "\n");
        // sdcard status
        env.append("SDCardStatus:" + StorageInfo.getSdCardStatus(context) + "\n");
        return env.toString();
    }

    /*
     * Get the DB status details like location, no. of notes, resources etc.
     */
    public static String getDbStatus(Context context) {

        context.getContentResolver();
        StringBuilder db_stat = new StringBuilder("Note count=");
        AccountManager2 am = AccountManager2.getInstance();
        AccountInfo info = am.getDefaultAccountInfo();
        if (info == null) {
            return "Couldn't get default account info";
        }

        try {
            // A DAO provider is fetched separately in each section for the default account's login
            // info.
            NoteDao noteDao = (NoteDao) AndroidClientDaoProvider.forAccount(info.getLoginInfo()).getNoteDao();
            db_stat.append(noteDao.getNoteCount());
        } catch (Exception e) {
            log.d("getDBStatus()::Note count=" + e.toString());
        }

        try {
            db_stat.append("\nRes count=");
            ResourceDao resDao = (ResourceDao) AndroidClientDaoProvider.forAccount(info.getLoginInfo())
                    .getResourceDao();
            db_stat.append(resDao.countResources());
        } catch (Exception e) {
            log.d("getDBStatus()::nRes" + e.toString());
        }

        db_stat.append("\nChecking DB status");
        try {
            NoteDao noteDao = (NoteDao) AndroidClientDaoProvider.forAccount(info.getLoginInfo()).getNoteDao();
            // The readable database supplies the path, version and read-only flag; a null database
            // is reported with a fixed message.
            SQLiteDatabase db = noteDao.getReadableDatabase();

            if (db != null) {
                db_stat.append("\nPath from db instance=").append(db.getPath());
                db_stat.append("\nVersion=").append(db.getVersion());
                db_stat.append("\nIs Read only=").append(db.isReadOnly());
            } else {
                db_stat.append("\nFailed to get writable db");
            }
        } catch (Exception ex) {
            log.c(
                    "error while fetching db" + ex.toString(), ex);
        }
        return db_stat.toString();
    }

    /**
     * Returns the .txt files directly inside the log directory, or null when the directory path
     * can't be resolved; File.listFiles itself returns null when the path can't be listed.
     */
    private static File[] listLogFiles() {
        File logs = null;
        String logPath = null;
        if ((logPath = getLogDir()) != null) {
            logs = new File(logPath);

            File[] logFiles = null;
            if (logs != null) {
                logFiles = logs.listFiles(new TextFileFilter());
            }
            return logFiles;
        }
        return null;
    }

    /**
     * Writes each file as a flat entry, named by its file name, into logs.zip in the log
     * directory, copying through a 1024-byte buffer. An IOException while copying one file drops
     * that entry and moves on. An IOException while opening the zip or a source file ends the
     * loop, and the zip is returned as written so far.
     */
    private static File zipFiles(ArrayList<File> files) {
        int size_of_buffer = 1024;
        File zipFile = null;
        byte[] buffer = new byte[size_of_buffer];

        if (files != null) {
            log.a("Zipping files: " + files);
            ZipOutputStream os = null;
            try {
                // Any previous archive is deleted first, so the new stream starts a new file.
                zipFile = new File(getLogDir() + "/logs.zip");
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(zipFile);
                os = new ZipOutputStream(fos);
                for (int i = 0; i < files.size(); i++) {
                    File file = files.get(i);
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        log.a("Adding file to zip: " + file);
                        os.putNextEntry(new ZipEntry(file.getName()));
                        int len;
                        // read returns -1 at end of file; the > 0 test stops there.
                        while ((len = fis.read(buffer)) > 0) {
                            os.write(buffer, 0, len);
                        }
                        os.closeEntry();
                    } catch (IOException e) {
                        // skip this file and go on with the next one
                    } finally { // always close the input stream
                        try {
                            fis.close();
                        } catch (Exception e1) {
                        }
                    }

                }

            } catch (IOException e) {
                // return whatever was written so far
            } finally {
                try {
                    if (os != null) {
                        // Closing the ZipOutputStream writes the zip's central directory, which
                        // the archive needs to be readable.
                        os.flush();
                        os.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return zipFile;
    }

}
