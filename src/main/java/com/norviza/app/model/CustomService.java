package com.norviza.app.model;

//客服
public class CustomService {
    /**
     * Every field is text, including state and releaseTime as received.
     */
    public String id;//id
    public String wechat;//微信
    public String QRCode;//二维码
    public String pic;//客服图片
    public String phone;//电话
    public String workHours;//工作时间
    public String timePoint;//时间点
    public String remarks;//备注
    public String state;//状态
    public String releaseTime;//发布时间
}
