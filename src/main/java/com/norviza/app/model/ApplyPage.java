package com.norviza.app.model;

import java.util.List;

//申请页面
public class ApplyPage {
    /**
     * announce and protocol arrive as lists inside one apply page.
     */
    public String exclusivePosters;//专属海报
    public String creditCard_id;//产品ID
    public String creditCardName;//产品名称
    public String jumpLink;//产品跳转链接
    public String[] announce;//金领必看须知
    public List<Protocol> protocol;//协议
}
