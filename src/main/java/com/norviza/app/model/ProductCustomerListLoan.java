package com.norviza.app.model;

import java.util.List;

//贷款客户列表
public class ProductCustomerListLoan {
    /**
     * Mirrors ProductCustomerList, but for loan customers.
     */
    public int pagenum;//总页面
    public String total;//数据总数
    public String totalone;//初审短信待激活数量
    public String totaltow;//预申请待预激活数量
    public String totalthree;//预激活待激活数量
    public String ifdaikuan;//是否显示类型
    public List<ProductCustomerListLoanData> dataList;//贷款客户列表
}
