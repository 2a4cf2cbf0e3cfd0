/*
 * Groups the home screen's notices, banners, loan products and credit-card products, each list in
 * its own model type.
 */
package com.norviza.app.model;

import java.util.List;

//首页数据
public class IndexData {
    public List<Notice> noticeList;//公告列表
    public List<LoanBanner> loanBannerList;//贷款滚动图片
    public List<CreditCardBanner> creditCardBannerList;//信用卡滚动图片
    public List<Loan> loanList;//贷款列表
    public List<CreditCard> creditCardList;//信用卡列表
}
