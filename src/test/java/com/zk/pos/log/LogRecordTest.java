/*
 * Saves operation log rows and reads them back through the log action's list, its pages and its
 * export. Unique object ids and contents keep each test to its own rows.
 */
package com.zk.pos.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zk.pos.PosTestSupport;
import com.zk.pos.entity.PosLogRecord;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Operation log: J112 list and pages, J113 export. */
class LogRecordTest extends PosTestSupport {

	/**
	 * Saves a row with the given object id and content. The other constructor values are the same
	 * for every row.
	 */
	private PosLogRecord log(String objectId, String content) {
		PosLogRecord r = new PosLogRecord(new Date(), objectId, "", "1", content, null);
		save(r);
		return r;
	}

	@Test
	void j112ViewOperationLogByModel() throws Exception {
		String model = unique("M");
		String content = unique("logged");
		log(model, content);
		log(model, content);
		PosLogRecord tenth = log("10", content);
		JSONObject byModel = new JSONObject(call("posLogRecordAction", "getAll", "modelId", model).body);
		// Filtering by modelId returns just the two rows with that object id.
		assertEquals(2, byModel.getInt("total"));
		assertEquals(model, byModel.getJSONArray("rows").getJSONObject(0).getString("objectId"));
		JSONObject byDefault = new JSONObject(call("posLogRecordAction", "getAll", "posLogRecord.content", content).body);
		// Without modelId, only the row with object id "10" is listed, although three rows share
		// the content.
		assertEquals(1, byDefault.getInt("total"));
		assertEquals(tenth.getId().intValue(), byDefault.getJSONArray("rows").getJSONObject(0).getInt("id"));
		Result show = call("posLogRecordAction", "getAllByModelId", "modelId", model);
		assertEquals("showLog", show.view);
		assertEquals(model, show.request.getAttribute("modelId"));
		// getById without an id returns the edit page.
		assertEquals("editPage", call("posLogRecordAction", "getById").view);
	}

	@Test
	void j113ExportOperationLogFiltered() throws Exception {
		String content = unique("exported");
		log(unique("M"), content);
		PosLogRecord tenth = log("10", content);
		// The conditions are a query string with a leading "&", and the object id condition
		// carries a "filter:" prefix. Together they narrow the export to a single row.
		Result r = call("posLogRecordAction", "export", "queryConditions", "&posLogRecord.content=" + content
				+ "&filter:posLogRecord.objectId=10");
		List<Map<String, String>> rows = sheet(r);
		assertEquals(1, rows.size());
		assertEquals(content, rows.get(0).get("content"));
		// The id cell can come back as numeric text ending in ".0", which is stripped before
		// comparing.
		assertEquals(tenth.getId().toString(), rows.get(0).get("id").replace(".0", ""));
	}
}
