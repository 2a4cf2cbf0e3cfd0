package com.norviza.app.model;

//公司
public class Compay {
    /**
     * companyQRCode holds the QR code image value as received.
     */
    public String companyName;//公司名称
    public String companyContent;//公司说明
    public String companyQRCode;//公司二维码
}
