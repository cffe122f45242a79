/*
 * Holds a block path as slash-separated names where a doubled slash "//" stands for a literal
 * slash inside one name. getParent and getName both split at the last real separator found by
 * getLastSeparatorIndex, and getName turns "//" back into "/". isValid checks the form without
 * splitting, and equality and hashing use only the raw string.
 */
package com.torrazo.dspbuilder.simulink;

import java.util.regex.Pattern;

public class SimulinkPath
{
    private String rawPath;

    public SimulinkPath(String rawPath)
    {
        this.rawPath = rawPath;
    }

    public SimulinkPath(SimulinkPath parent, String childName)
    {
        // The child name is appended as given, so a slash inside it must already be doubled; an
        // empty parent yields "/name", which isValid rejects.
        this(parent.getPath() + "/" + childName);
    }

    public String getPath()
    {
        return rawPath;
    }

    public String getName()
    {
        String result;

        // Example: for "top/sub/a//b" the index is 7, so the name is "a//b", returned as "a/b".
        int index = getLastSeparatorIndex();

        if (index == -1)
        {
            result = rawPath;
        }
        else
        {
            result = rawPath.substring(index + 1, rawPath.length());
        }

        return result.replace("//", "/");

    }

    public SimulinkPath getParent()
    {
        // A path with no real separator is top-level, and its parent is the empty path.
        String parentPathString = "";

        int index = getLastSeparatorIndex();

        if (index != -1)
        {
            parentPathString = rawPath.substring(0, index);
        }

        SimulinkPath result = new SimulinkPath(parentPathString);

        return result;
    }

    public boolean isAncestorSystem(SimulinkPath checkAncestorPath)
    {
        String ancestorPathString = checkAncestorPath.getPath();

        // The empty path counts as an ancestor of every path, itself included.
        if (0 == ancestorPathString.length())
        {
            return true;
        }

        String us = getPath();

        // Appending "/" stops "top/sub" matching "top/subsystem", and means no non-empty path is
        // its own ancestor.
        if (us.startsWith(ancestorPathString + "/"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private int getLastSeparatorIndex()
    {
        return getLastSeparatorIndex(rawPath.length() - 1);
    }

    private int getLastSeparatorIndex(int pos)
    {
        int result = rawPath.lastIndexOf('/', pos);
        // A slash preceded by another slash is an escaped pair, so the search restarts two
        // characters earlier. For "a//b" the hit at 2 follows a slash, the search from 0 finds
        // nothing and -1 is returned; a slash at position 0, or at 1 after another slash, means
        // the path starts with a slash and throws.
        if (result > 0)
        {
            if (rawPath.charAt(result - 1) == '/')
            {                
                if (result <= 1)
                {
                    // silly input of "//blah"
                    throw new IllegalStateException("Illegal Simulink path: " + rawPath);
                }

                result = getLastSeparatorIndex(result - 2);
            }
        }
        else if (result == 0)
        {
            // silly input of "/blah"
            throw new IllegalStateException("Illegal Simulink path: " + rawPath);
        }

        return result;
    }

    public boolean isValid()
    {
        boolean result = true;

        // empty string invalid
        if (rawPath.length() == 0)
        {
            result = false;
        }
        // can't start with "/" for absolute path
        else if (rawPath.charAt(0) == '/')
        {
            result = false;
        }
        // can't end with "/" for absolute path
        else if (rawPath.charAt(rawPath.length() - 1) == '/')
        {
            result = false;
        }
        // can't have an odd run of three or more separators
        else if (Pattern.matches(".*[^/]/(//)+[^/].*", rawPath))
        {
            result = false;
        }

        return result;
    }

    @Override
    public String toString()
    {
        return getPath();
    }

    @Override
    public int hashCode()
    {
        return getPath().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else
        {
            if (obj instanceof SimulinkPath)
            {
                SimulinkPath that = (SimulinkPath) obj;

                // Equality and the hash both come from the raw string, so two separately built
                // paths with the same text are equal; other types fall to Object.equals, which is
                // false here since identity was already checked.
                return this.getPath().equals(that.getPath());
            }
            else
            {
                return super.equals(obj);
            }
        }
    }
}
