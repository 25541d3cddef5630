/*
 * Performs the database side of the client's cancel, finish and accept/refuse actions as static
 * methods. Each method takes its own connection from ConnectionPool and closes it in a finally
 * block. All three change the order status through UserOrderOper.updateUserOrderByOrderId.
 * Cancellation also updates the company dispatch record, may remove the vehicle assignment, and
 * queues a CancelOrderMessageDispatch on Constants.poolExecutor. Results come back as booleans,
 * and caught exceptions are printed and reported as false.
 */
package com.dradatro.rrs.servlet;

import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.database.ConnectionPool;
import com.dradatro.rrs.business.CancelOrderMessageDispatch;
import com.dradatro.rrs.oper.RcRescueUpdateOper;
import com.dradatro.rrs.oper.RescueCompanyDispatchOper;
import com.dradatro.rrs.oper.RescueVehicleDispatchOper;
import com.dradatro.rrs.oper.UserOrderOper;
import com.dradatro.weixin.oauth.util.Constants;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WeixinClientRequestService {
	public static Log log = LogFactory.getLog(WeixinClientRequestService.class);
	
	//取消订单操作
	public static boolean rescueCompanyUpdate(int orderId, String orderCode, int orderStyle, String remark)
	{		
		// Returns false when the order is not found, when the status update changes no rows, or on
		// CException. Other exceptions propagate, but the connection is still closed.
		Connection conn = null;
		try {
			conn = ConnectionPool.getConnection();
			UserOrderOper userOrderOper = new UserOrderOper(conn);
			RescueCompanyDispatchOper rescueOper = new RescueCompanyDispatchOper(conn);
			RescueVehicleDispatchOper vehicleOper = new RescueVehicleDispatchOper(conn);
			RcRescueUpdateOper rcRescueOper = new RcRescueUpdateOper(conn);
			Map orderCancelMap =  userOrderOper.findOrderByOrderId(orderId);
			if(orderCancelMap!= null){
				int result = userOrderOper.updateUserOrderByOrderId(orderId, orderStyle);
				if(result > 0){
					List mapList = null;
					// The returned map supplies templeteId and rescueCode; null means no company
					// has been dispatched for this order.
					Map<String,String> map = rescueOper.existRecueCompany(orderId);
					if(map!=null)
					{
						
						String templeteId = map.get("templeteId");
						String rescueCode = map.get("rescueCode");
						rescueOper.updateRescueCompanyFlag(templeteId,orderStyle);
						mapList = rescueOper.getRescueCompanyCode(map.get("rescueCode"));
						//判断该订单是否有对应的车辆信息
						Map<String,String> vehicleMap = vehicleOper.existVehicleByRecueCompany(orderId);
						if(vehicleMap!=null)
						{
							int rescueVehicleId = Integer.parseInt(vehicleMap.get("rescueVehicleId"));
							// The vehicle map joins the company list so that the cancel message
							// receives both.
							mapList.add(vehicleMap);	
							//记录车辆变更信息并删除该订单的车辆分配信息
							if(orderStyle==4){
								rcRescueOper.insertVehicleChangedMessage(orderId,orderStyle,rescueVehicleId,rescueCode,remark);
								vehicleOper.deleteVehicleMessageByOrderId(orderId);
							}
						}
					}
					// The message is queued even when no dispatch record exists, in which case
					// mapList is null.
					Constants.poolExecutor.execute(new CancelOrderMessageDispatch(mapList,orderCode,remark));				

				}
				else{
					return false;
				}		
			}else{
				return false;
			}
		} catch (CException e) {
			e.printStackTrace();
			return false;
		}
		finally {
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	//设置订单状态为完成
	public static boolean updateStateToFinish(int orderId,int state)
	{
		log.info("处理完成状态==========="+orderId);
		Connection conn = null;
		try {
			conn = ConnectionPool.getConnection();
			
		    UserOrderOper userOrderOper = new UserOrderOper(conn);
			// Returns true when at least one order row changed; any exception yields false.
			int result = userOrderOper.updateUserOrderByOrderId(orderId, state);
			if(result>0){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	//系统接单或者拒单
	public static boolean updateDispatchStatus(int orderId,String rescueCode,int acceptFlag)
	{
		log.info("系统接单或拒单==="+orderId);
		Connection conn = null;
		boolean flag = false;
		try {
			conn = ConnectionPool.getConnection();
			UserOrderOper userOrderOper = new UserOrderOper(conn);
			RescueCompanyDispatchOper oper = new RescueCompanyDispatchOper(conn);
			// The order update runs before the dispatch lookup, and its row count is only checked
			// at the end.
			int result = userOrderOper.updateUserOrderByOrderId(orderId, acceptFlag);
			String templeteId = "";
			// If no dispatch record matches orderId and rescueCode, templeteId stays empty and is
			// still passed to updateRescueCompanyFlag.
			Map map = oper.findRescueCompanyDispatchOrder(orderId, rescueCode);
			if(map!=null)
			{
				templeteId = (String)map.get("templeteId");
			}
			//更新对应调度记录的状态
			int result1 = oper.updateRescueCompanyFlag(templeteId,acceptFlag);
			// Both updates must change rows for true; an exception leaves flag false.
			if(result>0 && result1>0){
				flag = true;
			}else{
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

}
