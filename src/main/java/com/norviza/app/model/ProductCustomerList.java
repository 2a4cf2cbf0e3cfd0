package com.norviza.app.model;

import java.util.List;

//信用卡客户列表
public class ProductCustomerList {
    /**
     * The three counts are text, one for each review stage.
     */
    public int pagenum;//总页面
    public String total;//订单总数
    public String totalone;//初审短信待激活数量
    public String totaltow;//预申请待预激活数量
    public String totalthree;//预激活待激活数量
    public String ifdaikuan;//是否显示类型
    public List<ProductCustomerListData> dataList;//信用卡客户列表
}
