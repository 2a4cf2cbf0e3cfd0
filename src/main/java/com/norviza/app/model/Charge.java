package com.norviza.app.model;

//费率
public class Charge {
    /**
     * Same fields as Agreement: an id, a title and a link.
     */
    public String id;//id
    public String title;//标题
    public String displayLoan;//链接
}
