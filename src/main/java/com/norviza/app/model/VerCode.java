package com.norviza.app.model;

//验证码
public class VerCode {
    /**
     * Holds the code text together with the code image address.
     */
    public String vr_code;//验证码文本
    public String yanzhengmaimg;//验证码图片地址
    public String distinguish;//区分
}
