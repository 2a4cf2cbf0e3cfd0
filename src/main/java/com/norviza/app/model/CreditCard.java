package com.norviza.app.model;

//信用卡
public class CreditCard {
    /**
     * Same id key as CreditCardBanner and ApplyPage, so they can be matched.
     */
    public String creditCard_id;//产品id
    public String productLogo;//产品图片
    public String introduction;//产品介绍
    public String remarks;//备注
    public String creditCardName;//信用卡名称
}
