/*
 * When run on a thread, records an order reassignment and then sends a WeChat cancellation notice
 * to openId. The change is inserted with type 1 and the old vehicle id. The notice is stamped with
 * the current time and goes out only if that insert reports a count above zero.
 */
package com.dradatro.rrs.business;

import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.database.ConnectionPool;
import com.dradatro.rrs.entity.CancelOrderMessage;
import com.dradatro.rrs.oper.RcRescueUpdateOper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

/**
 * 功能：订单改派时记录改派信息并发送消息
 */
public class ChangeOrderMessageDispatch implements Runnable{
    public String orderCode;
    public String openId;
    private CancelOrderMessage cancelOrder = new CancelOrderMessage();
    public int orderId;
    public int old_vehicle_id;
    public String rescueCode;
    public ChangeOrderMessageDispatch(String openId, String orderCode,int old_vehicle_id, int orderId, String rescueCode) {
        this.openId = openId;
        this.orderCode = orderCode;
        this.orderId = orderId;
        this.rescueCode = rescueCode;
        this.old_vehicle_id = old_vehicle_id;
    }

    @Override
    public void run() {
        Connection conn = null;
        // Only CException is caught below, so any unchecked exception propagates out of run, but
        // the finally still closes the connection.
        try {
            conn = ConnectionPool.getConnection();
            RcRescueUpdateOper updateOper = new RcRescueUpdateOper(conn);
            int result = updateOper.insertVehicleChangedMessage(orderId, 1, old_vehicle_id, rescueCode, "订单改派");
            if (result > 0){
               cancelOrder.cancel_template_message("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET", openId, orderCode, new Date(System.currentTimeMillis()));
            }
        } catch (CException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the connection on every path once it has been obtained.
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
