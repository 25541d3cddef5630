package com.dradatro.rrs.entity;

import com.dradatro.publicclass.base.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * New order message to a rescue company or vehicle; its link opens the order.
 */
public class SendOrderMessage {

	/**
	 * @return the API's errcode, 0 when sent
	 */
	public int send_template_message(String appId, String secret, RescueCompanyDispatchPO po)
			throws UnsupportedEncodingException {
		String url = Config.get("weixin.link.url") + "/ReceiveOrderAction.do?CMD=showOrderDetail&openid="
				+ URLEncoder.encode(po.getOpenId(), "UTF-8") + "&orderId=" + po.getOrder_id() + "&templeteId="
				+ (po.getTempleteId() == null ? "" : URLEncoder.encode(po.getTempleteId(), "UTF-8"));
		return TemplateMessage.send(po.getOpenId(), "weixin.template.order", url, "您有新的救援订单",
				po.getOrder_code(), po.getService_name(), po.getAddress(), "请点击查看订单详情");
	}
}
