/*
 * Provides JSON endpoints that register WeChat users as area managers, company reassignment users
 * or vehicle staff, and that edit or remove those registrations. Several methods post a JSON body
 * with an "action" code to the configured dispatch service: 1 verifies a login, 2 looks up a
 * rescue code, 3 lists vehicles. They then read the JSON reply. Most methods write a JSON object
 * with a "code" field as text/html UTF-8 and call setNext(false) so no page forward follows.
 */
package com.dradatro.rrs.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradatro.publicclass.base.BaseAction;
import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.base.Config;
import com.dradatro.publicclass.database.ConnectionPool;
import com.dradatro.rrs.entity.RcRescueCompanyPO;
import com.dradatro.rrs.entity.RcRescueVehiclePO;
import com.dradatro.rrs.oper.RcRescueCompanyOper;
import com.dradatro.rrs.oper.RcRescueManagerOper;
import com.dradatro.rrs.oper.RcRescueVehicleOper;
import com.dradatro.weixin.oauth.util.HttpsUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class RescueVehicleAction extends BaseAction{
	/**
	 * Read once when the class loads, from the dispatch.url configuration key.
	 */
	private static final String url = Config.get("dispatch.url");

	/**
	 * Removes at most one registration: a company reassignment record is deleted if present;
	 * otherwise a vehicle one is. The reply's code is true only when something was deleted.
	 */
	public void modifyIdentity() throws Exception{
		String weixinUserId = super.getParameter("weixinUserId", "");
		JSONObject jsonObject = new JSONObject();
		boolean flag = false;
		// The connection comes from BaseAction.getConnection rather than ConnectionPool, unlike
		// the methods that open and close their own.
		RcRescueCompanyOper oper = new RcRescueCompanyOper(getConnection());
		Map<String,String> comapanyModify = oper.queryModifyIdentity(weixinUserId);
		Map<String,String> vehicleModify = oper.queryVehicleModifyIdentity(weixinUserId);
		// 存在公司改派信息，则删除
		// 存在车辆改派信息，则删除
		if(comapanyModify != null){
			oper.deleteModifyUser(weixinUserId);
			flag = true;
		}else if(vehicleModify != null){
			RcRescueVehicleOper vehicleOper = new RcRescueVehicleOper(getConnection());
			vehicleOper.deleteModifyUser(weixinUserId);
			flag = true;
		}
		jsonObject.put("code", flag);
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().print(jsonObject.toJSONString());
		this.setNext(false);
	}
	public void managerRegist() throws Exception{
		String loginName = super.getParameter("loginName","");
		String password = super.getParameter("password","");
		String weixinUserId = super.getParameter("weixinUserId","");
		String identity = super.getParameter("identity", "");
		JSONObject jsonObject = new JSONObject();
		Connection conn = null;
		boolean flag = false;
		// The same object serves as the request body and as the reply, so the reply also carries
		// loginName, password and action besides code.
		jsonObject.put("loginName", loginName);
		jsonObject.put("password", password);
		jsonObject.put("action", 1);
		try {
			conn = ConnectionPool.getConnection();
			JSONObject httpResponse = JSON.parseObject(HttpsUtil.doPost(url, jsonObject, "utf-8"));
			if(httpResponse != null){
				// The login counts as valid only when the service returns exactly the submitted
				// login_name and password.
				if(loginName.equals(httpResponse.get("login_name")) && password.equals(httpResponse.get("password"))){
					RcRescueCompanyPO rcRescueCompanyPO = new RcRescueCompanyPO();
					rcRescueCompanyPO.setRescueCompanyCode(httpResponse.getString("rescue_company_code"));
					rcRescueCompanyPO.setWeixinUserId(Integer.parseInt(weixinUserId));
					rcRescueCompanyPO.setCompanyName(httpResponse.getString("companyName"));
					// dispatchMode arrives as a string and is parsed here; a missing or
					// non-numeric value throws and is rethrown below.
					rcRescueCompanyPO.setDispatchMode(Integer.parseInt(httpResponse.getString("dispatchMode")));
					RcRescueCompanyOper oper = new RcRescueCompanyOper(conn);
					RcRescueManagerOper manageOper = new RcRescueManagerOper(conn);
					//判斷身份值
					if(identity !=null && !"".equals(identity)){
						// 1,区域经理注册
						// 2，公司改派注册
						if(identity.equals("1")){
							// An area manager is inserted only if none exists for this WeChat
							// user; an existing one leaves code false.
							Map<String, String> manager = manageOper.queryManagerByWeixinId(weixinUserId);
							if(manager == null){
								int result = manageOper.insertAreaManager(loginName, password, rcRescueCompanyPO);
								if(result > 0){
									flag = true;
								}else{
									flag = false;
								}
							}
						}
						if(identity.equals("2")){
							// Likewise a reassignment record is created only when none exists yet
							// for this WeChat user.
							Map<String, String> map = oper.queryModifyIdentity(weixinUserId);
							if(map == null){
								int result = oper.createPatch(rcRescueCompanyPO);
								if(result  > 0){
									flag = true;
								}else{
									flag = false;
								}
							}
						}
						jsonObject.put("code", flag);
						response.setContentType("text/html;charset=UTF-8");
						response.getWriter().print(jsonObject.toJSONString());
						this.setNext(false);
					}
				}else{
					// A credential mismatch from the service is reported as code false.
					System.err.println("failth");
					jsonObject.put("code", false);
					response.setContentType("text/html;charset=UTF-8");
					response.getWriter().print(jsonObject.toJSONString());
					this.setNext(false);
				}
			}else{
				jsonObject.put("code", flag);
				response.setContentType("text/html;charset=UTF-8");
				response.getWriter().print(jsonObject.toJSONString());
				this.setNext(false);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			// Closes the pooled connection on every path, including after a rethrown exception.
			if (conn != null) conn.close();
		}
	}
	public void checkLoginName() throws IOException{
		JSONObject json = new JSONObject();
		JSONObject httpResponse = null;
		boolean checkFlag = false;
		String rescueCode = super.getParameter("rescueCode", "");
		json.put("rescueCode", rescueCode);
		json.put("action", 2);
		httpResponse = JSON.parseObject(HttpsUtil.doPost(url, json, "UTF-8"));
		// fastjson's getIntValue yields 0 for a missing key, so a reply without errorCode also
		// counts as a known rescue code.
		if(httpResponse.getIntValue("errorCode")==0){
			checkFlag = true;
		}
		json.put("code", checkFlag);
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().print(json.toJSONString());
		this.setNext(false);
	}
	public void queryRescueVehicle() throws IOException{
		String rescueCode = super.getParameter("rescueCode", "");
		JSONObject jsonObject = new JSONObject();
		JSONObject httpResponse = null;
		jsonObject.put("rescueCode", rescueCode);
		jsonObject.put("action", 3);
		httpResponse = JSON.parseObject(HttpsUtil.doPost(url, jsonObject, "UTF-8"));
		// The reply reuses the request object, so it carries rescueCode and action along with the
		// service's vehicleList.
		jsonObject.put("vehicleList", httpResponse.get("vehicleList"));
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().print(jsonObject.toJSONString());
		this.setNext(false);
	}
	/**
	 * 注册
	 * @throws SQLException 
	 * 
	 * */
	public void regist() throws Exception{
		String weixinUserID = super.getParameter("weixinUserId","");
		String name = super.getParameter("name","");
		String phone = super.getParameter("phone","");
		String rescueCode = super.getParameter("rescueCode","");
		String vehicleId = super.getParameter("vehicleId","");
		String vehicleName = super.getParameter("vehicleName","");
		JSONObject jsonObject = new JSONObject();
		Connection conn = null;
		jsonObject.put("rescueCode", rescueCode);
		jsonObject.put("action", 2);
		// The remote lookup happens before the try block, so a failure here propagates without
		// reaching the catches below.
		Map httpResponse = JSON.parseObject(HttpsUtil.doPost
				(url,jsonObject,"utf-8"));
		try {
			conn = ConnectionPool.getConnection();
			if(httpResponse != null){
				RcRescueVehiclePO rcRescueVehiclePO = new RcRescueVehiclePO();
				// The company code stored is the one from the service reply's CODE field, while
				// the user-entered rescueCode is kept as the company login name.
				rcRescueVehiclePO.setRescue_company_code(httpResponse.get("CODE").toString());
				rcRescueVehiclePO.setDispatchMode(Integer.parseInt(httpResponse.get("dispatchMode").toString()));
				rcRescueVehiclePO.setWeixin_user_id(Integer.parseInt(weixinUserID));
				rcRescueVehiclePO.setComapny_login_name(rescueCode);
				rcRescueVehiclePO.setStaff_name(name);
				rcRescueVehiclePO.setStaff_phone(phone);
				rcRescueVehiclePO.setVehicle_id(Integer.parseInt(vehicleId));
				rcRescueVehiclePO.setVehicle_name(vehicleName);
				RcRescueVehicleOper vehicleOper = new RcRescueVehicleOper(conn);
				vehicleOper.insertVehicle(rcRescueVehiclePO);
				// code is reported true once insertVehicle returns without throwing.
				jsonObject.put("code", true);
				response.setContentType("text/html;charset=UTF-8");
				response.getWriter().print(jsonObject.toJSONString());
				this.setNext(false);
			}else{
				jsonObject.put("code", false);
				response.setContentType("text/html;charset=UTF-8");
				response.getWriter().print(jsonObject.toJSONString());
				this.setNext(false);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw e;
		} catch (CException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally{
			if (conn != null) conn.close();
		}
	}
	/**
	 * 
	 * 修改电话号
	 * 
	 * */
	public void update() throws Exception{
		String phone = this.getParameter("phone");
		// No default is given, so a missing id makes parseInt throw.
		int id = Integer.parseInt(this.getParameter("id"));
		JSONObject jsonObject = new JSONObject();
		RcRescueVehicleOper vehicleOper = new RcRescueVehicleOper(getConnection());
		vehicleOper.updateVehicle(id,phone);
		jsonObject.put("code", true);
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().print(jsonObject.toJSONString());
		this.setNext(false);
	}
	/**
	 * 
	 * 修改车辆信息
	 * 
	 * */
	public void updateVehicle() throws Exception{
		String vehicle_name = this.getParameter("vehicle_name");
		// Both id and vehicleID must be numeric, or parsing fails before any update.
		int id = Integer.parseInt(this.getParameter("id"));
		int vehicleID = Integer.parseInt(this.getParameter("vehicleID"));
		JSONObject jsonObject = new JSONObject();
		RcRescueVehicleOper vehicleOper = new RcRescueVehicleOper(getConnection());
		vehicleOper.updateVehicleMessage(id,vehicleID,vehicle_name);
		jsonObject.put("code", true);
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().print(jsonObject.toJSONString());
		this.setNext(false);
	}
	/**
	 * 
	 * 根据车辆ID查询已选该车辆的数量
	 * 
	 * */
	public void choosedVehicleName() throws Exception{
		int vehicleID = Integer.parseInt(this.getParameter("vehicleID"));
		JSONObject jsonObject = new JSONObject();
		RcRescueVehicleOper vehicleOper = new RcRescueVehicleOper(getConnection());
		// The count of registrations that already chose this vehicle is returned under "code"
		// rather than as a boolean.
		long count = vehicleOper.choosedVehicleName(vehicleID);
		jsonObject.put("code", count);
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().print(jsonObject.toJSONString());
		this.setNext(false);
	}
}
