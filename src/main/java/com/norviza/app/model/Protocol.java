package com.norviza.app.model;

//信用卡贷款界面协议
public class Protocol {
    /**
     * chaifen0 and chaifen1 are two parts of a title.
     */
    public String id;//id
    public String chaifen0;//标题
    public String chaifen1;//标题
    public String lianjie;//链接
}
