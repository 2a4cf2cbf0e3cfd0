package com.norviza.app.model;

import java.util.List;

//信用卡列表
public class ProductCreditcard {
    /**
     * The key is spelled porxyRankList, so renaming the field changes which key fills it.
     */
    public int pagenum;//总页面
    public String total;//数据条数
    public String ifdaikuan;//是否显示类型
    public String dianhua;//查看详情电话
    public String gundong;//滚动通知
    public List<ProductCreditcardData> dataList;//信用卡列表
    public List<ProxyRank> porxyRankList;//代理商等级
}
