// Stand-in for the host platform: base of the module actions that import a spreadsheet over several requests
package com.zk.common.web;

import com.zk.common.biz.generic.IBaseBiz;

import java.io.File;

public abstract class ImportCrudAction<T, B extends IBaseBiz<T>> extends ExportCrudAction<T, B> {

	/** The uploaded file (Struts file upload: "file", "fileFileName", "fileContentType"). */
	protected File file;
	protected String fileFileName;
	protected String fileContentType;
	/** Parsed rows, row 0 the header. */
	protected String[][] result;
	protected String[] selectedCellHeads;
	protected Object selectedRows;

	public void setFile(File file) {
		this.file = file;
	}

	public void setFileFileName(String fileFileName) {
		this.fileFileName = fileFileName;
	}

	public void setFileContentType(String fileContentType) {
		this.fileContentType = fileContentType;
	}
}
