/*
 * Sends a cancellation notice to each company's WeChat account when run on a thread, making one
 * template call per map's open_id with the order code and remark. The message sender is static, so
 * every instance shares it.
 */
package com.dradatro.rrs.business;

import com.dradatro.rrs.entity.DeleteOrderMessage;

import java.util.List;
import java.util.Map;

/**
 * 功能：取消订单发送消息到服务商
 */
public class CancelOrderMessageDispatch implements Runnable{
    private static DeleteOrderMessage deleteOrderMessage = new DeleteOrderMessage();
    public List<Map<String,String>> companyList;
    public String orderCode;
    public String supplyRemark;
    public CancelOrderMessageDispatch(List<Map<String,String>> companyList,String orderCode, String supplyRemark) {
        this.companyList = companyList;
        this.orderCode = orderCode;
        this.supplyRemark = supplyRemark;
    }

    @Override
    public void run() {
        //发送消息到服务商公众号
        for(Map<String, String> company : companyList){
            // An empty company list sends nothing.
            deleteOrderMessage.delete_template_message("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET", company.get("open_id"), orderCode, supplyRemark);
        }
    }
}
