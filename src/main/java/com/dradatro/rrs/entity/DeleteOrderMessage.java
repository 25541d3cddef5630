package com.dradatro.rrs.entity;

/**
 * Message that an order was cancelled.
 */
public class DeleteOrderMessage {

	/**
	 * @return the API's errcode, 0 when sent
	 */
	public int delete_template_message(String appId, String secret, String openId, String orderCode, String remark) {
		return TemplateMessage.send(openId, "weixin.template.cancel", null, "订单已取消", orderCode, remark, "");
	}
}
