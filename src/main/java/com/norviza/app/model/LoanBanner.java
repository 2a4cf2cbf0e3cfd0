package com.norviza.app.model;

//贷款滚动图片
public class LoanBanner {
    /**
     * loan_id links this banner to its Loan entry.
     */
    public String homeLogo;//滚动图片
    public String loan_id;//产品id
    public String loanName;//产品名称
    public String beijingtu;//产品背景图
}
