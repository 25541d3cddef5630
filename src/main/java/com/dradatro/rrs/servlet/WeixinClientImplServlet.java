/*
 * Receives requests from the WeChat client and routes each one by its integer action parameter.
 * Action 1 builds a RescueCompanyDispatchPO from the request parameters and hands it to the shared
 * Constants.poolExecutor. Actions 2 to 4 call static methods of WeixinClientRequestService while
 * the request waits, and store each boolean result under "code". Every request ends by writing the
 * JSON object, which stays {} for action 1 and for any unmatched action. POST is handled exactly
 * like GET.
 */
package com.dradatro.rrs.servlet;

import com.alibaba.fastjson.JSONObject;
import com.dradatro.rrs.business.RescueCompanyDispatchMessage;
import com.dradatro.rrs.entity.RescueCompanyDispatchPO;
import com.dradatro.weixin.oauth.util.Constants;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WeixinClientImplServlet extends HttpServlet {
	/*微信客户端调用服务端的接口
	 */

	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog("WeixinClientImplServlet");

	@SuppressWarnings("unused")
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log.info(request.getRemoteAddr()+ "向服务器发出请求：" + request.getQueryString());

		// Must run before the first getParameter call, because the container decodes body
		// parameters only once.
		request.setCharacterEncoding("GBK");
		response.setContentType("text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-cache,must-revalidate");
		PrintWriter out = response.getWriter();
		
		JSONObject responseMap = new JSONObject();
		// A missing or non-numeric action makes Integer.parseInt throw NumberFormatException,
		// which leaves doGet before any response body is written.
		int action = Integer.parseInt(request.getParameter("action")); // 1代表订单调度；2代表取消订单；3代表处理完成；4代表接单或拒单
		// An action number with no case skips straight to the final write, so the client receives
		// {}.
		switch (action) {
		case 1:
			//传过来的车牌号以style=**车型的方式传过来的，需要拆分成车牌号和车型
			String orderId = request.getParameter("orderId");
			String orderCode = request.getParameter("orderCode");
			int flowId = Integer.parseInt(request.getParameter("flowId"));			
			String serviceName = request.getParameter("serviceName");		
			log.info("可以走到订单调度处");
			log.info("调度处=====订单编号1===="+serviceName);
			String license = "";
			String style = "";
			String licenseAndStyle = request.getParameter("license");
			// A null or empty license parameter leaves both license and style empty.
			if(licenseAndStyle!=null && !licenseAndStyle.equals("")){
			
			// Example: "ABC123style=SUV" splits into license ABC123 and style SUV. "ABC123style="
			// gives a single part because split drops trailing empty strings, so style stays
			// empty. A value without the marker becomes the license as a whole.
			if(licenseAndStyle.indexOf("style=")>=0){
				String [] parts = licenseAndStyle.split("style="); 
				license = parts[0];
				if (parts.length==2){
				style = parts[1];
				} 
				
			}else{
				license = licenseAndStyle;
			}
			}
			log.info("可以走到订单调度处");
			String userName = request.getParameter("userName");
			String userPhone = request.getParameter("userPhone");
			// lon and lat are required; a missing value makes Double.parseDouble throw
			// NullPointerException, and a non-numeric one throws NumberFormatException.
			double lon = Double.parseDouble(request.getParameter("lon"));
			double lat = Double.parseDouble(request.getParameter("lat"));
			String address = request.getParameter("address");
			// The free-text fields are cut to their first 80, 200 and 100 characters respectively;
			// null values pass through unchanged.
			if(address!=null && address.length()>80)
			{
				address = address.substring(0, 80);
			}
			String addressAdd = request.getParameter("addressAdd");
			if(addressAdd!=null && addressAdd.length()>200)
			{
				addressAdd = addressAdd.substring(0, 200);
			}
			String destAddress = request.getParameter("destAddress");
			if(destAddress!=null && destAddress.length()>100)
			{
				destAddress = destAddress.substring(0, 100);
			}
			String remark = request.getParameter("remark");

			String rescueCompanyCode = request.getParameter("rescueCompanyCode");
			String dispatchUser = request.getParameter("dispatchUser");
			String ADDRESS_PROPERTY = request.getParameter("ADDRESS_PROPERTY");
			String CONTRACTING_NAME= request.getParameter("CONTRACTING_NAME");
			log.info("可以走到订单调度处");
			log.info("调度处=====订单编号===="+serviceName);
			RescueCompanyDispatchPO rescueCompanyDispatchPO = new RescueCompanyDispatchPO();
			// orderId was read as text earlier and is only converted here, so a non-numeric value
			// throws before anything is queued.
			rescueCompanyDispatchPO.setOrder_id(Integer.parseInt(orderId));
			rescueCompanyDispatchPO.setOrder_code(orderCode);
			rescueCompanyDispatchPO.setFlow_id(flowId);
			rescueCompanyDispatchPO.setService_name(serviceName);
			rescueCompanyDispatchPO.setLicense(license);
			rescueCompanyDispatchPO.setStyle(style);
			rescueCompanyDispatchPO.setUserName(userName);
			rescueCompanyDispatchPO.setUserPhone(userPhone);
			rescueCompanyDispatchPO.setLon(lon);
			rescueCompanyDispatchPO.setLat(lat);
			rescueCompanyDispatchPO.setAddress(address);
			rescueCompanyDispatchPO.setAddressAdd(addressAdd);
			rescueCompanyDispatchPO.setDest_address(destAddress);
			rescueCompanyDispatchPO.setRemark(remark);
			rescueCompanyDispatchPO.setRESCUE_COMPANY_CODE(rescueCompanyCode);
			rescueCompanyDispatchPO.setDispatchUser(dispatchUser);
			rescueCompanyDispatchPO.setADDRESS_PROPERTY(ADDRESS_PROPERTY);
			rescueCompanyDispatchPO.setCONTRACTING_NAME(CONTRACTING_NAME);
			// The dispatch runs on the shared executor after this request may already have been
			// answered, so its outcome never reaches the client and responseMap stays empty for
			// this action.
			Constants.poolExecutor.execute(new RescueCompanyDispatchMessage(rescueCompanyDispatchPO)); 
			break;
			
		case 2:
			//订单被取消
			int orderIdCancel = Integer.parseInt(request.getParameter("orderId"));
			String orderCodeCancel = request.getParameter("orderCode");
			int orderStyle = Integer.parseInt(request.getParameter("orderStyle"));
			String remarkCancel = request.getParameter("remark");
			log.info("订单被取消===="+orderIdCancel);
			// The value is true only if the order was found, its status update changed at least
			// one row, and no CException occurred.
			responseMap.put("code", WeixinClientRequestService.rescueCompanyUpdate(orderIdCancel,orderCodeCancel,orderStyle,remarkCancel));
		    break;
		case 3:
			//救援完成
			String orderIdFinish = request.getParameter("orderId");
			String state = request.getParameter("state");
			log.info("处理完成状态==========="+orderIdFinish);
			// state becomes the order's new status value; both parameters must parse as integers.
			responseMap.put("code", WeixinClientRequestService.updateStateToFinish(Integer.parseInt(orderIdFinish),Integer.parseInt(state)));
			break;
		case 4:
			//系统接单或拒单
			String orderIdAcceptOrRefuse = request.getParameter("orderId");
			String acceptFlag = request.getParameter("acceptFlag");
			String rescueCode = request.getParameter("rescueCode");
			log.info("系统接单或拒单==="+orderIdAcceptOrRefuse);
			// acceptFlag is used as the new status of both the order and its company dispatch
			// record.
			responseMap.put("code", WeixinClientRequestService.updateDispatchStatus(Integer.parseInt(orderIdAcceptOrRefuse),rescueCode,Integer.parseInt(acceptFlag)));
			break;
		}
		
		log.info("服务器答 " + request.getRemoteAddr() + " ："+ responseMap.toJSONString());
		// The writer is flushed and closed here, so nothing more can be written to the response
		// afterwards.
		out.print(responseMap.toJSONString());
		out.flush();
		out.close();
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Delegating lets the client use either HTTP method with the same parameters.
		this.doGet(req, resp);
	}
}
