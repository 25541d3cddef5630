package com.dradatro.rrs.entity;

/**
 * A notice to a supplier or manager.
 */
public class SendInformation {

	/**
	 * @return the API's errcode, 0 when sent
	 */
	public int sendInformation(String title, String content, String openId) {
		return TemplateMessage.send(openId, "weixin.template.notice", null, title, content, "");
	}
}
