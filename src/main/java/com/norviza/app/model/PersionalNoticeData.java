package com.norviza.app.model;

//个人消息数据
public class PersionalNoticeData {
    /**
     * str1 and str2 carry message data whose meaning depends on type.
     */
    public String id;//消息ID
    public String pic;//消息图片
    public String sort;//消息类别
    public String type;//消息类型
    public String title;//消息标题
    public String content;//消息内容
    public String str1;//消息数据
    public String str2;//消息数据
    public String xinwen;//消息新闻
    public String releaseTime;//发布时间
    public String state;//读取状态
}
