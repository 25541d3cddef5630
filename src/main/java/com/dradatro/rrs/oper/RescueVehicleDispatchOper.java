/*
 * Maintains RC_RESCUE_VEHICLE_DISPATCHE, which links an ORDER_ID to a RESCUE_VEHICLE_ID, and looks
 * up vehicle and WeChat user data for those links. Rows are inserted, re-pointed to another
 * vehicle or deleted by order. Read methods show which vehicle an order has, whether a given
 * vehicle is on it, and whether a vehicle still has an order outside three excluded states. Each
 * query names its own row method for the few columns it selects.
 */
package com.dradatro.rrs.oper;

import com.dradatro.publicclass.base.BaseBean;
import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.sql.ConstructInsertSQL;
import com.dradatro.publicclass.sql.ConstructSQL;
import com.dradatro.publicclass.sql.ConstructUpdateSQL;
import com.dradatro.rrs.entity.RcRescueVehiclePO;
import com.dradatro.rrs.entity.RescueVehicleDispatchPO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RescueVehicleDispatchOper extends BaseBean {
    public static final String TABLENAME = "RC_RESCUE_VEHICLE_DISPATCHE";

    public RescueVehicleDispatchOper(Connection curConn) {
        super(curConn);
    }

    @Override
    protected String getTableName() {
        return TABLENAME;
    }

    @Override
    public Map<String,String> resultAdaptor() throws Exception {
        Map<String,String> entity=new HashMap<String, String>();
        entity.put("openId",getString("OPEN_ID"));
        entity.put("companyCode",getString("RESCUE_COMPANY_CODE"));
        entity.put("LICENSE", getString("LICENSE"));
        entity.put("DEST_ADDRESS",getString("DEST_ADDRESS"));
        entity.put("address",getString("ADDRESS"));
        entity.put("DISPATCH_STATE",getString("DISPATCH_STATE"));
        entity.put("order_code",getString("ORDER_CODE"));
        entity.put("service_name",getString("SERVICE_NAME"));
        entity.put("order_id",getString("order_id"));
        entity.put("id",getString("ID"));
        return entity;
    }

    //添加数据
    public int insertVehicleDispatcher(int orderId, int rescueVehicleId) throws Exception{
        ConstructSQL  sql=new ConstructInsertSQL();
        sql.setTableName(TABLENAME);
        sql.setColumn("ORDER_ID",orderId);
        sql.setColumn("RESCUE_VEHICLE_ID",rescueVehicleId);
        sql.setColumnTimestamp("CREATE_TIME", new Date());
        return update(sql.getSQL());
    }
    //修改
    public int updateVehicleDispatcher(int orderId,int rescueVehicleID) throws Exception {
        ConstructSQL sql=new ConstructUpdateSQL();
        sql.setTableName(TABLENAME);
        sql.setCondition("ORDER_ID="+orderId);
        sql.setColumn("RESCUE_VEHICLE_ID",rescueVehicleID);
        sql.setColumnTimestamp("UPDATE_TIME", new Date());
        return update(sql.getSQL());
    }
    //查询是否更换车辆
    public RescueVehicleDispatchPO changedVehicle(int orderId) throws Exception{
        // Returns only the order's current vehicle id; the caller compares it with the new one to
        // see whether the vehicle changed.
        String sql=new StringBuilder("select a.RESCUE_VEHICLE_ID from ").append(TABLENAME).append(" a where a.ORDER_ID=").append(orderId).toString();
        return  (RescueVehicleDispatchPO) findOne(sql, "resultVehicleChanged");
    }
    public RescueVehicleDispatchPO resultVehicleChanged() throws Exception{
        RescueVehicleDispatchPO po=new RescueVehicleDispatchPO();
        po.setRESCUE_VEHICLE_ID(getInt("RESCUE_VEHICLE_ID"));
        return po;
    }
    //通过车辆id查询openID
    public String getRescueVehicleCode(int id) throws CException{
        // The comma join works as an inner join, so a vehicle with no linked user gives no row.
        String sql=new StringBuilder("select c.OPEN_ID from RC_RESCUE_VEHICLE a,RC_WEIXIN_USER c where a.weixin_user_id=c.id AND a.ID=").append(id).toString();
        return  (String) findOne(sql,"resultFindOpenId");
    }
    /**
     * Yields a bare String, not a map, which is why getRescueVehicleCode casts to String.
     */
    public  String resultFindOpenId() throws SQLException {
        return getString("OPEN_ID");
    }
    public RcRescueVehiclePO findRescueVehicleInfo(int weixinUserID) throws CException {
        // Looks the vehicle up by its linked user id, not by its own ID.
        String sql=new StringBuilder("select ID,STAFF_NAME,STAFF_PHONE,VEHICLE_NAME,RESCUE_COMPANY_CODE,COMPANY_LOGIN_NAME,ACCEPT_FLAG from RC_RESCUE_VEHICLE WHERE WEIXIN_USER_ID=").append(weixinUserID).toString();
        return  (RcRescueVehiclePO) findOne(sql, "resultFindRescueVehicleInfo");
    }
    public RcRescueVehiclePO resultFindRescueVehicleInfo() throws Exception{
        RcRescueVehiclePO po=new RcRescueVehiclePO();
        po.setId(getInt("ID"));
        po.setStaff_name(getString("STAFF_NAME"));
        po.setStaff_phone(getString("STAFF_PHONE"));
        po.setVehicle_name(getString("VEHICLE_NAME"));
        po.setRescue_company_code(getString("RESCUE_COMPANY_CODE"));
        po.setComapny_login_name(getString("COMPANY_LOGIN_NAME"));
        po.setAcceptFlag(getInt("ACCEPT_FLAG"));
        return po;
    }

    public Map<String,String> existVehicleByRecueCompany(int orderId, String rescueVehicleId) throws CException{
        // The vehicle id comes in as text and goes through convert, unlike the int order id. The
        // LEFT JOINs keep the row even without staff or user data, leaving those values null.
        String sql=new StringBuilder("select a.RESCUE_VEHICLE_ID,b.STAFF_NAME,c.open_id from RC_RESCUE_VEHICLE_DISPATCHE a LEFT JOIN RC_RESCUE_VEHICLE b ON a.RESCUE_VEHICLE_ID=b.ID LEFT JOIN RC_WEIXIN_USER c on b.WEIXIN_USER_ID=c.ID where a.ORDER_ID=").append(orderId)
                .append(" and a.RESCUE_VEHICLE_ID=").append(convert(rescueVehicleId)).toString();
        return  (Map<String, String>) findOne(sql, "resultExistVehicleByRecueCompany");
    }
    public Map<String,String> resultExistVehicleByRecueCompany() throws Exception{
        Map<String,String> map=new HashMap<String, String>();
        map.put("rescueVehicleId",getString("RESCUE_VEHICLE_ID"));
        map.put("staff_name",getString("STAFF_NAME"));
        map.put("open_id",getString("open_id"));
        return map;
    }

    /**
     * With no vehicle filter, this matches any vehicle row of the order.
     */
    public Map<String,String> existVehicleByRecueCompany(int orderId) throws CException{
        String sql=new StringBuilder("select a.RESCUE_VEHICLE_ID,b.STAFF_NAME,c.open_id from RC_RESCUE_VEHICLE_DISPATCHE a LEFT JOIN RC_RESCUE_VEHICLE b ON a.RESCUE_VEHICLE_ID=b.ID LEFT JOIN RC_WEIXIN_USER c on b.WEIXIN_USER_ID=c.ID where a.ORDER_ID=").append(orderId).toString();
        return  (Map<String, String>) findOne(sql, "resultExistVehicleByRecueCompany");
    }

    public Map<String,String> vehicleDistributeService( int vehicleId) throws Exception{
        // Looks for a dispatch of this vehicle on any order whose RC_USER_ORDER STATE is not 15,
        // 19 or 4; only that row's ID is read.
        String sql=new StringBuilder("select a.ID from RC_RESCUE_VEHICLE_DISPATCHE a where a.RESCUE_VEHICLE_ID=").append(vehicleId).append(" and a.ORDER_ID in (SELECT ORDER_ID from RC_USER_ORDER where STATE<>15 and STATE<>19 and STATE<>4)").toString();
        return  (Map<String, String>) findOne(sql, "resultVehicleDistributeService");
    }

    public Map<String,String> resultVehicleDistributeService() throws Exception {
        Map<String,String> map = new HashMap<String, String>();
        map.put("id",getString("ID"));
        return map;
    }

    //删除救援车辆派单表中该订单的数据
    public int deleteVehicleMessageByOrderId(int orderId) throws CException {
        // Removes every vehicle row of the order, so a later insertVehicleDispatcher starts from
        // none.
        String sql=new StringBuilder("delete from ").append(TABLENAME).append(" where order_id=").append(orderId).toString();
        return  update(sql);
    }

}
