package com.norviza.app.model;

//用户
public class User {
    /**
     * FragmentAgent reads this back from the "user_info" entry in the "login_info" preferences and
     * shows duties as the rank text.
     */
    public String id;//用户id
    public String name;//用户名称
    public String mobilePhone;//用户手机号
    public String password;//用户密码
    public String duties;//用户职务
    public String proxyRank;//代理等级
    public String pic;//头像
    public String parent;//近亲
    public String balance;//账户金额
    public String reward;//账户奖励
    public String settlement;//待结算金额
    public String loginTime;//登陆时间
    public String registrationTime;//注册时间
    public String state;//用户状态
    public String distinguish;//区分
    public String user;//用户
    public String ifdaikuan;//是否显示类型
}
