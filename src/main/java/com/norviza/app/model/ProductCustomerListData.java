package com.norviza.app.model;

//信用卡客户列表数据
public class ProductCustomerListData {
    /**
     * scheduleSelect holds the status text exactly as received.
     */
    public String scheduleSelect;//状态
    public String productLogo;//信用卡logo
    public String creditCardName;//信用卡名称
    public String name;//客户姓名
    public String cardTime;//办卡时间
    public String phone;//手机号
    public String PINCodes;//PIN
}
