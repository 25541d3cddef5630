/*
 * Looks up suppliers and their managers by area or account and sends them messages. Several
 * handlers first post a login name or code to the dispatch service to get an area, supplier codes
 * or a manager login. They then query local tables through a pooled connection that is closed in
 * finally. Sending goes through one SendInformation instance held by the action: on result 40001
 * the token is rebuilt and the send is retried once, and the reply's code is true if at least one
 * send returned 0. When the service returns no area or manager login, getProvinceByLoginName and
 * getManagerByRescueCode write no response.
 */
package com.dradatro.rrs.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradatro.publicclass.base.BaseAction;
import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.base.Config;
import com.dradatro.publicclass.database.ConnectionPool;
import com.dradatro.rrs.business.WeixinSignatureThread;
import com.dradatro.rrs.entity.RcNewAreaPO;
import com.dradatro.rrs.entity.SendInformation;
import com.dradatro.rrs.oper.RcNewAreaOper;
import com.dradatro.rrs.oper.RcRescueCompanyOper;
import com.dradatro.rrs.oper.RcRescueManagerOper;
import com.dradatro.weixin.oauth.util.HttpsUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 根据地区查询供应商
 */
public class QueryAreaSupplierAction extends BaseAction{

	// dispatch service endpoint
	private static final String url = Config.get("dispatch.url");

	/**
	 * Shared by every sending handler in this action; each send returns an int result that is
	 * checked against 0 and 40001.
	 */
	private SendInformation sendPo = new SendInformation();
	
	
	/**
	 * Action 18 gives the account's managerArea, which selects the provinces read from the
	 * database; the request fields are echoed back with provinceList.
	 */
	public void getProvinceByLoginName() throws Exception{    //省级查询
		JSONObject jsonObject = new JSONObject();
		Connection conn = null;
		String loginName = getParameter("loginName");
		jsonObject.put("loginName", loginName);
		jsonObject.put("action", 18);
		JSONObject jsonList = JSON.parseObject(HttpsUtil.doPost(url,jsonObject,"UTF-8"));
		String managerArea = (String) jsonList.get("managerArea");
		if(managerArea != null){
			try {
				conn = ConnectionPool.getConnection();
				RcNewAreaOper  newAreaOper = new RcNewAreaOper(conn);
				List<RcNewAreaPO> provinceList = newAreaOper.queryPrivince(managerArea);
				jsonObject.put("provinceList", provinceList);
				
				response.setContentType("text/html;charset=UTF-8");
			    response.getWriter().print(jsonObject.toJSONString());
			    setNext(false);
			} catch (Exception e) {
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
	}
	
	/**
	 * Returns the child areas of the given area id from the database; a missing or non-numeric
	 * areaid throws NumberFormatException before a connection is taken.
	 */
	public void getAllCityByParentid() throws Exception{
		
		JSONObject jsonObject = new JSONObject();
		
		int areaid =Integer.parseInt(getParameter("areaid"));
		Connection conn = null;
		try {
			
			
			conn = ConnectionPool.getConnection();
			RcNewAreaOper  newAreaOper = new RcNewAreaOper(conn);
			List<RcNewAreaPO> provinceCityList = newAreaOper.queryPrivinceCity(areaid);
			jsonObject.put("provinceCityList", provinceCityList);
			
			response.setContentType("text/html;charset=UTF-8");
		    response.getWriter().print(jsonObject.toJSONString());
		    setNext(false);
			
		} catch (Exception e) {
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
	
	/**
	 * Action 21 lists the supplier codes in the account's provinces and cities; the matching
	 * suppliers' open_ids are then messaged one by one.
	 */
	public void getAllSuppliersByLoginName() throws Exception{   //根据srm账号所对应的省，市查询所有供应商（省市区的变化）
		
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		boolean sendFlag = false;
		String loginName = getParameter("loginName");
		String title = getParameter("title");
		String content = getParameter("content");
		jsonObject.put("loginName", loginName);
		jsonObject.put("action", 21);
		List<String> rescueCodes = new ArrayList<String>();
		JSONObject jsonList = JSON.parseObject(HttpsUtil.doPost(url,jsonObject,"UTF-8"));
		List<Map<String,String>> provinceSupplierList = (List<Map<String, String>>) jsonList.get("provinceSupplierList");
		if(provinceSupplierList != null && provinceSupplierList.size()>0){
				for (Map<String, String> map : provinceSupplierList) {
					String rescueCode = map.get("code");
					rescueCodes.add(rescueCode);
				}
		}else{
			// With no suppliers the list holds a single null, so the query receives "[null]".
			rescueCodes.add(null);
		}
		Connection conn = null;
		try {
			
			conn = ConnectionPool.getConnection();
			RcNewAreaOper  newAreaOper = new RcNewAreaOper(conn);
			// List.toString joins the codes as "[A1, B2]", and this bracketed string is the
			// argument the query receives.
			List<Map<String, String>> suppliers = newAreaOper.queryPrivinceCitySupplier(rescueCodes.toString());
			for (Map<String, String> map : suppliers) {
				int result = sendPo.sendInformation(title, content, map.get("open_id"));
				// 40001 triggers a token rebuild and exactly one resend to the same recipient; a
				// second 40001 simply counts as a failed send.
				if (result == 40001) {
					WeixinSignatureThread signatureThread = new WeixinSignatureThread();
					signatureThread.bulidApiAccessToken();
					result = sendPo.sendInformation(title, content, map.get("open_id"));
				}
				// sendFlag becomes true if any recipient succeeded, even when others failed; with
				// no suppliers it stays false.
				if (result == 0) {
					sendFlag = true;
				}
			}
			json.put("code", sendFlag);
			response.setContentType("text/html;charset=UTF-8");
		    response.getWriter().print(json.toJSONString());
		    setNext(false);
			
		} catch (Exception e) {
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
	
	/**
	 * Action 19 lists the supplier codes for the given city area code; the reply holds their names
	 * from the company table under suppliers.
	 */
	public void getSuppliersByParentid() throws Exception{   //市级查询
		
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		String areaCode = getParameter("city_area_code");
		String loginName = getParameter("loginName");
		jsonObject.put("loginName", loginName);
		jsonObject.put("areaCode", areaCode);
		jsonObject.put("action", 19);
		List<String> rescueCodes = new ArrayList<String>();
		JSONObject jsonList = JSON.parseObject(HttpsUtil.doPost(url,jsonObject,"UTF-8"));
		List<Map<String, String>> supplierList = (List<Map<String, String>>) jsonList.get("supplierList");
		if(supplierList != null && supplierList.size()>0){
			for (Map<String, String> map2 : supplierList) {
				String rescueCode = map2.get("code");
				rescueCodes.add(rescueCode);
			}
		}else{
			rescueCodes.add(null);
		}
		Connection conn = null;
		
		try {
			conn = ConnectionPool.getConnection();
			RcRescueCompanyOper companyOper = new RcRescueCompanyOper(conn);
			List<Map<String, String>> suppliers = companyOper.queryPrivinceCitySupplierName(rescueCodes.toString());
			json.put("suppliers",suppliers);
			
			response.setContentType("text/html;charset=UTF-8");
		    response.getWriter().print(json.toJSONString());
		    setNext(false);
			
		} catch (Exception e) {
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
	
	/**
	 * Action 20 gives the supplier's manager login, and each entry queryManager returns for that
	 * login is used as a message recipient.
	 */
	public void getManagerByRescueCode() throws Exception{  //需要有rescueCode查询负责人
		
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		Connection conn = null;
		boolean sendFlag = false;
		String rescueCode = getParameter("rescueCode");
		String title = getParameter("title");
		String content = getParameter("content");
		jsonObject.put("rescueCode", rescueCode);
		jsonObject.put("action", 20);
		JSONObject jsonList = JSON.parseObject(HttpsUtil.doPost(url,jsonObject,"UTF-8"));
		String managerLoginName = (String) jsonList.get("managerLoginName");
		// Without a manager login, no database query runs and no response is written.
		if(managerLoginName != null){  //如果供应商查询不到，那么就不再查询负责人
			try {
				conn = ConnectionPool.getConnection();
				RcRescueManagerOper managerOper  = new RcRescueManagerOper(conn);
				List<String> managerList = managerOper.queryManager(managerLoginName);
				if(managerList != null && managerList.size()>0){
					for (int i = 0; i < managerList.size(); i++) {
						System.out.println(managerList.get(i));
						int result = sendPo.sendInformation(title, content, managerList.get(i));
						if (result == 40001) {
							WeixinSignatureThread signatureThread = new WeixinSignatureThread();
							signatureThread.bulidApiAccessToken();
							result = sendPo.sendInformation(title, content, managerList.get(i));
						}
						if (result == 0) {
							sendFlag = true;
						}
					}
				}
				json.put("code", sendFlag);
				response.setContentType("text/html;charset=UTF-8");
			    response.getWriter().print(json.toJSONString());
			    setNext(false);
			} catch (Exception e) {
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
		
	}
	
	
	/**
	 * Messages every supplier matched by the rescueCodes parameter, which is passed to the query
	 * unchanged, and replies with code true if any send returned 0.
	 */
	public void sendInformation() throws IOException, CException{
		
		JSONObject json = new JSONObject();
		boolean sendFlag = false;
		List<String> openIdList = new ArrayList<String>();
		String title = getParameter("title");
		String content = getParameter("content");
		// getParameter returns a String, so toString leaves the value as is; a missing parameter
		// throws NullPointerException here, before a connection is taken.
		String rescueCodes = getParameter("rescueCodes").toString();
		Connection conn = null;
		try {
			conn = ConnectionPool.getConnection();
			RcNewAreaOper  newAreaOper = new RcNewAreaOper(conn);
			List<Map<String, String>> suppliers = newAreaOper.queryPrivinceCitySupplier(rescueCodes);
			if (suppliers!=null && suppliers.size()>0) {
				for (Map<String, String> map : suppliers) {
					String open_id = map.get("open_id");
					openIdList.add(open_id);
				}
			}
			System.out.println("openIdList==="+openIdList);
			for (int i = 0; i < openIdList.size(); i++) {
				int result = sendPo.sendInformation(title, content, openIdList.get(i));
				if (result == 40001) {
					WeixinSignatureThread signatureThread = new WeixinSignatureThread();
					signatureThread.bulidApiAccessToken();
					result = sendPo.sendInformation(title, content, openIdList.get(i));
				}
				if (result == 0) {
					sendFlag = true;
				}
			}
			json.put("code", sendFlag);
			response.setContentType("text/html;charset=UTF-8");
		    response.getWriter().print(json.toJSONString());
		    setNext(false);
			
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
	
	/**
	 * Creates an action and calls sendInformation directly; this method sets up no request or
	 * response.
	 */
	public static void main(String[] args) throws Exception {
		QueryAreaSupplierAction action = new QueryAreaSupplierAction();
		action.sendInformation();
	}
}
