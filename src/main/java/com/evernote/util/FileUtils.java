/*
 * Stream-to-file copying and creation of a ".temp" subdirectory, either under an account's data
 * directory or under a given existing directory.
 */
package com.evernote.util;

import a.b.b_2;
import a.b.c;

import com.evernote.client.session.LoginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    private static final b_2 log = c.a(FileUtils.class);

    /**
     * Overwrites the file and copies in 1 KB chunks until read reports end of stream. For example,
     * a 2500-byte stream is read as 1024, 1024 and 452 bytes and returns 2500. Any IOException
     * during the copy returns -1. Both streams are closed here on every path, the output after a
     * sync to disk, and errors while closing are ignored.
     */
    public static long copyStream(InputStream inputStream, File file)
    {
        FileOutputStream outputStream = null;
        try
        {
            log.b("Copying to " + file);
            if(!file.exists())
                file.createNewFile();
            outputStream = new FileOutputStream(file, false);
            byte buffer[] = new byte[1024];
            long totalLength = 0L;
            int bytesRead;
            while((bytesRead = inputStream.read(buffer)) >= 0) 
            {
                // A zero-byte read writes nothing and the loop keeps reading.
                if(bytesRead > 0)
                {
                    totalLength += bytesRead;
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
            outputStream.flush();
            log.b("Copied totalLength=" + totalLength);
            return totalLength;
        }
        catch(IOException copyException)
        {
            log.c("copyFile error", copyException);
            return -1L;
        }
        finally
        {
            if(outputStream != null)
            {
                try
                {
                    outputStream.getFD().sync();
                    outputStream.close();
                }
                catch(IOException closeException) { }
            }
            if(inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch(IOException closeException) { }
            }
        }
    }

    /**
     * Returns the data directory plus "/.temp", creating it if absent, or null when the login info
     * or its data directory is null.
     */
    public static File getAccountTempDirectory(LoginInfo loginInfo)
    {
        File tempDir = null;
        if(loginInfo != null)
        {
            String baseDir = loginInfo.getDataDir();
            if(baseDir != null)
            {
                tempDir = new File(baseDir + File.separator + ".temp");
                if(!tempDir.exists())
                    tempDir.mkdir();
            } else
            {
                log.a("getAccountTempDirectory - baseDir is null");
            }
        } else
        {
            log.a("getAccountTempDirectory - LoginInfo is null");
        }
        return tempDir;
    }

    /**
     * Returns null unless the given directory exists; otherwise returns its ".temp" child, created
     * if absent.
     */
    public static File getTempDirectory(File file)
    {
        File tempDir = null;
        if(file != null && file.exists())
        {
            if(file != null)
            {
                tempDir = new File(file.getAbsolutePath() + File.separator + ".temp");
                if(!tempDir.exists())
                    tempDir.mkdir();
            } else
            {
                log.a("getTempDirectory - baseDir is null");
            }
        } else
        {
            log.a("getTempDirectory - LoginInfo is null");
        }
        return tempDir;
    }

}
