/*
 * Builds error messages for the front end. The single factory wraps a formatted text, naming the
 * Quartus II project and its folder's absolute path, in an Error-level message.
 */
package com.torrazo.dspbuilder.frontend.messages;

import com.torrazo.dspbuilder.messages.ErrorMessages;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

import java.io.File;

public final class FrontEndErrorMessages
{
    private FrontEndErrorMessages()
    {
    }

    /**
     * qsfProjectFolder must not be null, because its absolute file is read to build the message
     * text.
     */
    public static IMessage errorQuartusFailedToCreateProject(String qsfProjectName, File qsfProjectFolder)
    {
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format("Failed to create Quartus II project %s in directory %s.",
                        qsfProjectName, qsfProjectFolder.getAbsoluteFile()),
                String.format(""));
    }
}
