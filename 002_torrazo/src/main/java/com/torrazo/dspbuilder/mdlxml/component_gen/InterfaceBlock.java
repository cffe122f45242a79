package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class InterfaceBlock: a library block at the edge of the design, with the files of its ports. */
public class InterfaceBlock extends LibraryBlock implements java.io.Serializable {

	private boolean _isStart;
	private java.util.ArrayList<IoFile> _ioFileList = new java.util.ArrayList<IoFile>();

	public void addIoFile(final IoFile vIoFile) {
		this._ioFileList.add(vIoFile);
	}

	public IoFile[] getIoFile() {
		return this._ioFileList.toArray(new IoFile[0]);
	}

	public boolean getIsStart() {
		return this._isStart;
	}

	public void setIsStart(final boolean isStart) {
		this._isStart = isStart;
	}
}
