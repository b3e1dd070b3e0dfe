/*
 * Scheduled entry point that marks expired, unused cards as consumption-expired by delegating to
 * the card-management service. Only a server whose adms.masterServer property is true does the
 * work and logs its duration, while other servers just log at debug level.
 */
package com.zk.pos.resources;

import com.zk.common.util.PropertiesUtil;
import com.zk.pos.biz.IPosCardManageBiz;

import org.springframework.beans.factory.annotation.Autowired;
import org.testng.log4testng.Logger;

/**
 * <p><b>此程序用来将过期且未消费的卡置为消费超期的卡</b>
 * 
 */
public class CardExpiryProcess {
	private static final Logger LOGGER = Logger.getLogger(CardExpiryProcess.class);

    @Autowired
    private IPosCardManageBiz posCardManageBiz;

    /**
     * <p><strong>此程序用来将过期且未消费的卡置为消费超期的卡</strong></p>
     * 
     */
    public void expireCards()
    {
    	// A missing property defaults to "false", and Boolean.valueOf gives true only for "true"
    	// in any letter case, so any other value skips the job.
    	boolean isMasterServer = Boolean.valueOf(PropertiesUtil.getProperties().getProperty("adms.masterServer", "false"));
        if (isMasterServer)
        {
	        LOGGER.info("开始将卡置为消费超期流程");
	        long startMillSecs = System.currentTimeMillis();
	        // Exceptions are not caught here, so they reach the caller and the completion message
	        // is not logged.
	        posCardManageBiz.expireCards();
			LOGGER.info("执行将卡置为消费超期流程完毕"
					+ "，共消耗了[" + (System.currentTimeMillis() - startMillSecs)
							+ "]ms");
        }
        else
        {
        	LOGGER.debug("当前Server不是Master服务器，退出执行将卡置为消费超期流程");
        }
    }
}
