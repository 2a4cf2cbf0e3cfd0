package com.norviza.app.model;

import java.util.List;

//分润
public class ShareProfit {
    /**
     * pagenum is an int, while total arrives as text.
     */
    public int pagenum;//总页面
    public String total;//数据条数
    public List<ShareProfitData> dataList;//分润数据
}
