/*
 * Shows the signed-in user's profile and earnings on a pull-to-refresh page, and sends taps on its
 * rows to other screens. reqData is called on a pull, when the pager marks this page visible while
 * mHasLoadedOnce is false, and on resume after the profile screen. It shows a loading dialog and
 * posts a request. The Handler reply stores the parsed User in userData, and initViewData fills
 * the views from it. Views are looked up in onViewCreated, and setViewOnClick wires their
 * listeners only after that.
 */
package com.norviza.app.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norviza.app.BankCardActivity;
import com.norviza.app.CashWithdrawalActivity;
import com.norviza.app.IncomeDetailsActivity;
import com.norviza.app.InvitationAgentActivity;
import com.norviza.app.KWApplication;
import com.norviza.app.LoginActivity;
import com.norviza.app.PersonalActivity;
import com.norviza.app.R;
import com.norviza.app.SharedActivity;
import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.UserDataParse;
import com.norviza.app.model.User;
import com.norviza.app.ui.RoundImageView;
import com.norviza.app.ui.dialog.CommonDialog;
import com.norviza.app.utils.DialogUtil;
import com.norviza.app.utils.GsonHelper;

import java.util.HashMap;

/**
 * Hosts may implement OnFragmentInteractionListener to receive uris through onButtonPressed.
 */
public class FragmentPersonal extends Fragment {
    private OnFragmentInteractionListener mListener;

    private LinearLayout sign_out;

    private LinearLayout app_lay;
    private LinearLayout bank_card;
    private LinearLayout income_details;
    private LinearLayout brief_introduction;
    private LinearLayout business_cooperation;
    private LinearLayout customer_service;
    private LinearLayout wechat;
    private LinearLayout notice_lay;

    private RoundImageView head_portrait;
    private TextView user_name;
    private TextView user_duties;
    private TextView user_distinguish;
    private TextView total_income;
    private TextView settled;
    private TextView settlement;
    /**
     * Last User parsed from a successful reply. It stays null until one arrives, and the
     * withdrawal navigation reads it.
     */
    private User userData;

    private LinearLayout already_manifested;
    private Button invitation_agent;

    private SwipeRefreshLayout swipeRefresh;

    private View rootView;

    /**
     * Set to "PersonalActivity" when the avatar opens the profile screen. onResume reloads once on
     * that value and then clears it.
     */
    String jumpActivity;
    /**
     * Sent as the "from" extra on every intent this fragment starts.
     */
    private String titleName = "个人中心";
    /**
     * setUserVisibleHint requests data only while this is false.
     */
    private boolean mHasLoadedOnce = false;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Android re-creates fragments through this no-argument constructor, so input must come from
     * the arguments Bundle.
     */
    public FragmentPersonal() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentPersonal.
     */
    public static FragmentPersonal newInstance(String param1, String param2) {
        FragmentPersonal fragment = new FragmentPersonal();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments are kept by the framework across re-creation, which is why onCreate reads the
        // values back from the Bundle.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // The view is cached, so later onCreateView calls on this instance return the same
            // hierarchy, with its loaded data, instead of inflating again.
            rootView = inflater.inflate(R.layout.fragment_personal_refresh, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every field below is dereferenced by setViewOnClick, initViewData or the Handler, so
        // these lookups must run before any of them.
        head_portrait = view.findViewById(R.id.persional_head_portrait);
        user_name = view.findViewById(R.id.persional_user_name);
        user_duties = view.findViewById(R.id.persional_user_duties);
        user_distinguish = view.findViewById(R.id.persional_user_distinguish);
        total_income = view.findViewById(R.id.persional_user_total_income);
        settled = view.findViewById(R.id.persional_user_settled);
        settlement = view.findViewById(R.id.persional_user_settlement);
        already_manifested = view.findViewById(R.id.persional_already_manifested_Lay);
        invitation_agent = view.findViewById(R.id.persional_invitation_agent_btn);

        wechat = view.findViewById(R.id.persional_wechat_lay);
        notice_lay = view.findViewById(R.id.persional_notice_lay);
        income_details = view.findViewById(R.id.persional_income_details_lay);
        customer_service = view.findViewById(R.id.persional_customer_service_lay);
        business_cooperation = view.findViewById(R.id.persional_business_cooperation_lay);
        brief_introduction = view.findViewById(R.id.persional_brief_introduction_lay);
        bank_card = view.findViewById(R.id.persional_bank_card_lay);
        app_lay = view.findViewById(R.id.persional_app_lay);

        sign_out = view.findViewById(R.id.persional_sign_out);

        swipeRefresh = view.findViewById(R.id.persional_swipeRefresh);

        setViewOnClick();
    }

    /**
     * Pull-to-refresh goes to reqData. Rows for native screens use the one-argument jumpActivit.
     * Rows shown in SharedActivity use the four-argument form with a url, a title and a flag. Sign
     * out asks for confirmation first.
     */
    private void setViewOnClick() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reqData();
            }
        });

        head_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This marker makes onResume request the data again once the user comes back from
                // that screen.
                jumpActivity = "PersonalActivity";
                FragmentPersonal.this.jumpActivit(PersonalActivity.class);
            }
        });
        already_manifested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentPersonal.this.jumpActivit(CashWithdrawalActivity.class);
            }
        });
        invitation_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentPersonal.this.jumpActivit(InvitationAgentActivity.class);
            }
        });
        income_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentPersonal.this.jumpActivit(IncomeDetailsActivity.class);
            }
        });
        bank_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentPersonal.this.jumpActivit(BankCardActivity.class);
            }
        });

        notice_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean goes out as isShowSaveButtom. It is false for the notice,
                // introduction and about rows, and true for the wechat, customer service and
                // business rows.
                FragmentPersonal.this.jumpActivit("", "公告", false, SharedActivity.class);
            }
        });
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentPersonal.this.jumpActivit("", "公众号", true, SharedActivity.class);
            }
        });
        customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentPersonal.this.jumpActivit("", "客服", true, SharedActivity.class);
            }
        });
        brief_introduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentPersonal.this.jumpActivit("", "平台简介", false, SharedActivity.class);
            }
        });
        business_cooperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentPersonal.this.jumpActivit("", "商务合作", true, SharedActivity.class);
            }
        });
        app_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only row that supplies a url. Every other SharedActivity row passes
                // an empty string.
                FragmentPersonal.this.jumpActivit("https://www.app-server.example/jingtai/app.jpg", "关于app", false, SharedActivity.class);
            }
        });

        sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.getDialogBuilder(getContext())
                        .setTitle(R.string.app_name)
                        .setMessage("确定需要退出登录？")
                        .setNegativeButton("取消")
                        .setPositiveButton("确定")
                        .setBtnClickCallBack(new CommonDialog.DialogBtnCallBack() {
                            @Override
                            public void onDialogButClick(boolean isPositiveButClick) {
                                // Only the positive button logs out. It sets isLogin to false,
                                // empties user_info (the key initViewData fills), starts the login
                                // screen and finishes the host activity, so Back cannot return
                                // here.
                                if (isPositiveButClick){
                                    // 退出登录
                                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("login_info", Context.MODE_PRIVATE).edit();
                                    editor.putBoolean("isLogin", false);
                                    editor.putString("user_info", "");
                                    editor.apply();
                                    editor.commit();
                                    getActivity().startActivity(new Intent(getContext(), LoginActivity.class));
                                    getActivity().finish();
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Starts cls with url, titleName and isShowSaveButtom as extras, plus this page's title as
     * "from".
     */
    private void jumpActivit(String url, String titleName, boolean isShowSaveButtom, Class<?> cls){
        Intent intent = new Intent(getContext(), cls);
        intent.putExtra("url", url);
        intent.putExtra("titleName", titleName);
        intent.putExtra("isShowSaveButtom", isShowSaveButtom);
        intent.putExtra("from", this.titleName);
        getActivity().startActivity(intent);
    }

    /**
     * The class is matched by its simple name, so only CashWithdrawalActivity gets the extra
     * amount and phoneNumber values.
     */
    private void jumpActivit(Class<?> cls){
        Intent intent = new Intent(getContext(), cls);
        // The withdrawal screen needs the current balance and phone number. userData is only set
        // after a successful load, so before one the tap opens nothing.
        if (cls.getSimpleName().equals("CashWithdrawalActivity")){
            if (userData == null) return;
            // Concatenating with an empty string sends the balance as a String extra whatever its
            // field type, e.g. a balance of 12.5 arrives as "12.5".
            intent.putExtra("amount", ""+(userData.balance));
            intent.putExtra("phoneNumber", userData.mobilePhone);
        }
        intent.putExtra("from", this.titleName);
        getActivity().startActivity(intent);
    }

    /**
     * Saves the user as JSON under user_info in login_info, then fills the avatar and texts. Each
     * amount gets the yuan sign, so a reward of 30 shows as ￥30.
     */
    private void initViewData(User data){
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("login_info", Context.MODE_PRIVATE).edit();
        editor.putString("user_info", GsonHelper.toJsonString(data));
        editor.apply();
        editor.commit();

        // The avatar loads asynchronously through the application's image loader. On error the
        // bundled head_portrait image is decoded and shown, and success needs no extra step.
        KWApplication.getInstance().loadImg(data.pic, head_portrait, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.head_portrait);
                head_portrait.setImageBitmap(bitmap);
            }
        });
        user_name.setText(data.name);
        user_duties.setText(data.duties);
        user_distinguish.setText(data.distinguish);
        total_income.setText("￥"+ data.reward);
        settled.setText("￥" + data.settlement);
        settlement.setText("￥" + data.balance);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager calls this as pages change. A request starts only when this page turns visible
        // and the flag is still false.
        if (isVisibleToUser && !mHasLoadedOnce){
            reqData();
        }
    }

    @Override
    public void onResume() {
        // Only a return from the profile screen triggers a reload. Clearing the marker stops later
        // resumes from requesting again.
        if (jumpActivity != null && jumpActivity.equals("PersonalActivity")){
            reqData();
            jumpActivity = null;
        }
        super.onResume();
    }

    /**
     * Does nothing when the host did not implement the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts without the listener are accepted, and mListener then stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference here keeps callbacks from reaching a detached activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Shared entry for all refresh triggers. The Handler dismisses the loading dialog on both
     * outcomes.
     */
    private void reqData(){
        DialogUtil.showLoadingDialog(getContext());
        requestUser();
    }

    @SuppressLint("HandlerLeak")
    private void requestUser(){
        // Builds a POST whose body has the single method1 key, with UserDataParse as its parser.
        // The Handler's reply runs on the looper of the thread calling this method.
        RequestInfo reqInfo = new RequestInfo();
        reqInfo.context = getContext();
        reqInfo.reqUrl = "https://www.app-server.example/interface/interface.php";
        reqInfo.parser = new UserDataParse();
        HashMap<String, Object> map = new HashMap<>();
        map.put("method1", "shuaxinagent");
        reqInfo.reqDataMap = map;
        reqInfo.handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                //结束动画
                swipeRefresh.setRefreshing(false);
                // A reply that comes after the fragment has left its activity is dropped.
                if (getActivity() == null) return;
                // Status 1 means responseData holds a User. Any other status keeps the previous
                // userData and views and shows an error toast.
                ResponseInfo responseInfo = (ResponseInfo) msg.obj;
                if(responseInfo.status == 1){
                    // 获取数据成功
                    userData = (User) responseInfo.responseData;
                    FragmentPersonal.this.initViewData(userData);
                    DialogUtil.dismissLoadingDialog(getContext());
                } else {
                    DialogUtil.dismissLoadingDialog(getContext());
                    Toast.makeText(getContext(), "页面加载出错", Toast.LENGTH_LONG).show();
                }
                super.handleMessage(msg);
            }
        };
        // ReqUtil is a shared instance, so reqInfo is set on it just before requestPostJSON sends
        // the request with cb.
        ResponseCallback cb = new ResponseCallback(reqInfo);
        ReqUtil.getInstance().setReqInfo(reqInfo);
        ReqUtil.getInstance().requestPostJSON(cb);
    }
}
