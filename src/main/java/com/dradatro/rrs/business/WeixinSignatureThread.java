/*
 * Keeps the WeChat access token and JS API ticket in the shared Constants fields fresh. run loops
 * forever, refreshing and then sleeping an hour. The dispatch classes also call
 * bulidApiAccessToken directly when a send reports an expired token. A refresh fetches the token
 * first and then the ticket, using that new token.
 */
package com.dradatro.rrs.business;

import com.dradatro.weixin.api.entity.WeixinApiTicket;
import com.dradatro.weixin.api.entity.WeixinApiToken;
import com.dradatro.weixin.oauth.util.AdvancedUtil;
import com.dradatro.weixin.oauth.util.Constants;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 功能：获取签名信息的线程，每个一个小时执行一次
 */
public class WeixinSignatureThread implements Runnable{
    private AdvancedUtil util = new AdvancedUtil();
    private static Log log = LogFactory.getLog(WeixinSignatureThread.class);
    // 一个小时后查询
    private static final long QUERY_OUTTIME = 3600*1000;

    @Override
    public void run() {
        while(true) {
            // The values stay readable during the refresh, which replaces them.
            bulidApiAccessToken();
            try {
                // An interrupt is only printed and the loop goes on, so the thread never ends on
                // its own.
                Thread.sleep(QUERY_OUTTIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取access_token 和 jsapi_ticket
     */
    public void bulidApiAccessToken(){
        // Seconds since the epoch; it is set before the fetch, so it changes even when the token
        // fetch fails.
        Constants.TIME_STAMP=Long.toString(System.currentTimeMillis()/1000);
        WeixinApiToken tokenEntity = util.getWeixinApiToken("YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        // One retry each; if the second call also returns null, the values are left as they are.
        if(tokenEntity == null){
            tokenEntity = util.getWeixinApiToken("YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        }
        if(tokenEntity == null){
            return;
        }
        // The token is stored before the ticket is fetched, so if both ticket calls fail the new
        // token stays paired with the old ticket.
        Constants.ACCESS_TOKEN = tokenEntity.getAccess_token();
        WeixinApiTicket ticketEntity = util.getJSApiTicket(Constants.ACCESS_TOKEN);
        if(ticketEntity == null){
            ticketEntity = util.getJSApiTicket(Constants.ACCESS_TOKEN);
        }
        if(ticketEntity == null){
            return;
        }
        Constants.API_TICKET = ticketEntity.getTicket();
    }
    /**
     * Runs one fetch without retries or null checks and prints the ticket.
     */
    public static void main(String[] args) {
        AdvancedUtil util = new AdvancedUtil();
        Constants.TIME_STAMP=String.valueOf(new Date().getTime()/1000);
        WeixinApiToken tokenEntity=util.getWeixinApiToken("YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        Constants.ACCESS_TOKEN = tokenEntity.getAccess_token();
        WeixinApiTicket ticketEntity=util.getJSApiTicket(Constants.ACCESS_TOKEN);
        Constants.API_TICKET=ticketEntity.getTicket();
        System.out.println("ticket="+Constants.API_TICKET);
    }
}
