package com.norviza.app.model;

//我的团队数据
public class ProductMyTeamData {
    /**
     * proxyRank and proxyRank1 are separate rank fields.
     */
    public String name;//用户名称
    public String mobilePhone;//用户手机号
    public String proxyRank;//用户等级
    public String parent;//上一级
    public String registrationTime;//注册时间
    public String proxyRank1;//下一级
}
