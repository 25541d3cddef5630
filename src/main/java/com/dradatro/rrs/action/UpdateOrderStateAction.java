/*
 * Handles dispatch requests for rescue orders: it lists a rescue company's vehicles, assigns or
 * reassigns a vehicle to an order, checks whether a driver may still act on an order, advances an
 * order's state and records mileage. Each handler takes a pooled connection and reads order and
 * vehicle rows through the oper classes. For any change it first posts a JSON command to the URL
 * configured as dispatch.url, and only when the reply carries errorCode 0 does it write the local
 * tables and queue push messages on Constants.poolExecutor. Five handlers print a JSON body and
 * call setNext(false); vehicleChanged instead goes through updateOrderState, which sets a JSP as
 * the next page.
 */
package com.dradatro.rrs.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradatro.publicclass.base.BaseAction;
import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.base.Config;
import com.dradatro.publicclass.database.ConnectionPool;
import com.dradatro.rrs.business.ChangeOrderMessageDispatch;
import com.dradatro.rrs.business.RescueVehicleDispatchMessage;
import com.dradatro.rrs.entity.RcRescueVehiclePO;
import com.dradatro.rrs.entity.RescueVehicleDispatchPO;
import com.dradatro.rrs.oper.RcRescueUpdateOper;
import com.dradatro.rrs.oper.RcRescueVehicleOper;
import com.dradatro.rrs.oper.RescueVehicleDispatchOper;
import com.dradatro.rrs.oper.UserOrderOper;
import com.dradatro.weixin.oauth.util.Constants;
import com.dradatro.weixin.oauth.util.HttpsUtil;
import com.dradatro.weixin.oauth.util.ProgressProcess;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Handlers keep no instance fields of their own; each one reads request parameters and writes to
 * the inherited response.
 */
public class UpdateOrderStateAction extends BaseAction {

    /**
     * 获得车辆列表<br>
     * Function:getVehicles<br>
     * @throws java.io.IOException
     * @throws java.sql.SQLException
     */
    public void getVehicles() throws IOException, SQLException {
        // Starts as null so the finally block can skip close when getConnection itself fails.
        Connection conn = null;
        String rescueCode=getParameter("rescueCode", "");
        JSONObject jsonObject=new JSONObject();
        JSONObject json = new JSONObject();
        json.put("rescueCode", rescueCode);
        // Action 13 asks the dispatch service for its busy vehicles, and the reply is read as a
        // list of vehicle IDs under busyVehicles.
        json.put("action", 13);
        List<RcRescueVehiclePO> vehicleList = null;
        try {
            conn = ConnectionPool.getConnection();
            RcRescueVehicleOper vehicleOper = new RcRescueVehicleOper(conn);
            // The company's vehicles are loaded before the remote call, so a CException from the
            // post still leaves the loaded list to be printed, just without busy marks.
            vehicleList = vehicleOper.rescueVehicles(rescueCode);
            JSONObject httpResponse = JSON.parseObject(HttpsUtil.doPost(Config.get("dispatch.url"),json,"utf-8"));
            List<String> busyVehicleIds = (List<String>)httpResponse.get("busyVehicles");

            //将有任务的车的派单标志设为7
            for(RcRescueVehiclePO po : vehicleList){
                // The reply holds strings, so each numeric vehicle_id is converted before the
                // lookup; for example, id 42 matches the entry "42".
                if(busyVehicleIds.contains(String.valueOf(po.getVehicle_id()))){
                    po.setDispatch_flag(7);
                }
            }

        } catch (CException e) {
            e.printStackTrace();
        }finally {
            if (conn != null) conn.close();
        }
        jsonObject.put("vehicleList", vehicleList);
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().print(jsonObject.toJSONString());
        setNext(false);
    }

    /**
     * 派单<br>
     * Function:distributeOrder<br>
     * @throws CException 
     * @throws Exception 
     */
    public void distributeOrder() throws CException, Exception {
        String rescueCode = getParameter("rescueCode", "");
        // These parses run outside the try, so a missing or non-numeric id or orderId throws
        // NumberFormatException before any connection is taken.
        int id = Integer.parseInt(getParameter("id", ""));
        int orderId = Integer.parseInt(getParameter("orderId", ""));
        String orderCode = getParameter("orderCode", "");
        String serviceName = getParameter("serviceName", "");
        String address = getParameter("address", "");

        // Reply code: "1" means assigned, "4" or "19" echo the blocking order state, and "5" means
        // the order belongs to another company. "0" covers every other outcome: order not found,
        // other state, foreign or busy vehicle, refused remote call, or an exception.
        String dispatchFlag = "0";
        Connection conn = null;
        try {
            conn = ConnectionPool.getConnection();
            RcRescueVehicleOper vehicleOper = new RcRescueVehicleOper(conn);
            RescueVehicleDispatchOper vehiDispatchOper = new RescueVehicleDispatchOper(conn);
            UserOrderOper orderOper = new UserOrderOper(conn);
            JSONObject json = new JSONObject();
            JSONObject httpResponse=null;
            Map<String, String> orderMap = orderOper.findOrderDetailByOrderId(orderId);
            if (orderMap != null) {
                int state = Integer.parseInt(orderMap.get("STATE"));
                // The order's stored rescueCode must equal the caller's code; otherwise the reply
                // is "5" whatever the state.
                if (orderMap.get("rescueCode").equals(rescueCode)) {
                    // Only an order in state 1 can receive a first assignment; states 4 and 19 are
                    // reported back, and any other state leaves "0".
                    if(state == 1){
                      RcRescueVehiclePO vehiclePO = vehicleOper.findByPrimaryKey(id);
                        if(vehiclePO != null && rescueCode.equals(vehiclePO.getRescue_company_code())){  //只能派本公司的车辆
                            Map<String, String> vehicleService = vehiDispatchOper.vehicleDistributeService(id);
                            if(vehicleService == null){  //正在执行任务的车辆不能再派单
                                json.put("orderId", orderId);
                                json.put("vehicleId", vehiclePO.getVehicle_id());
                                json.put("staff_name", vehiclePO.getStaff_name());
                                json.put("staff_phone", vehiclePO.getStaff_phone());
                                json.put("action",6);
                                // The dispatch service is told first, so if it refuses, nothing is
                                // written locally and the code stays "0".
                                httpResponse = JSON.parseObject(HttpsUtil.doPost(Config.get("dispatch.url"),json,"utf-8"));
                                if(httpResponse.getIntValue("errorCode")==0){
                                    // Writes a dispatch row linking the order to vehicle id, then
                                    // moves the order to state 7; the push is queued only after
                                    // both calls return.
                                    vehiDispatchOper.insertVehicleDispatcher(orderId, id);
                                    orderOper.updateUserOrderByOrderId(orderId, 7);
                                    dispatchFlag="1";
                                    //调用派单消息推送
                                    Constants.poolExecutor.execute(new RescueVehicleDispatchMessage(id,orderId,orderCode,serviceName,address));
                                }
                            }
                        }
                    }else if(state == 4){
                        dispatchFlag= "4";
                    }else if(state == 19){
                        dispatchFlag="19";
                    }
                }else{
                    dispatchFlag="5";
                }
            }
        } catch (Exception e) {
            // All exceptions are swallowed, so the reply keeps whatever code was set before the
            // failure; a failure after dispatchFlag became "1" still answers "1".
            e.printStackTrace();
        }finally {
            if (conn != null) conn.close();
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", dispatchFlag);
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().print(jsonObject.toJSONString());
        setNext(false);
    }

    /**
     * 换车派单<br>
     * Function:changeDistributeOrder<br>
     * @throws CException 
     * @throws Exception 
     */
    public void changeDistributeOrder() throws CException, Exception {
        int id = Integer.parseInt(getParameter("id", ""));
        int orderId = Integer.parseInt(getParameter("orderId", ""));
        String orderCode = getParameter("orderCode", "");
        // Unlike the other parameters, this one is read without a default value.
        String rescueCode  = getParameter("rescueCode");
        String serviceName = getParameter("serviceName", "");
        String address = getParameter("address", "");
        // Reply code: "4", "15" and "19" echo a blocking order state, "5" means another company's
        // order, "1" means the vehicle was swapped, and "0" means nothing changed.
        String changeService="0";
        JSONObject jsonObject = new JSONObject();
        JSONObject json = new JSONObject();
        JSONObject httpResponse=null;
        Connection conn = null;
        try {
            conn = ConnectionPool.getConnection();
            RescueVehicleDispatchOper vehiDispatchOper = new RescueVehicleDispatchOper(conn);
            UserOrderOper orderOper = new UserOrderOper(conn);
            RcRescueVehicleOper vehicleOper = new RcRescueVehicleOper(conn);
            Map<String, String> orderMap = orderOper.findOrderDetailByOrderId(orderId);
            if (orderMap != null) {
                int state = Integer.parseInt(orderMap.get("STATE"));
                if (orderMap.get("rescueCode").equals(rescueCode)) {
                    if (state == 4){
                        changeService="4";
                    }else if(state == 15){
                        changeService="15";
                    }else if (state == 19){
                        changeService="19";
                    }else {
                        // Any state other than 4, 15 or 19 may be changed, which is looser than
                        // distributeOrder's state-1 rule. The order's current dispatch record is
                        // read here, before updateVehicleDispatcher rewrites it later.
                        RescueVehicleDispatchPO rescueVehiclePO=vehiDispatchOper.changedVehicle(orderId);
                        ChangeOrderMessageDispatch cancelOldVehicle = null;
                        // When no earlier dispatch record exists, the change proceeds without a
                        // cancel message for a previous driver.
                        if (rescueVehiclePO!=null){
                            int oldVehicleId=rescueVehiclePO.getRESCUE_VEHICLE_ID();
                            String openId = vehiDispatchOper.getRescueVehicleCode(oldVehicleId);
                            //将原驾驶员的订单取消推送，换车成功后才调用
                            cancelOldVehicle = new ChangeOrderMessageDispatch(openId,orderCode,oldVehicleId,orderId,rescueCode);
                        }
                        RcRescueVehiclePO vehiclePO = vehicleOper.findByPrimaryKey(id);
                        if(vehiclePO != null && rescueCode.equals(vehiclePO.getRescue_company_code())){  //只能换本公司的车辆
                            Map<String, String> vehicleService = vehiDispatchOper.vehicleDistributeService(id);
                            if(vehicleService == null){
                                json.put("orderId", orderId);
                                json.put("vehicleId", vehiclePO.getVehicle_id());
                                json.put("staff_name", vehiclePO.getStaff_name());
                                json.put("staff_phone", vehiclePO.getStaff_phone());
                                json.put("action",6);
                                httpResponse = JSON.parseObject(HttpsUtil.doPost(Config.get("dispatch.url"),json,"utf-8"));
                                if(httpResponse.getIntValue("errorCode")==0) {
                                    // Rewrites the order's existing dispatch row to the new
                                    // vehicle instead of inserting one as distributeOrder does.
                                    vehiDispatchOper.updateVehicleDispatcher(orderId, id);
                                    orderOper.updateUserOrderByOrderId(orderId, 7);
                                    changeService="1";
                                    if (cancelOldVehicle != null) {
                                        //调用将原驾驶员的订单取消推送
                                        Constants.poolExecutor.execute(cancelOldVehicle);
                                    }
                                    //调用派单消息推送
                                    Constants.poolExecutor.execute(new RescueVehicleDispatchMessage(id,orderId,orderCode,serviceName,address));
                                }
                            }
                        }
                    }

                }else{
                    changeService="5";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (conn != null) conn.close();
        }

        jsonObject.put("code", changeService);
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().print(jsonObject.toJSONString());
        setNext(false);
    }

    /**
     * 检查订单与车辆状态，返回是否可操作<br>
     * Function:vehicleChanged1<br>
     * @throws IOException 
     */
    public void vehicleChanged1() throws IOException{
        // Read with request.getParameter and parsed outside the try, so a missing orderID throws
        // NumberFormatException before any database work.
        int orderID = Integer.parseInt(request.getParameter("orderID"));
        String rescueVehicleId = request.getParameter("rescueVehicleId");
        // Stays false unless the order is still assigned to this vehicle and its state is anything
        // but 19.
        boolean flag=false;
        JSONObject json = new JSONObject();
        Connection conn = null;
        try {
            conn = ConnectionPool.getConnection();
            RcRescueUpdateOper updateOper = new RcRescueUpdateOper(conn);
            RescueVehicleDispatchOper vehiDispatchOper = new RescueVehicleDispatchOper(conn);
            UserOrderOper orderOper = new UserOrderOper(conn);
            // Looks up the order's current assignment for the given vehicle; the returned
            // rescueVehicleId is compared again below before the order is read.
            Map<String, String> vehicleMap = vehiDispatchOper.existVehicleByRecueCompany(orderID,rescueVehicleId);
            if (vehicleMap != null){
                if (vehicleMap.get("rescueVehicleId").equals(rescueVehicleId)){
                    Map<String, String> orderMap = orderOper.findOrderByOrderId(orderID);
                    if (orderMap != null){
                        int state=Integer.parseInt(orderMap.get("STATE"));
                        if (state==19){
                            flag=false;
                        }else {
                            flag=true;
                        }
                    }
                }
            }else {
                //查询该订单的换车或取消记录
                Map<String, String> updateMap = updateOper.findOrderChangeVehicleOrCancel(orderID, Integer.parseInt(rescueVehicleId));
                if (updateMap != null){
                    flag=false;
                }
            }
        } catch (CException e) {
            e.printStackTrace();
        }finally {
            // Closing sits in its own try, so a close failure is only printed and the response is
            // still written.
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Unlike the string codes of the dispatch handlers, this reply carries a boolean.
        json.put("code",flag);
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().print(json.toJSONString());
        setNext(false);
    }

    /**
     * 改变订单状态为换车（换车 换车成功 ）<br>
     * Function:vehicleChanged<br>
     */
    public void vehicleChanged() throws Exception{
        int state = Integer.parseInt(request.getParameter("state"));
        int flow_id = Integer.parseInt(request.getParameter("flow_id"));
        int orderID = Integer.parseInt(request.getParameter("orderID"));
        // Coordinates default to 0 when absent, but a present non-numeric value throws
        // NumberFormatException.
        double lon = Double.valueOf(getParameter("lon", "0"));
        double lat = Double.valueOf(getParameter("lat","0"));
        String rescueVehicleId = request.getParameter("rescueVehicleId");
        Connection conn = null;
        try {
            conn = ConnectionPool.getConnection();
            UserOrderOper orderOper = new UserOrderOper(conn);
            Map<String, String> orderMap = orderOper.findOrderByOrderId(orderID);
            // The next state is computed from the client's state and flow_id, not from the stored
            // row.
            int nextState = ProgressProcess.getProcess(state, flow_id);
            // The order advances only if its stored state still equals the state the client sent,
            // so a repeated or stale request does nothing. In that case no response is written and
            // no next page is set.
            if(Integer.parseInt(orderMap.get("STATE")) == state){
                System.out.println("测试出错是的下一步状态"+ nextState);
                // The computed next state is passed as updateOrderState's currentState, so that
                // method stores it and then looks one step further for the page.
                updateOrderState(nextState, orderID, lon, lat,rescueVehicleId);
            }
        } catch (CException e) {
            e.printStackTrace();
            // Rethrown after printing, so the caller sees the failure once the finally block has
            // closed the connection.
            throw e;
        }finally {
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 同步订单状态<br>
     * Function:updateOrderState<br>
     * @param currentState
     * @param orderId
     * @param lon
     * @param lat
     */
    public void updateOrderState(int currentState, int orderId, double lon, double lat,String rescueVehicleId) throws Exception{
        // Action 7 reports the order's new state with the driver's coordinates to the dispatch
        // service.
        JSONObject json = new JSONObject();
        JSONObject httpResponse=null;
        Connection conn = null;
        json.put("orderId",orderId);
        json.put("currentState",currentState);
        json.put("lon",lon);
        json.put("lat",lat);
        json.put("action",7);
        try {
            conn = ConnectionPool.getConnection();
            UserOrderOper orderOper = new UserOrderOper(conn);
            // The remote update comes first; the local state is written only when errorCode is 0.
            httpResponse = JSON.parseObject(HttpsUtil.doPost(Config.get("dispatch.url"),json,"utf-8"));
            if(httpResponse.getIntValue("errorCode")==0){
                orderOper.updateUserOrderByOrderId(orderId,currentState);
                // The order is read again after the update so the page gets the stored row. The
                // following step is then computed from the row's FLOW_ID rather than from a
                // request parameter.
                Map<String, String> orderMap = orderOper.findOrderByOrderId(orderId);
                int nextState = ProgressProcess.getProcess(currentState, Integer.parseInt(orderMap.get("FLOW_ID")));
                request.setAttribute("list",orderMap);
                // When the dispatch service refuses, no next page is set here.
                setNextPage("/supplier/currentOrderDetail.jsp?" + "&nextState="+ nextState +"&rescueVehicleId="+rescueVehicleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }finally {
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传里程数<br>
     * Function:uploadOrderMileage<br>
     * @throws Exception 
     */
    public void uploadOrderMileage() throws Exception{
        int orderId = Integer.parseInt(getParameter("orderID",""));
        // Both mileage values are scaled by 1000 before sending and storing; for example, 12.5
        // becomes 12500.0.
        double milesage1 = Double.valueOf(getParameter("milesage1","0"));
        double milesage2 = Double.valueOf(getParameter("milesage2","0"));
        int state = Integer.parseInt(request.getParameter("state"));
        int flow_id = Integer.parseInt(request.getParameter("flow_id"));
        double lon = Double.valueOf(getParameter("lon", "0"));
        double lat = Double.valueOf(getParameter("lat","0"));
        // The state change sent to the dispatch service uses nextState, but the local order is
        // later set to the fixed state 15.
        int nextState = ProgressProcess.getProcess(state, flow_id);
        JSONObject json = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        JSONObject mileageResponse=null;
        JSONObject stateResponse=null;
        boolean isSuccess = false;
        Connection conn = null;
        // json is the action-7 state message and jsonObject is the action-9 mileage message; both
        // go to the same dispatch.url.
        json.put("orderId",orderId);
        json.put("mileage1",milesage1*1000);
        json.put("mileage2",milesage2*1000);
        json.put("currentState",nextState);
        json.put("lon",lon);
        json.put("lat",lat);
        json.put("action",7);
        jsonObject.put("action",9);
        jsonObject.put("orderId",orderId);
        jsonObject.put("mileage1",milesage1*1000);
        jsonObject.put("mileage2",milesage2*1000);
        try {
            conn = ConnectionPool.getConnection();
            System.out.println(nextState+"此时的状态是为多少");
            UserOrderOper orderOper = new UserOrderOper(conn);
            //里程信息上传
            mileageResponse= JSON.parseObject(HttpsUtil.doPost(Config.get("dispatch.url"),jsonObject,"utf-8"));
            // 订单状态改变
            stateResponse= JSONObject.parseObject(HttpsUtil.doPost(Config.get("dispatch.url"),json,"utf-8"));
            // Local mileage and state are written only when both replies carry errorCode 0;
            // otherwise isSuccess stays false.
            if(mileageResponse.getIntValue("errorCode")==0 && stateResponse.getIntValue("errorCode")==0){
                orderOper.updateUserOrderMilesByOrderId(orderId,milesage1*1000,milesage2*1000);
                orderOper.updateUserOrderByOrderId(orderId, 15);
                isSuccess=true;
            }
        } catch (CException e) {
            e.printStackTrace();
        }finally {
            if (conn != null) conn.close();
        }
        // The reply reuses the outgoing state message, so the body echoes the fields sent to the
        // dispatch service plus the boolean code.
        json.put("code", isSuccess);
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().print(json.toJSONString());
        setNext(false);
    }
}
