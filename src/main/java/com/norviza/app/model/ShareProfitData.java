/*
 * One profit-share record whose time Gson reads from either cardTime or loanTime.
 */
package com.norviza.app.model;

import com.google.gson.annotations.SerializedName;

//分润记录数据
public class ShareProfitData {
    public String name;//姓名
    public String state;//状态
    public String commission;//收益
    @SerializedName(value = "cardTime",alternate = "loanTime")
    public String cardTime;//办卡或贷款时间
}
