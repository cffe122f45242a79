/*
 * Exception for an entity that could not be located. getMessage returns text built from the full
 * name passed in, and getErrorTitle builds a title from the short entity name.
 */
package com.torrazo.dspbuilder.common;

import com.torrazo.librarianinterfaces.IVersion;

public class EntityNotFoundException extends DSPBuilderException {
    
    private static final long serialVersionUID = 1L;
    
    private static final String ERROR_MESSGE = 
	"Unable to locate %s in the IP Librarian.\n"
	+"Please ensure the entity is available on the Quartus Global Search Path";
    
    private static final String ERROR_TITLE = "Entity '%s' not found";
    
    private String entityname;
    private String message;
    
    public EntityNotFoundException(String entityname, IVersion version, String fullname) {
	String versionName = "";
	if (version == null) {
	    versionName = "latest";
	} else {
	    for (int n : version.getNumbers()) {
		versionName = versionName+n+" ";
	    }
	    versionName.trim().replace(" ", ".");
	}
	
	// The message is fixed here from fullname, while the title is formatted from entityname on
	// each getErrorTitle call.
	message = String.format(ERROR_MESSGE, fullname);
	this.entityname = entityname;
    }
    
    @Override
    public String getMessage() {
        return message;
    }
    
    @Override
    public String getErrorTitle() {
	return String.format(ERROR_TITLE, entityname);
    }

}
