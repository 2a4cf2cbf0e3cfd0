package com.norviza.app.model;

import java.util.List;

//个人消息
public class PersionalNotice {
    /**
     * pagenum is an int, while total arrives as text.
     */
    public int pagenum;//总页面
    public String total;//数据条数
    public List<PersionalNoticeData> dataList;//个人消息列表
}
