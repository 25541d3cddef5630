/*
 * Runs on its own thread to dispatch one order to a rescue company and record the dispatch. run
 * takes a pooled connection and gets a template ID for the order and company code. It then sends a
 * WeChat template message to each of the company's rows whose accept_flag is 0. If at least one
 * send returns 0, it updates or inserts the RC_USER_ORDER row and rewrites the company dispatch
 * records; when an earlier vehicle is found, it also logs the change and removes the vehicle
 * dispatch rows. The conn and pstmt fields are shared by run and both write methods.
 */
package com.dradatro.rrs.business;

import com.dradatro.publicclass.database.ConnectionPool;
import com.dradatro.rrs.entity.RescueCompanyDispatchPO;
import com.dradatro.rrs.entity.RescueVehicleDispatchPO;
import com.dradatro.rrs.entity.SendOrderMessage;
import com.dradatro.rrs.oper.RcRescueUpdateOper;
import com.dradatro.rrs.oper.RcTempleteOrder;
import com.dradatro.rrs.oper.RescueCompanyDispatchOper;
import com.dradatro.rrs.oper.RescueVehicleDispatchOper;
import com.dradatro.rrs.oper.UserOrderOper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 功能：服务商调度
 */
public class RescueCompanyDispatchMessage implements Runnable{
    private SendOrderMessage sendMessage = new SendOrderMessage();
    /**
     * Holds the order data for every write; run overwrites its open id and template id for each
     * company it messages, so after the loop it carries the last messaged row's open id.
     */
    public RescueCompanyDispatchPO rescueCompanyDispatchPO;
    /**
     * Set only by run and read by updateMessage and insertMessage, so those two must be called
     * after run has opened it, as run itself does.
     */
    Connection conn = null;
    /**
     * Each write method assigns a new statement here and closes it in its own finally.
     */
    PreparedStatement pstmt = null;
    public static Log log = LogFactory.getLog(RescueCompanyDispatchMessage.class);
    public RescueCompanyDispatchMessage(RescueCompanyDispatchPO rescueCompanyDispatchPO) {
        this.rescueCompanyDispatchPO = rescueCompanyDispatchPO;
    }

    @Override
    public void run() {
        try {
            conn = ConnectionPool.getConnection();
            RescueCompanyDispatchOper rescueOper = new RescueCompanyDispatchOper(conn);
            RescueVehicleDispatchOper vehicleOper = new RescueVehicleDispatchOper(conn);
            UserOrderOper orderOper = new UserOrderOper(conn);
            RcTempleteOrder templeteOrder = new RcTempleteOrder(conn);
            RcRescueUpdateOper updateOper = new RcRescueUpdateOper(conn);
            //录入模板消息，获取模板ID
            String tempID = templeteOrder.insertTempleteMessage(rescueCompanyDispatchPO.getOrder_id(), rescueCompanyDispatchPO.getRESCUE_COMPANY_CODE());
            // A null template ID ends the run with nothing sent and nothing written.
            if (null != tempID) {
                //获取服务商的openId
                List<Map<String, String>> rescueCompanyList = rescueOper.getRescueCompanyCode(rescueCompanyDispatchPO.getRESCUE_COMPANY_CODE());
                // A null or empty company list likewise ends the run quietly.
                if (null != rescueCompanyList && rescueCompanyList.size() > 0) {
                    // Becomes true once any one send returns 0, so with three eligible rows whose
                    // final results are 0, 0 and a non-zero code, the order is still recorded.
                    boolean sendFlag = false;
                    for (Map<String, String> rescueCompany : rescueCompanyList) {
                        //判断该服务商有没有接单
                        int acceptFlag = Integer.parseInt(rescueCompany.get("accept_flag"));
                        if (acceptFlag == 0) {
                            //发送调度信息到微信公众号
                            rescueCompanyDispatchPO.setOpenId(rescueCompany.get("open_id"));
                            rescueCompanyDispatchPO.setTempleteId(tempID);
                            int result = sendMessage.send_template_message("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET", rescueCompanyDispatchPO);
                            if (result == 40001 || result == 42001){//判断是否token失效，如果失败就重新获取token，再重新尝试调用接口
                                // The refresh replaces the shared token through
                                // bulidApiAccessToken, then exactly one retry is made and its
                                // result replaces the first; a second failure leaves sendFlag
                                // unchanged for this row.
                                WeixinSignatureThread signature = new WeixinSignatureThread();
                                signature.bulidApiAccessToken();
                                result = sendMessage.send_template_message("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET", rescueCompanyDispatchPO);
                            }
                            // Only a 0 result counts, and a failing row does not stop the loop.
                            if (result == 0){
                                sendFlag = true;
                            }
                        }
                    }
                    if (sendFlag){
                        //模板发送成功 返回信息  添加到订单表
                        log.info("调度模板发送成功，开始录入订单表。。。。。。。。。。。。。。。。。");
                        // A found row is overwritten in place; a null result leads to an insert
                        // that takes its ORDER_ID from the dispatch object.
                        Map<String, String> orderMap = orderOper.findOrderByOrderId(rescueCompanyDispatchPO.getOrder_id());
                        if (null != orderMap){
                            // Both write methods throw on an error, which ends the run before the
                            // dispatch-table steps below.
                            updateMessage();
                        }else{
                            log.info("调度模板发送成功，开始录入订单表。。。。。。。。。。。。。。。。。4444");
                            insertMessage();
                        }
                        log.info("录入订单表录入成功，开始录入服务商调度表。。。。。。。。。。。。。。。。。");
                        //更新服务商调度表
                        rescueOper.updateRescueCompanyDispatchOverTime(rescueCompanyDispatchPO.getOrder_id());
                        //添加服务商调度表
                        rescueOper.insertRescueCompanyMessage(rescueCompanyDispatchPO);
                        //查询有没有变更过去的车辆表
                        RescueVehicleDispatchPO vehiclePO = vehicleOper.changedVehicle(rescueCompanyDispatchPO.getOrder_id());
                        // A null result skips both vehicle steps.
                        if (vehiclePO != null) {
                            //改派记录表增加新增数据
                            updateOper.insertVehicleChangedMessage(rescueCompanyDispatchPO.getOrder_id(), 5, vehiclePO.getRESCUE_VEHICLE_ID(), "", "救援车被修改");
                            //删除车辆调度表数据
                            vehicleOper.deleteVehicleMessageByOrderId(rescueCompanyDispatchPO.getOrder_id());
                        }
                    }else{
                        log.info("调度模板发送失败。。。。。。。。。。。。。。。。。");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
        }finally {
            // The pooled connection is closed on every path once run has obtained it.
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Overwrites 22 columns of the RC_USER_ORDER row whose ORDER_ID equals the dispatch object's
     * order ID, fixing STATE at 62 and stamping CREATE_TIME and UPDATE_TIME with the current time.
     * On any exception it rolls back the shared connection and rethrows.
     */
    public void updateMessage() throws SQLException{
        try{
            String sql = "update RC_USER_ORDER set ORDER_CODE=?,FLOW_ID=?,SERVICE_NAME=?,LICENSE=?,STYLE=?,USER_NAME=?,USER_PHONE=?,LON=?,LAT=?," +
                    "ADDRESS=?,ADDRESS_ADD=?,DEST_ADDRESS=?,REMARK=?,STATE=?,CREATE_TIME=?,DISPATCH_USER=?,ADDRESS_PROPERTY=?,CONTRACTING_NAME=?," +
                    "MILEAGE1=?,MILEAGE2=?,UPDATE_TIME=?,FINISHTIME=? where ORDER_ID=?";
            pstmt = conn.prepareStatement(sql);
            // Placeholder indexes follow the column order in the SQL, and index 23 binds the WHERE
            // clause.
            pstmt.setString(1,rescueCompanyDispatchPO.getOrder_code());
            pstmt.setInt(2,rescueCompanyDispatchPO.getFlow_id());
            pstmt.setString(3,rescueCompanyDispatchPO.getService_name());
            pstmt.setString(4,rescueCompanyDispatchPO.getLicense());
            pstmt.setString(5,rescueCompanyDispatchPO.getStyle());
            pstmt.setString(6,rescueCompanyDispatchPO.getUserName());
            pstmt.setString(7,rescueCompanyDispatchPO.getUserPhone());
            pstmt.setDouble(8,rescueCompanyDispatchPO.getLon());
            pstmt.setDouble(9,rescueCompanyDispatchPO.getLat());
            pstmt.setString(10,rescueCompanyDispatchPO.getAddress());
            pstmt.setString(11,rescueCompanyDispatchPO.getAddressAdd());
            pstmt.setString(12,rescueCompanyDispatchPO.getDest_address());
            pstmt.setString(13,rescueCompanyDispatchPO.getRemark());
            pstmt.setInt(14, 62);
            // CREATE_TIME and UPDATE_TIME come from two separate clock reads, so they can differ
            // by a few milliseconds.
            pstmt.setTimestamp(15, new Timestamp(System.currentTimeMillis()));
            pstmt.setString(16,rescueCompanyDispatchPO.getDispatchUser());
            pstmt.setString(17,rescueCompanyDispatchPO.getADDRESS_PROPERTY());
            pstmt.setString(18,rescueCompanyDispatchPO.getCONTRACTING_NAME());
            pstmt.setDouble(19,rescueCompanyDispatchPO.getMileage1());
            pstmt.setDouble(20,rescueCompanyDispatchPO.getMileage2());
            pstmt.setTimestamp(21, new Timestamp(System.currentTimeMillis()));
            // The cast needs the finish time to be a Timestamp or null; a plain Date object throws
            // ClassCastException, which the catch below rolls back and rethrows.
            pstmt.setTimestamp(22, (Timestamp) rescueCompanyDispatchPO.getFinish_time());
            pstmt.setInt(23,rescueCompanyDispatchPO.getOrder_id());
            // The affected row count is not checked, so if no row matches the ORDER_ID nothing
            // changes and no error is raised.
            pstmt.executeUpdate();
        }catch(Exception e){
            e.printStackTrace();
            log.error("数据库更新异常",e);
            try{
                // Rolls back the connection that run shares; if the rollback itself fails, that is
                // only printed and the original exception is still rethrown.
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw e;
        }finally{
            // Runs on success and on failure, so the statement is released before any exception
            // reaches run.
            if(pstmt != null){
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Inserts a new RC_USER_ORDER row of 23 columns, ORDER_ID first, binding the same values as
     * updateMessage except that UPDATE_TIME comes from the dispatch object instead of the clock.
     * Errors are handled the same way: rollback, then rethrow.
     */
    public void insertMessage() throws SQLException{
        try{
            String sql = "insert into RC_USER_ORDER(ORDER_ID,ORDER_CODE,FLOW_ID,SERVICE_NAME,LICENSE,STYLE,USER_NAME,USER_PHONE,LON,LAT," +
                    "ADDRESS,ADDRESS_ADD,DEST_ADDRESS,REMARK,STATE,CREATE_TIME,DISPATCH_USER,ADDRESS_PROPERTY,CONTRACTING_NAME," +
                    "MILEAGE1,MILEAGE2,UPDATE_TIME,FINISHTIME)"+" values " +
                    "(?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?,?,?,?,?,?,?,?," +
                    "?,?,?)";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1,rescueCompanyDispatchPO.getOrder_id());
            pstmt.setString(2,rescueCompanyDispatchPO.getOrder_code());
            pstmt.setInt(3,rescueCompanyDispatchPO.getFlow_id());
            pstmt.setString(4,rescueCompanyDispatchPO.getService_name());
            pstmt.setString(5,rescueCompanyDispatchPO.getLicense());
            pstmt.setString(6,rescueCompanyDispatchPO.getStyle());
            pstmt.setString(7,rescueCompanyDispatchPO.getUserName());
            pstmt.setString(8,rescueCompanyDispatchPO.getUserPhone());
            pstmt.setDouble(9,rescueCompanyDispatchPO.getLon());
            pstmt.setDouble(10,rescueCompanyDispatchPO.getLat());
            pstmt.setString(11,rescueCompanyDispatchPO.getAddress());
            pstmt.setString(12,rescueCompanyDispatchPO.getAddressAdd());
            pstmt.setString(13,rescueCompanyDispatchPO.getDest_address());
            pstmt.setString(14,rescueCompanyDispatchPO.getRemark());
            // STATE is fixed at 62, the same value updateMessage writes.
            pstmt.setInt(15, 62);
            pstmt.setTimestamp(16, new Timestamp(System.currentTimeMillis()));
            pstmt.setString(17,rescueCompanyDispatchPO.getDispatchUser());
            pstmt.setString(18,rescueCompanyDispatchPO.getADDRESS_PROPERTY());
            pstmt.setString(19,rescueCompanyDispatchPO.getCONTRACTING_NAME());
            pstmt.setDouble(20,rescueCompanyDispatchPO.getMileage1());
            pstmt.setDouble(21,rescueCompanyDispatchPO.getMileage2());
            // The cast rule for FINISHTIME in updateMessage applies here to both timestamps.
            pstmt.setTimestamp(22, (Timestamp) rescueCompanyDispatchPO.getUpdate_time());
            pstmt.setTimestamp(23, (Timestamp) rescueCompanyDispatchPO.getFinish_time());
            pstmt.executeUpdate();
            System.out.println("----------zhixing到测试");
        }catch(Exception e){
            e.printStackTrace();
            log.error("数据库插入异常",e);
            try{
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw e;
        }finally{
            if(pstmt != null){
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
