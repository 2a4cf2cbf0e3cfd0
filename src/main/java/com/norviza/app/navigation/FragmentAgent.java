/*
 * Shows the agent-rank page: three rank tabs, the logged-in user's duty, loan and credit-card
 * texts, and a commission table. Data is only requested on demand: the first time the fragment
 * becomes visible it loads rank 1, and afterwards a rank tap or a pull-to-refresh loads again.
 * Each load shows a loading dialog and posts method1=proxyrank with the rank number through the
 * shared ReqUtil; a main-thread Handler takes the parsed reply and hands it to initViewData, which
 * fills the views. The selected rank lives in reqIndex, so taps, refresh and the table adapter all
 * read the same value.
 */
package com.norviza.app.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.norviza.app.R;
import com.norviza.app.adapter.AgentTableListAdapter;
import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.AgentDataParse;
import com.norviza.app.model.Agent;
import com.norviza.app.model.User;
import com.norviza.app.ui.ScrollListView;
import com.norviza.app.utils.DialogUtil;
import com.norviza.app.utils.GsonHelper;

import java.util.HashMap;

public class FragmentAgent extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Kept after the first inflate, so later onCreateView calls return the same view tree instead
     * of inflating a new one.
     */
    private View rootView;
    private SwipeRefreshLayout refresh_lay;
    /**
     * Selected rank, set to 1, 2 or 3 by the tabs; it stays 0 until the first visible load sets it
     * to 1.
     */
    private int reqIndex;
    private LinearLayout ident_rank1_lay;
    private LinearLayout ident_rank2_lay;
    private LinearLayout ident_rank3_lay;
    private TextView ident_rank1;
    private TextView ident_rank2;
    private TextView ident_rank3;
    private TextView ident_rank;
    private TextView ident_rank_title;
    private TextView ident_rank_content;
    private TextView ident_rank_title1;
    private TextView ident_rank_content1;
    private Button loan_tab_bt;
    private Button integral_tab_bt;
    private ScrollListView table_list;
    private User useData;
    private Agent agentData;
    /**
     * Guards setUserVisibleHint so that only the first time the fragment becomes visible triggers
     * a load.
     */
    private boolean mHasLoadedOnce = false;

    private OnFragmentInteractionListener mListener;

    public FragmentAgent() {
        // Required empty public constructor
    }
    /**
     * Arguments go into a Bundle so the framework restores them with the fragment; onCreate reads
     * them back.
     */
    public static FragmentAgent newInstance(String param1, String param2) {
        FragmentAgent fragment = new FragmentAgent();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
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
        if (rootView == null) {
            // With a null parent, the layout's own layout_* attributes get no parent to apply
            // them.
            rootView = inflater.inflate(R.layout.fragment_agent, null);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ident_rank = view.findViewById(R.id.agent_ident_rank);
        ident_rank1 = view.findViewById(R.id.agent_ident_rank1);
        ident_rank2 = view.findViewById(R.id.agent_ident_rank2);
        ident_rank3 = view.findViewById(R.id.agent_ident_rank3);
        ident_rank1_lay = view.findViewById(R.id.agent_ident_rank1_lay);
        ident_rank2_lay = view.findViewById(R.id.agent_ident_rank2_lay);
        ident_rank3_lay = view.findViewById(R.id.agent_ident_rank3_lay);
        ident_rank_title = view.findViewById(R.id.agent_ident_rank_title);
        ident_rank_content = view.findViewById(R.id.agent_ident_rank_content);
        ident_rank_title1 = view.findViewById(R.id.agent_ident_rank_title2);
        ident_rank_content1 = view.findViewById(R.id.agent_ident_rank_content2);
        loan_tab_bt = view.findViewById(R.id.agent_loan_tab_bt);
        integral_tab_bt = view.findViewById(R.id.agent_integral_tab_bt);

        table_list = view.findViewById(R.id.agent_table_list);
        table_list.setFocusable(false);

        refresh_lay = view.findViewById(R.id.agent_swipeRefresh);

        // A pull reloads whichever rank is currently selected, not always rank 1.
        refresh_lay.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reqIndexData(reqIndex);
            }
        });

        // The rank of reqIndex is highlighted; rank 1 at start, to match reqIndex = 1 on the first
        // visible load.
        (reqIndex == 2 ? ident_rank2 : reqIndex == 3 ? ident_rank3 : ident_rank1).setTextColor( getResources().getColor(R.color.navigation_text_pressed));
        // The three tab listeners differ only in their index: each colours its own label as
        // pressed, turns the other two white, stores the index in reqIndex and then requests that
        // rank.
        ident_rank1_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ident_rank1.setTextColor( getResources().getColor(R.color.navigation_text_pressed));
                ident_rank2.setTextColor( getResources().getColor(R.color.white));
                ident_rank3.setTextColor( getResources().getColor(R.color.white));
                reqIndex = 1;
                reqIndexData(reqIndex);
             }
        });

        ident_rank2_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ident_rank2.setTextColor( getResources().getColor(R.color.navigation_text_pressed));
                ident_rank1.setTextColor( getResources().getColor(R.color.white));
                ident_rank3.setTextColor( getResources().getColor(R.color.white));
                reqIndex = 2;
                reqIndexData(reqIndex);
            }
        });

        ident_rank3_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ident_rank3.setTextColor( getResources().getColor(R.color.navigation_text_pressed));
                ident_rank2.setTextColor( getResources().getColor(R.color.white));
                ident_rank1.setTextColor( getResources().getColor(R.color.white));
                reqIndex = 3;
                reqIndexData(reqIndex);
            }
        });

    }

    /**
     * Fills the page from a successful reply; called only from the response Handler, after the
     * activity check.
     */
    private void initViewData(Agent data)
    {
        SharedPreferences sp = getActivity().getSharedPreferences("login_info", Context.MODE_PRIVATE);
        String userStr = sp.getString("user_info", "");

        // The user is read from the JSON saved in the login_info preferences, not from this reply.
        useData = GsonHelper.fromJson(userStr, User.class);
        // The rank label shows the user's own duty, so it does not change when another rank tab is
        // chosen.
        ident_rank.setText(useData.duties);
        ident_rank_title.setText( data.title );
        ident_rank_content.setText( data.content );
        ident_rank_title1.setText( data.title1 );
        ident_rank_content1.setText( data.content1 );
        loan_tab_bt.setText( data.bankCommissionTitle );
        loan_tab_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        integral_tab_bt.setText( data.integralCommissionTitle );
        integral_tab_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // the first row is dropped before the table is shown
        data.bankCommissionArray.remove(0);
        // The adapter gets the remaining bank-commission rows plus the selected rank; a reply of
        // three rows, for example, leaves two table rows.
        table_list.setAdapter(new AgentTableListAdapter(getContext(), data.bankCommissionArray, reqIndex));

    }

    /**
     * Called with the fragment's visibility, typically by a pager; the load happens here rather
     * than in onViewCreated, so hidden pages make no request.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!mHasLoadedOnce) {
                reqIndex = 1;
                reqIndexData(reqIndex);
                mHasLoadedOnce = true;
            }
        }
    }

    /**
     * Forwards to the host only when onAttach found that the host implements the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, and onButtonPressed
        // then does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Every load goes through here: the dialog is shown first, and the response Handler dismisses
     * it on both success and error.
     */
    private void reqIndexData(int index)
    {
        DialogUtil.showLoadingDialog( getContext() );
        requestAgentRank( index );
    }

    /**
     * The lint suppression covers the anonymous, non-static Handler below, which keeps a reference
     * to this fragment.
     */
    @SuppressLint("HandlerLeak")
    private void requestAgentRank( int index )
    {
        RequestInfo rInfo = new RequestInfo();
        rInfo.context = getContext();
        rInfo.reqUrl = "https://backend.example/interface/interface.php";
        rInfo.parser = new AgentDataParse();

        // The posted map carries method1=proxyrank and the rank as text; rank 3, for example, is
        // sent as "3".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put( "method1","proxyrank" );
        map.put( "id","" + index );
        rInfo.reqDataMap = map;

        // A no-argument Handler binds to the calling thread's Looper; here that is the main
        // thread, because loads start from UI callbacks, so handleMessage may touch views.
        rInfo.handler = new Handler()
        {

            @Override
            public void handleMessage( Message msg )
            {
                ResponseInfo rspInfo = (ResponseInfo) msg.obj;

                // The refresh spinner is stopped before any other check, so it stops whether the
                // reply succeeded, failed or arrived late.
                refresh_lay.setRefreshing(false);
                // A reply that comes after the fragment has left its activity is dropped.
                if (getActivity() == null) return;

                // Status 1 counts as success; any other status dismisses the dialog and shows a
                // long error toast.
                if ( rspInfo.status == 1 )
                {
                    // The cast relies on the AgentDataParse set on rInfo producing an Agent as
                    // responseData.
                    agentData = (Agent) rspInfo.responseData;
                    initViewData(agentData);
                    DialogUtil.dismissLoadingDialog( getContext() );
                }else
                {
                    DialogUtil.dismissLoadingDialog( getContext() );
                    Toast.makeText( getContext(), "页面加载出错",Toast.LENGTH_LONG ).show();
                }

                super.handleMessage( msg );
            }
        };

        // The callback wraps the same rInfo, so the reply reaches the Handler built above.
        ResponseCallback callback = new ResponseCallback(rInfo);
        ReqUtil reqM = ReqUtil.getInstance();
        // The request is stored on the shared ReqUtil instance first, and only then is the JSON
        // POST issued with the callback.
        reqM.setReqInfo(rInfo);
        reqM.requestPostJSON(callback);

    }
}
