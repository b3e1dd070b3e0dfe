/*
 * Declares POS device management beyond base CRUD: lookups by serial number, ID or dining hall;
 * commands such as reboot, data clearing, and allowance and user info sending; and device upkeep
 * through heartbeat, license check and state refresh. Most single-device targets are named by
 * serial number strings, while several bulk operations take one ID string.
 */
package com.zk.pos.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosTransaction;

import java.util.Date;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public interface IPosDeviceBiz extends IBaseBiz<PosDevice>{
	
	boolean reboot(String ids);
	
	JSONObject updateDevInfo(JSONObject info);

	JSONArray getValidSn(String sns);

	List<String> getSnsByIds(String ids);

	PosDevice getByDevSn(String devSn);

	void delDevHandle(String ids);

	boolean clearData(String ids);

	void clearCmdCache(String sn);

	/**
	 * clearPosData is overloaded: this form takes the device entity with an array of data kinds to
	 * clear, and the other takes only an ID string.
	 */
	void clearPosData(PosDevice posDevice, String[] optArray);

	void getTableDataFromDev(PosDevice posDevice, String tabName,String timeName, Date startDate);

	void changeUseType(PosDevice dev);
	
	void changeUseMachine(PosDevice dev);

	List<PosDevice> getDeviceIdByHallId(String hallIds);

	List<PosDevice> getValidDevices();

	void sendAllowance(PosDevice obj);
	
	String getCmdCounts(String sn);

	void delUnrealizedAdmsDevice(String sn);

	void updateFixed(String sn);

	boolean findRecordIsComplete(List<PosTransaction> poss);

	void clearPosData(String ids);
	
	void updateUserInfo(String[] ids);

	void synchronizationOrder(String sns);

	/**
	 * The only method in this interface declared to throw a checked Exception, so callers must
	 * handle it.
	 */
	void setDevState() throws Exception;

	void updateHeartBeat(PosDevice dev);

	void checkLicense();

	void sendNameToWhilteDevice(String sn, String name, String pin);

	void sendAccuracyToDevice(String moneyDeclare);


	
}
