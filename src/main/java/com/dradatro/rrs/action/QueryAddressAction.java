/*
 * Turns a latitude/longitude pair into an address name through PoiAddress and returns it as JSON
 * with code true.
 */
package com.dradatro.rrs.action;

import com.alibaba.fastjson.JSONObject;
import com.dradatro.publicclass.base.BaseAction;
import com.dradatro.publicclass.mapService.PoiAddress;

public class QueryAddressAction extends BaseAction{

	public void query() throws Exception{    //根据经纬度查询
	
		  String latitude=getParameter("latitude", "0");
	      String longitude =getParameter("longitude", "0");
		  System.out.println("经纬度是"+latitude+"//"+longitude);
	      getParameter("orderCode","");
	      JSONObject jsonObject = new JSONObject();
	      // Longitude is passed before latitude; missing coordinates default to "0" at the reads
	      // above.
	      String name = PoiAddress.getWeixinAddress(longitude, latitude);
	      jsonObject.put("message", name);
	      jsonObject.put("code", true);
	      response.setContentType("text/html;charset=UTF-8");
		  response.getWriter().print(jsonObject.toJSONString());
		  setNext(false);
	 }
	
	
	
}
