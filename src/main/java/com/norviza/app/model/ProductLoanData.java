package com.norviza.app.model;

//贷款产品数据
public class ProductLoanData {
    /**
     * Same shape as ProductCreditcardData, with loan fields in place of card fields.
     */
    public String productLogo;//产品logo
    public String loanName;//贷款名称
    public String loan_id;//贷款id
    public String commission;//佣金
    public String commission0;//佣金0
    public String commission1;//佣金1
    public String commission2;//佣金2
    public String exclusivePosters;//海报展示
    public String[] label;//贷款标签
}
