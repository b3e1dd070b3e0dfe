/*
 * Drives the card management action end to end through call() from PosTestSupport, checking its
 * replies, the stored PosCardManage rows, the transaction records and the USERINFO commands queued
 * per device in Redis. Helpers build a department on first use, people with or without a personnel
 * card, card kinds with money limits, cards in a chosen status and privilege, and devices with or
 * without whitelist checking. Reader commands come back Base64-encoded in a JSON url field, which
 * command() decodes for plain-text comparison. Random system card numbers and unique() codes keep
 * rows apart in the shared database.
 */
package com.zk.pos.card;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.Redis;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pos.PosTestSupport;
import com.zk.pos.biz.IPosCardManageBiz;
import com.zk.pos.biz.IPosSystemParamBiz;
import com.zk.pos.biz.IPosTransactionCardBiz;
import com.zk.pos.dao.IPosLogRecordDao;
import com.zk.pos.entity.PosCardKind;
import com.zk.pos.entity.PosCardManage;
import com.zk.pos.entity.PosDevice;
import com.zk.pos.entity.PosSystemParam;
import com.zk.pos.entity.PosTransactionCard;
import com.zk.pos.init.PosDeviceInit;
import com.zk.pos.util.PosConstUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.support.TransactionTemplate;

/** Card management (J47-J62): card reader commands and replies, issuing, money, loss and return of cards. */
class PosCardManageTest extends PosTestSupport {

	/**
	 * Action name passed as the first argument to every call() in this class.
	 */
	private static final String A = "posCardManageAction";

	@Autowired
	private IPosCardManageBiz cardBiz;
	@Autowired
	private IPosTransactionCardBiz recordBiz;
	@Autowired
	private IPersCardBiz persCardBiz;
	@Autowired
	private IPosSystemParamBiz paramBiz;

	/**
	 * JUnit makes a new instance for each test by default, so each test gets its own department;
	 * card() reads its id and name, so person() must run before card().
	 */
	private PersDepartment dept;

	/**
	 * The personnel card number is the lower-cased pin, the same number card() gives the POS card.
	 * Edit checks a new card number against the personnel card (j50), so the two must match.
	 */
	private PersPerson person(boolean withPersCard) {
		if (dept == null) {
			dept = new PersDepartment();
			dept.setCode(unique("CD"));
			dept.setName(dept.getCode() + " dept");
			save(dept);
		}
		PersPerson p = new PersPerson();
		p.setPin(unique("cp"));
		p.setName("N" + p.getPin());
		p.setLastName("L");
		p.setDept(dept);
		save(p);
		if (withPersCard) {
			PersCard pc = new PersCard();
			pc.setCardNo(p.getPin().toLowerCase());
			pc.setCardType((short) 0);
			pc.setPerson(p);
			save(pc);
		}
		return p;
	}

	/**
	 * Lower and upper money bounds are what moneyLimit, checkTopUp and loadCard test against; a
	 * max of 0 is used where a test needs no limit.
	 */
	private PosCardKind kind(double less, double max, int useDate) {
		PosCardKind k = cardKind(useDate);
		k.setLessMoney(less);
		k.setMaxMoney(max);
		save(k);
		return k;
	}

	/**
	 * nextInt excludes the upper bound, so the value always fits an int below Integer.MAX_VALUE;
	 * random draws make a clash with another row's system card number unlikely but not impossible.
	 */
	private static int sys() {
		return ThreadLocalRandom.current().nextInt(100000000, 2000000000);
	}

	/** A valid card row as issued earlier (privilege 0 with kind, or 1/2 without). */
	private PosCardManage card(PersPerson p, int privilege, String status, PosCardKind k, double balance) {
		// isValid 0 marks the row as live; j47 shows a row with isValid 1 drops out of the list.
		// Two cards for one person share the card number, as in j57 and j58.
		PosCardManage c = new PosCardManage();
		c.setCardNo(p.getPin().toLowerCase());
		c.setSysCardNo(sys());
		c.setIsValid(0);
		c.setCardStatus(status);
		c.setCardPrivage(privilege);
		c.setPosCardKind(k);
		c.setBlance(balance);
		c.setCardCost(2d);
		c.setMngCost(0d);
		c.setCardPwd("123456");
		c.setPassword("1111");
		c.setCardSerialNum(1);
		c.setIssueDate(new Date());
		c.setPersonId(p.getId());
		c.setPersonPin(p.getPin());
		c.setPersonName(p.getName());
		c.setDeptId(dept.getId());
		c.setDeptName(dept.getName());
		save(c);
		return c;
	}

	/**
	 * Devices saved without the whitelist flag by other tests in the shared database since start get it
	 * as at start-up (J2), else every job that walks all devices stops on them.
	 */
	@BeforeEach
	void backFillWhiteListFlags() {
		// Runs before every test in this class.
		new PosDeviceInit().getInitDBData();
	}

	/**
	 * The flag decides which command a device gets: in j50 an issued card reaches a whitelist
	 * device as UPDATE USERINFO and another device as DELETE USERINFO, while in j57 a lost card is
	 * deleted from whitelist devices and updated with UserType=1 elsewhere.
	 */
	private PosDevice device(boolean whiteList) {
		PosDevice d = new PosDevice();
		d.setSn(unique("CARDSN"));
		d.setDevAlias(d.getSn());
		d.setCheckWhiteList(whiteList);
		d.setUseType(0);
		d.setConsumeMode(1);
		d.setState(true);
		save(d);
		return d;
	}

	/**
	 * The 0 to -1 range reads the whole Redis list. Only USERINFO commands are kept, so tests
	 * index them by their position in that list.
	 */
	private static List<String> cmds(PosDevice d) {
		return Redis.getInstance().lrange("PUSH_COMMON_CMD_" + d.getSn(), 0, -1).stream()
				.filter(c -> c.contains("USERINFO")).collect(Collectors.toList());
	}

	/** hideColumn:money:balance of the records of a card, in order. */
	private List<String> records(PosCardManage c) {
		// Each record is reduced to a short text so a whole card history compares as a list; j50
		// expects "6:20.5:20.5" then "7:5.0:20.5" after an issue with card cost 5.
		return recordBiz.findBy(new String[] { "sysCardNo" }, new Object[] { c.getSysCardNo() }, "id", true).stream()
				.map(r -> r.getHideColumn() + ":" + r.getMoney() + ":" + r.getBalance()).collect(Collectors.toList());
	}

	private static String command(Result r) throws Exception {
		// The reply body is JSON whose url field holds Base64 text; decoding it gives the reader
		// command, e.g. "CMD=3&Key=...".
		return new String(Base64.getDecoder().decode(new JSONObject(r.body).getString("url")));
	}

	/** The card key the code derives from the system password. */
	private String systemKey() {
		// The system password is turned into ASCII codes and written in hex; commands must carry
		// this as Key whenever no other password is given.
		return PosConstUtil.toHexString(PosConstUtil.stringToAscii(param().getSystemPassword()));
	}

	private PosSystemParam param() {
		// Tests assume at least one system parameter row exists and use the first.
		return paramBiz.getAll().get(0);
	}

	/** The message of key, which must exist. */
	private static String text(String key) {
		String text = ApplicationContextUtil.getValue(key);
		// Fails when the lookup hands back the key itself, so no test compares against an
		// unresolved message name.
		assertNotEquals(key, text);
		return text;
	}

	private static String msg(String body) throws Exception {
		return new JSONObject(body).getString("msg");
	}

	/**
	 * Two cards for one person: only the live one is listed, and filtering by the retired card's
	 * own number still gives total 0.
	 */
	@Test
	void j47ListsValidCardsFilteredBySysCardNo() throws Exception {
		PersPerson p = person(true);
		PosCardManage valid = card(p, 0, "1", kind(0, 0, 0), 5);
		PosCardManage retired = card(p, 0, "5", null, 0);
		retired.setIsValid(1);
		save(retired);
		JSONObject page = new JSONObject(call(A, "getAll", "pager.pageSize", "10", "pager.posStart", "0",
				"filter:posCardManage.sysCardNo", valid.getSysCardNo().toString()).body);
		assertEquals(1, page.getInt("total"));
		assertEquals(valid.getId().intValue(), page.getJSONArray("rows").getJSONObject(0).getInt("id"));
		assertEquals(0, new JSONObject(call(A, "getAll", "pager.pageSize", "10", "pager.posStart", "0",
				"filter:posCardManage.sysCardNo", retired.getSysCardNo().toString()).body).getInt("total"));
	}

	@Test
	void j48ExportsIssuedCardsWithTexts() throws Exception {
		PosCardManage c = card(person(true), 0, "3", kind(0, 0, 0), 5);
		Result r = call(A, "export", "queryConditions", "&filter:posCardManage.sysCardNo=" + c.getSysCardNo());
		// The workbook bytes arrive in a String; ISO-8859-1 maps each char 0..255 back to one
		// byte, which rebuilds the xlsx data.
		try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(r.body.getBytes(StandardCharsets.ISO_8859_1)))) {
			// getLastRowNum is zero-based, so 1 means a header row plus exactly the one filtered
			// card.
			assertEquals(1, book.getSheetAt(0).getLastRowNum());
			String row = "";
			// Cells are joined with "|" so the lost-card text must fill a whole cell; status "3"
			// is exported as that text and the kind as the general card text.
			for (org.apache.poi.ss.usermodel.Cell cell : book.getSheetAt(0).getRow(1)) {
				row += cell.toString() + "|";
			}
			assertTrue(row.contains("|" + text("pos_op_lostCard") + "|") && row.contains(text("pos_card_generalCard")), row);
		}
	}

	@Test
	void j49ReaderCommandsAndCardIdentified() throws Exception {
		// A given cardPwd becomes the Key in the same hex form systemKey builds; without it the
		// Key is the system key.
		assertTrue(command(call(A, "getLoadCardUrl", "cardPwd", "abc")).startsWith("CMD=3&Key=616263&MainSec="));
		assertTrue(command(call(A, "getLoadCardUrl")).startsWith("CMD=3&Key=" + systemKey() + "&"));
		assertEquals("CMD=7&DCCK=**&DLK=**&DPK=**&DULK=**&UserData=**", command(call(A, "getLoadCardNoUrl")));
		assertEquals(text("pos_error_message_1"), new JSONObject(call(A, "getErrorMsg").body).getString("errorMsg"));
		PosCardKind k = kind(0, 0, 0);
		PosCardManage c = card(person(true), 0, "1", k, 12.5);
		// CardSerial carries a trailing tab. Reader money is in hundredths: Banlance 1250 reads
		// back as cardSolde 12.5 and PosMoney_Sub 300 as subBlance 3.0. CardType is sent as the
		// kind code while the reply's cardType is the kind id.
		JSONObject read = new JSONObject(call(A, "loadCard", "CardSerial", c.getCardNo() + "\t", "SysID", c.getSysCardNo().toString(),
				"CardType", k.getCode().toString(), "Banlance", "1250", "PosMoney_Sub", "300", "UserPwd", "1111",
				"StartDate", "20240101", "CardMark", "4").body);
		assertEquals(c.getId().toString(), read.getString("id"));
		assertEquals(c.getPersonPin(), read.getString("pin"));
		assertEquals(12.5, read.getDouble("cardSolde"));
		assertEquals(3.0, read.getDouble("subBlance"));
		assertEquals(k.getName(), read.getString("cardICcard"));
		assertEquals(k.getId().intValue(), read.getInt("cardType"));
		assertEquals(c.getCardNo(), read.getString("cardNo"));
	}

	@Test
	void j50IssueCardsWritesThemAndSendsWhiteList() throws Exception {
		PosDevice white = device(true), other = device(false);
		PosCardKind k = kind(0, 100, 0);
		PersPerson withCard = person(true), without = person(false);
		int sysNo = sys();
		// A retired management card still holds its number: autoSysCardNum must propose a maxNo
		// above it.
		int used = card(person(true), 1, "5", null, 0).getSysCardNo();
		assertTrue(new JSONObject(call(A, "autoSysCardNum").body).getInt("maxNo") > used);
		String write = command(call(A, "getEditCardUrl", "cardPrivage", "0", "passWord", "1234", "cardNo", "" + sysNo,
				"blance", "20.5", "cardType", k.getId().toString(), "subBlance", "1"));
		// The card model picks the command: model 1 writes CMD=1 with ByteCheck A5, any other
		// CMD=11 with ByteCheck A8.
		String model = param().getCardModel() == 1 ? "CMD=1&ByteCheck=A5&" : "CMD=11&ByteCheck=A8&";
		// blance 20.5 becomes Money=2050 in hundredths, and CardType is the kind code, not the id
		// sent.
		assertTrue(write.startsWith(model + "Key=" + systemKey() + "&OverPwd=1234&CardNo=" + sysNo + "&Money=2050&CardType="
				+ k.getCode() + "&StartDate="), write);
		// For privilege 1 the command carries Money=0 and CardType=255 whatever kind id is sent.
		assertTrue(command(call(A, "getEditCardUrl", "cardPrivage", "1", "passWord", "1", "cardNo", "" + sysNo, "blance", "0",
				"cardType", k.getId().toString(), "subBlance", "0")).contains("&Money=0&CardType=255&"));
		// true here for a person without a POS card; the last tests expect false for a person who
		// holds one.
		assertTrue(call(A, "isPersPersonExist", "id", withCard.getId().toString(), "name", "x").body.equals("true"));
		Result r = call(A, "edit", "id_personId", withCard.getId().toString(), "entity.cardNo", withCard.getPin().toLowerCase(),
				"entity.sysCardNo", "" + sysNo, "entity.posCardKind.id", k.getId().toString(), "entity.cardPrivage", "0",
				"entity.blance", "20.5", "entity.cardCost", "5", "entity.mngCost", "0", "entity.password", "1234", "subBlance", "0");
		assertEquals("ok", new JSONObject(r.body).getString("ret"));
		PosCardManage issued = cardBiz.getBySysCardNo(sysNo);
		assertEquals("1", issued.getCardStatus());
		assertEquals(withCard.getPin(), issued.getPersonPin());
		assertEquals(dept.getName(), issued.getDeptName());
		// The stored card password is the system password, not the 1234 sent as entity.password.
		assertEquals(param().getSystemPassword(), issued.getCardPwd());
		assertEquals(Arrays.asList("6:20.5:20.5", "7:5.0:20.5"), records(issued));
		assertTrue(cmds(white).get(0).startsWith("UPDATE USERINFO SysID=" + sysNo + "\tUserID=" + sysNo + "\tPIN=" + withCard.getPin()));
		// The device without whitelist checking gets only a DELETE for the new number.
		assertEquals(Arrays.asList("DELETE USERINFO SysID=" + sysNo), cmds(other));
		int sysNo2 = sys();
		// This person has no personnel card. The upper-case NEW prefix is refused with diffCardNo
		// and no personnel card is created; the all-lower-case number in the next call is
		// accepted.
		r = call(A, "edit", "id_personId", without.getId().toString(), "entity.cardNo", "NEW" + without.getPin(),
				"entity.sysCardNo", "" + sysNo2, "entity.posCardKind.id", k.getId().toString(), "entity.cardPrivage", "0",
				"entity.blance", "0", "entity.cardCost", "0", "entity.mngCost", "0", "entity.password", "1", "subBlance", "0");
		assertEquals(text("pos_error_message_diffCardNo"), msg(r.body));
		assertTrue(persCardBiz.findBy("person.id", without.getId()).isEmpty());
		r = call(A, "edit", "id_personId", without.getId().toString(), "entity.cardNo", "new" + without.getPin().toLowerCase(),
				"entity.sysCardNo", "" + sysNo2, "entity.posCardKind.id", k.getId().toString(), "entity.cardPrivage", "2",
				"entity.blance", "0", "entity.cardCost", "0", "entity.mngCost", "0", "entity.password", "1", "subBlance", "0");
		assertEquals("ok", new JSONObject(r.body).getString("ret"));
		// A privilege 2 card is stored without a kind even though a kind id is sent, and writes a
		// single zero record.
		assertNull(cardBiz.getBySysCardNo(sysNo2).getPosCardKind());
		assertEquals(Arrays.asList("17:0.0:0.0"), records(cardBiz.getBySysCardNo(sysNo2)));
		// The second USERINFO command on the non-whitelist device is the one for this card and
		// carries Privage=2.
		assertTrue(cmds(other).get(1).endsWith("UserType=0\tPrivage=2"));
	}

	@Test
	void j51TopUpWritesCashRecharge() throws Exception {
		PosCardManage c = card(person(true), 0, "1", kind(0, 100, 0), 10);
		String sysNo = c.getSysCardNo().toString();
		// Reader balance 1000 is 10.00; adding 15 stays under the kind's max of 100, so the top-up
		// is allowed.
		assertEquals("true", call(A, "checkTopUp", "mode", "topUp", "SysID", sysNo, "money", "15", "Banlance", "1000").body);
		assertTrue(command(call(A, "getTopUpUrl", "money", "15")).startsWith("CMD=4&Key=" + systemKey() + "&Money=1500&"));
		// With money 15 (1500 hundredths) and PosMoney_Sub 1000 the command carries Money=-500.0,
		// which is 1000 minus 1500.
		assertTrue(command(call(A, "getA8TopUpUrl", "money", "15", "PosMoney_Sub", "1000")).contains("&Money=-500.0&PosMoneySub=1000.0&"));
		assertEquals("true", call(A, "topUp", "mode", "topUp", "SysID", sysNo, "money", "15", "CardMark", "2", "Banlance", "2500").body);
		// The stored balance becomes 25.0, matching Banlance 2500 after the top-up.
		assertEquals(25.0, cardBiz.get(c.getId()).getBlance());
		PosTransactionCard record = recordBiz.findBy("sysCardNo", c.getSysCardNo()).get(0);
		assertEquals("1:15.0:25.0:0:0", record.getHideColumn() + ":" + record.getMoney() + ":" + record.getBalance() + ":"
				+ record.getCardCashType() + ":" + record.getRechargeType());
		// With 25.0 stored, a reader balance of 2600 answers true and 2500 answers false.
		assertEquals("true", call(A, "isTopUpSucess", "SysID", sysNo, "Banlance", "2600").body);
		assertEquals("false", call(A, "isTopUpSucess", "SysID", sysNo, "Banlance", "2500").body);
	}

	@Test
	void j52RefundTakesMoneyFromCard() throws Exception {
		PosCardManage c = card(person(true), 0, "1", kind(0, 100, 0), 25);
		String sysNo = c.getSysCardNo().toString();
		assertEquals("true", call(A, "checkTopUp", "mode", "refund", "SysID", sysNo, "money", "5", "Banlance", "2500").body);
		// A refund writes a negative amount: 5 becomes Money=-500.
		assertTrue(command(call(A, "getRefundUrl", "money", "5")).startsWith("CMD=4&Key=" + systemKey() + "&Money=-500&"));
		assertTrue(command(call(A, "getA8RefundUrl", "money", "5", "Banlance", "100", "PosMoney_Sub", "800")).startsWith("CMD=10&"));
		assertEquals("true", call(A, "topUp", "mode", "refund", "SysID", sysNo, "money", "5", "CardMark", "3", "Banlance", "2000").body);
		// Banlance 2000 after refunding 5 leaves 20.0 stored; the record below has cash type 1 and
		// recharge type 6 where a top-up has 0 and 0.
		assertEquals(20.0, cardBiz.get(c.getId()).getBlance());
		PosTransactionCard record = recordBiz.findBy("sysCardNo", c.getSysCardNo()).get(0);
		assertEquals("5:5.0:20.0:1:6", record.getHideColumn() + ":" + record.getMoney() + ":" + record.getBalance() + ":"
				+ record.getCardCashType() + ":" + record.getRechargeType());
	}

	@Test
	void j53ModifyCardDataRecomputesExpiry() throws Exception {
		assertEquals("modifiedData", call(A, "posmodifiedData").view);
		PosCardKind yearly = kind(0, 0, 30);
		PosCardManage c = card(person(true), 0, "1", kind(0, 0, 0), 5);
		// The issue date goes into the command as yyyyMMdd, and Cardtype is the kind code.
		assertTrue(command(call(A, "getModifyUrl", "password", "2222", "issueDate", "2020-01-02", "cardType", yearly.getId().toString()))
				.startsWith("CMD=6&Key=" + systemKey() + "&OverPwd=2222&Issuedate=20200102&Cardtype=" + yearly.getCode() + "&"));
		assertEquals("true", call(A, "modify", "sysCardNo", c.getSysCardNo().toString(), "password", "2222",
				"issueDate", "2020-01-02", "cardType", yearly.getId().toString()).body);
		PosCardManage stored = cardBiz.get(c.getId());
		// A kind with useDate 30 and a 2020 issue date moves the card to status "4" along with the
		// new password and kind.
		assertEquals("2222|4|" + yearly.getId(), stored.getPassword() + "|" + stored.getCardStatus() + "|" + stored.getPosCardKind().getId());
		call(A, "modify", "sysCardNo", c.getSysCardNo().toString(), "password", "3", "issueDate",
				new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()), "cardType", yearly.getId().toString());
		// Modifying again with today's date brings the status back to "1", so the status follows
		// the issue date and the kind's useDate.
		assertEquals("1", cardBiz.get(c.getId()).getCardStatus());
	}

	@Test
	void j54ReturnCardRefundsAndRetiresIt() throws Exception {
		assertEquals("retreatCard", call(A, "posRetreatCard").view);
		PosDevice white = device(true), other = device(false);
		PosCardManage c = card(person(true), 0, "1", kind(0, 0, 0), 20);
		// refundMoney is in hundredths: 2000 takes the whole 20.0 balance.
		assertEquals("true", call(A, "retreatCard", "SysID", c.getSysCardNo().toString(), "refundMoney", "2000", "cardSerialNum", "7").body);
		PosCardManage stored = cardBiz.get(c.getId());
		// The card ends retired and invalid with balance 0 and the serial number sent with the
		// request.
		assertEquals("5|1|0.0|7", stored.getCardStatus() + "|" + stored.getIsValid() + "|" + stored.getBlance() + "|" + stored.getCardSerialNum());
		assertNull(stored.getPosCardKind());
		// Two records: the 20.0 refund, then the 2.0 card cost that card() sets.
		assertEquals(Arrays.asList("15:20.0:0.0", "4:2.0:0.0"), records(c));
		// Only the whitelist device is sent a DELETE; the other device receives nothing.
		assertEquals(Arrays.asList("DELETE USERINFO SysID=" + c.getSysCardNo()), cmds(white));
		assertTrue(cmds(other).isEmpty());
	}

	@Test
	void j55InitialiseCardCommand() throws Exception {
		assertEquals("initializeCard", call(A, "posInitializeCard").view);
		// Initialising a card uses CMD=2 with the system key.
		assertTrue(command(call(A, "getInitCardUrl")).startsWith("CMD=2&Key=" + systemKey() + "&MainSec="));
	}

	@Test
	void j56RekeyCardToSystemPassword() throws Exception {
		// checkPwd is true only for the exact system password; one extra character makes it false.
		assertEquals("true", call(A, "checkPwd", "rawPassword", param().getSystemPassword()).body);
		assertEquals("false", call(A, "checkPwd", "rawPassword", param().getSystemPassword() + "9").body);
		// FFFFFFFFFFFF appears unchanged as OldKey while abc is converted to hex; NewKey is the
		// system key either way.
		assertTrue(command(call(A, "getUpdatePwdUrl", "rawPassword", "FFFFFFFFFFFF")).startsWith("CMD=5&OldKey=FFFFFFFFFFFF&NewKey=" + systemKey() + "&"));
		assertTrue(command(call(A, "getUpdatePwdUrl", "rawPassword", "abc")).startsWith("CMD=5&OldKey=616263&"));
	}

	@Test
	void j57ReportCardsLost() throws Exception {
		PosDevice white = device(true), other = device(false);
		PersPerson p = person(true);
		// a is live with status "1", b has status "4" and no kind; both must end in status "3".
		PosCardManage a = card(p, 0, "1", kind(0, 0, 0), 5), b = card(p, 0, "4", null, 7);
		assertEquals("ok", new JSONObject(call(A, "reportTheLoss", "ids", a.getId() + "," + b.getId()).body).getString("ret"));
		assertEquals("3|3", cardBiz.get(a.getId()).getCardStatus() + "|" + cardBiz.get(b.getId()).getCardStatus());
		// The reported card b gets one record that keeps its balance of 7.0.
		assertEquals(Arrays.asList("0:0.0:7.0"), records(b));
		// The second USERINFO command on each device is the one for b.
		assertEquals("DELETE USERINFO SysID=" + b.getSysCardNo(), cmds(white).get(1));
		assertTrue(cmds(other).get(1).startsWith("UPDATE USERINFO SysID=" + b.getSysCardNo()) && cmds(other).get(1).contains("\tUserType=1\t"));
		// the lookup of the original card by its id finds the card
		assertEquals(b.getId(), new TransactionTemplate(transactionManager).execute(
				s -> context.getBean(IPosLogRecordDao.class).saveReportLossUnbindHang(b.getId())).getId());
	}

	@Test
	void j58CancelLossRestoresOrExpiresCards() throws Exception {
		PosDevice white = device(true), other = device(false);
		PersPerson p = person(true);
		// Both start in status "3"; old has a kind with useDate 1 and an issue date five days
		// back.
		PosCardManage a = card(p, 0, "3", kind(0, 0, 0), 5), old = card(p, 0, "3", kind(0, 0, 1), 5);
		old.setIssueDate(new Date(System.currentTimeMillis() - 5L * 24 * 3600 * 1000));
		save(old);
		assertEquals("ok", new JSONObject(call(A, "posOpUnbindHang", "ids", a.getId() + "," + old.getId()).body).getString("ret"));
		// Cancelling the loss restores a to "1" but moves old to "4", since its useDate has run
		// out.
		assertEquals("1|4", cardBiz.get(a.getId()).getCardStatus() + "|" + cardBiz.get(old.getId()).getCardStatus());
		assertEquals(Arrays.asList("3:0.0:5.0"), records(a));
		// The restored card goes to whitelist devices as UPDATE with UserType=0 and is deleted
		// from the others.
		assertTrue(cmds(white).get(0).startsWith("UPDATE USERINFO SysID=" + a.getSysCardNo()) && cmds(white).get(0).contains("\tUserType=0\t"));
		assertEquals("DELETE USERINFO SysID=" + a.getSysCardNo(), cmds(other).get(0));
	}

	@Test
	void j59CancelManagementAndOperatorCards() throws Exception {
		PosDevice white = device(true), other = device(false);
		PersPerson p = person(true);
		// m has privilege 1 and o privilege 2, neither with a kind.
		PosCardManage m = card(p, 1, "1", null, 0), o = card(p, 2, "1", null, 0);
		assertEquals("ok", new JSONObject(call(A, "posOpCardManage", "ids", m.getId() + "," + o.getId()).body).getString("ret"));
		// Both cards become invalid, each with its own zero record.
		assertEquals("1|1", cardBiz.get(m.getId()).getIsValid() + "|" + cardBiz.get(o.getId()).getIsValid());
		assertEquals(Arrays.asList("18:0.0:0.0"), records(m));
		assertEquals(Arrays.asList("19:0.0:0.0"), records(o));
		// o's DELETE is the second command on both devices, whatever their whitelist flag.
		assertEquals("DELETE USERINFO SysID=" + o.getSysCardNo(), cmds(white).get(1));
		assertEquals("DELETE USERINFO SysID=" + o.getSysCardNo(), cmds(other).get(1));
	}

	@Test
	void j60ReturnCardWithoutTheCard() throws Exception {
		PosDevice white = device(true), other = device(false);
		PersPerson p = person(true);
		PosCardManage a = card(p, 0, "3", kind(0, 0, 0), 12), b = card(p, 0, "1", kind(0, 0, 0), 8);
		Result page = call(A, "posOpNoneRetreatCard", "ids", a.getId().toString());
		assertEquals("setBlance", page.view);
		// The page gets the balance as the text "12.0".
		assertEquals("12.0", page.request.getAttribute("blance"));
		// isRefund 0 leaves a with a record of 12.0 at balance 12.0; isRefund 1 for b gives 0.0
		// and 0.0.
		call(A, "posOpNoneRetreatCardOp", "ids", a.getId().toString(), "isRefund", "0");
		call(A, "posOpNoneRetreatCardOp", "ids", b.getId().toString(), "isRefund", "1");
		PosCardManage stored = cardBiz.get(a.getId());
		assertEquals("5|1", stored.getCardStatus() + "|" + stored.getIsValid());
		assertNull(stored.getPosCardKind());
		assertEquals(Arrays.asList("14:12.0:12.0"), records(a));
		assertEquals(Arrays.asList("14:0.0:0.0"), records(b));
		assertEquals("DELETE USERINFO SysID=" + a.getSysCardNo(), cmds(white).get(0));
		// The device without whitelist checking is sent an UPDATE with UserType=1 rather than a
		// DELETE.
		assertTrue(cmds(other).get(0).contains("\tUserType=1\t"));
	}

	@Test
	void j61ReplaceLostCard() throws Exception {
		assertEquals("rechargeCard", call(A, "posRechargeCard").view);
		PosDevice white = device(true);
		PersPerson p = person(true);
		PosCardKind k = kind(0, 0, 0);
		PosCardManage lost = card(p, 0, "3", k, 30);
		// true because the person holds a lost card; statusChangesRefuse shows false for a person
		// without one.
		assertEquals("true", call(A, "checkPersonId", "personId", p.getId().toString()).body);
		assertEquals("30.0", call(A, "getblance", "personPin", p.getPin()).body);
		assertEquals("true", call(A, "moneyLimit", "blance", "30", "id", lost.getId().toString()).body);
		// Reusing the lost card's system number is refused with 400, and the lost card and
		// personnel card stay unchanged.
		Result refused = call(A, "rechargeCard", "id_personId", p.getId().toString(), "entity.cardNo", "r" + lost.getCardNo(),
				"entity.sysCardNo", lost.getSysCardNo().toString());
		assertEquals("400|" + text("pos_error_message_sysCardNoExist"), new JSONObject(refused.body).getString("ret") + "|" + msg(refused.body));
		assertEquals("3|0|" + lost.getCardNo(), cardBiz.get(lost.getId()).getCardStatus() + "|" + cardBiz.get(lost.getId()).getIsValid()
				+ "|" + persCardBiz.findBy("person.id", p.getId()).get(0).getCardNo());
		int sysNo = sys();
		Result r = call(A, "rechargeCard", "id_personId", p.getId().toString(), "entity.cardNo", "r" + lost.getCardNo(),
				"entity.sysCardNo", "" + sysNo, "entity.posCardKind.id", k.getId().toString(), "entity.cardPrivage", "0",
				"entity.blance", "30", "entity.cardCost", "0", "entity.mngCost", "0", "entity.password", "1", "subBlance", "0");
		assertEquals("ok", new JSONObject(r.body).getString("ret"));
		PosCardManage old = cardBiz.get(lost.getId());
		assertEquals("5|1", old.getCardStatus() + "|" + old.getIsValid());
		// The old card retires with a record that moves its 30.0 away, leaving balance 0.0.
		assertEquals(Arrays.asList("14:30.0:0.0"), records(lost));
		PosCardManage replaced = cardBiz.getBySysCardNo(sysNo);
		assertEquals("r" + lost.getCardNo() + "|1|30.0", replaced.getCardNo() + "|" + replaced.getCardStatus() + "|" + replaced.getBlance());
		// The personnel card takes the replacement's number.
		assertEquals("r" + lost.getCardNo(), persCardBiz.findBy("person.id", p.getId()).get(0).getCardNo());
		// The whitelist device first deletes the old number, then gets an UPDATE for the new one.
		assertEquals("DELETE USERINFO SysID=" + lost.getSysCardNo(), cmds(white).get(0));
		assertTrue(cmds(white).get(1).startsWith("UPDATE USERINFO SysID=" + sysNo));
	}

	@Test
	void j62OpenChangeCardPage() throws Exception {
		PosCardManage c = card(person(true), 0, "1", kind(0, 0, 0), 1);
		Result r = call(A, "opChangeCard", "ids", c.getId().toString());
		assertEquals("changeCard", r.view);
		// The chosen card is handed to the page as the request attribute tempPosCardManage.
		assertEquals(c.getId(), ((PosCardManage) r.request.getAttribute("tempPosCardManage")).getId());
		assertEquals("editPage", call(A, "getById").view);
		assertEquals(param().getCardModel(), call(A, "posTopUp").request.getAttribute("cardModel"));
		assertEquals("refund", call(A, "posRefund").view);
	}

	@Test
	void issueRefusesUsedNumbersAndOtherPersonsCards() throws Exception {
		PosCardKind k = kind(10, 100, 0);
		PersPerson holder = person(true), other = person(true);
		PosCardManage held = card(holder, 0, "1", k, 20);
		// A person who already holds a POS card answers false, unlike the person in j50.
		assertEquals("false", call(A, "isPersPersonExist", "id", holder.getId().toString(), "name", "x").body);
		assertEquals("false", call(A, "checkNewCardNo", "cardNo", held.getCardNo(), "personId", other.getId().toString()).body);
		assertEquals("false", call(A, "checkNewCardNo", "cardNo", held.getCardNo(), "personId", holder.getId().toString()).body);
		assertEquals("true", call(A, "checkCardNoIsUser", "cardNo", held.getCardNo()).body);
		assertEquals("false", call(A, "checkCardNoIsUser", "cardNo", unique("none")).body);
		assertEquals("false", call(A, "isExist", "entity.cardNo", held.getCardNo()).body);
		// Pairs of balance and expected reply for a kind with less 10 and max 100: both bounds are
		// accepted, 5 and 100.5 refused; "1a" is accepted.
		String[] limits = { "5", "false", "10", "true", "100", "true", "100.5", "false", "1a", "true" };
		for (int i = 0; i < limits.length; i += 2) {
			assertEquals(limits[i + 1], call(A, "moneyLimit", "blance", limits[i], "cardId", k.getId().toString()).body, limits[i]);
		}
		assertEquals(text("pos_error_message_isUse"), new JSONObject(call(A, "checkSysCardNo", "sysCardNo",
				held.getSysCardNo().toString(), "cardNo", held.getCardNo()).body).getString("msgStr"));
		// Groups of four: person id, card number, system number, expected message. The holder
		// asking again gets personHadCard; a number unlike the personnel card gets diffCardNo; a
		// taken system number gets sysCardNoExist.
		String[] edits = { holder.getId().toString(), held.getCardNo(), "" + sys(), "pos_error_message_personHadCard",
				other.getId().toString(), "x" + other.getPin(), "" + sys(), "pos_error_message_diffCardNo",
				other.getId().toString(), other.getPin().toLowerCase(), held.getSysCardNo().toString(), "pos_error_message_sysCardNoExist" };
		for (int i = 0; i < edits.length; i += 4) {
			Result r = call(A, "edit", "id_personId", edits[i], "entity.cardNo", edits[i + 1], "entity.sysCardNo", edits[i + 2],
					"entity.posCardKind.id", k.getId().toString(), "entity.cardPrivage", "0", "entity.blance", "0",
					"entity.cardCost", "0", "entity.mngCost", "0", "entity.password", "1", "subBlance", "0");
			assertEquals("400|" + text(edits[i + 3]), new JSONObject(r.body).getString("ret") + "|" + msg(r.body));
		}
		// A live card of the other person whose card number is checked with a fresh system number.
		PosCardManage stale = card(other, 0, "1", k, 0);
		assertEquals("0", new JSONObject(call(A, "checkSysCardNo", "sysCardNo", "" + sys(), "cardNo", stale.getCardNo()).body)
				.getString("msgStr"));
		// The check replied "0" and also made the stale row invalid.
		assertEquals(1, cardBiz.get(stale.getId()).getIsValid().intValue());
	}

	@Test
	void readerAndMoneyRefusals() throws Exception {
		PosCardKind k = kind(0, 50, 0);
		PersPerson p = person(true);
		PosCardManage lost = card(person(true), 0, "3", k, 5), valid = card(p, 0, "1", k, 40), manage = card(p, 1, "1", null, 0);
		// Each row: SysID, CardType, reader balance and expected message. 1000000 hundredths is
		// 10000.00, far over the kind's max of 50; CardType 255 goes with a management card.
		String[][] reads = { { lost.getSysCardNo().toString(), k.getCode().toString(), "500", "pos_error_message_lostCard" },
				{ "" + sys(), k.getCode().toString(), "500", "pos_error_message_notInDB" },
				{ valid.getSysCardNo().toString(), k.getCode().toString(), "1000000", "pos_error_message_loadMoneyError" },
				{ manage.getSysCardNo().toString(), "255", "0", "pos_error_message_isManageCard" } };
		for (String[] read : reads) {
			assertEquals(text(read[3]), new JSONObject(call(A, "loadCard", "CardSerial", "x", "SysID", read[0], "CardType", read[1],
					"Banlance", read[2]).body).getString("msgStr"));
		}
		// 40 stored plus 10.01 exceeds the max of 50, refunding 41 exceeds the balance of 40, and
		// a lost card is refused outright.
		assertEquals("false", call(A, "checkTopUp", "mode", "topUp", "SysID", valid.getSysCardNo().toString(), "money", "10.01", "Banlance", "4000").body);
		assertEquals("false", call(A, "checkTopUp", "mode", "refund", "SysID", valid.getSysCardNo().toString(), "money", "41", "Banlance", "4000").body);
		assertEquals("false", call(A, "checkTopUp", "mode", "topUp", "SysID", lost.getSysCardNo().toString(), "money", "1", "Banlance", "500").body);
		assertEquals(text("pos_error_message_lostCard"), new JSONObject(call(A, "checkSysCardNo", "sysCardNo",
				lost.getSysCardNo().toString(), "cardNo", lost.getCardNo()).body).getString("msgStr"));
	}

	@Test
	void statusChangesRefuseWrongStatusOrPrivilege() throws Exception {
		PersPerson p = person(true), noLost = person(true);
		PosCardKind k = kind(0, 0, 0);
		PosCardManage lost = card(p, 0, "3", k, 5), ordinary = card(p, 0, "1", k, 5), manage = card(p, 1, "1", null, 0);
		assertEquals("false", call(A, "modify", "sysCardNo", lost.getSysCardNo().toString(), "password", "9", "issueDate", "2020-01-01",
				"cardType", k.getId().toString()).body);
		// Modifying or returning a lost card is refused with false.
		assertEquals("false", call(A, "retreatCard", "SysID", lost.getSysCardNo().toString(), "refundMoney", "0", "cardSerialNum", "1").body);
		// Each row: action, ids, expected message. A list mixing an ordinary card with a
		// management card is refused as a whole.
		String[][] refusals = { { "reportTheLoss", lost.getId() + "", "pos_error_message_reportLoss" },
				{ "reportTheLoss", ordinary.getId() + "," + manage.getId(), "pos_error_message_reportLoss" },
				{ "posOpUnbindHang", ordinary.getId() + "", "pos_error_message_unbindOn" },
				{ "posOpCardManage", manage.getId() + "," + ordinary.getId(), "pos_error_message_manageCard" },
				{ "posOpNoneRetreatCardOp", manage.getId() + "", "pos_error_message_noneRetreatForNormal" } };
		for (String[] refusal : refusals) {
			Result r = call(A, refusal[0], "ids", refusal[1], "isRefund", "0");
			// Every refusal replies ret 500 with its message.
			assertEquals("500|" + text(refusal[2]), new JSONObject(r.body).getString("ret") + "|" + msg(r.body), refusal[0]);
		}
		// After the refusals no card's status or validity has changed.
		assertEquals("3|1|1|0", cardBiz.get(lost.getId()).getCardStatus() + "|" + cardBiz.get(ordinary.getId()).getCardStatus()
				+ "|" + cardBiz.get(manage.getId()).getCardStatus() + "|" + cardBiz.get(manage.getId()).getIsValid());
		assertEquals("false", call(A, "checkPersonId", "personId", noLost.getId().toString()).body);
		// A person without a lost card gets balance "0.0", and rechargeCard refuses with 400 and
		// noneRecharge.
		assertEquals("0.0", call(A, "getblance", "personPin", noLost.getPin()).body);
		Result r = call(A, "rechargeCard", "id_personId", noLost.getId().toString(), "entity.cardNo", "z", "entity.sysCardNo", "" + sys());
		assertEquals("400|" + text("pos_error_message_noneRecharge"), new JSONObject(r.body).getString("ret") + "|" + msg(r.body));
	}
}
