/*
 * Manages rows of RC_RESCUE_COMPANY_DISPATCH that tie an ORDER_ID to a RESCUE_COMPANY_CODE and a
 * TEMPLETE_ID, with FLAG as the row's state. A new row starts at FLAG 0. Later calls either set
 * FLAG for all rows sharing a TEMPLETE_ID, or move rows of an order that are still at 0 to 3.
 * existRecueCompany only sees rows at FLAG 1. Other methods read company details from
 * RC_RESCUE_COMPANY joined to RC_WEIXIN_USER, or copy rows in bulk from the tables suffixed 2.
 */
package com.dradatro.rrs.oper;

import com.dradatro.publicclass.base.BaseBean;
import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.sql.ConstructInsertSQL;
import com.dradatro.publicclass.sql.ConstructSQL;
import com.dradatro.publicclass.sql.ConstructUpdateSQL;
import com.dradatro.rrs.entity.RcRescueCompanyPO;
import com.dradatro.rrs.entity.RescueCompanyDispatchPO;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RescueCompanyDispatchOper extends BaseBean {
    public static final String TABLENAME = "RC_RESCUE_COMPANY_DISPATCH";

    public RescueCompanyDispatchOper(Connection curConn) {
        super(curConn);
    }

    @Override
    protected String getTableName() {
        return TABLENAME;
    }

    @Override
    public Map<String, String> resultAdaptor() throws Exception {
        Map<String,String> entity=new HashMap<String, String>();
        entity.put("openId",getString("OPEN_ID"));
        entity.put("acceptFlag",getString("accept_flag"));
        entity.put("companyCode",getString("RESCUE_COMPANY_CODE"));
        entity.put("address",getString("ADDRESS"));
        entity.put("order_code",getString("ORDER_CODE"));
        entity.put("service_name",getString("SERVICE_NAME"));
        entity.put("order_id",getString("order_id"));
        entity.put("CONTRACTING_NAME",getString("CONTRACTING_NAME"));
        return entity;
    }

    //根据救援公司编号查询救援公司
    public List<Map<String, String>> getRescueCompanyCode(String rescueCode) throws CException{
        // The LEFT JOIN yields a null open_id for a company with no linked user. Several companies
        // can share a code, hence the list.
        String sql=new StringBuilder("SELECT a.WEIXIN_USER_ID,a.ACCEPT_FLAG,b.open_id from RC_RESCUE_COMPANY a left join RC_WEIXIN_USER b on a.WEIXIN_USER_ID=b.ID where RESCUE_COMPANY_CODE=").append(convert(rescueCode)).toString();
        return  findAll(sql, "resultGetRescueCompany");
    }
    //救援公司
    public Map<String,String> resultGetRescueCompany() throws Exception{
        Map<String,String> map=new HashMap<String, String>();
        map.put("weixin_user_id",getString("WEIXIN_USER_ID"));
        map.put("accept_flag",getString("ACCEPT_FLAG"));
        map.put("open_id",getString("open_id"));
        return map;
    }

    public RcRescueCompanyPO findRescueCompanyInfo(int weixinUserID) throws CException {
        // The joined RC_WEIXIN_USER row adds no selected column; the filter uses only
        // a.WEIXIN_USER_ID.
        String sql=new StringBuilder("select a.COMPANYNAME,a.accept_flag from RC_RESCUE_COMPANY a left join RC_WEIXIN_USER b on a.WEIXIN_USER_ID=b.ID WHERE a.WEIXIN_USER_ID=").append(weixinUserID).toString();
        return  (RcRescueCompanyPO) findOne(sql, "resultFindRescueCompanyInfo");
    }
    public RcRescueCompanyPO resultFindRescueCompanyInfo() throws Exception{
        RcRescueCompanyPO po=new RcRescueCompanyPO();
        po.setCompanyName(getString("COMPANYNAME"));
        po.setAcceptFlag(getInt("accept_flag"));
        return po;
    }
    //查询救援公司派单表是否有该订单信息
    public Map<String,String> existRecueCompany(int orderID) throws CException{
        // Only rows at FLAG 1 count, so a row still at 0 or moved to 3 is not found here.
        String sql= new StringBuilder("select a.ID,a.ORDER_ID,a.RESCUE_COMPANY_CODE,a.FLAG,a.TEMPLETE_ID from ").append(TABLENAME).append(" a WHERE a.FLAG=1 and a.ORDER_ID=").append(orderID).toString();
        return  (Map<String,String>) findOne(sql, "resultExistRecueCompany");
    }
    //查询救援公司返回的各种参数
    public Map<String,String> resultExistRecueCompany() throws Exception{
        Map<String,String> entity=new HashMap<String, String>();
        entity.put("id",getString("ID"));
        entity.put("orderId",getString("ORDER_ID"));
        entity.put("rescueCode",getString("RESCUE_COMPANY_CODE"));
        entity.put("flag",getString("FLAG"));
        entity.put("templeteId",getString("TEMPLETE_ID"));
        return entity;
    }

    public Map<String, String> queryOrderFlag(String templateId) throws CException {
        // Unlike existRecueCompany, this applies no FLAG filter, so a row in any state matches.
        String sql= new StringBuilder("select ID,ORDER_ID,RESCUE_COMPANY_CODE,FLAG,TEMPLETE_ID from ").append(TABLENAME).append(" where TEMPLETE_ID= ").append(convert(templateId)).toString();
        return  (Map<String,String>) findOne(sql, "resultExistRecueCompany");
    }

    public Map<String, String> findRescueCompanyDispatchOrder(int orderID,String rescueCode) throws CException {
        String sql= new StringBuilder("select ID,ORDER_ID,RESCUE_COMPANY_CODE,FLAG,TEMPLETE_ID from ").append(TABLENAME).append(" where ORDER_ID=").append(orderID).toString();
        //数据派单无法确认具体是哪个救援公司，所以，“”或者为空值时，直接取派给后一个的
        if(rescueCode != null && !rescueCode.equals("")){
            sql+=" and RESCUE_COMPANY_CODE="+convert(rescueCode);
        }
        // Newest CREATE_TIME first, then keep one row. For example, if an order has rows for
        // companies A then B with no code given, B's row is returned.
        sql+=" order by CREATE_TIME desc LIMIT 0,1 ";
        return  (Map<String,String>) findOne(sql, "resultExistRecueCompany");
    }

    //修改救援公司派单表 状态
    public int updateRescueCompanyFlag(String tempeteId,int flag) throws CException{
        // Every row sharing that TEMPLETE_ID gets the new FLAG, whatever its order or company.
        ConstructSQL  sql=new ConstructUpdateSQL();
        sql.setTableName(TABLENAME);
        sql.setCondition("TEMPLETE_ID="+convert(tempeteId));
        sql.setColumn("FLAG",flag);
        return  update(sql.getSQL());
    }
    //新增救援公司派单记录
    public int insertRescueCompanyMessage(RescueCompanyDispatchPO rescueCompanyDispatchPO) throws CException {
        ConstructSQL  sql=new ConstructInsertSQL();
        sql.setTableName(TABLENAME);
        sql.setColumn("ORDER_ID",rescueCompanyDispatchPO.getOrder_id());
        sql.setColumn("RESCUE_COMPANY_CODE",rescueCompanyDispatchPO.getRESCUE_COMPANY_CODE());
        sql.setColumn("TEMPLETE_ID",rescueCompanyDispatchPO.getTempleteId());
        // New rows always start at FLAG 0, the only state updateRescueCompanyDispatchOverTime
        // changes.
        sql.setColumn("FLAG",0);
        sql.setColumnTimestamp("CREATE_TIME",new Date());
        return  update(sql.getSQL());
    }

    public int updateRescueCompanyDispatchOverTime( int orderId) throws CException{
        ConstructSQL  sql=new ConstructUpdateSQL();
        sql.setTableName(TABLENAME);
        // Only rows of the order still at FLAG 0 become 3; rows already set to another flag keep
        // it.
        sql.setCondition("FLAG=0 and ORDER_ID="+orderId);
        sql.setColumn("FLAG",3);
        return  update(sql.getSQL());
    }

    public int insertRescueCompanyDispatch() throws CException{
        // Copies every row of RC_RESCUE_COMPANY_DISPATCH2 with FLAG forced to 1 and no
        // TEMPLETE_ID; nothing filters out rows already copied.
        String sql="INSERT INTO RC_RESCUE_COMPANY_DISPATCH (ORDER_ID,RESCUE_COMPANY_CODE,FLAG,CREATE_TIME)SELECT ORDER_ID,RESCUE_COMPANY_CODE,1,CREATE_TIME from RC_RESCUE_COMPANY_DISPATCH2";
        return  update(sql);
    }

    public int insertRescueVehicleDispatch() throws CException{
        // The vehicle row's company-dispatch ID is turned into an ORDER_ID via the second company
        // table; a vehicle row with no match gets a null ORDER_ID because of the LEFT JOIN.
        String sql="INSERT INTO RC_RESCUE_VEHICLE_DISPATCHE(ORDER_ID,RESCUE_VEHICLE_ID,CREATE_TIME) SELECT b.ORDER_ID,a.RESCUE_VEHICLE_ID,a.CREATE_TIME from RC_RESCUE_VEHICLE_DISPATCHE2 a LEFT JOIN RC_RESCUE_COMPANY_DISPATCH2 b on a.RESCUE_COMPANY_DIPATCH_ID=b.ID";
        return  update(sql);
    }

    public int insertRescueVehicleDispatch11() throws CException{
        String sql="insert into RC_RESCUE_COMPANY_DISPATCH (ORDER_ID,RESCUE_COMPANY_CODE,TEMPLETE_ID,FLAG,CREATE_TIME) values (3092130,'0000','1503545722418',0,'2017-08-24 11:38:22') ";
        return  update(sql);
    }


}
