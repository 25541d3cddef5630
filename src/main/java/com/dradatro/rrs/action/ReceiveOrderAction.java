/*
 * Serves the order-detail page for a WeChat user who is either a rescue company or a rescue
 * vehicle. showOrderDetail looks the user up by openid and branches on which rescue code is set.
 * The company branch checks the dispatch flag and that the order still belongs to that company.
 * The vehicle branch, also reached directly through queryVehicleOrder, runs queryVehicleDetail,
 * which checks the vehicle is still on the order and computes the next progress state. Each method
 * opens its own pooled connection and closes it in finally.
 */
package com.dradatro.rrs.action;

import com.dradatro.publicclass.base.BaseAction;
import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.database.ConnectionPool;
import com.dradatro.rrs.oper.RcRescueUpdateOper;
import com.dradatro.rrs.oper.RcWeixinUserOper;
import com.dradatro.rrs.oper.RescueCompanyDispatchOper;
import com.dradatro.rrs.oper.RescueVehicleDispatchOper;
import com.dradatro.rrs.oper.UserOrderOper;
import com.dradatro.weixin.oauth.util.ProgressProcess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class ReceiveOrderAction extends BaseAction{
	
	public void showOrderDetail() throws CException{
		Connection conn = null;
		String openid = request.getParameter("openid");
		String orderId = request.getParameter("orderId");
		System.out.println("orderId==="+orderId);
		String templeteId = request.getParameter("templeteId");
		
		try {
			conn = ConnectionPool.getConnection();
			RcWeixinUserOper weixinOper = new RcWeixinUserOper(conn);
			UserOrderOper userOrderOper = new UserOrderOper(conn);
			RescueCompanyDispatchOper dispatchOper =new RescueCompanyDispatchOper(conn);
			//按openid查询微信用户
			Map<String, Object> regist = weixinOper.findUserByOpenID(openid);
			
			// The company branch wins whenever company_rescue_code is non-empty, so the vehicle
			// code is checked only for non-company users; if both are empty, no next page is set.
			if (!regist.get("company_rescue_code").equals("")) {//查看公司订单处理
				Map<String,String> map = dispatchOper.queryOrderFlag(templeteId);
				// Flags 19 and 4 both lead to the cancelled message, 2 to the declined message,
				// and 3 to the reassigned-after-timeout message; any other flag shows the detail.
				// For example, flag "4" fails this test and lands on the cancelled page.
				if(Integer.parseInt(map.get("flag"))!= 19&&Integer.parseInt(map.get("flag"))!= 4){
					if (Integer.parseInt(map.get("flag"))== 2) {
						setNextPage("/supplier/point.jsp?message=不好意思！该订单已被拒绝！无法继续处理！");
					}else if (Integer.parseInt(map.get("flag"))== 3) {
						setNextPage("/supplier/point.jsp?message=不好意思！该订单长时间未被处理！已改派！");
					}else {
					//按templeteId查询订单详情
					Map<String,String> list = userOrderOper.findOrderDetailByTempleteId(templeteId); 
					if (list == null) {
						setNextPage("/supplier/point.jsp?message=订单不存在");
					}else {
						// The detail is shown only when the order's rescueCode equals the user's
						// company code; a mismatch means another company now holds the order.
						if (regist.get("company_rescue_code").equals(list.get("rescueCode"))) {
							request.setAttribute("list", list);
							setNextPage("/supplier/weixinDetail.jsp?templeteId="+templeteId);
						}else {
							setNextPage("/supplier/point.jsp?message=不好意思！该订单已被改派！");
						}
					}
				}
				}else {
					setNextPage("/supplier/point.jsp?message=不好意思！该订单已被取消！");
				}
			}
			else if (!regist.get("vehicle_rescue_code").equals("")) {//车查看订单处理
				// The user record's ID column is used as the vehicle id for the assignment lookup.
				int rescueVehicleId = Integer.parseInt(regist.get("ID").toString());
				queryVehicleDetail(Integer.parseInt(orderId), rescueVehicleId);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw e;
		} catch (CException e) {
			e.printStackTrace();
			throw e;
		}finally{
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void queryVehicleOrder() throws CException{
		// Both parameters default to an empty string, so a missing one makes parseInt throw
		// NumberFormatException.
		int orderId = Integer.parseInt(getParameter("orderId", ""));
		int rescueVehicleId = Integer.parseInt(getParameter("rescueVehicleId", ""));
		queryVehicleDetail(orderId, rescueVehicleId);
	}
	
	
	public void queryVehicleDetail(int orderId ,final int rescueVehicleId ) throws CException{
		Connection conn = null;
		try {
			conn = ConnectionPool.getConnection();
			UserOrderOper userOper = new UserOrderOper(conn); 
			RcRescueUpdateOper updateOper = new RcRescueUpdateOper(conn);
			RescueVehicleDispatchOper vehicleOper = new RescueVehicleDispatchOper(conn);
			// A non-null result means this vehicle is still assigned to the order.
			Map<String, String> vehicle = vehicleOper.existVehicleByRecueCompany(orderId,String.valueOf(rescueVehicleId));
			if (vehicle!= null) {
				Map<String,String> list = userOper.findOrderByOrderId(orderId);
				if (list != null) {
					// STATE 19 is shown as cancelled, the same value the company branch treats as
					// cancelled.
					if (list.get("STATE").equals("19")) {
						setNextPage("/supplier/point.jsp?message=不好意思！该订单已被取消！");
					}else {
						int state = Integer.parseInt(list.get("STATE"));
						int flow_id = Integer.parseInt(list.get("FLOW_ID"));
						// The next state depends on both the current STATE and FLOW_ID, and the
						// page receives it as a URL parameter.
						int nextState = ProgressProcess.getProcess(state,flow_id);
						request.setAttribute("list", list);
						setNextPage("/supplier/currentOrderDetail.jsp?"+"&nextState="+nextState+"&rescueVehicleId="+rescueVehicleId);
					}
				}
			}else {
				// If the vehicle is no longer assigned and no change or cancel record exists
				// either, no next page is set.
				Map<String,String> update = updateOper.findOrderChangeVehicleOrCancel(orderId,rescueVehicleId);
				if (update != null) {
					setNextPage("/supplier/point.jsp?message=订单被改派");
				}
			}
		} catch (CException e) {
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
	
}
