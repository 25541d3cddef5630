/*
 * Reads and writes rows of the RC_USER_ORDER table over a JDBC connection supplied by the caller.
 * It looks up orders by order id, dispatch template, rescue company or vehicle, updates order
 * state and mileage, and bulk-copies orders from the second pair of dispatch tables. Every
 * statement is built as a SQL string and run through findOne, findAll, findCount or update
 * inherited from BaseBean. Some calls pass a string that matches the name of one of the row
 * mappers declared here (resultAdaptor1, resultAdaptor2, resultFindOrderIds). Integer ids are
 * appended to the SQL as they are, while string arguments go through escapeSql first.
 */
package com.dradatro.rrs.oper;

import com.dradatro.publicclass.base.BaseBean;
import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.sql.ConstructSQL;
import com.dradatro.publicclass.sql.ConstructUpdateSQL;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance keeps the Connection it was built with, handed up to BaseBean, so every query and
 * update on that instance uses the same connection.
 */
public class UserOrderOper extends BaseBean {
    /**
     * Every statement below names this table, and getTableName also returns it to BaseBean.
     */
    public final static String TABLENAME = "RC_USER_ORDER";

    public UserOrderOper(Connection curConn) {
        super(curConn);
    }

    @Override
    protected String getTableName() {
        return TABLENAME;
    }

    /** 转义SQL字符串字面量中的特殊字符 */
    private static String escapeSql(String value) {
        // Doubles each backslash and each single quote so the value can sit inside a quoted SQL
        // literal, e.g. O'B\x becomes O''B\\x. A null comes back as null, and StringBuilder.append
        // then writes the text null into the query, so the comparison is against the literal
        // string 'null'.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public Map<String, String> resultAdaptor() throws Exception {
        Map<String, String> entity = new HashMap<String, String>();
        entity.put("ORDER_ID", getString("ORDER_ID"));
        entity.put("ORDER_CODE", getString("ORDER_CODE"));
        entity.put("FLOW_ID", getString("FLOW_ID"));
        entity.put("SERVICE_NAME", getString("SERVICE_NAME"));
        entity.put("LICENSE", getString("LICENSE"));
        entity.put("STYLE", getString("STYLE"));
        entity.put("USER_NAME", getString("USER_NAME"));
        entity.put("USER_PHONE", getString("USER_PHONE"));
        entity.put("LON", getString("LON"));
        entity.put("LAT", getString("LAT"));
        entity.put("ADDRESS", getString("ADDRESS"));
        entity.put("ADDRESS_ADD", getString("ADDRESS_ADD"));
        entity.put("DEST_ADDRESS", getString("DEST_ADDRESS"));
        entity.put("REMARK", getString("REMARK"));
        entity.put("STATE", getString("STATE"));
        entity.put("MILEAGE1", getString("MILEAGE1"));
        entity.put("MILEAGE2", getString("MILEAGE2"));
        entity.put("CREATE_TIME", getString("CREATE_TIME"));
        entity.put("DISPATCH_USER",getString("DISPATCH_USER"));
        entity.put("ADDRESS_PROPERTY", getString("ADDRESS_PROPERTY"));
        entity.put("CONTRACTING_NAME", getString("CONTRACTING_NAME"));
        entity.put("FINISHTIME", getString("FINISHTIME"));

        return entity;
    }

    /**
     * Differs from resultAdaptor by leaving out mileage and FINISHTIME. It adds three joined
     * columns under camel-case keys (rescueCode, rescueCompanyName, flag), so it only fits a
     * SELECT that returns RESCUE_COMPANY_CODE, COMPANYNAME and FLAG, as
     * findOrderDetailByTempleteId does.
     */
    public Map<String, String> resultAdaptor1() throws Exception {
        Map<String, String> entity = new HashMap<String, String>();
        entity.put("ORDER_ID", getString("ORDER_ID"));
        entity.put("ORDER_CODE", getString("ORDER_CODE"));
        entity.put("FLOW_ID", getString("FLOW_ID"));
        entity.put("SERVICE_NAME", getString("SERVICE_NAME"));
        entity.put("LICENSE", getString("LICENSE"));
        entity.put("STYLE", getString("STYLE"));
        entity.put("USER_NAME", getString("USER_NAME"));
        entity.put("USER_PHONE", getString("USER_PHONE"));
        entity.put("LON", getString("LON"));
        entity.put("LAT", getString("LAT"));
        entity.put("ADDRESS", getString("ADDRESS"));
        entity.put("ADDRESS_ADD", getString("ADDRESS_ADD"));
        entity.put("DEST_ADDRESS", getString("DEST_ADDRESS"));
        entity.put("REMARK", getString("REMARK"));
        entity.put("STATE", getString("STATE"));
        entity.put("CREATE_TIME", getString("CREATE_TIME"));
        entity.put("DISPATCH_USER",getString("DISPATCH_USER"));
        entity.put("ADDRESS_PROPERTY", getString("ADDRESS_PROPERTY"));
        entity.put("CONTRACTING_NAME", getString("CONTRACTING_NAME"));
        entity.put("rescueCode", getString("RESCUE_COMPANY_CODE"));
        entity.put("rescueCompanyName", getString("COMPANYNAME"));
        entity.put("flag", getString("FLAG"));//是否接受路保订单
        return entity;
    }
    
    /**
     * Same as resultAdaptor1 but without the company name, matching findOrderDetailByOrderId,
     * whose SELECT has no COMPANYNAME column.
     */
    public Map<String, String> resultAdaptor2() throws Exception {
        Map<String, String> entity = new HashMap<String, String>();
        entity.put("ORDER_ID", getString("ORDER_ID"));
        entity.put("ORDER_CODE", getString("ORDER_CODE"));
        entity.put("FLOW_ID", getString("FLOW_ID"));
        entity.put("SERVICE_NAME", getString("SERVICE_NAME"));
        entity.put("LICENSE", getString("LICENSE"));
        entity.put("STYLE", getString("STYLE"));
        entity.put("USER_NAME", getString("USER_NAME"));
        entity.put("USER_PHONE", getString("USER_PHONE"));
        entity.put("LON", getString("LON"));
        entity.put("LAT", getString("LAT"));
        entity.put("ADDRESS", getString("ADDRESS"));
        entity.put("ADDRESS_ADD", getString("ADDRESS_ADD"));
        entity.put("DEST_ADDRESS", getString("DEST_ADDRESS"));
        entity.put("REMARK", getString("REMARK"));
        entity.put("STATE", getString("STATE"));
        entity.put("CREATE_TIME", getString("CREATE_TIME"));
        entity.put("DISPATCH_USER",getString("DISPATCH_USER"));
        entity.put("ADDRESS_PROPERTY", getString("ADDRESS_PROPERTY"));
        entity.put("CONTRACTING_NAME", getString("CONTRACTING_NAME"));
        entity.put("rescueCode", getString("RESCUE_COMPANY_CODE"));
        entity.put("flag", getString("FLAG"));//是否接受路保订单
        return entity;
    }


    /**由工单ID查询订单
     * @param orderId 工单编号，由调度系统提供
     * @throws com.dradatro.publicclass.base.CException
     */
    public Map<String, String> findOrderByOrderId(int orderId) throws CException {
        // orderId is an int, so it is appended without quoting or escaping.
        String sql = new StringBuilder("select * from ")
                .append(TABLENAME)
                .append(" where ORDER_ID=")
                .append(orderId).toString();
        return (Map<String, String>) findOne(sql);
    }

    /**由模板ID查询订单的全部信息
     * @param templeteId       调度指令中的任务编号
     * @throws com.dradatro.publicclass.base.CException
     */
    public Map<String, String> findOrderDetailByTempleteId(String templeteId)
            throws CException {
        // Because the WHERE clause tests b.TEMPLETE_ID, an order with no dispatch row for that
        // template yields no row at all, even though the joins are LEFT JOINs. The company name
        // comes from a second join on the company code.
        String sql = new StringBuilder("SELECT a.*,b.RESCUE_COMPANY_CODE,b.FLAG,c.COMPANYNAME FROM ")
                .append(TABLENAME).append(" a LEFT JOIN RC_RESCUE_COMPANY_DISPATCH b on a.ORDER_ID=b.ORDER_ID "
                + "left join RC_RESCUE_COMPANY c on b.RESCUE_COMPANY_CODE=c.RESCUE_COMPANY_CODE  where b.TEMPLETE_ID='")
                .append(escapeSql(templeteId))
                .append("'")
                .toString();
        return (Map<String, String>) findOne(sql, "resultAdaptor1");
    }
    
    /**由工单ID查询订单的全部信息
     * @param taskOrderId       工单id
     * @throws com.dradatro.publicclass.base.CException
     */
    public Map<String, String> findOrderDetailByOrderId(int taskOrderId)
            throws CException {
        // The subquery keeps only the newest dispatch row for this order (create_time DESC, limit
        // 0,1), so the join gives at most one row. An order with no dispatch row still comes back,
        // with null RESCUE_COMPANY_CODE and FLAG.
        String sql = new StringBuilder("SELECT a.*,c.RESCUE_COMPANY_CODE,c.FLAG FROM ")
                .append(TABLENAME)
                .append(" a LEFT JOIN (select ORDER_ID,RESCUE_COMPANY_CODE,FLAG from RC_RESCUE_COMPANY_DISPATCH where ORDER_ID=")
                .append(taskOrderId)
                .append(" order by create_time DESC limit 0,1) c ")
                .append("on a.ORDER_ID=c.ORDER_ID where a.ORDER_ID=")
                .append(taskOrderId).toString();
        return (Map<String, String>) findOne(sql, "resultAdaptor2");
    }

    /**根据工单id，修改订单的状态
     *
     * @param orderId          工单id
     * @param state            返回给调度系统的状态
     * @return 0-失败，1-成功
     * @throws com.dradatro.publicclass.base.CException
     */
    public int updateUserOrderByOrderId(int orderId, int state)
            throws CException {
        ConstructSQL sql = new ConstructUpdateSQL();
        sql.setTableName(TABLENAME);
        sql.setColumn("STATE", state);
        sql.setColumnTimestamp("UPDATE_TIME", new Date());
        // The condition limits the update to the rows with this ORDER_ID. UPDATE_TIME is refreshed
        // on every state change.
        sql.setCondition(new StringBuilder("ORDER_ID=").append(orderId)
                .toString());
        // States 15 and 19 also stamp FINISHTIME. The vehicle queries below treat exactly these
        // two states as finished: the in-progress lookup excludes them and the history lists
        // include them.
        if(state==15||state==19){
            sql.setColumnTimestamp("FINISHTIME", new Date());
        }
        return update(sql.getSQL());
    }

    public int updateUserOrderMilesByOrderId(int orderId, double mileage1,
                                             double mileage2) throws CException {
        ConstructSQL sql = new ConstructUpdateSQL();
        sql.setTableName(TABLENAME);
        sql.setColumn("MILEAGE1", mileage1);
        sql.setColumn("MILEAGE2", mileage2);
        sql.setColumnTimestamp("UPDATE_TIME", new Date());
        // FINISHTIME is stamped here on every call, whatever the order's current state.
        sql.setColumnTimestamp("FINISHTIME", new Date());
        sql.setCondition(new StringBuilder("ORDER_ID=").append(orderId)
                .toString());
        return update(sql.getSQL());
    }

    /**根据救援公司编码获取未结束公司工单集合
     * @param rescueCode 救援公司编码
     * @return 返回值：工单id集合
     */
    public List<String> findOrderListByRescueCode(String rescueCode)
            throws CException {
        // Only dispatch rows with FLAG=1 count, and only orders not in state 19, so an order in
        // state 15 is still listed. With no DISTINCT, an order that has several matching dispatch
        // rows appears once per row.
        String sql = new StringBuilder(
                "SELECT a.ORDER_ID from "
                        + TABLENAME
                        + " a left join RC_RESCUE_COMPANY_DISPATCH b on a.ORDER_ID=b.ORDER_ID where b.FLAG=1 and a.STATE<>19 and b.RESCUE_COMPANY_CODE='")
                .append(escapeSql(rescueCode)).append(
                        "'"
                ).toString();
        // Each result row is turned into its ORDER_ID string by resultFindOrderIds.
        return findAll(sql, "resultFindOrderIds");
    }

    /**
     * Row mapper for findOrderListByRescueCode that keeps only the ORDER_ID column.
     */
    public String resultFindOrderIds() throws SQLException {
        return getString("ORDER_ID");
    }

    /**根据车辆ID查询进行中的订单
     *
     */
    public Map<String, String> findVehicleOrderDetailByVehicleId(int vehicleId)
            throws CException {
        // Looks for an order on this vehicle whose state is neither 15 nor 19, i.e. not finished.
        String sql = new StringBuilder(
                "SELECT a.* from " + TABLENAME
                + " a LEFT JOIN RC_RESCUE_VEHICLE_DISPATCHE b on a.ORDER_ID=b.ORDER_ID WHERE "+
                "a.STATE<>15 and a.STATE<>19 and b.RESCUE_VEHICLE_ID=").append(vehicleId)
                .toString();
        return(Map<String, String> ) findOne(sql);
    }
    public List<Map<String, String>> findVehicleOrderListByVehicleId(
            int vehicleId, String beginTime, int startRow) throws CException {
        // Unions the vehicle's orders finished in state 15 and in state 19 from beginTime onward.
        // beginTime is compared to FINISHTIME as a quoted literal. The union also removes
        // duplicate rows.
        String sql = new StringBuilder(
        			"SELECT w.* FROM (SELECT a.* from "
                + TABLENAME
                + " a LEFT JOIN RC_RESCUE_VEHICLE_DISPATCHE b on a.ORDER_ID=b.ORDER_ID WHERE "+
                "a.STATE=15 and a.FINISHTIME>='")
                .append(escapeSql(beginTime))
                .append("' and b.RESCUE_VEHICLE_ID=").append(vehicleId)
                .append(" UNION SELECT a.* from " + TABLENAME + " a LEFT JOIN RC_RESCUE_VEHICLE_DISPATCHE b on a.ORDER_ID=b.ORDER_ID WHERE ")
                .append(" a.STATE=19 and a.FINISHTIME>='")
                .append(escapeSql(beginTime))
                .append("' and b.RESCUE_VEHICLE_ID=").append(vehicleId)
                .append(")w ORDER BY w.FINISHTIME DESC limit ")
                .append(startRow).append(",4").toString();
        return findAll(sql);
    }
    public long findVehicleOrderListCount(int vehicleId, String beginTime) throws CException {
        // Counts the same union used by findVehicleOrderListByVehicleId, so it can be paired with
        // that list for paging. For example, a count of 10 with pages of 4 rows gives 3 pages.
        String sql = new StringBuilder("SELECT count(id) FROM (")
        		.append("SELECT a.* from "+ TABLENAME + " a LEFT JOIN RC_RESCUE_VEHICLE_DISPATCHE b on a.ORDER_ID=b.ORDER_ID WHERE ")
		        .append("a.STATE=15 and a.FINISHTIME>='")
		        .append(escapeSql(beginTime))
		        .append("' and b.RESCUE_VEHICLE_ID=").append(vehicleId)
		        .append(" UNION SELECT a.* from " + TABLENAME + " a LEFT JOIN RC_RESCUE_VEHICLE_DISPATCHE b on a.ORDER_ID=b.ORDER_ID WHERE ")
		        .append(" a.STATE=19 and a.FINISHTIME>='")
		        .append(escapeSql(beginTime))
		        .append("' and b.RESCUE_VEHICLE_ID=").append(vehicleId)
		        .append(")w").toString();
        return findCount(sql);
    }
    
    /**
     * 订单回复回单状态
     */
    public int insertUserOrder() throws CException{
    	// Copies every joined row of RC_RESCUE_COMPANY_DISPATCH2 and RC_RESCUE_VEHICLE_DISPATCHE2
    	// into this table, with no WHERE filter. DISPATCH_FLAG from the vehicle table becomes the
    	// order state. A company row with no matching vehicle row is still inserted, with null
    	// mileage, state and FINISHTIME.
    	String sql = new StringBuilder("INSERT INTO ").append(TABLENAME)
    			.append(" (ORDER_ID," +
    					"ORDER_CODE," +
    					"FLOW_ID," +
    					"SERVICE_NAME," +
    					"LICENSE," +
    					"STYLE," +
    					"USER_NAME," +
    					"USER_PHONE," +
    					"LON," +
    					"LAT," +
    					"ADDRESS," +
    					"ADDRESS_ADD," +
    					"ADDRESS_PROPERTY," +
    					"DEST_ADDRESS," +
    					"REMARK," +
    					"DISPATCH_USER," +
    					"CONTRACTING_NAME,CREATE_TIME," +
					    "MILEAGE1," +
					    "MILEAGE2," +
    					"state,"+
					    "FINISHTIME)" +
    					"SELECT a.ORDER_ID," +
    					"a.ORDER_CODE,"+
    					"a.FLOW_ID,"+
    					"a.SERVICE_NAME,"+
    					"a.LICENSE,"+
    					"a.STYLE,"+
    					"a.USER_NAME,"+
    					"a.USER_PHONE,"+
    					"a.LON,"+
    					"a.LAT,"+
    					"a.ADDRESS,"+
    					"a.ADDRESS_ADD,"+
    					"a.ADDRESS_PROPERTY,"+
    					"a.DEST_ADDRESS,"+
    					"a.REMARK,"+
    					"a.DISPATCH_USER,"+
    					"a.CONTRACTING_NAME,"+
    					"a.CREATE_TIME," +
					    "b.MILEAGE1," +
					    "b.MILEAGE2," +
    					"b.DISPATCH_FLAG," +
					    "b.FINISHTIME"+
					    " from RC_RESCUE_COMPANY_DISPATCH2 a LEFT JOIN RC_RESCUE_VEHICLE_DISPATCHE2" +
    					" b on a.ID=b.RESCUE_COMPANY_DIPATCH_ID ").toString();
    	// Each call inserts the whole joined set again.
    	return update(sql);
    }
    
}
