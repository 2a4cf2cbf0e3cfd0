package com.norviza.app.model;

//提现记录数据
public class CashWithdrawalData {
    /**
     * Amounts and fees are kept as text, exactly as received.
     */
    public String applicationTime;//申请时间
    public String cashAmount;//提现金额
    public String serviceCharge;//手续费
    public String state;//审核状态
}
