package com.norviza.app.model;

import java.util.List;

//我的团队
public class ProductMyTeam {
    /**
     * This class has no total field; it has only three counts.
     */
    public int pagenum;//页面总数
    public String totalone;//好友数量
    public String totaltow;//好友已审核数量
    public String totalthree;//好友未审核数量
    public List<ProductMyTeamData> dataList;//团队列表
}
