/*
 * Scheduled entry point that refreshes the online state of all POS devices through the device
 * service. It runs only on the server flagged by adms.masterServer, timing the update and logging
 * how long it took.
 */
package com.zk.pos.resources;

import com.zk.common.util.PropertiesUtil;
import com.zk.pos.biz.IPosDeviceBiz;

import org.springframework.beans.factory.annotation.Autowired;
import org.testng.log4testng.Logger;

/**
 * <p>
 * <b>此程序用来定时检测设备状态并更新进数据库</b>
 */
public class DevStateMonitorProcess {
    private static final Logger LOGGER = Logger.getLogger(DevStateMonitorProcess.class);

    @Autowired
    private IPosDeviceBiz posDeviceBiz;
  
    /**
     * <p>
     * <strong>此程序用来设置所有设备是否在线状态</strong>
     * </p>
     * 
     */
    public void setDevState() {

        // Same master-server test as the card-expiry job: only the value true, in any letter case,
        // enables the work.
        boolean isMasterServer = Boolean.valueOf(PropertiesUtil.getProperties().getProperty("adms.masterServer", "false"));
        if (isMasterServer) {
            LOGGER.info("开始监视并设置设备状态流程");
            try {
                long startMillSecs = System.currentTimeMillis();
                posDeviceBiz.setDevState();
                LOGGER.info("结束监视并设置设备状态流程" + "，共消耗了[" + (System.currentTimeMillis() - startMillSecs) + "]ms");
            } catch (Exception e) {
                // Any exception is logged and swallowed, so a failed run never propagates to the
                // caller and skips the completion message.
                LOGGER.error("监视并设置设备状态流程执行期间发生异常，异常信息为：", e);
            }
        }
        else {
            LOGGER.debug("当前Server不是Master服务器，退出执行将卡置为消费超期流程");
        }
    }
}
