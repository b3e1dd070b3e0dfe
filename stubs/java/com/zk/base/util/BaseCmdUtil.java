// Stand-in for the host platform: the device server's command queue (Redis list + base_dev_cmd table).
package com.zk.base.util;

import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.Redis;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

public class BaseCmdUtil {

	private static final String INSERT = "insert into base_dev_cmd (dev_sn, module, cmd_type, cmd_content, immediate, timeout,"
			+ " commit_time) values (:sn, :module, :type, :content, :immediate, :timeout, current_timestamp)";

	/**
	 * Queues command for device sn: rpush to Redis list "PUSH_COMMON_CMD_<sn>" and a row in base_dev_cmd
	 * (created by the host at start), in a transaction of its own like the device server's queue.
	 */
	public static void sendCmd(String module, String sn, boolean flag, String type, String command, int timeout) {
		Redis.getInstance().rpush("PUSH_COMMON_CMD_" + sn, command);
		SessionFactory sf = ApplicationContextUtil.getBean(SessionFactory.class);
		try (Session s = sf.openSession()) {
			Transaction tx = s.beginTransaction();
			s.createNativeQuery(INSERT).setParameter("sn", sn).setParameter("module", module).setParameter("type", type)
					.setParameter("content", command).setParameter("immediate", flag).setParameter("timeout", timeout)
					.executeUpdate();
			tx.commit();
		}
	}
}
