/*
 * Sends one WeChat dispatch message about an order to a rescue vehicle when run on a thread. run
 * uses a pooled connection only to look up the vehicle's open id. It fills a fresh dispatch object
 * with the order fields and sends the template message, refreshing the token and resending once on
 * code 40001. Nothing is written to the database, and every exception is printed and dropped.
 */
package com.dradatro.rrs.business;

import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.database.ConnectionPool;
import com.dradatro.rrs.entity.RescueCompanyDispatchPO;
import com.dradatro.rrs.entity.SendOrderMessage;
import com.dradatro.rrs.oper.RescueVehicleDispatchOper;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 功能：车辆调度，发送调度消息到救援车
 */
public class RescueVehicleDispatchMessage implements Runnable{
    private SendOrderMessage sendOrder = new SendOrderMessage();
    public String orderCode;
    public int id;
    public int orderId;
    public String serviceName;
    public String address;

    public RescueVehicleDispatchMessage(int id, int orderId, String orderCode, String serviceName, String address) {
        this.id = id;
        this.orderId = orderId;
        this.orderCode = orderCode;
        this.serviceName = serviceName;
        this.address = address;
    }

    @Override
    public void run() {
        Connection conn = null;
        try {
            conn = ConnectionPool.getConnection();
            RescueCompanyDispatchPO rescueCompanyDispatchPO  = new RescueCompanyDispatchPO();
            RescueVehicleDispatchOper dispatchOper = new RescueVehicleDispatchOper(conn);
            // The id passed to the constructor selects whose open id receives the message.
            String openId = dispatchOper.getRescueVehicleCode(id);
            rescueCompanyDispatchPO.setOpenId(openId);
            rescueCompanyDispatchPO.setOrder_id(orderId);
            rescueCompanyDispatchPO.setOrder_code(orderCode);
            rescueCompanyDispatchPO.setService_name(serviceName);
            rescueCompanyDispatchPO.setAddress(address);
            int result = sendOrder.send_template_message("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET", rescueCompanyDispatchPO);
            // Only 40001 triggers the refresh here, while the company dispatch also retries on
            // 42001.
            if (result == 40001){//判断是否token失效，如果失败就重新获取token，再重新尝试调用接口
                WeixinSignatureThread signature = new WeixinSignatureThread();
                signature.bulidApiAccessToken();
                // The retry's result is not checked, so a second failure passes silently.
                sendOrder.send_template_message("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET", rescueCompanyDispatchPO);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (CException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
