package com.dradatro.rrs.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Message to a vehicle that its order was given to another vehicle.
 */
public class CancelOrderMessage {

	/**
	 * @return the API's errcode, 0 when sent
	 */
	public int cancel_template_message(String appId, String secret, String openId, String orderCode, Date time) {
		return TemplateMessage.send(openId, "weixin.template.change", null, "订单已改派", orderCode,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time), "该订单已改派给其他救援车");
	}
}
