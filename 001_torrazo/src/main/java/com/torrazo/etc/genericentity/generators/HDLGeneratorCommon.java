/*
 * Copies a module's bundled include resources into the generated fileset, and both generators in
 * this package use it. Each resource's name picks a file type by its ending. Its bytes are
 * streamed into an output stream obtained from the generate callbacks. An I/O failure is reported
 * to the message logger as an error, and the rest of the list is still copied.
 */
package com.torrazo.etc.genericentity.generators;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.etc.genericentity.MessageImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;
import com.torrazo.etc.util.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class HDLGeneratorCommon
{

    /**
     * Matching ignores case because the name is lowercased first, and it tests only the ending.
     * For example, "top.VHD" gives VHDL and "mem.mif" gives HEX.
     */
    private static FileType getFileTypeFromName(String fileName) {
        FileType lType;

        fileName = fileName.toLowerCase();
        if (fileName.endsWith("vhd") || fileName.endsWith("vhdl"))
        {
            lType = FileType.VHDL;
        }
        else if (fileName.endsWith("v") || fileName.endsWith("vqm"))
        {
            lType = FileType.VERILOG;
        }
        else if (fileName.endsWith("ocp"))
        {
            lType = FileType.OCP;
        }
        else if (fileName.endsWith("hex"))
        {
            lType = FileType.HEX;
        }
        else if (fileName.endsWith("mif"))
        {
            lType = FileType.HEX;
        }
        else
        {
            lType = FileType.VHDL; //assume vhdl if no extension?
        }
        return lType;
    }

    /**
     * A null list copies nothing. Each resource is handled in its own try block, so a failure on
     * one is logged and the loop moves on to the next.
     */
    public static void copyIncludeFiles(IMessageLogger messageLogger, IGenerateCallbacks genCB,
                                         IModule module, List<Resource> resources) {
        if (resources != null)
        {
            for (Resource resource : resources)
            {
                try (InputStream resource_in = resource.resourceStream())
                {
                    // A missing resource is turned into an IOException so that it takes the same
                    // error-reporting path as a failed open, read or write.
                    if (resource_in == null)
                    {
                        throw new IOException("Unable to open resource " + resource.toString());
                    }

                    // The output is opened inside the input's try-with-resources, so it is closed
                    // before the input. A failure to open it is also caught by the handler below.
                    try (OutputStream os = genCB.getOutputStream(resource.getName(), getFileTypeFromName(resource.getName()), IGenerateCallbacks.FileCategory.FILESET))
                    {
                        byte[] buf = new byte[1024];
                        int read;
                        // Copies in 1 KB chunks; read returns -1 at the end of the stream, which
                        // ends the loop.
                        while ((read = resource_in.read(buf)) > 0)
                        {
                            os.write(buf, 0, read);
                        }
                    }
                }
                catch (IOException e)
                {
                    IMutableMessage msg = new MessageImpl();
                    msg.setLevel(EMessageLevel.Error);
                    msg.setProblemDescription("Error including resource " + resource.toString());
                    msg.setObject(module);
                    msg.setObjectName(module.getName());
                    messageLogger.receiveMessage(msg);
                }
            }
        }

        return;
    }

}
