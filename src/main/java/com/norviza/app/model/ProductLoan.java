package com.norviza.app.model;

import java.util.List;

//信用卡贷款
public class ProductLoan {
    /**
     * The key is spelled porxyRankList, so renaming the field changes which key fills it.
     */
    public int pagenum;//页面总数
    public String total;//数据总条数
    public String ifdaikuan;//是否显示类型
    public List<ProductLoanData> dataList;//产品列表
    public List<ProxyRank> porxyRankList;//代理商等级
}
