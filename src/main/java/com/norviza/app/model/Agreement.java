package com.norviza.app.model;

//提现协议
public class Agreement {
    /**
     * Same fields as Charge: an id, a title and a link.
     */
    public String id;//id
    public String title;//标题
    public String displayLoan;//链接
}
