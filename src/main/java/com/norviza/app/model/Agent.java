package com.norviza.app.model;

import java.util.List;

//代理商
public class Agent {
    /**
     * Only bankCommissionArray is shown by FragmentAgent, and it loses its first row before
     * display.
     */
    public String proxyRank;//职位
    public String title;//贷款标题
    public String content;//贷款内容
    public String title1;//信用卡标题
    public String content1;//信用卡内容
    public String bankCommissionTitle;//银行佣金内容
    public String bankCommissionPic;//银行佣金图片
    public String integralCommissionTitle;//积分佣金内容
    public String integralCommissionPic;//积分佣金图片
    public List<ProxyRank> proxyRankList;//代理商等级
    public List<String[]> bankCommissionArray;//银行佣金数组
    public List<String[]> integralCommissionArray;//积分佣金数组
}
