/*
 * Records changes to rescue orders in RC_RESCUE_UPDATE and reads them back.
 * insertVehicleChangedMessage stores an order id, type, company code, vehicle id and remark with
 * the current time, and findOrderChangeVehicleOrCancel reads the ORDER_TYPE stored for an order
 * and vehicle pair. queryCanceledOrder gathers, for rows of ORDER_TYPE 19, both the open_id
 * reached through the company and the open_id reached through the vehicle.
 */
package com.dradatro.rrs.oper;

import com.dradatro.publicclass.base.BaseBean;
import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.sql.ConstructInsertSQL;
import com.dradatro.publicclass.sql.ConstructSQL;
import com.dradatro.rrs.entity.RcRescueUpdatePO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RcRescueUpdateOper extends BaseBean {

	public static final String TABLENAME = "RC_RESCUE_UPDATE";

	public RcRescueUpdateOper(Connection curConn) {
		super(curConn);
	}

	@Override
	protected String getTableName() {
		return TABLENAME;
	}

	@Override
	protected Object resultAdaptor() throws Exception {
		RcRescueUpdatePO po = new RcRescueUpdatePO();
		po.setId(getInt("ID"));
		po.setOrderType(getInt("ORDER_TYPE"));
		po.setRescueCode(getString("RESCUE_COMPANY_CODE"));
		po.setRescueVehicleId(getInt("RESCUE_VEHICLE_ID"));
		return po;
	}
	
	public List<Map<String, String>> queryCanceledOrder(String orderCode)
			throws CException {
		// The two halves differ only in the join to RC_WEIXIN_USER: the first goes through the
		// company's WEIXIN_USER_ID, the second through the vehicle's. UNION merges them and drops
		// identical rows, so an order with one update row can yield two rows, one per open_id, or
		// one row if both paths give the same user.
		String sql = "select a.REMARK,a.ORDER_CODE,c.open_id,a.RESCUE_VEHICLE_ID from RC_RESCUE_UPDATE a left join RC_RESCUE_COMPANY b on a.RESCUE_COMPANY_CODE=b.RESCUE_COMPANY_CODE "
				+ "left join RC_RESCUE_VEHICLE d on d.ID=a.RESCUE_VEHICLE_ID "
				+ "left join RC_WEIXIN_USER c on b.WEIXIN_USER_ID=c.ID "
				+ "where a.ORDER_TYPE=19 and a.ORDER_CODE="
				+ convert(orderCode)
				+ " union "
				+ "(select a.REMARK,a.ORDER_CODE,c.open_id,a.RESCUE_VEHICLE_ID from RC_RESCUE_UPDATE a left join RC_RESCUE_COMPANY b on a.RESCUE_COMPANY_CODE=b.RESCUE_COMPANY_CODE left join RC_RESCUE_VEHICLE d on d.ID=a.RESCUE_VEHICLE_ID "
				+ "left join RC_WEIXIN_USER c " +
				"on d.WEIXIN_USER_ID=c.ID " +
						"where a.ORDER_TYPE=19 and a.ORDER_CODE="
						+ convert(orderCode)+")";
		return findAll(sql, "resultQueryCanceledOrder");
	}

	public Map<String, String> resultQueryCanceledOrder()
			throws Exception {
		Map<String, String> entity = new HashMap<String, String>();
		entity.put("orderCode", getString("ORDER_CODE"));

		entity.put("remark", getString("REMARK"));

		entity.put("openId", getString("open_id"));

		// All values, including the numeric vehicle id, come back as strings.
		entity.put("rescueVehicleId", getString("RESCUE_VEHICLE_ID"));

		return entity;
	}
	//添加该订单改派车辆的更新
	public int insertVehicleChangedMessage(int orderId,int orderType,int olderVehicleId,String rescueCode,
			String remark) throws CException{
		int result = 0;
		ConstructSQL sql = new ConstructInsertSQL();
		sql.setTableName("RC_RESCUE_UPDATE");
		sql.setColumn("ORDER_ID", orderId);
		sql.setColumn("ORDER_TYPE", orderType);
		sql.setColumn("RESCUE_COMPANY_CODE", rescueCode);
		// orderType is stored as given; queryCanceledOrder only reads rows whose type is 19.
		sql.setColumn("RESCUE_VEHICLE_ID", olderVehicleId);
		sql.setColumn("REMARK",remark);
		sql.setColumnTimestamp("CREATE_TIME", new Date());
		result =update(sql.getSQL());
		return result;
	}	
	//查找某个订单的救援工具（改派与取消的标识） 
	public Map<String,String> findOrderChangeVehicleOrCancel(int orderId,int rescueVehicleId) throws CException{
		// Several update rows can match one order and vehicle pair, since no ORDER BY or type
		// filter is applied.
		String sql = "SELECT ORDER_TYPE from RC_RESCUE_UPDATE where ORDER_ID="+orderId
				+" and RESCUE_VEHICLE_ID="+rescueVehicleId;
		return (Map<String, String>) this.findOne(sql, "resultFindOrderChangeVehicleOrCancel");
	}
	public Map<String,String> resultFindOrderChangeVehicleOrCancel() throws SQLException{
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderType",getString("ORDER_TYPE"));
		return map;
	}
}
