package com.torrazo.entityinterfaces.etcprivate;

import com.torrazo.entityinterfaces.FileType;

import java.io.File;
import java.util.Map;

/**
 * Gives the files a generation created, with their types.
 */
public interface IGetCreatedFiles {
	Map<File, FileType> getCreatedFiles();
}
