/*
 * JAX-RS endpoints under /pos that POS devices call to report their info, online state and IP
 * address, and to clear stored transactions. The device handlers take the request body as a JSON
 * object and return a JSON string. When the body is null they return a retValue of "devInfo is
 * null". When any exception occurs they log it and return a fixed error string. Device work goes
 * through the constructor-supplied posDeviceBiz, and transaction deletion goes through the
 * autowired posTransactionBiz.
 */
package com.zk.pos.resources;

import com.zk.base.util.JSONObjectUtil;
import com.zk.pos.biz.IPosDeviceBiz;
import com.zk.pos.biz.IPosTransactionBiz;
import com.zk.pos.entity.PosDevice;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 接收pos设备实时数据的接口
 */
@Component
@Path("/pos")
public class PosRTDataResource {

    private static Logger logger = Logger.getLogger(PosRTDataResource.class);

    private IPosDeviceBiz posDeviceBiz;

    @Autowired
    private IPosTransactionBiz posTransactionBiz;
    
   
    /**
     * 构造函数
     * @param posDeviceBiz 设备业务对象
     */
    public PosRTDataResource(IPosDeviceBiz posDeviceBiz) {
        this.posDeviceBiz = posDeviceBiz;
    }

    /**
     * 接受设备信息的接口 提供接口给pos发送设备信息
     * @param devInfo    设备信息
     * @return 设备处理的JSON信息
     */
    @POST
    @Path("/setDevInfo")
    @Produces({ "application/json", "application/xml" })
    public String setDevInfo(JSONObject devInfo){
        JSONObject resultsJson = new JSONObject();
        try {
            if (devInfo == null) {
                return resultsJson.put("retValue", "devInfo is null").toString();
            }
            // SN is required here, because getString throws when the key is absent and the handler
            // then returns the generic error reply.
            logger.info("----setDevInfo---begin----" + devInfo.getString("SN"));
            // The whole reply comes from updateDevInfo.
            resultsJson = posDeviceBiz.updateDevInfo(devInfo);
        } catch (Exception e) {
            logger.error("pos exception", e);
            return "{\"retValue\":\"addDevInfo Method error\"}";
        }
        return resultsJson.toString();
    }
    
     /**
      * 更新设备的状态和心跳，表示设备状态
     * @param devInfo 设备信息，含devSn和state
     * @return 处理结果的JSON信息
     */
    @POST
     @Path("/updateDeviceState")
     @Produces({ "application/json", "application/xml" })
    public String updateDeviceState(JSONObject devInfo) {
        JSONObject resultsJson = new JSONObject();
        try {
            if (devInfo == null) {
                return resultsJson.put("retValue", "devInfo is null").toString();
            }
            logger.info("开始更新状态..设备序列号是：" + devInfo.getString("devSn"));
            // For an unknown serial number nothing is changed, and the reply is an empty JSON
            // object, the same as on success.
            PosDevice device = posDeviceBiz.findUniqueBy("sn", devInfo.get("devSn"));
            if (device != null) {
                // state must be a boolean or the string "true" or "false". Any other value makes
                // getBoolean throw, which produces the error reply.
                device.setState(devInfo.getBoolean("state"));
                // The state is merged before the heartbeat is updated.
                posDeviceBiz.merge(device);
                posDeviceBiz.updateHeartBeat(device);
            }
        } catch (Exception e) {
            logger.error("pos exception", e);
            return "{\"retValue\":\"addDevInfo Method error\"}";
        }
        return resultsJson.toString();

   }

    /**
     * 发送设备的Ip地址
    * @param devInfo 设备信息，含SN和ip
    * @return 处理结果的JSON信息
    */
   @POST
   @Path("/sendDevIp")
   @Produces({ "application/json", "application/xml" })
   public String setDevIp(JSONObject devInfo) {
       JSONObject resultsJson = new JSONObject();
       try {
           if (devInfo == null) {
               return resultsJson.put("retValue", "devInfo is null").toString();
           }
           logger.info("----setDevIp---begin----" + devInfo.getString("SN"));
           String ip = devInfo.getString("ip");
           String devSn = devInfo.getString("SN");
           PosDevice device = posDeviceBiz.findUniqueBy("sn", devSn);
           device.setIpAddress(ip);
           posDeviceBiz.merge(device);
           // retValue is set to success only after the merge has returned.
           JSONObjectUtil.setToJson(resultsJson, "retValue", "success");
       } catch (Exception e) {
           logger.error("pos exception", e);
           return "{\"retValue\":\"sendDevIp Method error\"}";
       }
       return resultsJson.toString();
   }
   

    /**
     * 清除命令
    * @return 处理结果的JSON信息
    */
   @POST
    @Path("/clearPosLog")
    @Produces({ "application/json", "application/xml" })
    public String clearPosLog() {
        JSONObject resultsJson = new JSONObject();
        logger.info("----clearPosLog---begin----接受到清除命令指令,清除数据库中所有记录");
        // Every stored transaction is deleted. This call sits outside the try, so a failure here
        // propagates out of the handler instead of producing a JSON reply.
        posTransactionBiz.deleteAll();
        try {
            // Both this line and the next set retValue to the same value, so the reply is
            // {"retValue":"success"}.
            JSONObjectUtil.setToJson(resultsJson, "retValue", "success");
            return resultsJson.put("retValue", "success").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @POST
    @Path("/checkHavingPosCard")
    public String checkHavingPosCard(JSONObject cardNo) {
        return null;
    }
    
    public String changePosCard(JSONObject posInfo) {
        return null;
    }
    
    public String refundCard(JSONObject cardNo) {
        return null;
    }
    
    public String lostCard(JSONObject cardNo) {
        return null;
    }
}
