package com.norviza.app.model;

//提现银行卡数据
public class BankCardData {
    /**
     * cardNumber is held as text, not as a number.
     */
    public String id;//银行卡id
    public String bank;//银行卡银行
    public String cardNumber;//银行卡号
}
