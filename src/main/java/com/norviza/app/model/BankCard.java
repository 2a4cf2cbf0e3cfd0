/*
 * Wraps the list of withdrawal bank cards for the user.
 */
package com.norviza.app.model;

import java.util.List;

//提现银行卡
public class BankCard {
    public List<BankCardData> dataList;//银行卡列表
}
