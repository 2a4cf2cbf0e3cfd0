package com.norviza.app.model;

//银行卡开户行数据
public class BankNameData {
    /**
     * One entry in the list of banks for opening a card.
     */
    public String id;//银行卡id
    public String name;//银行卡名称
}
