package com.norviza.app.model;

//贷款
public class Loan {
    /**
     * showInformation is an array of display lines, not one string.
     */
    public String loan_id;//产品id
    public String productLogo;//产品图片
    public String scope;//产品范围
    public String[] showInformation;//展示信息
    public String loanName;//贷款名称
}
