/*
 * Lists, shows and exports operation log records, scoped by module through the objectId column.
 * getAll appends an objectId condition to the pager HQL, using '10' when no modelId parameter is
 * given. getAllByModelId only forwards modelId to the "showLog" view.
 */
package com.zk.pos.web;

import com.zk.common.aop.annotation.LogProp;
import com.zk.common.web.ExportCrudAction;
import com.zk.pos.biz.IPosLogRecordBiz;
import com.zk.pos.entity.PosLogRecord;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosLogRecordAction extends ExportCrudAction<PosLogRecord, IPosLogRecordBiz> {

	private PosLogRecord posLogRecord = new PosLogRecord();

	public String getAll() {
		String modelId = request.getParameter("modelId");
		if (modelId != null && !"".equals(modelId)) {
			// Single quotes are doubled so the modelId stays inside the HQL string literal.
			pager.putConnectHql("and objectId='" + modelId.replace("'", "''") + "'");
		}else
		{
			pager.putConnectHql("and objectId='10'");
		}
		entity = posLogRecord;
		
		return super.getAll();
	}
	
	public String getAllByModelId() {
		String modelId = request.getParameter("modelId");
		request.setAttribute("modelId", modelId);
		return "showLog";
	}

	public String getByObjectId() {		
		return null;
	}

	public String edit() {
		return super.edit();
	}

	public String getById() {
		// A null id opens an empty edit page instead of loading a record.
		if (id == null) {
			return "editPage";
		}
		return super.getById();
	}

	@LogProp
	public String export() throws Exception {
		String queryConditions = request.getParameter("queryConditions");
		// The rows to export come from HQL that biz builds out of the raw queryConditions string.
		return exportNew(getDataSource(biz.getExportHql(queryConditions)), null, null,
				null);
	}
	

	public PosLogRecord getPosLogRecord() {
		return posLogRecord;
	}

	public void setPosLogRecord(PosLogRecord posLogRecord) {
		this.posLogRecord = posLogRecord;
	}	
}
