/*
 * Shows a product screen with four menus (credit cards, loans, my customers, my team), each a
 * paged list drawn in one PullLoadMoreRecyclerView. A click writes a comma-separated key into
 * index, such as "1,", "2,", "3,card,2" or "4,1", resets that menu's page number and calls
 * reqData, which chooses the request by the first number; the credit card request waits for a
 * location fix first. Each request's Handler stores the parsed reply in the shared
 * ProductDataManager and calls initViewData, which appends to the current adapter on load-more or
 * builds a new one, then updates the selected state of the menu and sub-buttons. Pull-to-refresh
 * resets every page number and repeats the current key, while load-more works out the page count
 * from the stored totals and advances only the current menu's page.
 */
package com.norviza.app.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.hm.library.pullloadmore.PullLoadMoreRecyclerView;
import com.norviza.app.KWApplication;
import com.norviza.app.R;
import com.norviza.app.SharedActivity;
import com.norviza.app.WebViewActivity;
import com.norviza.app.adapter.ItemCallback;
import com.norviza.app.adapter.ProductCardAdapter;
import com.norviza.app.adapter.ProductCustomerListCardAdapter;
import com.norviza.app.adapter.ProductCustomerListLoanAdapter;
import com.norviza.app.adapter.ProductLoanAdapter;
import com.norviza.app.adapter.ProductMyTeamAdapter;
import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.ProductCreditCardDataParse;
import com.norviza.app.http.parser.ProductCustomerListLoanParse;
import com.norviza.app.http.parser.ProductCustomerListParse;
import com.norviza.app.http.parser.ProductLoanDataParse;
import com.norviza.app.http.parser.ProductMyTeamParse;
import com.norviza.app.location.LocationCallback;
import com.norviza.app.location.LocationManager;
import com.norviza.app.model.ProductCreditcard;
import com.norviza.app.model.ProductCreditcardData;
import com.norviza.app.model.ProductCustomerList;
import com.norviza.app.model.ProductCustomerListData;
import com.norviza.app.model.ProductCustomerListLoan;
import com.norviza.app.model.ProductCustomerListLoanData;
import com.norviza.app.model.ProductDataManager;
import com.norviza.app.model.ProductLoan;
import com.norviza.app.model.ProductLoanData;
import com.norviza.app.model.ProductMyTeam;
import com.norviza.app.model.ProductMyTeamData;
import com.norviza.app.model.ProxyRank;
import com.norviza.app.ui.popupWindow.CustomPopupWindow;
import com.norviza.app.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentProduct extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private ImageView notic_list;//公告
    private ImageView call_phone;//拨打电话
    /**
     * Filled with the gundong text of the credit card reply, and only on a fresh card load, not on
     * load-more.
     */
    private TextView hostTextBanner;//滚动栏

    private LinearLayout card_btn;//信用卡
    /**
     * The selected state of the four *_state images marks the current top menu: each menu click
     * handler returns early when its own image is selected, and setViewState is the method that
     * moves the mark.
     */
    private ImageView card_state;
    private LinearLayout loan_btn;//贷款
    private ImageView loan_state;
    private LinearLayout customer_btn;//我的客户
    private ImageView customer_state;
    private LinearLayout team_btn;//我的团队
    private ImageView team_state;

    //我的客户
    private LinearLayout custom_list_lay;
    /**
     * The selected state of sub_card_iv and sub_loan_iv records whether the customer list shows
     * cards or loans; the three state buttons read it to build their key.
     */
    private LinearLayout sub_card_btn;//信用卡提交按钮
    private ImageView sub_card_iv;
    private TextView sub_card_tv;
    private LinearLayout sub_loan_btn;//贷款
    private ImageView sub_loan_iv;
    private TextView sub_loan_tv;

    //信息是状态切换的按钮
    private FrameLayout to_be_confirmed_btn ;
    /**
     * The selected *_iv of the three state buttons records the current filter (1, 2 or 3, sent as
     * the state parameter), and the *_num_tv views show the three totals from the customer reply.
     */
    private ImageView to_be_confirmed_iv ;
    private TextView to_be_confirmed_tv ;
    private TextView to_be_confirmed_num_tv ;
    private ImageView to_be_confirmed_state_iv ;

    private FrameLayout have_passed_btn ;
    private ImageView have_passed_iv ;
    private TextView have_passed_tv ;
    private TextView have_passed_num_tv ;
    private ImageView have_passed_state_iv ;

    private FrameLayout not_pass_btn ;
    private ImageView not_pass_iv ;
    private TextView not_pass_tv ;
    private TextView not_pass_num_tv ;
    private ImageView not_pass_state_iv ;

   //我的团队
    private LinearLayout my_team_lay;
    /**
     * Hidden whenever the last team page came back with an empty list.
     */
    private LinearLayout my_team_lay3;

    /**
     * The rank buttons switch the team list between status "1" and "2"; the selected rank*_iv
     * marks the current one.
     */
    private FrameLayout rank1_btn ;
    private ImageView rank1_iv ;
    private TextView rank1_tv ;
    private TextView rank1_num_tv ;
    private ImageView rank1_state_iv ;

    private FrameLayout rank2_btn ;
    private ImageView rank2_iv ;
    private TextView rank2_tv ;
    private TextView rank2_num_tv ;
    private ImageView rank2_state_iv ;

    //装数据的列表
    private PullLoadMoreRecyclerView content_list;

    /**
     * Matches the pageSize of "20" that every request sends; onLoadMore divides the stored totals
     * by it to get the page count.
     */
    private int pageShowNum = 20;//每页显示的数量

    private OnFragmentInteractionListener mListener;
    /**
     * The current menu key; its first field is the menu number, and for menus 3 and 4 the
     * remaining fields are the type, state or rank. It stays empty until the first load, and
     * onRefresh does nothing while it is empty.
     */
    private String index = "";
    /**
     * Set once the first card load is sent, by setUserVisibleHint or onViewCreated, so the
     * automatic first load happens only once per fragment instance.
     */
    private boolean mHasLoadedOnce = false;
    /**
     * Holds the last parsed reply of each list; onLoadMore reads its totals, the phone button
     * reads its dianhua field, and each reply handler overwrites its own field.
     */
    private ProductDataManager dataManager;//数据管理仓库

    /**
     * Kept so that load-more can append to the adapter already on screen; a fresh load replaces
     * the adapter of that list.
     */
    private ProductCardAdapter productCardAdapter;
    private ProductLoanAdapter productLoanAdapter;
    private ProductCustomerListCardAdapter productCustomerListCardAdapter;
    private ProductCustomerListLoanAdapter productCustomerListLoanAdapter;
    private ProductMyTeamAdapter productMyTeamAdapter;


    /**
     * Cached so that a second onCreateView returns the same view tree instead of inflating again.
     */
    private View rootView;

    public FragmentProduct() {
        // Required empty public constructor
        dataManager = new ProductDataManager();
    }

    /**
     * One-based page numbers, one per list: clicks and refresh set them to 1, onLoadMore raises
     * the current one before its request, and a failed load-more request lowers it again.
     */
    private int createCardPageIndex = 1;
    private int loanPageIndex = 1;
    private int customerListPageIndex= 1;
    private int myTeamPageIndex= 1;

    /**
     * These views live in the commission popup and stay null until initPopView inflates it.
     */
    private ImageView commi_img_iv1;
    private ImageView commi_img_iv2;
    private ImageView commi_img_iv3;
    private TextView commi_level_tv1;
    private TextView commi_level_tv2;
    private TextView commi_level_tv3;
    private TextView commi_numb_tv1;
    private TextView commi_numb_tv2;
    private TextView commi_numb_tv3;
    /**
     * Rebuilt on every commission detail click by creatPopWindow.
     */
    private CustomPopupWindow popWindow;
    /**
     * Anchor view for the popup; its height also sets the popup's vertical offset.
     */
    private LinearLayout show_pop;
    private View popview;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentProduct.
     */
    public static FragmentProduct newInstance(String param1, String param2) {
        // The arguments Bundle is kept by the Fragment framework, so param1 and param2 are read
        // back in onCreate even after the fragment is recreated.
        FragmentProduct fragment = new FragmentProduct();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as with the public constructor, mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_product, null);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view lookup and listener is set here rather than in onCreateView, so it runs again
        // whenever the view is handed back.
        show_pop = view.findViewById(R.id.show_pop_lay);
        hostTextBanner = view.findViewById(R.id.product_hostTextBanner);

        notic_list = view.findViewById(R.id.product_notice_list);
        call_phone = view.findViewById(R.id.product_call_phone);
        call_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone number comes from the credit card reply, so the button does nothing
                // until a card page has loaded; an empty number shows a toast instead.
                if(dataManager.productCreditcard != null){
                    String dianhua = dataManager.productCreditcard.dianhua;
                    if(!StringUtil.isEmpty(dianhua)){
                        KWApplication.getInstance().callPhone(getContext(), dianhua);
                    }else{
                        Toast.makeText(getContext(), "没有客服电话!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        notic_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the notice screen in SharedActivity with the save button hidden.
                Intent intent = new Intent(getContext(), SharedActivity.class);
                intent.putExtra("titleName", "公告");
                intent.putExtra("isShowSaveButtom", false);
                intent.putExtra("from", "产品后台");
                getActivity().startActivity(intent);
            }
        });

        //信用卡
        card_btn = view.findViewById(R.id.product_card_btn);
        card_state = view.findViewById(R.id.product_card_state);
        //贷款
        loan_btn = view.findViewById(R.id.product_loan_btn);
        loan_state = view.findViewById(R.id.product_loan_state);
        //我的所有客户
        customer_btn = view.findViewById(R.id.product_customer_btn);
        customer_state = view.findViewById(R.id.product_customer_state);
        //我的团队
        team_btn = view.findViewById(R.id.product_team_btn);
        team_state = view.findViewById(R.id.product_team_state);

        card_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the menu that is already current does nothing; a reload needs
                // pull-to-refresh.
                if (card_state.isSelected()) return;
                // The key "1," splits to just ["1"] because String.split drops trailing empty
                // strings, which is why the card and loan paths never read strings[1].
                index = 1 + ",";
                createCardPageIndex = 1;
                reqData(index);
            }
        });
        loan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loan_state.isSelected()) return;
                index = 2 + ",";
                loanPageIndex = 1;
                reqData(index);
            }
        });
        customer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customer_state.isSelected()) return;
                // Opening "my customers" always starts on the card type with state 1.
                index = 3 + "," + "card" + "," + 1;
                customerListPageIndex = 1;
                reqData(index);
            }
        });
        team_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (team_state.isSelected()) return;
                // Opening "my team" always starts on rank "1".
                index = 4 + "," + 1;
                myTeamPageIndex = 1;
                reqData(index);
            }
        });


        custom_list_lay = view.findViewById(R.id.product_custom_list_lay);
        //我的所有客户里的子--信用卡按钮
        sub_card_btn = view.findViewById(R.id.product_sub_card_btn);
        // The listener refers to sub_card_iv, which is assigned a few lines below; this works
        // because the field is read only when a click happens, after onViewCreated has finished.
        sub_card_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sub_card_iv.isSelected()) return;
                index = 3 + "," + "card" + "," + 1;
                customerListPageIndex = 1;
                reqData(index);
            }
        });
        sub_card_iv = view.findViewById(R.id.product_sub_card_iv);
        sub_card_tv = view.findViewById(R.id.product_sub_card_tv);
        //我的所有客户里的子--贷款按钮
        sub_loan_btn = view.findViewById(R.id.product_sub_loan_btn);
        sub_loan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sub_loan_iv.isSelected()) return;
                // Switching to loans resets the state filter to 1, just as the card button does.
                index = 3 + "," + "loan" + "," + 1;
                customerListPageIndex = 1;
                reqData(index);
            }
        });
        sub_loan_iv = view.findViewById(R.id.product_sub_loan_iv);
        sub_loan_tv = view.findViewById(R.id.product_sub_loan_tv);

        //我的所有客户里的子--信息的按钮
        to_be_confirmed_btn = view.findViewById(R.id.product_to_be_confirmed_btn);
        to_be_confirmed_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (to_be_confirmed_iv.isSelected()) return;
                // The state filter is combined with whichever type is selected; if neither
                // sub-button is selected, the click does nothing.
                if( sub_card_iv.isSelected()){//选中的是信用卡
                    index = 3 + "," + "card" + "," + 1;
                    customerListPageIndex = 1;
                    reqData(index);
                }else if( sub_loan_iv.isSelected()){//选中的是贷款
                    index = 3 + "," + "loan" + "," + 1;
                    customerListPageIndex = 1;
                    reqData(index);
                }
            }
        });
        to_be_confirmed_iv = view.findViewById(R.id.product_to_be_confirmed_iv);
        to_be_confirmed_tv = view.findViewById(R.id.product_to_be_confirmed_tv);
        to_be_confirmed_num_tv = view.findViewById(R.id.product_to_be_confirmed_num_tv);
        to_be_confirmed_state_iv = view.findViewById(R.id.product_to_be_confirmed_state_iv);

        have_passed_btn = view.findViewById(R.id.product_have_passed_btn);
        have_passed_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (have_passed_iv.isSelected()) return;
                if( sub_card_iv.isSelected()){//选中的是信用卡
                    // Same as the button above but with state 2; the not-pass button below uses 3.
                    index = 3 + "," + "card" + "," + 2;
                    customerListPageIndex = 1;
                    reqData(index);
                }else if( sub_loan_iv.isSelected()){//选中的是贷款
                    index = 3 + "," + "loan" + "," + 2;
                    customerListPageIndex = 1;
                    reqData(index);
                }
            }
        });
        have_passed_iv = view.findViewById(R.id.product_have_passed_iv);
        have_passed_tv = view.findViewById(R.id.product_have_passed_tv);
        have_passed_num_tv = view.findViewById(R.id.product_have_passed_num_tv);
        have_passed_state_iv = view.findViewById(R.id.product_have_passed_state_iv);

        not_pass_btn = view.findViewById(R.id.product_not_pass_btn);
        not_pass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (not_pass_iv.isSelected()) return;
                if( sub_card_iv.isSelected()){//选中的是信用卡
                    index = 3 + "," + "card" + "," + 3;
                    customerListPageIndex = 1;
                    reqData(index);
                }else if( sub_loan_iv.isSelected()){//选中的是贷款
                    index = 3 + "," + "loan" + "," + 3;
                    customerListPageIndex = 1;
                    reqData(index);
                }
            }
        });
        not_pass_iv = view.findViewById(R.id.product_not_pass_iv);
        not_pass_tv = view.findViewById(R.id.product_not_pass_tv);
        not_pass_num_tv = view.findViewById(R.id.product_not_pass_num_tv);
        not_pass_state_iv = view.findViewById(R.id.product_not_pass_state_iv);


        my_team_lay = view.findViewById(R.id.product_my_team_lay);//我的团队子布局
        my_team_lay3 = view.findViewById(R.id.product_my_team_sub3);//我的团队子布局
        rank1_btn = view.findViewById(R.id.product_rank1_btn);
        rank1_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rank1_iv.isSelected()) return;
                // The key carries the rank number, and requestMaTeam picks the API method from it.
                index = 4+","+1;
                myTeamPageIndex = 1;
                reqData(index);
            }
        });
        rank1_iv = view.findViewById(R.id.product_rank1_iv);
        rank1_tv = view.findViewById(R.id.product_rank1_tv);
        rank1_num_tv = view.findViewById(R.id.product_rank1_num_tv);
        rank1_state_iv = view.findViewById(R.id.product_rank1_state_iv);

        rank2_btn = view.findViewById(R.id.product_rank2_btn);
        rank2_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rank2_iv.isSelected()) return;
                index = 4+","+2;
                myTeamPageIndex = 1;
                reqData(index);
            }
        });
        rank2_iv = view.findViewById(R.id.product_rank2_iv);
        rank2_tv = view.findViewById(R.id.product_rank2_tv);
        rank2_num_tv = view.findViewById(R.id.product_rank2_num_tv);
        rank2_state_iv = view.findViewById(R.id.product_rank2_state_iv);

        //装数据的列表
        content_list = view.findViewById(R.id.product_content_list);
        // Pull-down calls onRefresh and push-up calls onLoadMore on the listener below.
        content_list.setLinearLayout();
        content_list.setPullRefreshEnable(true);
        content_list.setPushRefreshEnable(true);
        content_list.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Every page number is reset, not just the current menu's, so a later switch to
                // another menu also starts from page 1.
                if (!StringUtil.isEmpty(index)) {
                    content_list.setRefreshing(true);
                    //初始化所有api请求的页数
                    createCardPageIndex = 1;
                    loanPageIndex = 1;
                    customerListPageIndex = 1;
                    myTeamPageIndex =1;
                    reqData(index);
                } else {
                    content_list.setRefreshing(false);
                }
            }

            @Override
            public void onLoadMore() {
                // Only the first field chooses which page counter and total to use; the type or
                // rank field then picks the stored reply.
                String []strings = index.split(",");
                int lable = Integer.valueOf(strings[0]);
                String status = "";
                if(lable ==1){//信用卡
                    // total comes from the last response for this menu, and it must be numeric;
                    // with no response yet it is 0. Example: total 45 gives 45 % 20 = 5, so the
                    // page count is 45 / 20 + 1 = 3. A total of 40 gives 2 pages, and a total of 0
                    // gives 0 pages, which stops the load at once.
                    int total = dataManager.productCreditcard == null ? 0 : Integer.valueOf(dataManager.productCreditcard.total);
                    int page = total % pageShowNum == 0 ? total / 20 : total / pageShowNum +1;
                    if(createCardPageIndex >= page ){
                        Toast.makeText(getContext(),  "暂无更多数据!", Toast.LENGTH_SHORT).show();
                        colseRefresh();
                        return;
                    }
                    ++ createCardPageIndex;//下一页页码
                }else if(lable ==2){//贷款
                    // Same page arithmetic as the card branch, but using the loan total and
                    // loanPageIndex.
                    int total = dataManager.productLoan == null ? 0 : Integer.valueOf(dataManager.productLoan.total);
                    int page = total % pageShowNum == 0 ? total / 20 : total / pageShowNum +1;
                    if(loanPageIndex>= page){
                        Toast.makeText(getContext(),  "暂无更多数据!", Toast.LENGTH_SHORT).show();
                        colseRefresh();
                        return;
                    }
                    ++ loanPageIndex;//下一页页码
                }else if(lable ==3){//客户
                    status = strings[1];
                    // For "my customers", the total of the card or loan list is used regardless of
                    // the state filter. The type is "card" or "loan" as set by the click handlers;
                    // if it were anything else, or that list has no data, the total would stay 0
                    // and loading would stop.
                    int total = 0;
                    if(status.equals("card") && dataManager.customer_card_Data != null){
                        total = Integer.valueOf(dataManager.customer_card_Data.total);
                    }else if(status.equals("loan") && dataManager.customer_loan_Data != null){
                        total = Integer.valueOf(dataManager.customer_loan_Data.total);
                    }
                    int page = total % pageShowNum == 0 ? total / 20 : total / pageShowNum +1;
                    if(customerListPageIndex>= page){
                        Toast.makeText(getContext(),  "暂无更多数据!", Toast.LENGTH_SHORT).show();
                        colseRefresh();
                        return;
                    }
                    ++ customerListPageIndex;//下一页页码
                }else if(lable ==4){//我的团队
                    // The team total is chosen by rank: for example, on key "4,2" with totaltow
                    // "30", there are 30 / 20 + 1 = 2 pages, so load-more is allowed only while
                    // myTeamPageIndex is 1.
                    status = strings[1];
                    int total = 0;
                    if(status.equals("1") && dataManager.myTeam_Data != null){//团队排名1
                        total = Integer.valueOf(dataManager.myTeam_Data.totalone);
                    }else if(status.equals("2") && dataManager.myTeam_Data != null){
                        total = Integer.valueOf(dataManager.myTeam_Data.totaltow);
                    }else if(status.equals("3") && dataManager.myTeam_Data != null){
                        total = Integer.valueOf(dataManager.myTeam_Data.totalthree);
                    }
                    int page = total % pageShowNum == 0 ? total / 20 : total / pageShowNum +1;
                    if(myTeamPageIndex>= page){
                        Toast.makeText(getContext(),  "暂无更多数据!", Toast.LENGTH_SHORT).show();
                        colseRefresh();
                        return;
                    }
                    ++ myTeamPageIndex;//下一页页码
                }
                // Marking load-more before reqData keeps reqData from showing the pull spinner and
                // makes initViewData append instead of replacing the adapter.
                content_list.setIsLoadMore(true);
                reqData(index );
            }
        });

        // Preselected to match the first automatic load of key "1,", so the card button is ignored
        // until another menu has been chosen.
        card_state.setSelected(true);
        // A page marked visible before its view was made has its first load now.
        if (!mHasLoadedOnce && getUserVisibleHint() && !StringUtil.isEmpty(index)) {
            reqData(index);
            mHasLoadedOnce = true;
        }
    }

    //关闭下拉刷新动画
    private void colseRefresh() {
        // The Handler is created on the calling thread, which is the UI thread for the load-more
        // listener; the 800 ms delay lets the "no more data" toast appear before the load-more
        // footer is closed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                content_list.post(new Runnable() {
                    @Override
                    public void run() {
                        content_list.setPullLoadMoreCompleted();//结束刷新和更新加载
                    }
                });
            }
        }, 800);
    }

    //一级菜单的切换状态
    private void setViewState(int lable) {
        // Each image changes only when its state differs from the target, so calling this again
        // with the same menu number changes nothing.
        if (lable == 1) {
            if(!card_state.isSelected()){
                card_state.setSelected(true);
            }
        }else{
            if(card_state.isSelected()){
                card_state.setSelected(false);
            }
        }

        if (lable == 2) {
            if(!loan_state.isSelected()){
                loan_state.setSelected(true);
            }
        } else {
            if(loan_state.isSelected()){
                loan_state.setSelected(false);
            }
        }

        if (lable == 3) {
            if(!customer_state.isSelected()){
                customer_state.setSelected(true);
                // The customer sub-layout is shown or hidden only when customer_state actually
                // changes, keeping it in step with the selection.
                custom_list_lay.setVisibility(View.VISIBLE);
            }
        } else {
            if(customer_state.isSelected()){
                customer_state.setSelected(false);
                custom_list_lay.setVisibility(View.GONE);
            }
        }

        if (lable == 4) {
            if(!team_state.isSelected()){
                // The team sub-layout is switched the same way as the customer one above.
                my_team_lay.setVisibility(View.VISIBLE);//显示我的团队的子布局
                team_state.setSelected(true);
            }
        } else {
            if(team_state.isSelected()){
                my_team_lay.setVisibility(View.GONE);//隐藏我的团队的子布局
                team_state.setSelected(false);
            }
        }
  }

    //切换我的客户子布局的状态
    private void setCustomerListViewState(String statusLable,int state) {

    // Selected type text turns green_btn and the rest turn text_default; a type other than "card"
    // or "loan" clears both.
    if (statusLable.equals("card")) {//信用卡
        if(!sub_card_iv.isSelected()){//不是选中状态就改为选中状态
            sub_card_iv.setSelected(true);
            sub_card_tv.setTextColor(getResources().getColor(R.color.green_btn));
        }
    } else {
        if(sub_card_iv.isSelected()){
            sub_card_tv.setTextColor(getResources().getColor(R.color.text_default));
            sub_card_iv.setSelected(false);
        }
    }

    if (statusLable.equals("loan")) {//贷款
        if(!sub_loan_iv.isSelected()){
            sub_loan_iv.setSelected(true);
            sub_loan_tv.setTextColor(getResources().getColor(R.color.green_btn));
        }
    } else {
        if(sub_loan_iv.isSelected()){
            sub_loan_tv.setTextColor(getResources().getColor(R.color.text_default));
            sub_loan_iv.setSelected(false);
        }
    }

     //是信息的状态 （到底是贷款还是信用卡的信息）
        if (state == 1) {//待确认
            // Each state button keeps three views in step (button image, label colour and state
            // icon); a state other than 1, 2 or 3 clears all three buttons.
            if(!to_be_confirmed_iv.isSelected()){
                to_be_confirmed_iv.setSelected(true); //自定义按钮(信息按钮)的状态
                to_be_confirmed_tv.setTextColor(getResources().getColor(R.color.green_btn));//待确认文字颜色
                to_be_confirmed_state_iv.setSelected(true);//状态图标变成组合形
            }
        }else{
            if(to_be_confirmed_iv.isSelected()){
                to_be_confirmed_iv.setSelected(false); //自定义按钮(信息按钮)的状态
                to_be_confirmed_tv.setTextColor(getResources().getColor(R.color.text_default));//待确认文字颜色
                to_be_confirmed_state_iv.setSelected(false);//状态图标变成非组合形
            }
        }

        if (state == 2) {//已通过
            if(!have_passed_iv.isSelected()){
                have_passed_iv.setSelected(true);//自定义按钮(信息按钮)的状态
                have_passed_tv.setTextColor(getResources().getColor(R.color.green_btn));//已通过文字颜色
                have_passed_state_iv.setSelected(true);//状态图标变成组合形
            }
        }else{
            if(have_passed_iv.isSelected()){
                have_passed_iv.setSelected(false);//自定义按钮(信息按钮)的状态
                have_passed_tv.setTextColor(getResources().getColor(R.color.text_default));//已通过文字颜色
                have_passed_state_iv.setSelected(false);//状态图标变成非组合形
            }
        }

        if (state == 3) {//未通过
            if(!not_pass_iv.isSelected()){
                not_pass_iv.setSelected(true);//自定义按钮(信息按钮)的状态
                not_pass_tv.setTextColor(getResources().getColor(R.color.green_btn));//未通过文字颜色
                not_pass_state_iv.setSelected(true);//状态图标变成组合形
            }
        }else{
            if(not_pass_iv.isSelected()){
                not_pass_iv.setSelected(false);//自定义按钮(信息按钮)的状态
                not_pass_tv.setTextColor(getResources().getColor(R.color.text_default));//未通过文字颜色
                not_pass_state_iv.setSelected(false);//状态图标变成非组合形
            }
        }


    }

    //切换我的团队子布局的状态
    private void setMyTeamViewState(String status) {
        // Only ranks "1" and "2" have buttons; any other status clears both.
        if (status.equals("1")) {
            if(!rank1_iv.isSelected()){
                rank1_iv.setSelected(true);//按钮选中状态
                rank1_tv.setTextColor(getResources().getColor(R.color.green_btn));//等级文字颜色绿色
                rank1_state_iv.setSelected(true);//状态图标变成组合形
            }
        }else{
            if(rank1_iv.isSelected()){
                rank1_iv.setSelected(false);//按钮选中状态
                rank1_tv.setTextColor(getResources().getColor(R.color.text_default));//等级文字颜色默认色
                rank1_state_iv.setSelected(false);//状态图标变成非组合形
            }
        }

        if (status.equals("2")) {//团队排名2
            if(!rank2_iv.isSelected()){
                rank2_iv.setSelected(true);//按钮选中状态
                rank2_tv.setTextColor(getResources().getColor(R.color.green_btn));//等级文字颜色绿色
                rank2_state_iv.setSelected(true);//状态图标变成组合形
            }
        }else{
            if(rank2_iv.isSelected()){
                rank2_iv.setSelected(false);//按钮选中状态
                rank2_tv.setTextColor(getResources().getColor(R.color.text_default));//等级文字颜色默认色
                rank2_state_iv.setSelected(false);//状态图标变成非组合形
            }
        }
    }


    private void initViewData(String menuIndex, ProductDataManager dataManager) {
        // The key has the same format as index, rebuilt by the reply handler from the request's
        // own values, so it describes the reply just received even if index has changed since.
        String[] strs = menuIndex.split(",");
        int lable = Integer.valueOf(strs[0]);
        switch (lable) {
            case 1://信用卡
                // isLoadMore tells whether this reply is a further page (appended) or a first page
                // (a new adapter).
                if(content_list.isLoadMore()){//加载更多
                    if(productCardAdapter != null){
                        productCardAdapter.addAllData(dataManager.productCreditcard.dataList);
                    }
                }else{
                    // A fresh card load reads productCreditcard directly, so it relies on the
                    // handler having stored a non-null reply just before.
                    hostTextBanner.setText(dataManager.productCreditcard.gundong);
                    // The callbacks capture the dataManager passed in; since every caller passes
                    // the fragment's own field, they read whatever reply is current at click time.
                    productCardAdapter = new ProductCardAdapter(getActivity(), dataManager.productCreditcard.dataList, new ItemCallback() {
                        @Override
                        public void onItemCallback(int position, Object object) {//海报查看
                            // Opens the product poster in SharedActivity with saving enabled,
                            // passing the poster URL and the card id.
                            ProductCreditcardData data = (ProductCreditcardData) object;
                            String creditCard_id = data.creditCard_id;
                            String exclusivePosters = data.exclusivePosters;
                            Intent intent = new Intent(getActivity(), SharedActivity.class);
                            intent.putExtra("url", exclusivePosters);
                            intent.putExtra("from", "产品后台");
                            intent.putExtra("isShowSaveButtom", true);
                            intent.putExtra("titleName", "产品海报");
                            intent.putExtra("creditCard_id",creditCard_id);
                            startActivity(intent);
                        }

                        @Override
                        public void onDetailCallBack(int position, Object object) {//跳转到佣金详情
                            // The popup view is inflated once, on the first detail click, and
                            // reused afterwards.
                            if (popview == null) {
                                initPopView();
                            }

                            // Expects at least three entries in porxyRankList; fewer would throw
                            // IndexOutOfBoundsException. Entries 0, 1 and 2 pair with commission0,
                            // commission1 and commission2.
                            ProxyRank porxy1 = dataManager.productCreditcard.porxyRankList.get(0);
                            ProxyRank porxy2 = dataManager.productCreditcard.porxyRankList.get(1);
                            ProxyRank porxy3 = dataManager.productCreditcard.porxyRankList.get(2);
                               ProductCreditcardData data = (ProductCreditcardData) object;
                            KWApplication.getInstance().loadImg(porxy1.pic, commi_img_iv1);
                            KWApplication.getInstance().loadImg(porxy2.pic, commi_img_iv2);
                            KWApplication.getInstance().loadImg(porxy3.pic, commi_img_iv3);
                            commi_level_tv1.setText(porxy1.proxyrank);
                            commi_level_tv2.setText(porxy2.proxyrank);
                            commi_level_tv3.setText(porxy3.proxyrank);
                            commi_numb_tv1.setText("佣金:"+data.commission0);
                            commi_numb_tv2.setText("佣金:"+data.commission1);
                            commi_numb_tv3.setText("佣金:"+data.commission2);
                            creatPopWindow(popview);
                        }
                    });
                    content_list.setAdapter(productCardAdapter);
                }
                break;
            case 2://贷款
                if(content_list.isLoadMore()){//加载更多
                    if(productLoanAdapter != null){
                        productLoanAdapter.addAllData(dataManager.productLoan.dataList);
                    }
                }else {
                    // Built the same way as the card adapter, but with no banner text.
                    productLoanAdapter = new ProductLoanAdapter<ProductLoanData>(getActivity(), dataManager.productLoan.dataList, new ItemCallback() {
                        @Override
                        public void onItemCallback(int position, Object object) {//海报查看
                            ProductLoanData data = (ProductLoanData) object;
                            String loan_id = data.loan_id;
                            String exclusivePosters = data.exclusivePosters;
                            Intent intent = new Intent(getActivity(), SharedActivity.class);
                            intent.putExtra("url", exclusivePosters);
                            intent.putExtra("from", "产品后台");
                            intent.putExtra("isShowSaveButtom", true);
                            intent.putExtra("titleName", "产品海报");
                            // The loan id is passed under the creditCard_id extra key, the same
                            // key the card poster uses.
                            intent.putExtra("creditCard_id",loan_id);
                            startActivity(intent);
                        }

                        @Override
                        public void onDetailCallBack(int position, Object object) {//跳转到佣金详情
                            if (popview == null) {
                                initPopView();
                            }
                            ProxyRank porxy1 = dataManager.productLoan.porxyRankList.get(0);
                            ProxyRank porxy2 = dataManager.productLoan.porxyRankList.get(1);
                            ProxyRank porxy3 = dataManager.productLoan.porxyRankList.get(2);
                            ProductLoanData data = (ProductLoanData) object;
                            KWApplication.getInstance().loadImg(porxy1.pic, commi_img_iv1);
                            KWApplication.getInstance().loadImg(porxy2.pic, commi_img_iv2);
                            KWApplication.getInstance().loadImg(porxy3.pic, commi_img_iv3);
                            commi_level_tv1.setText(porxy1.proxyrank);
                            commi_level_tv2.setText(porxy2.proxyrank);
                            commi_level_tv3.setText(porxy3.proxyrank);
                            commi_numb_tv1.setText("佣金:"+data.commission0);
                            commi_numb_tv2.setText("佣金:"+data.commission1);
                            commi_numb_tv3.setText("佣金:"+data.commission2);
                            creatPopWindow(popview);
                        }
                    });
                    content_list.setAdapter(productLoanAdapter);
                }
                break;
            case 3://我的客户列表
                // The state field is parsed here only to check it; the state buttons themselves
                // are updated after the switch.
                String type = strs[1];//card和loan
                int state = Integer.valueOf(strs[2]);
                // Starts as an empty list, so the adapter gets an empty list rather than null when
                // the reply or its list is missing.
                List datas = new ArrayList<>();
                if(type.equals("card")){//信用卡
                    // The three counts come from the reply for the selected type whatever the
                    // state filter is; with no stored reply, all three show "0".
                    if(dataManager.customer_card_Data != null){//信用卡

                            if(dataManager.customer_card_Data.dataList != null){
                                datas = dataManager.customer_card_Data.dataList;
                            }

                        //信息顶部 1:待确认 2:已通过 3:未通过
                        to_be_confirmed_num_tv.setText(dataManager.customer_card_Data.totalone);//待确认的总数
                        have_passed_num_tv.setText(dataManager.customer_card_Data.totaltow);//已通过的总数
                        not_pass_num_tv.setText(dataManager.customer_card_Data.totalthree);//未通过的总数
                    }else {
                        to_be_confirmed_num_tv.setText("0");
                        have_passed_num_tv.setText("0");
                        not_pass_num_tv.setText("0");
                    }
                    // On load-more the page is appended to the existing customer card adapter; if
                    // none exists yet, the page is dropped.
                    if(content_list.isLoadMore()){//加载更多
                        if(productCustomerListCardAdapter != null){
                            productCustomerListCardAdapter.addAllData(datas);
                        }
                    }else{
                        productCustomerListCardAdapter = new ProductCustomerListCardAdapter(getActivity(), datas, new ItemCallback() {
                            @Override
                            public void onDetailCallBack(int position, Object object) {

                            }

                            @Override
                            public void onItemCallback(int position, Object object) {//跳转到进度查看
                                // A row click opens the application's progress page, the
                                // scheduleSelect URL, in WebViewActivity.
                                ProductCustomerListData data = (ProductCustomerListData) object;
                                String scheduleSelect = data.scheduleSelect;
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("url", scheduleSelect);
                                intent.putExtra("title", "查询进度");
                                intent.putExtra("from", "产品后台");
                                startActivity(intent);
                            }
                        });
                        content_list.setAdapter(productCustomerListCardAdapter);
                    }
                }else if(type.equals("loan")){//贷款
                    if(dataManager.customer_loan_Data != null){//贷款
                        if(dataManager.customer_loan_Data.dataList != null){
                            datas = dataManager.customer_loan_Data.dataList;
                        }
                        //信息顶部 1:待确认 2:已通过 3:未通过
                        to_be_confirmed_num_tv.setText(dataManager.customer_loan_Data.totalone);//待确认的总数
                        have_passed_num_tv.setText(dataManager.customer_loan_Data.totaltow);//已通过的总数
                        not_pass_num_tv.setText(dataManager.customer_loan_Data.totalthree);//未通过的总数
                    }else {
                        to_be_confirmed_num_tv.setText("0");
                        have_passed_num_tv.setText("0");
                        not_pass_num_tv.setText("0");
                    }
                    if(content_list.isLoadMore()){//加载更多
                        if(productCustomerListLoanAdapter != null){
                            productCustomerListLoanAdapter.addAllData(datas);
                        }
                    }else {
                        productCustomerListLoanAdapter = new ProductCustomerListLoanAdapter(getActivity(), datas, new ItemCallback() {
                            @Override
                            public void onDetailCallBack(int position, Object object) {

                            }

                            @Override
                            public void onItemCallback(int position, Object object) {//跳转到进度查看
                                ProductCustomerListLoanData data = (ProductCustomerListLoanData) object;
                                String scheduleSelect = data.scheduleSelect;
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("url", scheduleSelect);
                                intent.putExtra("title", "查询进度");
                                intent.putExtra("from", "产品后台");
                                startActivity(intent);
                            }
                        });
                        content_list.setAdapter(productCustomerListLoanAdapter);
                    }
                }
                break;
            case 4://我的团队列表
                String status = strs[1];
                // The rank totals and list come from one myTeam_Data reply, whichever rank was
                // requested.
                List<ProductMyTeamData> teamDatas = new ArrayList<>();
                {
                    if (dataManager.myTeam_Data != null) {//我的团队
                        rank1_num_tv.setText(dataManager.myTeam_Data.totalone);//团队排名1人数
                        rank2_num_tv.setText(dataManager.myTeam_Data.totaltow);//团队排名2人数
                        if (dataManager.myTeam_Data.dataList != null) {//个人客户列表
                            teamDatas = dataManager.myTeam_Data.dataList;
                        }
                    } else {
                        rank1_num_tv.setText("0");//团队排名1人数
                        rank2_num_tv.setText("0");//团队排名2人数
                    }
                }
                // Looks only at the page just received, so an empty page hides the team list
                // section.
                if(teamDatas.size() <= 0){
                    my_team_lay3.setVisibility(View.GONE);//不显示个人客户列表
                }else {
                    my_team_lay3.setVisibility(View.VISIBLE);//显示个人客户列表
                }

                if(content_list.isLoadMore()){//加载更多
                    if(productMyTeamAdapter != null){
                        productMyTeamAdapter.addAllData(teamDatas);
                    }
                }else {
                    productMyTeamAdapter = new ProductMyTeamAdapter(getActivity(), teamDatas, new ItemCallback() {
                        @Override
                        public void onItemCallback(int position, Object object) {

                        }

                        @Override
                        public void onDetailCallBack(int position, Object object) {

                        }
                    });
                    content_list.setAdapter(productMyTeamAdapter);
                }
                break;
        }
        // Ends the refresh or load-more animation after any of the four cases, including a key
        // whose first number matches no case.
        content_list.setPullLoadMoreCompleted();//结束刷新和更新加载
        // Menu and sub-button states are updated after the data, from the reply's own key, so the
        // marks match what is on screen.
        setViewState(lable);

        if (lable == 3) {
            // strs[2] is parsed again here; a menu 3 key must therefore have three fields.
            setCustomerListViewState(strs[1], Integer.valueOf(strs[2]));
        }

        if (lable == 4) {
            setMyTeamViewState(strs[1]);
        }

    }

    /**
     * Loads credit cards the first time the page becomes visible and never again; later loads come
     * from clicks and pulls. This relies on setUserVisibleHint, so only hosts such as a ViewPager
     * that call it start the first load; one that comes before the view is made is loaded by
     * onViewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mHasLoadedOnce) {
                return;
            }
            index = "1,";
            if (content_list == null) return;//视图还没创建,由onViewCreated加载
            reqData(index);
            mHasLoadedOnce = true;
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Optional callback for the activity hosting this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Dispatches on the menu number in index and shows the pull spinner only for a fresh load.
     */
    private void reqData(String index) {
        if (!content_list.isLoadMore()) {
            content_list.setRefreshing(true);
        }
        String[] strings = index.split(",");
        int lable = Integer.valueOf(strings[0]);
        if (lable == 1) {
            // The card request is sent from the location callback instead of here, so card data
            // appears only after a location fix.
            LocationManager.getSelf().startLocation();
            LocationManager.getSelf().setLocationListener(new LocationCallback() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    Log.e("hm", "LocationCallback----" + Thread.currentThread().getName());
                    // Coordinates are turned into strings by concatenation with "" because the
                    // request parameters are all strings.
                    String longitude = aMapLocation.getLongitude() + "";//经度
                    String latitude = aMapLocation.getLatitude() + "";//纬度
                    requestCreatedCard(longitude, latitude);
                }
            });
        } else if (lable == 2) {
          requestLoan();
        } else if (lable == 3) {
            // For menu 3 the type and state go to requestCustomerList unchanged; for menu 4 only
            // the rank is used.
            String status = strings[1];
           requestCustomerList(status, strings[2]);
        } else if (lable == 4) {
            String status = strings[1];
           requestMaTeam(status);
        }
    }

    @SuppressLint("HandlerLeak")
    private void requestCreatedCard(String longitude, String latitude) {
        // Builds a POST whose parameters choose the API method and paging; the parser turns the
        // reply into a ProductCreditcard.
        RequestInfo info = new RequestInfo();
        info.context = getContext();
        info.reqUrl = "https://api.service.example/interface/interface.php";
        info.parser = new ProductCreditCardDataParse();
        HashMap<String, String> map = new HashMap<>();
        map.put("method1", "allcreditcard");
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        // The page number is read when the request is built, so onLoadMore must raise
        // createCardPageIndex before calling reqData.
        map.put("pageCurrent", "" + createCardPageIndex);
        map.put("pageSize", "20");
        info.reqDataMap = map;
        // A Handler created with no argument uses the Looper of the thread that creates it, and
        // handleMessage runs on that thread.
        info.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // A reply that comes after the fragment has left its activity is dropped.
                if (getActivity() == null) return;
                ResponseInfo responseInfo = (ResponseInfo) message.obj;
                // Status 1 is success, status 0 shows the server's message, and any other status
                // shows a generic load error.
                if (responseInfo.status == 0) {
                    Toast.makeText(getContext(), responseInfo.msg, Toast.LENGTH_LONG).show();
                } else if (responseInfo.status == 1) {
                    dataManager.productCreditcard = (ProductCreditcard) responseInfo.responseData;
                    initViewData(1 + ",", dataManager);
                } else {
                    Toast.makeText(getContext(), "页面加载出错", Toast.LENGTH_LONG).show();
                }
                // A failed load ends its spinner, and a failed page is asked for again next time.
                if (responseInfo.status != 1) {
                    if (content_list.isLoadMore()) -- createCardPageIndex;
                    content_list.setPullLoadMoreCompleted();
                }
                super.handleMessage(message);
            }
        };
        ResponseCallback callback = new ResponseCallback(info);
        // The request info is stored on the shared ReqUtil instance before the request is sent, so
        // the two calls must stay in this order.
        ReqUtil.getInstance().setReqInfo(info);
        ReqUtil.getInstance().requestPostJSON(callback);
    }

    //请求贷款商品列表
    @SuppressLint("HandlerLeak")
    private void requestLoan() {
        RequestInfo info = new RequestInfo();
        info.context = getContext();
        info.reqUrl = "https://api.service.example/interface/interface.php";
        info.parser = new ProductLoanDataParse();
        HashMap<String, String> map = new HashMap<>();
        map.put("method1", "allloanproducts");
        map.put("pageCurrent", "" + loanPageIndex);
        map.put("pageSize", "20");
        info.reqDataMap = map;
        info.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // A reply that comes after the fragment has left its activity is dropped.
                if (getActivity() == null) return;
                ResponseInfo responseInfo = (ResponseInfo) message.obj;
                if (responseInfo.status == 0) {
                    Toast.makeText(getContext(), responseInfo.msg, Toast.LENGTH_LONG).show();
                } else if (responseInfo.status == 1) {
                    dataManager.productLoan = (ProductLoan) responseInfo.responseData;
                    initViewData(2 + ",", dataManager);
                } else {
                    Toast.makeText(getContext(), "页面加载出错", Toast.LENGTH_LONG).show();
                }
                // Same as the card request: a failed load-more lowers loanPageIndex so the same
                // page is asked for again.
                if (responseInfo.status != 1) {
                    if (content_list.isLoadMore()) -- loanPageIndex;
                    content_list.setPullLoadMoreCompleted();
                }
                super.handleMessage(message);
            }
        };
        ResponseCallback callback = new ResponseCallback(info);
        ReqUtil.getInstance().setReqInfo(info);
        ReqUtil.getInstance().requestPostJSON(callback);
    }

    //请求我的客户列表
    @SuppressLint("HandlerLeak")
    private void requestCustomerList(String type, String state) {
        Integer.valueOf(state);
        RequestInfo info = new RequestInfo();
        info.context = getContext();
        info.reqUrl = "https://api.service.example/interface/interface.php";
        // The parser follows the type; a type other than "card" or "loan" leaves it unset.
        if (type.equals("card")) {
            info.parser = new ProductCustomerListParse();//信用卡
        } else if (type.equals("loan")) {
            info.parser = new ProductCustomerListLoanParse();//贷款
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("method1", "cardinfosrmationget");
        map.put("cardloan", type);
        map.put("pageCurrent", "" + customerListPageIndex);
        map.put("pageSize", "20");
        // The state is sent as given: 1, 2 or 3 from the state buttons.
        map.put("state", state);//待确认（1） 已通过（2） 未通过（3）
        info.reqDataMap = map;
        info.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // A reply that comes after the fragment has left its activity is dropped.
                if (getActivity() == null) return;
                ResponseInfo responseInfo = (ResponseInfo) message.obj;
                if (responseInfo.status == 1) {
                    if (type.equals("card")) {
                        dataManager.customer_card_Data = (ProductCustomerList) responseInfo.responseData;
                    } else if (type.equals("loan")) {
                        dataManager.customer_loan_Data = (ProductCustomerListLoan) responseInfo.responseData;
                    }
                    initViewData(3 + "," + type + "," + state, dataManager);
                } else if (responseInfo.status == 0) {
                    if (type.equals("card")) {
                        dataManager.customer_card_Data = (ProductCustomerList) responseInfo.responseData;
                    } else if (type.equals("loan")) {
                        dataManager.customer_loan_Data = (ProductCustomerListLoan) responseInfo.responseData;
                    }
                    initViewData(3 + "," + type + "," + state, dataManager);
                } else {
                    Toast.makeText(getContext(), "页面加载出错", Toast.LENGTH_LONG).show();
                    // Only statuses other than 0 and 1 count as failure here, so only they lower
                    // the page number for a retry.
                    if (content_list.isLoadMore()) -- customerListPageIndex;
                    content_list.setPullLoadMoreCompleted();
                }
                super.handleMessage(message);
            }
        };
        ResponseCallback callback = new ResponseCallback(info);
        ReqUtil.getInstance().setReqInfo(info);
        ReqUtil.getInstance().requestPostJSON(callback);
    }


    //请求我的团队列表
    @SuppressLint("HandlerLeak")
    private void requestMaTeam(String status) {
        RequestInfo info = new RequestInfo();
        info.context = getContext();
        info.reqUrl = "https://api.service.example/interface/interface.php";
        info.parser = new ProductMyTeamParse();//我的团队
        HashMap<String, String> map = new HashMap<>();
        // The rank chooses the API method; the team reply type and parser are the same for every
        // rank.
        if(status.equals("1")){//团队排名1
            map.put("method1", "agentparentone");
        }else if(status.equals("2")){//团队排名2
            map.put("method1", "agentparenttow");
        }else if(status.equals("3")){//团队排名3
            map.put("method1", "agentparentthree");
        }
        map.put("pageCurrent", "" + myTeamPageIndex);
        map.put("pageSize", "20");
        info.reqDataMap = map;
        info.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // A reply that comes after the fragment has left its activity is dropped.
                if (getActivity() == null) return;
                ResponseInfo responseInfo = (ResponseInfo) message.obj;
                if (responseInfo.status == 1) {
                    dataManager.myTeam_Data = (ProductMyTeam) responseInfo.responseData;
                    initViewData(4 + "," + status, dataManager);
                } else if (responseInfo.status == 0) {
                    dataManager.myTeam_Data = (ProductMyTeam) responseInfo.responseData;
                    initViewData(4 + "," + status, dataManager);
                } else {
                    Toast.makeText(getContext(), "页面加载出错", Toast.LENGTH_LONG).show();
                    if (content_list.isLoadMore()) -- myTeamPageIndex;
                    content_list.setPullLoadMoreCompleted();
                }
                super.handleMessage(message);
            }
        };
        ResponseCallback callback = new ResponseCallback(info);
        ReqUtil.getInstance().setReqInfo(info);
        ReqUtil.getInstance().requestPostJSON(callback);
    }

    private void initPopView() {
          // Inflated without a parent, since the view is given to the popup window; the commission
          // views are looked up once here and filled on each detail click.
          popview = getLayoutInflater().inflate(R.layout.commission_detil_lay, null);
          commi_img_iv1 = popview.findViewById(R.id.commi_img_iv1);
          commi_img_iv2 = popview.findViewById(R.id.commi_img_iv2);
          commi_img_iv3 = popview.findViewById(R.id.commi_img_iv3);
          commi_level_tv1 = popview.findViewById(R.id.commi_level_tv1);
          commi_level_tv2 = popview.findViewById(R.id.commi_level_tv2);
          commi_level_tv3 = popview.findViewById(R.id.commi_level_tv3);
          commi_numb_tv1 = popview.findViewById(R.id.commi_numb_tv1);
          commi_numb_tv2 = popview.findViewById(R.id.commi_numb_tv2);
          commi_numb_tv3 = popview.findViewById(R.id.commi_numb_tv3);
    }

    /**
     * 显示popupWindow
     */
    private void creatPopWindow(  View view) {
        // A new popup is built for each detail click, at full width with the background dimmed to
        // alpha 0.5, dismissed by a touch outside.
        popWindow = new CustomPopupWindow
                .PopupWindowBuilder(getActivity())
                .setView(view)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)
                .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.5f)//控制亮度
                .setOutsideTouchable(true)
                .create();
        // The vertical offset is half of the anchor height plus the popup's measured height: for
        // example, an anchor 1000 px high and a popup measured at 400 px give y = (1000 + 400) / 2
        // = 700.
        popWindow.showAtLocation(show_pop, Gravity.NO_GRAVITY,0, (show_pop.getHeight()+view.getMeasuredHeight())/2);
    }
    private void setPopViewData() {

    }
}
