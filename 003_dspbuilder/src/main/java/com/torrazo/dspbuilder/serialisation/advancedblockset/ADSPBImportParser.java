/*
 * Supplies the XMLParser base with one fixed qualified name; the serialiser below uses it to load
 * a subsystem's generated XML description.
 */
package com.torrazo.dspbuilder.serialisation.advancedblockset;

import com.torrazo.dspbuilder.simulation.templates.XMLParser;

public class ADSPBImportParser extends XMLParser {

    public ADSPBImportParser() {
        super( "com.torrazo.dspbuilder.serialisation.advancedblockset.ADSPB" );
    }

}
