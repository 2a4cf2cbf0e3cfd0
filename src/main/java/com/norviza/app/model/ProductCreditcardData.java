package com.norviza.app.model;

//信用卡列表数据
public class ProductCreditcardData {
    /**
     * commission, commission0, commission1 and commission2 are separate text fields, one per value
     * received.
     */
    public String productLogo;//产品logo
    public String creditCardName;//信用卡名称
    public String creditCard_id;//信用卡id
    public String commission;//佣金
    public String commission0;//佣金0
    public String commission1;//佣金1
    public String commission2;//佣金2
    public String exclusivePosters;//海报展示
    public String[] label;//信用卡标签
}
