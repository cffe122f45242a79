package com.torrazo.etc.util;

import java.io.File;
import java.io.IOException;

/**
 * A class of utility methods related to file operations in Java.
 *
 */
public final class FileUtilities
{
    private FileUtilities()
    {
        // Not Implemented.
    }

    /**
     * Delete all of the contents of a file directory content, including sub-directories.
     */
    public static void deleteContents(final File directory)
        throws IOException
    {
        // A null, missing or non-directory argument is ignored rather than reported.
        if (directory == null || !directory.exists() || !directory.isDirectory())
        {
            return;
        }
        for (File f : directory.listFiles())
        {
            if (f.isDirectory())
            {
                // Resolve each file found, if it is a file, then we are good, if it
                // is a directory we need to figure out if it is a symbolic link,
                // which is not followed to avoid loops.
                if (!isSymbolicLink(f))
                {
                    // A linked directory is not descended into. Only the link itself is deleted
                    // below, so its target's contents stay untouched.
                    deleteContents(f);
                }
            }
            
            // Delete this item.
            f.delete();
        }
    }

    /**
     * Delete a directory.
     */
    public static void recursiveDeleteDir(File dir)
        throws IOException
    {
        if (dir == null || !dir.exists() || !dir.isDirectory())
        {
            return;
        }
        
        // Contents go first because File.delete only removes an empty directory.
        deleteContents(dir);
        
        // Delete me.
        dir.delete();
    }


    /**
     * Determine if a file is a symbolic link
     *
     */
    public static boolean isSymbolicLink(final File file)
        throws IOException
    {
        File fparent = file.getParentFile();
        // With no parent, the whole path is compared, so a link in the working directory or a bare
        // ".." also counts.
        if (fparent == null)
            return !file.getCanonicalPath().equals(file.getAbsolutePath());
        else {
            // Only the parent is canonicalized, so a link in the last element still shows as a
            // difference between the canonical and absolute paths.
            File fcanon = new File(fparent.getCanonicalFile(), file.getName());
            return !fcanon.getCanonicalPath().equals(fcanon.getAbsolutePath());
        }

    }

    /**
     * Return system directory as a java file.
     *
     * @return Directory.
     */
    public static File getSystemTempDirectory()
    {
        return new File(System.getProperty("java.io.tmpdir"));
    }

}
