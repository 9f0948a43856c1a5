package com.mivanix.orbitnow.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"SameParameterValue", "unused"})
public class FileReader {

    
    private static final String TAG = "FileReader";

    /**
     * function to read a file and convert them to string
     * @param mContext app mContext at the time of function call.
     * @param fileResRelativePath file relative path and name inside the asset folder.
     * @return String representation of the entire byte array read from the file.
     */
    public static String loadFile(Context mContext, String fileResRelativePath)
    {
        // Stays null when the asset can't be opened or read, so callers get null instead of an
        // exception.
        String streamString = null;
        try
        {
            // Create an InputStream to read the file into
            InputStream iS;

            // Get the size of the file (also corresponds to the number of bytes we need to read)
            iS = mContext.getAssets().open(fileResRelativePath);
            int size = iS.available();

            // Read the entire asset into a local byte buffer
            byte[] buffer = new byte[size];
            // The buffer is sized from the byte count the stream reports as available, and the
            // read fills it from the start.
            iS.read(buffer);
            iS.close();

            // Convert the buffer into a string
            streamString = new String(buffer, StandardCharsets.UTF_8);
        }

        // File operations can often throw exceptions, so we enclose all of these operations within
        // a try...catch block
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return streamString;
    }

    // Same as the asset overload, but reads a file system path. Returns null when the file is
    // missing or unreadable, because FileNotFoundException is an IOException.
    public static String loadFile(String filePath)
    {
        String streamString = null;
        try
        {
            // Create an InputStream to read the file into
            InputStream iS;

            // Get the size of the file (also corresponds to the number of bytes we need to read)
            File file = new File(filePath);
            iS = new FileInputStream(file);
            int size = iS.available();

            // Read the entire asset into a local byte buffer
            byte[] buffer = new byte[size];
            iS.read(buffer);
            iS.close();

            // Convert the buffer into a string
            streamString = new String(buffer, StandardCharsets.UTF_8);
        }

        // File operations can often throw exceptions, so we enclose all of these operations within
        // a try...catch block
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return streamString;
    }

    // Returns the direct entries of the folder, files and subfolders alike, in no guaranteed
    // order. The result is an empty list, never null, when the path is missing or can't be listed.
    public static List<File> loadFilesList(String folderPath)
    {
        List<File> mFiles = new ArrayList<>();
        File mResources = new File(folderPath);
        if (mResources.exists())
        {
            File[] listOfFiles = mResources.listFiles();
            // listFiles returns null when the path is not a directory or can't be read.
            if (listOfFiles != null)
            {
                try
                {
                    Collections.addAll(mFiles, listOfFiles);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }

        return mFiles;
    }

    // Overwrites any existing content.
    public static void writeToFile(File file, String content)
    {
        writeToFile(file, content, false);
    }

    /**
     * write to file, appending to the existing content when append is true
     */
    @SuppressWarnings("unused")
    public static void writeToFile(File file, String content, boolean append)
    {
        // A null file is ignored without any error.
        if (file == null)
            return;

        file.exists();

        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file, append);
            // getBytes() uses the platform default charset.
            fos.write(content.getBytes());
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            if (fos != null)
            {
                try
                {
                    fos.flush();
                    fos.close();
                } catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
}
