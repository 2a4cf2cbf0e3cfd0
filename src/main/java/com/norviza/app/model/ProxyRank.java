package com.norviza.app.model;

//代理商等级
public class ProxyRank {
    /**
     * One agent level, with its picture and commission.
     */
    public String pic;//等级图片
    public String proxyrank;//代理商等级
    public String commission;//佣金
}
