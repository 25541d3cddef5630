/*
 * Keeps rows in RC_TEMPLETE_ORDER that link an order id to a rescue company code under an id made
 * by getUUID. insertTempleteMessage writes the id, order id, company code and current time, then
 * returns the id. queryTemplete reads back the newest row for the same order and company.
 */
package com.dradatro.rrs.oper;

import com.dradatro.publicclass.base.BaseBean;
import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.sql.ConstructInsertSQL;
import com.dradatro.publicclass.sql.ConstructSQL;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RcTempleteOrder extends BaseBean {

	public static final String TABLENAME = "RC_TEMPLETE_ORDER";

	public RcTempleteOrder(Connection curConn) {
		super(curConn);
	}

	@Override
	protected String getTableName() {
		return TABLENAME;
	}

	// 以当前毫秒时间加100到999的随机数生成ID
	public static String getUUID() {
		Random random = new Random();
		int num = random.nextInt(900);
		num = num + 100;
		// The random part is added to the millisecond count, not appended: 1000000 plus 437 gives
		// "1000437", so the id has as many digits as the clock value.
		return String.valueOf(System.currentTimeMillis() + num);
	}
	public static void main(String[] args) {
		System.out.println(getUUID());
	}
	@Override
	protected Map<String,String> resultAdaptor() throws Exception {
		Map<String,String> map = new HashMap<String, String>();
		map.put("id", getString("ID"));
		map.put("orderId", getString("ORDER_ID"));
		map.put("rescueCompanyCode", getString("RESCUE_COMPANY_CODE"));
		return map;
	}
	
	public String insertTempleteMessage(int orderId,String rescueCode) throws CException{
		ConstructSQL constructorSql = new ConstructInsertSQL();
		String id = getUUID();
		constructorSql.setTableName(TABLENAME);
		constructorSql.setColumn("ID", id);
		constructorSql.setColumn("ORDER_ID", orderId);
		constructorSql.setColumn("RESCUE_COMPANY_CODE", rescueCode);
		constructorSql.setColumnTimestamp("CREATE_TIME", new Date());
		this.update(constructorSql.getSQL());
		return id;
	}
	public Map<String,String> queryTemplete(int orderId,String rescueCode) throws CException{
		// The subquery finds the latest create_time for this order and company, and the outer
		// query takes the rows with that time; for example, rows at 10:00 and 10:05 give the 10:05
		// one.
		String sql="select a.ID,a.ORDER_ID,a.RESCUE_COMPANY_CODE from RC_TEMPLETE_ORDER a inner join (select max(create_time) 'maxgdtime' from RC_TEMPLETE_ORDER where ORDER_ID="
				+orderId+" and RESCUE_COMPANY_CODE="+convert(rescueCode)+" order by create_time DESC) b on  a.create_time=b.maxgdtime where a.ORDER_ID="
				+orderId+" and a.RESCUE_COMPANY_CODE="+convert(rescueCode);
		return (Map<String, String>) findOne(sql);
	}
}
