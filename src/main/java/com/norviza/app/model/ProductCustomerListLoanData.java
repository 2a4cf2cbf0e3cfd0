package com.norviza.app.model;

//贷款客户列表数据
public class ProductCustomerListLoanData {
    /**
     * Same shape as ProductCustomerListData, with loanName in place of creditCardName.
     */
    public String scheduleSelect;//状态
    public String productLogo;//Logo
    public String loanName;//贷款名称
    public String name;//客户名称
    public String cardTime;//贷款时间
    public String phone;//手机号
    public String PINCodes;//PIN
}
