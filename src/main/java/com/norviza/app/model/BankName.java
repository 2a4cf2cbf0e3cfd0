/*
 * Holds the list of opening banks offered for a card.
 */
package com.norviza.app.model;

import java.util.List;

//银行卡开户行列表
public class BankName {
    public List<BankNameData> dataList;//银行卡开户行列表
}
