/*
 * Handles order-history requests by posting paging and filter parameters as JSON to the dispatch
 * service at the configured URL, or in one case by querying the database directly, and writes a
 * JSON reply. Most handlers make two calls in sequence: one for a page of records and one for the
 * total count, so the client can page. The request JSONObject is reused as the response, so the
 * reply echoes the fields that were sent plus the added list and count. Each handler ends by
 * setting a text/html UTF-8 content type, printing the JSON and calling setNext(false).
 */
package com.dradatro.rrs.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradatro.publicclass.base.BaseAction;
import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.base.Config;
import com.dradatro.publicclass.database.ConnectionPool;
import com.dradatro.rrs.entity.Pager;
import com.dradatro.rrs.oper.UserOrderOper;
import com.dradatro.weixin.oauth.util.HttpsUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class HistoryOrderAction extends BaseAction{

	// dispatch service endpoint
	private static final String url = Config.get("dispatch.url");

	/**
	 * Returns a page of a company's finished orders. Action 11 fetches the page and action 12
	 * fetches the total count.
	 */
	public void companyHistoryOrder() throws CException, IOException{
		
		String rescueCode =  getParameter("rescueCode");
		String beginTime = getParameter("beginTime");
		// startRow is a 1-based page number; a missing or non-numeric value makes parseInt throw
		// NumberFormatException before any call is made.
		int startRow = Integer.parseInt(getParameter("startRow"));
		Pager pager = new Pager();
		int limit = pager.getLimit();
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("rescueCode", rescueCode);
		jsonObject.put("beginTime", beginTime);
		// Offset of the first record on the page: with startRow 3 and a limit of 10, start is 20.
		// The end field carries the page size, not an end index.
		jsonObject.put("start", (startRow-1)*limit);
		jsonObject.put("end", limit);
		jsonObject.put("action", 11);
		
		// The count request carries the same filters but no paging fields, so the total covers all
		// pages.
		JSONObject json = new JSONObject();
		json.put("rescueCode", rescueCode);
		json.put("beginTime", beginTime);
		json.put("action", 12);
		JSONObject historyOrderList = JSONObject.parseObject(HttpsUtil.doPost(url,jsonObject,"utf-8"));
		// An absent or empty finishOrderList becomes an empty string rather than a list, so the
		// client receives either shape.
		if (historyOrderList.get("finishOrderList")==null || historyOrderList.get("finishOrderList").equals("")) {
			jsonObject.put("historyOrderList", "");
		}else {
			jsonObject.put("historyOrderList", historyOrderList.get("finishOrderList"));
		}
		JSONObject jsonCpunt = JSON.parseObject(HttpsUtil.doPost(url,json,"utf-8"));
		// getIntValue yields 0 when count is absent, so a missing or non-positive count is
		// reported as 0.
		if (jsonCpunt.getIntValue("count")>0) {
			jsonObject.put("count", jsonCpunt.getIntValue("count"));
		}else {
			jsonObject.put("count", 0);
		}
		response.setContentType("text/html;charset=UTF-8");
	    response.getWriter().print(jsonObject.toJSONString());
	    setNext(false);
	}
	
	/**
	 * Reads a vehicle's finished orders from the database instead of the dispatch service, using a
	 * fixed page size of 4.
	 */
	public void vehicleHistoryOrder() throws Exception{
		
		String beginTime = getParameter("beginTime");
		int rescueVehicleId = Integer.parseInt(getParameter("rescueVehicleId"));
		int startRow = Integer.parseInt(getParameter("startRow"));
		JSONObject jsonObject = new JSONObject();
		Connection conn = null;
		try {
			conn = ConnectionPool.getConnection();
			UserOrderOper orderOper = new UserOrderOper(conn);
			// The offset is (startRow-1)*4, so page 3 starts at record 8.
			List finishOrderList = orderOper.findVehicleOrderListByVehicleId(rescueVehicleId,beginTime,(startRow-1)*4);
			if (finishOrderList!=null && finishOrderList.size()>0) {
				jsonObject.put("historyOrderList", finishOrderList);
			}else {
				jsonObject.put("historyOrderList", "");
			}
			
			// Uses the same vehicle and beginTime filters as the list query but no paging, giving
			// the total for all pages.
			long count = orderOper.findVehicleOrderListCount(rescueVehicleId, beginTime);
			if (count>0) {
				jsonObject.put("count", count);
			}else {
				jsonObject.put("count", 0);
			}
			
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
	 * Asks the dispatch service (action 12) for the company's order count only, with no list.
	 */
	public void orderCount() throws CException, IOException{
		
		String rescueCode =  getParameter("rescueCode");
		String beginTime = getParameter("beginTime");
		
		JSONObject jsonObject = new JSONObject();
		JSONObject json = null;
				
		jsonObject.put("rescueCode", rescueCode);
		jsonObject.put("beginTime", beginTime);
		jsonObject.put("action", 12);
		json = JSON.parseObject(HttpsUtil.doPost(url,jsonObject,"utf-8"));
		if (json.getIntValue("count")>0) {
			jsonObject.put("count", json.getIntValue("count"));
		}else {
			jsonObject.put("count", 0);
		}
		response.setContentType("text/html;charset=UTF-8");
	    response.getWriter().print(jsonObject.toJSONString());
	    setNext(false);
	}
	
	/**
	 * Searches orders by code and searchFlag. Action 14 returns a page of matches under
	 * likeQueryOrders and action 15 returns the total.
	 */
	public void queryOrder() throws CException, IOException{
		
		System.out.println("模糊查询订单");
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		JSONObject json = null;
		String code = getParameter("code");
		String rescueCode = getParameter("rescueCode");
		int searchFlag = Integer.parseInt(getParameter("searchFlag"));
		int startRow = Integer.parseInt(getParameter("startRow"));
		Pager pager = new Pager();
		int limit = pager.getLimit();
		
		jsonObject.put("rescueCode", rescueCode);
		jsonObject.put("code", code);
		jsonObject.put("searchFlag", searchFlag);
		// Here end is startRow*limit, the index just past the page, not the page size sent by
		// companyHistoryOrder: page 2 with a limit of 10 sends begin 10 and end 20.
		jsonObject.put("begin", (startRow-1)*limit);
		jsonObject.put("end", startRow*limit);
		jsonObject.put("action", 14);
		
		jsonObject2.put("rescueCode", rescueCode);
		jsonObject2.put("code", code);
		jsonObject2.put("searchFlag", searchFlag);
		jsonObject2.put("action", 15);
		
		json = JSON.parseObject(HttpsUtil.doPost(url,jsonObject,"utf-8"));
		// Any non-empty reply is taken as a result, so orderList is whatever likeQueryOrders
		// holds, including null if that key is missing.
		if (json!=null && json.size()>0) {
			jsonObject.put("orderList", json.get("likeQueryOrders"));
		}else {
			jsonObject.put("orderList", "");
		}
		
		
		JSONObject jsonCount = JSON.parseObject(HttpsUtil.doPost(url,jsonObject2,"utf-8"));
		if (jsonCount.getIntValue("count")>0) {
			jsonObject.put("count", jsonCount.getIntValue("count"));
		}else {
			jsonObject.put("count", 0);
		}
		response.setContentType("text/html;charset=UTF-8");
	    response.getWriter().print(jsonObject.toJSONString());
	    setNext(false);
		
	}
	
	/**
	 * Lists a company's orders in one account-checking state. paneltype chooses the state, action
	 * 16 returns the page and action 15 returns the total.
	 */
	public void findAccountOrder() throws CException, IOException{
		
		System.out.println("查看对账订单");
		int checkState = 0;
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		
		String rescueCode = getParameter("rescueCode");
		String paneltype = getParameter("paneltype");
		String code = "";
		// paneltype maps to checkState 1, 2, 5 or 3; any other value leaves 0, and a null
		// paneltype throws NullPointerException at the first equals.
		if (paneltype.equals("noAccount")) {
			checkState = 1;//未对账
		}
		if (paneltype.equals("waitCheck")) {
			checkState = 2;//待审核
		}
		if (paneltype.equals("checked")) {
			checkState = 5;//已对账(已审核)
		}
		if (paneltype.equals("non-checked")) {
			checkState = 3;//审核不通过(不予对账)
		}
		int startRow = Integer.parseInt(getParameter("startRow"));
		Pager pager = new Pager();
		int limit = pager.getLimit();
		jsonObject.put("rescueCode", rescueCode);
		// Sends an offset and an end index under the names startRow and limit: page 2 with a limit
		// of 10 sends 10 and 20.
		jsonObject.put("startRow", (startRow-1)*limit);
		jsonObject.put("limit", startRow*limit);
		jsonObject.put("searchFlag", checkState);
		// code is always sent empty here, so only rescueCode and checkState vary between requests.
		jsonObject.put("code",code);
		jsonObject.put("action", 16);
		
		
		// The count request reuses action 15 from queryOrder with the same filters and no paging.
		json.put("rescueCode", rescueCode);
		json.put("code",code);
		json.put("searchFlag", checkState);
		json.put("action", 15);
		
		JSONObject jsonOrderList = JSON.parseObject(HttpsUtil.doPost(url,jsonObject,"utf-8"));
		if (jsonOrderList!=null && jsonOrderList.size()>0) {
			jsonObject.put("accountList", jsonOrderList.get("accountOrders"));
		}else {
			jsonObject.put("accountList", "");
		}
		
		JSONObject jsonCount = JSON.parseObject(HttpsUtil.doPost(url,json,"utf-8"));
		if (jsonCount.getIntValue("count")>0) {
			jsonObject.put("count", jsonCount.getIntValue("count"));
		}else {
			jsonObject.put("count", 0);
		}
		response.setContentType("text/html;charset=UTF-8");
	    response.getWriter().print(jsonObject.toJSONString());
	    setNext(false);
		
	}
	
	/**
	 * Forwards a join-request form to the dispatch service as action 17 and returns the submitted
	 * fields together with the service's flag.
	 */
	public void sendJoinUsMail() throws CException, IOException{
		JSONObject jsonObject = new JSONObject();
		System.out.println("发送邮件=============");
		String rescueCompanyName = getParameter("rescueCompanyName");
		String companyAddress = getParameter("companyAddress");
		String userName = getParameter("userName");
		String userPhone = getParameter("userPhone");
		String tuoche = getParameter("tuoche");
		String diaoche = getParameter("diaoche");
		String qiangxiuche = getParameter("qiangxiuche");
		String privateChe = getParameter("privateChe");
		String serviceRange = getParameter("serviceRange");
		
		jsonObject.put("rescueCompanyName", rescueCompanyName);
		jsonObject.put("companyAddress", companyAddress);
		jsonObject.put("userName", userName);
		jsonObject.put("userPhone", userPhone);
		jsonObject.put("tuoche", tuoche);
		jsonObject.put("diaoche", diaoche);
		jsonObject.put("qiangxiuche", qiangxiuche);
		jsonObject.put("privateChe", privateChe);
		jsonObject.put("serviceRange", serviceRange);
		jsonObject.put("action", 17);
		JSONObject sendMail = JSON.parseObject(HttpsUtil.doPost(url,jsonObject,"utf-8"));
		jsonObject.put("flag", sendMail.getBoolean("flag"));
		response.setContentType("text/html;charset=UTF-8");
	    response.getWriter().print(jsonObject.toJSONString());
	    setNext(false);
	}
}
