/*
 * Manages RC_RESCUE_VEHICLE, where each row binds a staff member and a vehicle id to a rescue
 * company and a Weixin user. Inserts and updates are built with ConstructInsertSQL and
 * ConstructUpdateSQL and run through update; reads come back through resultAdaptor or through
 * named result methods. rescueVehicles lists a company's vehicles with the state of any open
 * order, and findDealerAndFinishTime follows an order code back to its staff name and finish time.
 */
package com.dradatro.rrs.oper;

import com.dradatro.publicclass.base.BaseBean;
import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.sql.ConstructInsertSQL;
import com.dradatro.publicclass.sql.ConstructSQL;
import com.dradatro.publicclass.sql.ConstructUpdateSQL;
import com.dradatro.rrs.entity.RcRescueVehiclePO;
import com.dradatro.rrs.entity.WeixinOrderRelaPO;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

public class RcRescueVehicleOper extends BaseBean {

	public static final String TABLENAME = "RC_RESCUE_VEHICLE";

	public RcRescueVehicleOper(Connection curConn) {
		super(curConn);
	}

	@Override
	protected String getTableName() {
		return TABLENAME;
	}

	@Override
	protected Object resultAdaptor() throws Exception {
		// Column names match what findByPrimaryKey selects with *; a query whose result lacks any
		// of these columns makes the JDBC getters throw, so it cannot use this adaptor.
		RcRescueVehiclePO entity = new RcRescueVehiclePO();
		entity.setCreate_time(getDate("CREATE_TIME"));
		entity.setRescue_company_code(getString("RESCUE_COMPANY_CODE"));
		entity.setWeixin_user_id(getInt("WEIXIN_USER_ID"));
		entity.setStaff_name(getString("STAFF_NAME"));
		entity.setStaff_phone(getString("STAFF_PHONE"));
		entity.setVehicle_id(getInt("vehicle_id"));
		entity.setVehicle_name(getString("vehicle_name"));
		return entity;
	}

	// 查询车辆是否选择
	public long choosedVehicleName(int vehicle_id) throws CException {
		// Counts rows already holding this VEHICLE_ID; a result of 0 means no row uses it yet.
		String sql = "select count(ID) from RC_RESCUE_VEHICLE where VEHICLE_ID="
				+ vehicle_id;
		return findCount(sql);
	}

	public boolean insertVehicle(RcRescueVehiclePO rcRescueVehiclePO)
			throws CException {

		ConstructSQL constructorSql = new ConstructInsertSQL();
		constructorSql.setTableName(TABLENAME);
		constructorSql.setColumn("RESCUE_COMPANY_CODE", rcRescueVehiclePO
				.getRescue_company_code());
		constructorSql.setColumn("WEIXIN_USER_ID", rcRescueVehiclePO
				.getWeixin_user_id());
		constructorSql.setColumn("STAFF_NAME", rcRescueVehiclePO
				.getStaff_name());
		constructorSql.setColumn("STAFF_PHONE", rcRescueVehiclePO
				.getStaff_phone());
		constructorSql.setColumn("VEHICLE_ID", rcRescueVehiclePO
				.getVehicle_id());
		constructorSql.setColumn("VEHICLE_NAME", rcRescueVehiclePO
				.getVehicle_name());
		// COMPANY_LOGIN_NAME and DISPATCH_MODE also come from the PO; ACCEPT_FLAG is not set here,
		// unlike in createPatch for the company table.
		constructorSql.setColumn("COMPANY_LOGIN_NAME", rcRescueVehiclePO
				.getComapny_login_name());
		constructorSql.setColumn("DISPATCH_MODE", rcRescueVehiclePO
				.getDispatchMode());
		
		
		constructorSql.setColumnTimestamp("CREATE_TIME", new Date());
		this.update(constructorSql.getSQL());
		// The result of update is not checked, so true comes back whenever the insert does not
		// throw.
		return true;
	}

	// 救援工具list获取（救援工具名称与id及手机号）
	public List<RcRescueVehiclePO> rescueVehicles(String rescueCode)
			throws CException {
		// The subquery keeps dispatches whose order STATE is not 15, 19 or 4, and its STATE fills
		// dispatch_flag. A vehicle with no such dispatch still appears, with STATE null, and one
		// with two such dispatches appears twice.
		String sql = "select a.ID,a.STAFF_NAME,a.VEHICLE_ID,a.STAFF_PHONE,a.WEIXIN_USER_ID,a.ACCEPT_FLAG,b.STATE from RC_RESCUE_VEHICLE a LEFT JOIN "
				+"(select b.RESCUE_VEHICLE_ID,c.STATE from RC_RESCUE_VEHICLE_DISPATCHE b LEFT JOIN RC_USER_ORDER c on b.ORDER_ID=c.ORDER_ID where c.STATE<>15 and c.STATE<>19 and c.STATE<>4) b "
				+"on a.ID=b.RESCUE_VEHICLE_ID WHERE a.RESCUE_COMPANY_CODE=" + convert(rescueCode);
		System.out.println(sql+"//////////");
		return (List<RcRescueVehiclePO>) findAll(sql, "resultRescueVehicles");
	}

	public RcRescueVehiclePO resultRescueVehicles() throws Exception {
		RcRescueVehiclePO PO = new RcRescueVehiclePO();
		PO.setId(getInt("ID"));
		PO.setStaff_name(getString("STAFF_NAME"));
		PO.setVehicle_id(getInt("VEHICLE_ID"));
		PO.setStaff_phone(getString("STAFF_PHONE"));
		PO.setWeixin_user_id(getInt("WEIXIN_USER_ID"));
		PO.setAcceptFlag(getInt("ACCEPT_FLAG"));
		PO.setDispatch_flag(getInt("STATE"));
		return PO;
	}

	public RcRescueVehiclePO findByPrimaryKey(int id) throws CException {
		String sql = " SELECT * FROM RC_RESCUE_VEHICLE WHERE id = " + id;
		return (RcRescueVehiclePO) findOne(sql);
	}
//司机与完成时间
	public WeixinOrderRelaPO findDealerAndFinishTime(String orderCode) throws CException {
		String sql = "SELECT a.STAFF_NAME,b.FINISHTIME from RC_RESCUE_VEHICLE a "
				+ "LEFT JOIN RC_RESCUE_VEHICLE_DISPATCHE b on a.ID=b.RESCUE_VEHICLE_ID "
				+ "LEFT JOIN RC_RESCUE_COMPANY_DISPATCH c on c.ID=b.RESCUE_COMPANY_DIPATCH_ID "
				+ "WHERE c.ORDER_CODE=" + convert(orderCode);

		return (WeixinOrderRelaPO) findOne(sql, "resultFindDealerAndFinishTime");
	}

	public WeixinOrderRelaPO resultFindDealerAndFinishTime()
			throws Exception {
		WeixinOrderRelaPO PO = new WeixinOrderRelaPO();
		PO.setStaff_name(getString("STAFF_NAME"));
		PO.setFinishTime(getDate("FINISHTIME"));
		return PO;
	}

	public boolean updateVehicle(int id, String STAFF_PHONE)
			throws CException {

		ConstructSQL constructorSql = new ConstructUpdateSQL();
		constructorSql.setTableName(TABLENAME);
		// The condition is built from the int id, so an id with no row updates nothing and the
		// method still returns true.
		constructorSql.setCondition("ID=" + id);
		constructorSql.setColumn("STAFF_PHONE", STAFF_PHONE);
		this.update(constructorSql.getSQL());

		return true;
	}

	public boolean updateVehicleMessage(int id, int vehicleId,
			String vehicleName) throws CException {

		ConstructSQL constructorSql = new ConstructUpdateSQL();
		constructorSql.setTableName(TABLENAME);
		constructorSql.setCondition("ID=" + id);
		constructorSql.setColumn("VEHICLE_ID", vehicleId);
		constructorSql.setColumn("VEHICLE_NAME", vehicleName);
		this.update(constructorSql.getSQL());

		return true;
	}
	public int updateVehicleAcceptFlag(int flag,String staffName)throws Exception{
		// Every row whose STAFF_NAME equals staffName gets the flag, so two staff members with the
		// same name both change; the count of changed rows is returned.
		String sql="update RC_RESCUE_VEHICLE a set a.accept_flag="
				+flag+" where a.STAFF_NAME="+convert(staffName);
		return update(sql);
	}
	//删除信息
	public boolean deleteModifyUser(String weixinUserId)
			throws CException {
		// Removes every vehicle row of this Weixin user, which can be more than one.
		String sql = "delete from RC_RESCUE_VEHICLE where WEIXIN_USER_ID="
				+convert(weixinUserId);
		return deleteOne(sql);
	}
}
