/*
 * Runs the app's home screen, which loads its content only after location is on and a position is
 * known. On each resume it checks whether GPS is on. If GPS is off, it shows a dialog that cannot
 * be dismissed and points to the location settings. Once GPS is on, the first load starts location
 * updates, and each update posts the longitude and latitude in a home-data request. A Handler
 * receives the reply and either fills the banners, credit-card grid, notice ticker and loan list
 * from the parsed IndexData, sends the user to login, or shows an error toast. Click listeners
 * read the shared indexData field at click time, and two flags decide which of onResume or
 * setUserVisibleHint starts the single first load.
 */
package com.norviza.app.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.norviza.app.ApplyActivity;
import com.norviza.app.ImageDetailActivity;
import com.norviza.app.LoginActivity;
import com.norviza.app.R;
import com.norviza.app.WebViewActivity;
import com.norviza.app.adapter.BannerImageLoader;
import com.norviza.app.adapter.ItemCallback;
import com.norviza.app.adapter.LoanAdapter;
import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.IndexDataParse;
import com.norviza.app.location.LocationCallback;
import com.norviza.app.location.LocationManager;
import com.norviza.app.model.CreditCard;
import com.norviza.app.model.CreditCardBanner;
import com.norviza.app.model.IndexData;
import com.norviza.app.model.LoanBanner;
import com.norviza.app.model.Notice;
import com.norviza.app.model.User;
import com.norviza.app.ui.auto_gridview.AutoGridPageAdapter;
import com.norviza.app.ui.auto_gridview.AutoMaticPageGridView;
import com.norviza.app.ui.text_banner.ITextBannerItemClickListener;
import com.norviza.app.ui.text_banner.TextBannerView;
import com.norviza.app.update.DialogMessage;
import com.norviza.app.update.GasAlertDialog;
import com.norviza.app.update.GasDialogInterface;
import com.norviza.app.utils.DialogUtil;
import com.norviza.app.utils.GpsUtil;
import com.norviza.app.utils.GsonHelper;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 顶部刷新、公告滚动，下部分栏滑动
 */
public class FragmentHome extends Fragment {
    /**
     * Keys under which newInstance stores its two strings in the arguments Bundle and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate when arguments exist; they stay null otherwise.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set only when the attaching context implements the interface and cleared in onDetach, so
     * onButtonPressed does nothing while detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Kept across view recreation, so onCreateView inflates the layout once and returns the same
     * view afterwards.
     */
    private View rootView;

    /**
     * Pulling down calls reqIndexData again; the response Handler turns the spinner off whatever
     * the outcome.
     */
    private SwipeRefreshLayout refresh_lay;

    //AutoGridView
    private AutoMaticPageGridView autoCreditGrid;

    //tab上方信用卡横幅
    private Banner creditBanner;

    //tab上方公告文字栏
    private TextBannerView hostTextBanner;

    /**
     * Vertical list of loans, rebuilt with a new adapter on every successful load.
     */
    private RecyclerView loan_rv;

    private Banner loanBanner;

    /**
     * agent_leval shows the duties of the stored user; location_tv shows the city from the latest
     * location update.
     */
    private TextView agent_leval, location_tv;

    private LinearLayout more_ly;


    //首页获取GPS坐标及首页数据、展示
    private IndexData indexData;

    public FragmentHome() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentHome.
     */
    public static FragmentHome newInstance(String param1, String param2) {
        // Putting both strings in the arguments Bundle lets them survive when the framework
        // recreates the fragment through the empty constructor.
        FragmentHome fragment = new FragmentHome();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built directly rather than through
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so it is not attached here; the fragment manager
        // adds the returned view to the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_refresh, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up each time a view is created, so the fields always point into the
        // current view hierarchy.
        refresh_lay = view.findViewById(R.id.refresh_lay);
        refresh_lay.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reqIndexData();
            }
        });

        autoCreditGrid = view.findViewById(R.id.home_autoGrid);
        creditBanner = view.findViewById(R.id.home_creditBanner);
        hostTextBanner = view.findViewById(R.id.home_hostTextBanner);

        agent_leval = view.findViewById(R.id.home_agent_leval_tv);
        location_tv = view.findViewById(R.id.home_location_tv);

        loan_rv = view.findViewById(R.id.home_loan_rv);
        loanBanner = view.findViewById(R.id.home_loanBanner);

        more_ly = view.findViewById(R.id.home_more_ly);
    }


    /**
     * Forwards the uri to the host activity only while one is attached and implements the
     * listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is accepted and leaves mListener null.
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
     * Precondition: indexData holds a successful response and a User record is stored as JSON
     * under user_info in login_info; it is called only from the Handler after status 1.
     */
    private void initViewData() {

        SharedPreferences sp = getActivity().getSharedPreferences("login_info",
                Context.MODE_PRIVATE);
        String userInfo = sp.getString("user_info", "");

        User user = GsonHelper.fromJson(userInfo, User.class);
        agent_leval.setText(user.duties);

        //Tab上方信用卡横幅banner
        creditBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

                //点击横幅跳转到对应信用卡申请页面
                Intent intent = new Intent(getContext(), ApplyActivity.class);
                intent.putExtra("flag", "creditCard");
                intent.putExtra("id", indexData.creditCardBannerList.get(position).creditCard_id);
                intent.putExtra("from", "首页");
                getActivity().startActivity(intent);

            }
        });

        List<String> imageList = new ArrayList<>();
        // The credit banner is only configured when the list has items, and else emptied; the loan
        // banner and notice list below have no such guard and expect non-null lists.
        if (indexData.creditCardBannerList != null && indexData.creditCardBannerList.size() > 0) {
            // One image URL is taken per banner entry, so indicator dot i matches list index i.
            for (int i = 0; i < indexData.creditCardBannerList.size(); i++) {
                String s = indexData.creditCardBannerList.get(i).homeLogo;
                imageList.add(s);
            }

            creditBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
            //设置指示器位置（当banner模式中有指示器时）
            creditBanner.setIndicatorGravity(BannerConfig.RIGHT);
            //设置图片加载器
            creditBanner.setImageLoader(new BannerImageLoader());
            //设置图片集合
            creditBanner.setImages(imageList);
            //设置轮播时间
            creditBanner.setDelayTime(2000);
            //banner设置方法全部调用完毕时最后调用
            creditBanner.start();

        } else {
            // With no banner entries, an empty image list is still set and started, so images from
            // an earlier load are not left on screen.
            creditBanner.setImages(imageList).start();
        }

        //tab上方信用卡横列滚动
        AutoGridPageAdapter adapter = new AutoGridPageAdapter(getContext(), indexData.creditCardList);
        // The grid adapter and the click handler both use creditCardList, so a click position maps
        // to the card the grid drew at that position.
        autoCreditGrid.setAdapter(adapter);
        //点击
        autoCreditGrid.setOnItemClickListener(new AutoMaticPageGridView.OnItemClickCallBack() {

            @Override
            public void OnItemClicked(int position, Object obj) {

                CreditCard creditCard = indexData.creditCardList.get(position);
                Intent intent = new Intent(getContext(), ApplyActivity.class);
                intent.putExtra("flag", "creditCard");
                intent.putExtra("id", creditCard.creditCard_id);
                intent.putExtra("from", "首页");

                getActivity().startActivity(intent);

            }
        });


        //tab上贷款横幅banner
        List<String> loanImageList = new ArrayList<>();
        // The loop variable shadows the loanBanner field only inside this loop; the field is used
        // again below.
        for (LoanBanner loanBanner : indexData.loanBannerList) {
            String s = loanBanner.homeLogo;
            loanImageList.add(s);
        }
        //点击背景横幅  跳转到大图详情
        loanBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The detail screen receives the entry's beijingtu image, not the homeLogo shown
                // in the banner.
                Intent intent = new Intent(getContext(), ImageDetailActivity.class);
                intent.putExtra("flag", "loanBanner");
                intent.putExtra("imgUrl", indexData.loanBannerList.get(position).beijingtu);
                intent.putExtra("from", "首页");
                getActivity().startActivity(intent);
            }
        });
        // As with the credit banner, style, loader, images and delay are all set before start(),
        // which must come last.
        loanBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置指示器位置（当banner模式中有指示器时）
        loanBanner.setIndicatorGravity(BannerConfig.RIGHT);
        //设置图片加载器
        loanBanner.setImageLoader(new BannerImageLoader());
        //设置图片集合
        loanBanner.setImages(loanImageList);
        //设置轮播时间
        loanBanner.setDelayTime(2000);
        //banner设置方法全部调用完毕时最后调用
        loanBanner.start();

        // Notice titles go to the ticker in list order, so the click position maps back to
        // noticeList.
        List<String> textDatas = new ArrayList<>();
        for (Notice notice : indexData.noticeList) {
            String title = notice.title;
            textDatas.add(title);
        }
        //公告点击事件
        hostTextBanner.setDatas(textDatas);
        hostTextBanner.setItemOnClickListener(new ITextBannerItemClickListener() {
            @Override
            public void onItemClick(String itemData, int position) {

                // The URL and the title both come from the same notice, so the web page opens with
                // the heading that was clicked.
                String xinwen = indexData.noticeList.get(position).xinwen;
                String title = indexData.noticeList.get(position).title;

                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", xinwen);
                intent.putExtra("title", title);
                intent.putExtra("from", "首页");
                startActivity(intent);

            }
        });


        //贷款列表
        loan_rv.setFocusable(false);
        // A LinearLayoutManager lays items out vertically by default, giving a single-column list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        //设置垂直布局
        loan_rv.setLayoutManager(layoutManager);

        //热门卡贷款
        LoanAdapter loanAdapter = new LoanAdapter(getContext(), indexData.loanList, new ItemCallback() {
            @Override
            public void onItemCallback(int position, Object obj) {
                // Loan clicks send flag "loan" with loan_id, while card clicks send "creditCard"
                // with creditCard_id; ApplyActivity receives both kinds through the same extras.
                Intent intent = new Intent(getContext(), ApplyActivity.class);
                intent.putExtra("flag", "loan");
                intent.putExtra("id", indexData.loanList.get(position).loan_id);
                intent.putExtra("from", "首页");

                getActivity().startActivity(intent);

            }

            @Override
            public void onDetailCallBack(int position, Object obj) {

            }

        });
        // Replaces any previous adapter, so a refresh shows only the newly loaded loanList.
        loan_rv.setAdapter(loanAdapter);

    }

    /**
     * Shows the loading dialog, which the response Handler dismisses. The dialog stays up until a
     * location update arrives and its request gets a reply.
     */
    private void reqIndexData() {
        DialogUtil.showLoadingDialog(getContext());
        LocationManager.getSelf().startLocation();
        // The listener is registered after startLocation; every location update it receives calls
        // requestHomeData, so each update sends one more home-data request.
        LocationManager.getSelf().setLocationListener(new LocationCallback() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {

                // Logs which thread delivers the location callback; views are updated directly
                // inside the callback.
                Log.e("hm", "LocationCallback----" + Thread.currentThread().getName());

                // Concatenating with an empty string turns each double into its decimal text, for
                // example 116.4 becomes "116.4".
                String longi = amapLocation.getLongitude() + "";
                String lati = amapLocation.getLatitude() + "";

                location_tv.setText(amapLocation.getCity());
                requestHomeData(longi, lati);

            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void requestHomeData(String longi, String lati) {

        // Builds the request, whose IndexDataParse parser turns the reply into the IndexData that
        // the Handler reads from responseData.
        RequestInfo req = new RequestInfo();
        req.context = getContext();
        req.reqUrl = "https://backend.example/interface/interface.php";
        req.parser = new IndexDataParse();
        HashMap<String, Object> params = new HashMap<>();
        // method1 selects the home-product query on the server endpoint; the coordinates come from
        // the location update that triggered the call.
        params.put("method1", "homeallproduct");
        params.put("longitude", longi);
        params.put("latitude", lati);
        req.reqDataMap = params;
        // This Handler is created on the thread that calls requestHomeData and gets the response
        // message there, so its code touches views directly.
        req.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs before the detached check, so the spinner stops on every reply.
                refresh_lay.setRefreshing(false);//结束下拉刷新
                // A reply that comes after the fragment has left its activity is dropped.
                if (getActivity() == null) return;

                // Status 1 is success, status 2 sends the user to login, and any other status
                // shows a toast; each branch dismisses the loading dialog.
                final ResponseInfo info = (ResponseInfo) msg.obj;
                if (info.status == 1) {
                    // indexData is replaced before initViewData runs, so the views and later
                    // clicks use the new response.
                    indexData = (IndexData) info.responseData;
                    initViewData();
                    DialogUtil.dismissLoadingDialog(getContext());
                } else if(info.status == 2){
                    DialogUtil.dismissLoadingDialog(getContext());
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getActivity().startActivity(intent);
                    // Finishing the host activity after starting login means Back does not return
                    // to the home screen.
                    getActivity().finish();
                } else {
                    DialogUtil.dismissLoadingDialog(getContext());
                    Toast.makeText(getContext(), "首页加载出错", Toast.LENGTH_LONG).show();
                }
                super.handleMessage(msg);
            }
        };
        // The ReqUtil singleton is given the request before the call, and the callback wraps the
        // same request so it can reach its Handler.
        ResponseCallback cb = new ResponseCallback(req);
        ReqUtil.getInstance().setReqInfo(req);
        ReqUtil.getInstance().requestPostJSON(cb);
    }

    /**
     * 可见且GPS检查通过时，首次加载首页数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A load starts here only if an earlier checkGps found GPS on and no load has started yet.
        // This covers a fragment that becomes visible after it has been resumed.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !mHasLoadedOnce && isGPSCheckTrue) {
            reqIndexData();
            mHasLoadedOnce = true;
        }

        // Logs every visibility change, whether or not a load starts.
        Log.e("hm", "FragmentHome----setUserVisibleHint----");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the location settings screen.
        checkGps();
        Log.e("hm", "FragmentHome----onResume----");

    }

    /**
     * Set true by whichever of setUserVisibleHint or checkGps starts the first load; after that,
     * new loads come only from pull-to-refresh.
     */
    private boolean mHasLoadedOnce = false;

    // 定位服务检查是否通过
    private boolean isGPSCheckTrue = false;

    /**
     * Kept so the next checkGps or the dialog's own buttons can dismiss it.
     */
    private GasAlertDialog gpssettingDialog = null;

    private void checkGps() {
        // 每次onResume都要检查GPS设置
        if (gpssettingDialog != null && gpssettingDialog.isShowing()) {
            // Each resume with GPS off builds a new dialog, so the old one is closed first and
            // only one stays on screen.
            gpssettingDialog.dismiss();
        }
        // While GPS is off, no load is started and isGPSCheckTrue keeps its previous value.
        if (!GpsUtil.isOPen(getContext())) {
            DialogMessage message = new DialogMessage();
            message.title = "设置";
            message.message = "GPS未开启,请前往设置中开启";
            message.detail = null;
            // Only the right button is enabled; the left text and handler are set but that button
            // is turned off.
            message.Button_Right = true;
            message.Button_Left = false;
            message.Button_Center = false;
            message.Button_Right_Text = "设置";
            message.Button_Left_Text = "取消";
            message.Button_Right_OnClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gpssettingDialog.dismiss();
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 0 is passed; coming back from settings resumes the fragment,
                    // which runs checkGps again.
                    startActivityForResult(intent, 0);
                }
            };
            message.Button_Left_OnClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gpssettingDialog.dismiss();
                }
            };
            // Together with the key listener below, this stops outside taps and the Back key from
            // closing the dialog.
            message.Cancelable = false;
            message.onKeyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes Back, and any other key passes through.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            };
            gpssettingDialog = GasDialogInterface.getDialogBase().getAfertDialog(getContext(), message);
            gpssettingDialog.show();

        } else {
            // The flag is never reset, so turning GPS off later does not block setUserVisibleHint.
            isGPSCheckTrue = true;
            if (gpssettingDialog != null && gpssettingDialog.isShowing()) {
                gpssettingDialog.dismiss();
            }

            // Starts the first load only; later resumes with GPS on only close any leftover
            // dialog.
            if (!mHasLoadedOnce) {
                reqIndexData();
                mHasLoadedOnce = true;
            }
        }
    }


    /**
     * Callback through which this fragment can pass interactions
     * to the hosting activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called through onButtonPressed with the uri given to that method.
         */
        void onFragmentInteraction(Uri uri);
    }
}
