package com.norviza.app.model;

import java.util.List;

//提现记录
public class CashWithdrawal {
    /**
     * pagenum is an int, while total arrives as text.
     */
    public int pagenum;//总页面
    public String total;//数据条数
    public List<CashWithdrawalData> dataList;//提现记录
    public List<Agreement> agreementList;//协议
    public List<Charge> chargeList;//费率
}
