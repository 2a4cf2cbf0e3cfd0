/*
 * Bundles the credit-card and loan product lists, both customer lists and the team list into one
 * object.
 */
package com.norviza.app.model;

//产品数据
public class ProductDataManager {
    public ProductCreditcard productCreditcard;//信用卡列表
    public ProductLoan productLoan;//贷款列表
    public ProductCustomerList customer_card_Data;//信用卡客户
    public ProductCustomerListLoan customer_loan_Data;//贷款客户
    public ProductMyTeam myTeam_Data;//我的团队
}
