/*
 * Manages POS device records and sends text commands to terminals, addressed by serial number
 * (SN), through BaseCmdUtil.sendCmd. When a device reports in, updateDevInfo finds it by SN and
 * pushes, in order: the configuration line from generatorConfigCmd, the catalogue data from
 * synchronizationOrder, the user cards from updateUserInfo on a background thread, and then system
 * options. Online state is tracked through a shared Redis instance: updateHeartBeat writes a
 * timestamp per SN, setDevState compares these timestamps with heartbeatDif and saves the result,
 * and getValidSn returns only devices marked online. Most commands are tab-separated KEY=value
 * lines, and money amounts are multiplied by 100 and rounded to whole units.
 */
package com.zk.pos.biz.impl;

import com.zk.base.util.BaseCmdUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.bll.resources.CmdRouter;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Redis;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.StringUtil;
import com.zk.pos.biz.IPosBatchTimeBiz;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosKeyValueBiz;
import com.zk.pos.biz.IPosMealBiz;
import com.zk.pos.biz.IPosSplitTimeBiz;
import com.zk.pos.biz.IPosStoreDetailBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.dao.IPosDeviceDao;
import com.zk.pos.entity.PosBatchTime;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosKeyValue;
import com.zk.pos.entity.PosMeal;
import com.zk.pos.entity.PosSplitTime;
import com.zk.pos.entity.PosStoreDetail;
import com.zk.pos.entity.PosSystemParam;
import com.zk.pos.entity.PosTransaction;
import com.zk.pos.resources.PosCmdRouter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PosDeviceBiz extends BaseBiz<PosDevice, IPosDeviceDao> implements IPosDeviceBiz {
	public static Logger logger = Logger.getLogger(PosDeviceBiz.class);
	/**
	 * One Redis client shared by all instances; the "ADMS_PUSHDEV_HEARTBEAT_" + SN keys written by
	 * updateHeartBeat and read by setDevState hold epoch milliseconds as text.
	 */
	public static Redis redis = Redis.getInstance();

	/**
	 * Largest gap allowed between now and a device's last heartbeat before setDevState marks it
	 * offline, in milliseconds because it is compared with a System.currentTimeMillis difference.
	 */
	@Value("${pos_device_heartbeatDif}")
	private long heartbeatDif;// 上传数据时长与当前时长时间差

	@Autowired
	private IPosKeyValueBiz posKeyValueBiz;
	@Autowired
	private IPosBatchTimeBiz posBatchTimeBiz;
	@Autowired
	private IPosSystemParamBiz posSystemParamBiz;
	@Autowired
	private IPosSplitTimeBiz posSplitTimeBiz;
	@Autowired
	private IPosMealBiz posMealBiz;
	@Autowired
	private IPosStoreDetailBiz posStoreDetailBiz;
	@Autowired
	private IPosCardManageBiz posCardManageBiz;

	/**
	 * 重启设备
	 * @param ids
	 * @return
	 */
	@Override
	public boolean reboot(String ids) {
		// Ids with no matching device are skipped silently, and the method returns true whatever
		// each send does.
		List<String> snList = getSnsByIds(ids);
		for (String sn : snList) {
			BaseCmdUtil.sendCmd("pos", sn, true, "3", "REBOOT", 60);
		}
		return true;
	}

	/**
	 * 清除pos设备中消费数据、补贴数据、收款数据
	 * @param ids
	 */
	@Override
	public void clearPosData(String ids) {
		List<String> snList = getSnsByIds(ids);
		for (String sn : snList) {
			// Three commands per device clear the consumption, subsidy and cashier logs; the
			// array-driven overload below sends the same commands per option and adds CLEAR
			// SUBSIDYLOG for subsidy.
			BaseCmdUtil.sendCmd("pos", sn, false, "3", "CLEAR POSLOG", 60);
			BaseCmdUtil.sendCmd("pos", sn, false, "3", "CLEAR SIDYLOG", 60);
			BaseCmdUtil.sendCmd("pos", sn, false, "3", "CLEAR FULLVALUE", 60);
		}
	}

	/**
	 * 更新设备信息并下发配置
	 * @param devInfo
	 * @return
	 */
	@Override
	public JSONObject updateDevInfo(JSONObject devInfo) {
		// When no device has the reported SN, only retValue=failed is added and the request JSON
		// is otherwise returned as it came.
		PosDevice posDevice = dao.findUniqueBy("sn", JSONObjectUtil.getFromJson(devInfo, "SN"));
		if (posDevice == null) {
			JSONObjectUtil.setToJson(devInfo, "retValue", "failed");
		} else {
			String sn = posDevice.getSn();
			// The configuration line is queued before CLEAR DATA, and both use a timeout of 20
			// instead of the 60 used by most commands here.
			StringBuilder sb1 = generatorConfigCmd(posDevice);
			BaseCmdUtil.sendCmd("pos", sn, false, "3", sb1.toString(), 20);
			BaseCmdUtil.sendCmd("pos", sn, false, "3", "CLEAR DATA", 20);
			JSONObjectUtil.setToJson(devInfo, "MachineType", posDevice.getUseType());
			JSONObjectUtil.setToJson(devInfo, "SN", sn);
			// Device name, firmware version and push version are copied from the request keys
			// ~DeviceName, fireVer and pushVer onto the loaded entity, together with the current
			// time as last activity.
			posDevice.setDeviceName((JSONObjectUtil.getFromJson(devInfo, "~DeviceName")).toString());
			posDevice.setLastActivityTime(new Date());
			posDevice.setFwVersion((JSONObjectUtil.getFromJson(devInfo, "fireVer")).toString());
			logger.info("set Push Version of posDevice entity ####" + ((JSONObjectUtil.getFromJson(devInfo, "pushVer")).toString()));
			posDevice.setPushVersion((JSONObjectUtil.getFromJson(devInfo, "pushVer")).toString());

			// Catalogue data (fixed prices, time segments, meal types, precision, goods, keys) is
			// queued before the card list, which starts afterwards.
			synchronizationOrder(sn);

			// A one-element final array carries the device id into the anonymous Runnable, so
			// updateDevInfo goes on without waiting for one command per card.
			final String[] ids = new String[1];
			ids[0] = posDevice.getId() + "";
			new Thread(new Runnable() {
				@Override
				public void run() {
					updateUserInfo(ids);
				}
			}).start();
           // 删除设备的卡类型
			String delCardTypeCmd = "DELETE CARDTYPE SortID = 1\n";
			BaseCmdUtil.sendCmd("pos",sn,false,"3",delCardTypeCmd,20);
			// Only the first system parameter row is used; with an empty table get(0) throws.
			PosSystemParam systemParam = posSystemParamBiz.getAll().get(0);
			JSONObjectUtil.setToJson(devInfo, "UseSection", systemParam.getOneSection());
			JSONObjectUtil.setToJson(devInfo, "BackSection", systemParam.getTwoSection());
			logger.info("Before the encryption of SystemPassWord ####");
			// trim drops leading or trailing characters at or below a space that the XOR may
			// produce, so the CardPass value sent can be shorter than six characters.
			String encryptPassword = encryptPassword(systemParam.getSystemPassword());
			encryptPassword = encryptPassword.trim();
			BaseCmdUtil.sendCmd("pos", sn, false, "3", "SET OPTION CardPass=" + encryptPassword + "	", 60);
			logger.info("After the encryption of SystemPassWord ####");
			// The whitelist option sent here matches the branch updateUserInfo uses for this
			// device, so the device checks the same kind of card list it receives.
			if (posDevice.getCheckWhiteList()) {
				BaseCmdUtil.sendCmd("pos", sn, false, "3", "SET OPTION WhiteList=1	", 60);
			} else {
				BaseCmdUtil.sendCmd("pos", sn, false, "3", "SET OPTION WhiteList=0	", 60);
			}

			// ConsumeOrder and MonthAllow are sent only in card model 2; a ConsumeOrder value
			// outside 0 to 3 sends no ConsumeOrder option.
			if (systemParam.getCardModel() == 2) {
				if (0 == (systemParam.getConsumeOrder())) {
					BaseCmdUtil.sendCmd("pos", sn, false, "3", "SET OPTION ConsumeOrder=0	", 60);
				} else if (1 == (systemParam.getConsumeOrder())) {
					BaseCmdUtil.sendCmd("pos", sn, false, "3", "SET OPTION ConsumeOrder=1	", 60);
				} else if (2 == (systemParam.getConsumeOrder())) {
					BaseCmdUtil.sendCmd("pos", sn, false, "3", "SET OPTION ConsumeOrder=2	", 60);
				} else if (3 == (systemParam.getConsumeOrder())) {
					BaseCmdUtil.sendCmd("pos", sn, false, "3", "SET OPTION ConsumeOrder=3	", 60);
				}
				if (systemParam.getMonthAllow()) {
					BaseCmdUtil.sendCmd("pos", sn, false, "3", "SET OPTION MonthAllow=1	", 60);
				} else {
					BaseCmdUtil.sendCmd("pos", sn, false, "3", "SET OPTION MonthAllow=0	", 60);
				}
			}
			BaseCmdUtil.sendCmd("pos", sn, false, "3", "SET OPTION ChineseTraditionalName=1	", 60);
			// Null stamp ids are reported as 0 in the reply, for example a new device with no
			// stored stamps gets PosLogStampId=0.
			JSONObjectUtil.setToJson(devInfo, "PosLogStampId",
					posDevice.getStampId() == null ? 0 : posDevice.getStampId());
			JSONObjectUtil.setToJson(devInfo, "AllowLogStampId",
					posDevice.getAllowStampId() == null ? 0 : posDevice.getAllowStampId());
			JSONObjectUtil.setToJson(devInfo, "FullLogStampId",
					posDevice.getFullStampId() == null ? 0 : posDevice.getFullStampId());
			JSONObjectUtil.setToJson(devInfo, "retValue", "success");
		}
		return devInfo;
	}

    /**
     * 向设备下发人员卡信息
     * @param ids
     */
	@Override
	public void updateUserInfo(String[] ids) {
		// The ids are joined with commas and split again, which gives back the same ids; an empty
		// array leaves the builder empty and deleteCharAt(-1) throws.
		StringBuilder sbIds = new StringBuilder();
		for (String id : ids) {
			sbIds.append(id+",");
		}
		sbIds.deleteCharAt(sbIds.length()-1);
		// 有效且状态正常的卡
		List<PosCardManage> cards = posCardManageBiz.findBy(new String[]{"isValid","cardStatus"}, new Object[]{0,"1"});
		String[] idsArr = sbIds.toString().split(",");
		for (String id : idsArr) {
			PosDevice posDevice = dao.get(Integer.valueOf(id));
			if (null != posDevice) {
				// Whitelist on: every valid active card is sent as UserType=0, whatever its
				// privilege.
				if (posDevice.getCheckWhiteList()) { //白名单开关-开
					for (PosCardManage posCardManage : cards) {
						StringBuffer sb = new StringBuffer();
						sb.append("UPDATE USERINFO SysID="+posCardManage.getSysCardNo()+"	UserID="+posCardManage.getSysCardNo()+"	PIN="+posCardManage.getPersonPin());
						sb.append("	CardNo="+posCardManage.getSysCardNo()+"	Name="+posCardManage.getPersonName()+"	PassWord="+posCardManage.getCardPwd());
						sb.append("	UserType=0	Privage="+posCardManage.getCardPrivage());
						BaseCmdUtil.sendCmd("pos", posDevice.getSn(), false, "3", sb.toString(), 60);
					}
				} else {
					// Whitelist off: cards with status 3, 4 or 5 and privilege 0 go out as
					// UserType=1 entries, and valid cards with privilege 1 or 2 go out as
					// UserType=0; valid privilege-0 cards are not sent. The status query runs
					// again for each device.
					List<String> statusList = new ArrayList<String>();
					statusList.add("3");
					statusList.add("4");
					statusList.add("5");
					List<PosCardManage> lostcards = posCardManageBiz.findIn("cardStatus", statusList);
					for (PosCardManage posCardManage : lostcards) {
						if (posCardManage.getCardPrivage() == 0) {  //消费者黑名单
							StringBuffer sb = new StringBuffer();
							sb.append("UPDATE USERINFO SysID="+posCardManage.getSysCardNo()+"	UserID="+posCardManage.getSysCardNo()+"	PIN="+posCardManage.getPersonPin());
							sb.append("	CardNo="+posCardManage.getSysCardNo()+"	Name="+posCardManage.getPersonName()+"	PassWord="+posCardManage.getCardPwd());
							sb.append("	UserType=1	Privage="+posCardManage.getCardPrivage());
							BaseCmdUtil.sendCmd("pos", posDevice.getSn(), false, "3", sb.toString(), 60);
						}
					}
					for (PosCardManage card : cards) {
						if (card.getCardPrivage() == 1 || card.getCardPrivage() == 2) {
							StringBuffer sb = new StringBuffer();
							sb.append("UPDATE USERINFO SysID="+card.getSysCardNo()+"	UserID="+card.getSysCardNo()+"	PIN="+card.getPersonPin());
							sb.append("	CardNo="+card.getSysCardNo()+"	Name="+card.getPersonName()+"	PassWord="+card.getCardPwd());
							sb.append("	UserType=0	Privage="+card.getCardPrivage());
							BaseCmdUtil.sendCmd("pos", posDevice.getSn(), false, "3", sb.toString(), 60);
						}
					}
				}
			}
		}		
	}
	/**
	 * 发送消费精度到设备
	 * @param moneyDeclare
	 */
	@Override
	public void sendAccuracyToDevice(String moneyDeclare) {
		// Sends the same CASHUNIT option to every device returned by getAll, online or not;
		// synchronizationOrder sends the stored value to a single device.
		List<PosDevice> all = getAll();
		for (PosDevice posDevice : all) {
			if (null !=posDevice) {
				StringBuffer sb = new StringBuffer();
				sb.append("SET OPTION CASHUNIT="+moneyDeclare+"	");
				BaseCmdUtil.sendCmd("pos", posDevice.getSn(), false, "3", sb.toString(), 60);
			}
		}
	}

	/**
	 * 生成设备配置指令
	 * @param posDevice
	 * @return
	 */
	private StringBuilder generatorConfigCmd(PosDevice posDevice) {
		// Builds a single SET OPTION line whose fields depend on useType: 0 adds consumption
		// settings, 1 adds cashier settings and 2 adds AllowUseOK, AddAllow and ZeroAllow. Any
		// other value leaves the builder empty.
		Integer useType = posDevice.getUseType();
		Integer posMode = posDevice.getConsumeMode();
		StringBuilder sb1 = new StringBuilder();
		String operatorCard = "";
		// Flags here count as on when the getter returns any non-null value, whatever that value
		// is, and off only when it returns null.
		if (posDevice.getCheckOperate() != null) {
			operatorCard = "1";
		} else {
			operatorCard = "0";
		}
		if (useType == 0) {
			int conskeap = 0;
			if (posDevice.getIsAccounting() != null) {
				conskeap = 1;
			} else {
				conskeap = 0;
			}
			Double fixMoney = posDevice.getFixAmount();
			sb1.append("SET OPTION CardWitdh=8	MachineType=0	Operatorcard=" + operatorCard + "	");
			// AddAllow and ZeroAllow are added for consumption devices only when the system
			// parameter with id 1 has card model 2.
			boolean doubleCash = posSystemParamBiz.get(1).getCardModel().intValue() == 2;
			if (doubleCash) {
				String addAllow;
				if (posDevice.getIsAdd() != null) {
					addAllow = "1";
				} else {
					addAllow = "0";
				}
				String zeroAllow;
				if (posDevice.getIsClear() != null) {
					zeroAllow = "1";
				} else {
					zeroAllow = "0";
				}
				String sg = "AddAllow=" + addAllow + "	ZeroAllow=" + zeroAllow + "	";

				sb1.append(sg);
			}
			// Mode 1 with a fixed amount of 12.5 gives Consmod=1 FixMoney=1250 TimeSegMod=0.
			// Without an amount it gives TimeSegMod=1 and no FixMoney.
			if (posMode == 1) {
				if (fixMoney != null) {
					sb1.append("Consmod=1	FixMoney=" + (int) Math.round(fixMoney * 100) + "	TimeSegMod=0	ConsKeap="
							+ conskeap + "	");
				} else {
					sb1.append("Consmod=1	TimeSegMod=1	ConsKeap=" + conskeap + "	");
				}
			}
			// 计时
			else if (posMode == 6) {// getIntMode hour,hourPrice money*100

				// Timed mode: with longTime 30 and timePrice 2.4 this gives GetIntmod=30
				// HourPrice=240. Other modes send only Consmod and ConsKeap.
				sb1.append("Consmod=6	GetIntmod=" + posDevice.getLongTime() + "	HourPrice="
						+ Math.round(posDevice.getTimePrice() * 100) + "	ConsKeap=" + conskeap + "	");
			} else {
				sb1.append("Consmod=" + posMode + "	ConsKeap=" + conskeap + "	");
			}

		}
		if (useType == 1) {
			sb1.append("SET OPTION CardWitdh=8	MachineType=1	Operatorcard=" + operatorCard + "	");
			StringBuilder sb2 = new StringBuilder();
			// sb2 carries this device's discount and card maximum, and sb3 sends zeros; cashType 1
			// picks sb2, any other value picks sb3.
			sb2.append("FullType=0	Favourable=" + posDevice.getFavorable() + "	CardMaxMoney=" + posDevice.getMaxAmount()
					+ "	\n");
			StringBuilder sb3 = new StringBuilder();
			sb3.append("FullType=1	Favourable=" + 0 + "	CardMaxMoney=" + 0 + "	\n");
			// Cash mode 1 is the fixed-amount case (FullValueMod=0) and sends fixAmount in
			// hundredths, for example 50.0 gives FullFixVaule=5000. Any other mode sends
			// FullValueMod=1 with no amount.
			if (posDevice.getCashMode() == 1) {
				sb1.append("FullValueMod=0	FullFixVaule=" + Math.round(posDevice.getFixAmount() * 100) + "	");
				if (posDevice.getCashType() == 1) {
					sb1.append(sb2);
				} else {
					sb1.append(sb3);
				}
			} else {
				sb1.append("FullValueMod=1	");
				if (posDevice.getCashType() == 1) {
					sb1.append(sb2);
				} else {
					sb1.append(sb3);
				}
			}
		}
		if (useType == 2) {
			String isPressOk;
			if (posDevice.getIsPressOk() != null) {
				isPressOk = "1";
			} else {
				isPressOk = "0";
			}
			String addAllow;
			if (posDevice.getIsAdd() != null) {
				addAllow = "1";
			} else {
				addAllow = "0";
			}
			String zeroAllow;
			if (posDevice.getIsClear() != null) {
				zeroAllow = "1";
			} else {
				zeroAllow = "0";
			}
			String sg = "SET OPTION CardWitdh=8	MachineType=2	Operatorcard=" + operatorCard + "	" + "AllowUseOK="
					+ isPressOk + "	AddAllow=" + addAllow + "	ZeroAllow=" + zeroAllow + "	\n";
			sb1.append(sg);
		}
		return sb1;
	}

	/**
	 * 对密码进行加密
	 * 
	 * @param password
	 * @return
	 */
	public String encryptPassword(String password) {
		// XORs each of the first six password characters with the matching character of the
		// repeated "KEY" pattern and returns the six results; a password shorter than six
		// characters makes charAt throw, and characters after the sixth are ignored.
		char[] cip = { 'K', 'E', 'Y', 'K', 'E', 'Y' };
		char[] enc = new char[6];
		for (int i = 0; i < 6; i++) {
			enc[i] = (char) (password.charAt(i) ^ cip[i]);
		}
		return String.valueOf(enc);
	}

	@Override
	public JSONArray getValidSn(String sns) {
		// Keeps only SNs whose device exists and whose state is true, as set by setDevState, in
		// the order given; a blank entry in the comma list is looked up like any other.
		String[] snsArr = sns.split(",");
		JSONArray jsonArr = new JSONArray();
		for (String sn : snsArr) {
			PosDevice posDevice = dao.findUniqueByProperty("sn", sn);
			if (null != posDevice && posDevice.getState()) {
				jsonArr.put(sn);
			}
		}
		return jsonArr;
	}

	@Override
	public List<String> getSnsByIds(String ids) {
		// Each comma-separated id must parse as an integer or Integer.valueOf throws
		// NumberFormatException; ids with no row are left out, so the list can be shorter than the
		// input.
		String[] idsArr = ids.split(",");
		List<String> snList = new ArrayList<>();
		for (String id : idsArr) {
			PosDevice posDevice = dao.get(Integer.valueOf(id));
			if (null != posDevice) {
				snList.add(posDevice.getSn());
			}
		}
		return snList;
	}

	/**
	 * 删除设备并通知CMD模块
	 */
	@Override
	public void delDevHandle(String ids) {
		StringBuffer sn = new StringBuffer();
		// SNs are collected before deleteByIds removes the rows. With no matching device the
		// buffer stays empty and substring(0, -1) throws.
		List<PosDevice> devList = dao.findIn("id", StringUtil.stringToList(ids));
		for (PosDevice dev : devList) {
			sn.append(dev.getSn() + ",");
		}
		deleteByIds(ids.split(","));
		new PosCmdRouter().delDevInfo(sn.toString().substring(0, sn.length() - 1));
	}

	/**
	 * 清除数据指令
	 * @param ids
	 * @return
	 */
	@Override
	public boolean clearData(String ids) {
		List<String> snList = getSnsByIds(ids);
		for (String sn : snList) {
			BaseCmdUtil.sendCmd("pos", sn, false, "3", "CLEAR DATA", 60);
		}

		return true;
	}

	/**
	 * 通知清除cmd模块中关于该设备的指令记录
	 * @param sn
	 */
	@Override
	public void clearCmdCache(String sn) {
		try {
			// Both a reply other than "SUCCESS" and any exception thrown by the router are
			// rethrown wrapped in a RuntimeException.
			CmdRouter router = new CmdRouter();
			JSONObject snJson = new JSONObject().put("SN", sn);
			String retValue = router.delRedisCmd(snJson);
			if (!"SUCCESS".equals(retValue)) {
				throw new ZKBusinessException("400", "router delRedisCmd error");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 删除cmd未实现指令
	 */
	@Override
	public void delUnrealizedAdmsDevice(String sn) {
		dao.delOrder(sn);
	}

	/**
	 * 清除设备数据
	 * @param posDevice
	 * @param optArray
	 */
	@Override
	public void clearPosData(PosDevice posDevice, String[] optArray) {
		// Options other than consumer, subsidy and cashier are ignored, and a repeated option
		// sends its commands again.
		List<String> optList = Arrays.asList(optArray);
		String sn = posDevice.getSn();
		JSONObject snJson = new JSONObject();
		JSONObjectUtil.setToJson(snJson, "SN", sn);
		for (String opt : optList) {
			if (opt.equals("consumer")) {
				BaseCmdUtil.sendCmd("pos", sn, false, "3", "CLEAR POSLOG", 60);
			} else if (opt.equals("subsidy")) {
				BaseCmdUtil.sendCmd("pos", sn, false, "3", "CLEAR SIDYLOG", 60);
				BaseCmdUtil.sendCmd("pos", sn, false, "3", "CLEAR SUBSIDYLOG", 60);
			} else if (opt.equals("cashier")) {
				BaseCmdUtil.sendCmd("pos", sn, false, "3", "CLEAR FULLVALUE", 60);
			}
		}
	}

	/**
	 * 遍历餐类
	 * @param sn
	 */
	public void updateMealType(String sn) {
		// Hands every meal record to posMealBiz.sendInfo; unlike synchronizationOrder, it does not
		// check availability first.
		List<PosMeal> list = posMealBiz.getAll();
		for (PosMeal posMeal : list) {
			posMealBiz.sendInfo(posMeal);
		}
	}

	/**
	 * 遍历餐次
	 * @param sn
	 */
	public void updateTimeseg(String sn) {
		// Sends one TIMESEG line per valid segment, with times as HHmm, for example a start at
		// 11:30 becomes Start=1130; synchronizationOrder builds the same line.
		List<PosBatchTime> list1 = posBatchTimeBiz.getAll();
		for (PosBatchTime posBatchTime : list1) {
			if (posBatchTime.getIsValid()) {
				StringBuilder sb = new StringBuilder();
				sb.append("UPDATE TIMESEG SegID=" + posBatchTime.getCode() + "	TsID=" + posBatchTime.getTsId()
						+ "	Start=" + DateUtils.dateToString(posBatchTime.getStartTime(), "HHmm"));
				sb.append("	End=" + DateUtils.dateToString(posBatchTime.getEndTime(), "HHmm"));
				sb.append("\n");
				BaseCmdUtil.sendCmd("pos", sn, false, "3", sb.toString(), 60);
			}
		}
	}

	// 将设备下所有定值信息进行同步.
	@Override
	public void updateFixed(String sn) {
		// Passes every split-time record to posSplitTimeBiz.sendInfo without the validity check
		// synchronizationOrder applies.
		List<PosSplitTime> list = posSplitTimeBiz.getAll();
		for (PosSplitTime posSplitTime : list) {
				posSplitTimeBiz.sendInfo(posSplitTime);
		}
	}

	/**
	 * 遍历快捷键
	 * @param sn
	 */
	public void updateKeyValue(String sn) {
		// Passes every key record to posKeyValueBiz.sendInfo.
		List<PosKeyValue> list = posKeyValueBiz.getAll();
		for (PosKeyValue posKeyValue : list) {
			posKeyValueBiz.sendInfo(posKeyValue);
		}
	}

	/**
	 * 从pos端获取table中的数据
	 *
	 * @param posDevice
	 * @param tabName
	 */
	@Override
	public void getTableDataFromDev(PosDevice posDevice, String tabName, String timeName, Date startDate) {
		// Sends "CHECK " plus the table name, for example CHECK POSLOG; the timeout 100*60*100
		// equals 600000, ten thousand times the 60 used for ordinary commands.
		String cmd = "CHECK " + tabName;
		BaseCmdUtil.sendCmd("pos", posDevice.getSn(), false, "3", cmd, 100 * 60 * 100);
	}

	/**
	 * 修改pos端table中的数据
	 *
	 * @param tableName
	 * @param params
	 */
	public void updateTableDataFromDev(PosDevice posDevice, String tableName, Map<String, String> params) {
		// Builds "UPDATE T k1=v1 k2=v2" with spaces and then drops the final space. Pairs follow
		// the map's iteration order, and an empty map leaves just "UPDATE T".
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE " + tableName + " ");
		for (String key : params.keySet()) {
			sb.append(key + "=" + params.get(key) + " ");
		}
		sb.deleteCharAt(sb.length() - 1);
		BaseCmdUtil.sendCmd("pos", posDevice.getSn(), false, "3", sb.toString(), 100 * 60 * 100);
	}

	/**
	 * 删除pos设备中的数据
	 *
	 * @param posDevice
	 * @param tableName
	 * @param id
	 * @param value
	 */
	public void deleteTableDataFromDev(PosDevice posDevice, String tableName, String id, String value) {
		StringBuffer sb = new StringBuffer();
		// Builds "DELETE " + table + " " + id + "=" + value, for example DELETE USERINFO PIN=7,
		// using the same long timeout as the other table commands.
		sb.append("DELETE " + tableName + " " + id + "=" + value);
		BaseCmdUtil.sendCmd("pos", posDevice.getSn(), false, "3", sb.toString(), 100 * 60 * 100);
	}

	/**
	 * 据据ids获取到相对应的对象列表
	 * @param hallIds
	 * @return
	 */
	@Override
	public List<PosDevice> getDeviceIdByHallId(String hallIds) {
		// The hallIds string is passed to the DAO unchanged.
		return dao.getDeviceIdByHallId(hallIds);
	}

	/**
	 * 同步数据到设备
	 * @param sn
	 */
	@Override
	public void synchronizationOrder(String sn) {
		//同步固定金额消费
		List<PosSplitTime> posSplitTimeList = posSplitTimeBiz.getAll();
		// Only valid fixed-price periods are sent. A price of 3.5 becomes Price=350, and start and
		// end times are sent as HHmm.
		for (PosSplitTime posSplitTime : posSplitTimeList) {
			if (posSplitTime.getIsValid()) {
				StringBuffer sb = new StringBuffer();
				sb.append("UPDATE FIXED TsID=" + posSplitTime.getCode() + "	Start="
						+ DateUtils.dateToString(posSplitTime.getStartTime(), "HHmm") + "	End="
						+ DateUtils.dateToString(posSplitTime.getEndTime(), "HHmm") + "	Price="
						+ Math.round(posSplitTime.getFixedMoney() * 100) + "\n");
				BaseCmdUtil.sendCmd("pos", sn, false, "3", sb.toString(), 60);
			}
		}
		// 同步餐次
		List<PosBatchTime> posBatchTimeList = posBatchTimeBiz.getAll();
		// Only valid time segments are sent, each with its SegID and TsID.
		for (PosBatchTime posBatchTime : posBatchTimeList) {
			if (posBatchTime.getIsValid()) {
				StringBuffer sb = new StringBuffer();
				sb.append("UPDATE TIMESEG SegID=" + posBatchTime.getCode() + "	TsID=" + posBatchTime.getTsId()
						+ "	Start=" + DateUtils.dateToString(posBatchTime.getStartTime(), "HHmm"));
				sb.append("	End=" + DateUtils.dateToString(posBatchTime.getEndTime(), "HHmm"));
				sb.append("\n");
				BaseCmdUtil.sendCmd("pos", sn, false, "3", sb.toString(), 60);
			}
		}
		//同步餐类
		List<PosMeal> posMealList = posMealBiz.getAll();
		// Only available meal types are sent; each line ends with two newlines, one added in the
		// format string and one appended after it.
		for (PosMeal posMeal : posMealList) {
			if (posMeal.getAvailable() ) {
				StringBuffer sb = new StringBuffer();
				sb.append("UPDATE MEALTYPE Mlid=" + posMeal.getCode() + "	Name=" + posMeal.getName() + "	Start="
						+ DateUtils.dateToString(posMeal.getStartTime(), "HHmm") + "	End="
						+ DateUtils.dateToString(posMeal.getEndTime(), "HHmm") + "\n");
				sb.append("\n");
				BaseCmdUtil.sendCmd("pos", sn, false, "3", sb.toString(), 60);
			}
		}
		// Failing to read or send the money precision is only printed, so the goods and key sync
		// below still run.
		try {
			// 消费精度
			String moneyDeclare = posSystemParamBiz.getPosSystemParam().getMoneyDeclare();
			if (StringUtils.isNotEmpty(moneyDeclare)) {
				StringBuffer sb = new StringBuffer();
				sb.append("SET OPTION CASHUNIT="+moneyDeclare+"	");
				BaseCmdUtil.sendCmd("pos", sn, false, "3", sb.toString(), 60);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 同步商品信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Goods run on their own thread, so synchronizationOrder returns before they are
				// queued. Bc is added only when a brand code exists, and a price of 8.0 becomes
				// Price=800.
				List<PosStoreDetail> posStoreDetailList = posStoreDetailBiz.getAll();
				for (PosStoreDetail posStoreDetail : posStoreDetailList) {
					StringBuffer sb = new StringBuffer();
					sb.append("UPDATE STOREINFO StoreNo=" + posStoreDetail.getCode() + "	Name=" + posStoreDetail.getName());
					if (null != posStoreDetail.getBrandCode()) {
						sb.append("	Bc=" + posStoreDetail.getBrandCode());
					}
					sb.append("	Price=" + Math.round(posStoreDetail.getPrice() * 100) + "	agio="
							+ posStoreDetail.getSale() + "\n");
					BaseCmdUtil.sendCmd("pos", sn, false, "3", sb.toString(), 60);
				}
			}
		}).start();
		
		// 同步快捷键
		List<PosKeyValue> posKeyValueList = posKeyValueBiz.getAll();
		// Every key is sent with no validity filter; a price of 1.5 becomes Price=150.
		for (PosKeyValue posKeyValue : posKeyValueList) {
				StringBuffer sb = new StringBuffer();
				sb.append("UPDATE PRESSKEY KeyID=" + posKeyValue.getCode() + "	Price="+Math.round(posKeyValue.getPrice()*100) + "\n");
				BaseCmdUtil.sendCmd("pos", sn, false, "3", sb.toString(), 60);
		}
	}

	/**
	 * 获取所有非删除的Device对象
	 */
	@Override
	public List<PosDevice> getValidDevices() {
		return dao.getValidDevices();
	}

	@Override
	public void changeUseType(PosDevice posDevice) {

	}

	@Override
	public void changeUseMachine(PosDevice posDevice) {

	}

	@Override
	public void sendAllowance(PosDevice posDevice) {

	}

	/**
	 * 根据SN号获取对应的指令条数
	 * @param sn
	 * @return
	 */
	@Override
	public String getCmdCounts(String sn) {
		// 转义单引号，防止拼接SQL时被注入
		String safeSn = StringUtils.replace(sn, "'", "''");
		// Doubling single quotes turns "a'b" into "a''b" before String.format places it in the SQL
		// template named pos.posDeviceBiz.getCmdCounts. The first row of the result is returned as
		// text, so an empty result throws.
		List<?> list = this.findBySQL(String.format(SQLUtil.getSQL("pos.posDeviceBiz.getCmdCounts"), safeSn));
		return list.get(0).toString();
	}

	/**
	 * 判断流水号（SerialNo）是否完整
	 * @param list
	 * @return
	 */
	@Override
	public boolean findRecordIsComplete(List<PosTransaction> list) {
		// Checks the first and last records against the list size, so the list must already be
		// ordered by serial number. For example, serials 5 to 9 in a list of 5 give 9-5+1=5, which
		// is complete. An empty list throws before the try block.
		PosTransaction firstRecord=list.get(0);
		PosTransaction lastRecord=list.get(list.size()-1);
		boolean isComplete =false;
		try {
			// Any exception thrown while comparing, such as one from a missing serial number, is
			// logged and the method returns false.
			if((lastRecord.getDevSerialNum()-firstRecord.getDevSerialNum()+1) ==list.size()){
				isComplete =true;
			}
		} catch (Exception e) {
			logger.error("###Appearing the SerialNo of device is null,Device SN is###"+ firstRecord.getDevSn());
			logger.error("Exception#####"+e.getMessage());
			
		}
		return isComplete;

	}

	/**
	 * 设置设备在线状态
	 */
	@Override
	public void setDevState() throws Exception {
		//设备心跳map
		Set<String> devSnSet = redis.smembers("ALL_ADMS_PUSHDEV_SN");
		// With no SNs in the Redis set the method returns without changing or saving any device.
		if (devSnSet != null && devSnSet.size() > 0) {
			//设备状态
			Map<String, Boolean> devSnStateMap = new HashMap<String, Boolean>();
			for (Iterator<String> iterator = devSnSet.iterator(); iterator.hasNext();) {
				String sn = iterator.next();
				String tempHeartBeat = redis.get("ADMS_PUSHDEV_HEARTBEAT_" + sn);
				// A missing heartbeat counts as 0, so that device is always more than heartbeatDif
				// old and is marked offline.
				long heartbeat = tempHeartBeat != null ? Long.valueOf(tempHeartBeat) : 0;
				if (System.currentTimeMillis() - heartbeat > heartbeatDif) {
					devSnStateMap.put(sn, false);
				} else {
					devSnStateMap.put(sn, true);
				}
			}
			List<PosDevice> posDevices = getAll();
			if (posDevices != null && posDevices.size() > 0) {
				for (int i = 0; i < posDevices.size(); i++) {
					PosDevice posDevice = posDevices.get(i);
					// Devices whose SN is not in the Redis heartbeat set are set offline rather
					// than left as they were.
					if (devSnStateMap.get(posDevice.getSn()) != null) {
						posDevice.setState(devSnStateMap.get(posDevice.getSn()));
					} else {
						posDevice.setState(false);
					}
				}
			}
			// All devices from getAll are saved together, whether or not their state changed.
			save(posDevices);
		}

	}
	@Override
	public void updateHeartBeat(PosDevice device) {
		// Stores the current epoch milliseconds as text under the same key prefix setDevState
		// reads.
		redis.set("ADMS_PUSHDEV_HEARTBEAT_"+device.getSn(), System.currentTimeMillis()+"");
		
	}
	
	
	/**
	 * 超出License限制数量则抛出异常提示用户
	 */
	@Override
	public void checkLicense() {
		//判断设备是否超过授权数量
		int devCount = Integer.valueOf(find("select count(id) from PosDevice").get(0).toString());
		// Adds 1 to the current count, so the license is checked for the device about to be added;
		// the OVER message shows the count before adding.
		LicenseCheckUtil.ResultCode resultCode = LicenseCheckUtil.isCountOutRangePos(devCount+1);
		if (LicenseCheckUtil.ResultCode.SUCCESS.equals(resultCode)) {
			return;
		} else if (LicenseCheckUtil.ResultCode.OVER.equals(resultCode)) {
			String msg = String.format(PageUtil.i18n("${pos_dev_outNumber}"), devCount);
			throw new ZKBusinessException(msg);
		} else if (LicenseCheckUtil.ResultCode.TRIALEXPIRED == resultCode) {
			throw new ZKBusinessException("${common_license_trialExpired}");
		} else if (LicenseCheckUtil.ResultCode.EXPIRED == resultCode) {
			throw new ZKBusinessException("${common_license_expired}");
		} else if (LicenseCheckUtil.ResultCode.UNAUTH == resultCode) {
			throw new ZKBusinessException("${auth_license_noLicense}");
		}  else {
			throw new ZKBusinessException("${auth_license_checkError}");
		}
	}

	@Override
	public PosDevice getByDevSn(String sn) {
		// Returns the first match, or null when no device has this SN.
		List<PosDevice> list = dao.getByDevSn(sn);
		PosDevice posDevice = null;
		if (list.size()>0) {
			 posDevice = list.get(0);
		} 
		return  posDevice;
	}

	@Override
	public void sendNameToWhilteDevice(String sn, String name, String pin) {
		// Sends a user entry with only SysID (the pin) and Name; a tab is placed before the final
		// newline.
		String cmd = "UPDATE USERINFO SysID="+pin+"	Name="+name+"	\n";
		BaseCmdUtil.sendCmd("pos", sn, false, "3", cmd, 60);
	}
	
}
