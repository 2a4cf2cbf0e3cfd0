package com.norviza.app.model;

//信用卡滚动图片
public class CreditCardBanner {
    /**
     * creditCard_id links this banner to its CreditCard entry.
     */
    public String homeLogo;//滚动图片
    public String creditCard_id;//产品id
    public String creditCardName;//产品名称
}
