/*
 * Shows a list of income records in one of four categories, fetched from the server for a date
 * range the user can edit. onCreate binds the views, sets the range to one month back through
 * today, selects category 1 and sends the first request. Each tab click writes the shared fields
 * reqId and reqSubId, repaints the selection through setViewState and calls requestData. The
 * response handler passes the parsed result to initViewData, which reads the same reqId field to
 * pick the result type and adapter. The date pickers only rewrite the range text; requestData
 * reads that text at send time.
 */
package com.norviza.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norviza.app.adapter.CashWithdrawalAdapter;
import com.norviza.app.adapter.ShareProfitAdapter;
import com.norviza.app.http.ReqUtil;
import com.norviza.app.http.RequestInfo;
import com.norviza.app.http.ResponseCallback;
import com.norviza.app.http.ResponseInfo;
import com.norviza.app.http.parser.BaseParse;
import com.norviza.app.http.parser.CashWithdrawalParse;
import com.norviza.app.http.parser.ShareProfitParse;
import com.norviza.app.model.CashWithdrawal;
import com.norviza.app.model.ShareProfit;
import com.norviza.app.status_bar_set.StatusBarUtil;
import com.norviza.app.utils.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class IncomeDetailsActivity extends AppCompatActivity {

    /**
     * Text from the launching intent's "from" extra, shown next to the back button; stays null
     * when there is no intent.
     */
    private String from;
    private TextView check_btn;
    private RecyclerView content_list;
    private TextView start_time;
    private TextView end_time;
    private TextView settle_tv1;
    private TextView settle_tv2;
    private TextView settle_tv3;
    private TextView settle_tv4;
    private View sub_card_state;
    private TextView sub_card;
    private View sub_loan_state;
    private TextView sub_loan;
    private LinearLayout subordinate_lay;

    /**
     * Current category, 1 to 4; initViewData reads this field when a response arrives, so it must
     * still match the parser chosen for that request.
     */
    private int reqId;
    /**
     * Sub-option of category 2 (1 or 2), sent as "type"; the other categories set it to 0 and do
     * not send it.
     */
    private int reqSubId;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_income_details);

        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
        }

        View back_btn = findViewById(R.id.title_menu_btu);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView back_tv = findViewById(R.id.title_back_tv);
        TextView title_name_tv = findViewById(R.id.title_name_tv);
        title_name_tv.setText("收入明细");
        back_tv.setText(from);

        check_btn = findViewById(R.id.income_check_btn_tv);
        content_list = findViewById(R.id.income_content_list);
        end_time = findViewById(R.id.income_end_time_tv);
        start_time = findViewById(R.id.income_start_time_tv);
        settle_tv1 = findViewById(R.id.income_settle_tv1);
        settle_tv2 = findViewById(R.id.income_settle_tv2);
        settle_tv3 = findViewById(R.id.income_settle_tv3);
        settle_tv4 = findViewById(R.id.income_settle_tv4);
        sub_card_state = findViewById(R.id.income_sub_card_state_v);
        sub_card = findViewById(R.id.income_sub_card_tv);
        sub_loan_state = findViewById(R.id.income_sub_loan_state_v);
        sub_loan = findViewById(R.id.income_sub_loan_tv);
        subordinate_lay = findViewById(R.id.income_subordinate_lay);
        swipeRefresh = findViewById(R.id.income_swipeRefresh);

        content_list.setLayoutManager(new LinearLayoutManager(this));
        // Tab 1 is marked selected before setViewState runs; setViewState only changes a view
        // whose selected flag differs from the target, so it leaves this tab as it is.
        settle_tv1.setTextColor(getResources().getColor(R.color.green));
        settle_tv1.setSelected(true);

        // Both ends use yyyy-MM-dd, the same text requestData later sends as startTime and
        // endTime.
        start_time.setText(getlastMouthDate());
        end_time.setText(getCurrentDate());

        setViewListener();
        reqId = 1;
        reqSubId=0;
        setViewState(reqId,reqSubId);
        requestData(reqId,reqSubId);
    }

    /**
     * For each of tabs 1 to 4, selects and greens the one equal to reqId and resets the rest to
     * the default color, touching a view only when its flag differs, so repeated calls change
     * nothing. Within tab 2, sub_card is selected only for reqSubId 1 and sub_loan only for 2.
     * Leaving tab 2 hides the sub row but keeps the sub-option flags as they were.
     */
    private void setViewState(int reqId, int reqSubId) {
        if(reqId ==1){
            if(!settle_tv1.isSelected()){
                settle_tv1.setSelected(true);
                settle_tv1.setTextColor(getResources().getColor(R.color.green));
            }
        }else {
            if(settle_tv1.isSelected()){
                settle_tv1.setSelected(false);
                settle_tv1.setTextColor(getResources().getColor(R.color.text_default));
            }
        }

        if(reqId == 2){
            if(!settle_tv2.isSelected()){
                settle_tv2.setSelected(true);
                settle_tv2.setTextColor(getResources().getColor(R.color.green));
                // The sub row is shown only on the change from unselected to selected, so it does
                // not flicker when only the sub-option changes.
                subordinate_lay.setVisibility(View.VISIBLE);
            }
            if(reqSubId==1){
                if(!sub_card.isSelected()){
                    sub_card.setSelected(true);
                    sub_card.setTextColor(getResources().getColor(R.color.green));
                }
            }else {
                if(sub_card.isSelected()){
                    sub_card.setSelected(false);
                    sub_card.setTextColor(getResources().getColor(R.color.text_default));
                }
            }
            if(reqSubId==2){
                if(!sub_loan.isSelected()){
                    sub_loan.setSelected(true);
                    sub_loan.setTextColor(getResources().getColor(R.color.green));
                }
            }else {
                if(sub_loan.isSelected()){
                    sub_loan.setSelected(false);
                    sub_loan.setTextColor(getResources().getColor(R.color.text_default));
                }
            }
        }else {
            if(settle_tv2.isSelected()){
                settle_tv2.setSelected(false);
                subordinate_lay.setVisibility(View.GONE);
                settle_tv2.setTextColor(getResources().getColor(R.color.text_default));
            }
        }

        if(reqId ==3){
            if(!settle_tv3.isSelected()){
                settle_tv3.setSelected(true);
                settle_tv3.setTextColor(getResources().getColor(R.color.green));
            }
        }else {
            if(settle_tv3.isSelected()){
                settle_tv3.setSelected(false);
                settle_tv3.setTextColor(getResources().getColor(R.color.text_default));
            }
        }

        if(reqId ==4){
            if(!settle_tv4.isSelected()){
                settle_tv4.setSelected(true);
                settle_tv4.setTextColor(getResources().getColor(R.color.green));
            }
        }else {
            if(settle_tv4.isSelected()){
                settle_tv4.setSelected(false);
                settle_tv4.setTextColor(getResources().getColor(R.color.text_default));
            }
        }

    }

    /**
     * The four tab and two sub-option listeners return early when their view is already selected,
     * so tapping the current choice does not refetch. Refresh and the query button always refetch
     * with the current selection and dates.
     */
    private void setViewListener() {
        //提现明细
        settle_tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(settle_tv1.isSelected()){
                    return;
                }
                reqId =1;
                reqSubId=0;
                setViewState(reqId,reqSubId);
                requestData(reqId,reqSubId);
            }
        });
        //分润明细
        settle_tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(settle_tv2.isSelected()){
                    return;
                }
                reqId =2;
                // Entering category 2 from its tab always starts on sub-option 1. Here requestData
                // runs before setViewState, but the request reads only the arguments and the date
                // text, so the order does not change what is sent.
                reqSubId=1;
                requestData(reqId,reqSubId);
                setViewState(reqId,reqSubId);
            }
        });
        //办卡明细
        settle_tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(settle_tv3.isSelected()){
                    return;
                }
                reqId =3;
                reqSubId=0;
                setViewState(reqId,reqSubId);
                requestData(reqId,reqSubId);
            }
        });
        //贷款明细
        settle_tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(settle_tv4.isSelected()){
                    return;
                }
                reqId =4;
                reqSubId=0;
                setViewState(reqId,reqSubId);
                requestData(reqId,reqSubId);
            }
        });
        //办卡
        sub_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sub_card.isSelected()){
                    return;
                }
                reqId =2;
                reqSubId=1;
                setViewState(reqId,reqSubId);
                requestData(reqId,reqSubId);
            }
        });
        //贷款
        sub_loan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sub_loan.isSelected()){
                    return;
                }
                reqId =2;
                reqSubId=2;
                setViewState(reqId,reqSubId);
                requestData(reqId,reqSubId);
            }
        });

        // Refetches the current selection; the spinner is turned off in the response handler on
        // every outcome.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(reqId,reqSubId);
            }
        });
        //查询
        check_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData(reqId,reqSubId);
            }
        });
        //选择起始时间
        start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking a date only updates the text; the list reloads on the next query or
                // refresh.
                showDatePickerDialog(IncomeDetailsActivity.this, start_time);
            }
        });

        //选择最后时间
        end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(IncomeDetailsActivity.this, end_time);
            }
        });

    }

    /**
     * Builds the POST parameters: method1 chosen by reqId, the range text exactly as shown, and
     * for category 2 a "type" of subId as a string, e.g. reqId 2 and subId 2 give type "2".
     * Category 1 is parsed by CashWithdrawalParse and categories 2 to 4 by ShareProfitParse. The
     * loading dialog opened here is dismissed in every branch of the handler.
     */
    @SuppressLint("HandlerLeak")
    private void requestData(int reqId, int subId) {

        DialogUtil.showLoadingDialog(this);
        RequestInfo reqInfo = new RequestInfo();
        reqInfo.context = this;
        reqInfo.reqUrl = "https://www.app-backend.example/interface/interface.php";

        //配置请求的参数
        String method1 = "";
        BaseParse parser = null;
        HashMap<String, Object> params = new HashMap<>();
        //提现
        if (reqId == 1) {
            method1 = "mingxitixian";
            parser = new CashWithdrawalParse();
        }
        //分润
        else if (reqId == 2) {
            method1 = "mingxifenrun";
            parser = new ShareProfitParse();
            params.put("type", subId + "");
        }
        //办卡
        else if (reqId == 3) {
            method1 = "mingxibanka";
            parser = new ShareProfitParse();
        }
        //贷款
        else if (reqId == 4) {
            method1 = "mingxidaikuan";
            parser = new ShareProfitParse();
        }

        params.put("method1", method1);
        params.put("startTime", start_time.getText().toString());
        params.put("endTime", end_time.getText().toString());

        reqInfo.parser = parser;
        reqInfo.reqDataMap = params;
        // Created with no looper argument, so it runs on the thread that called requestData.
        // Status 1 fills the list, status 2 opens LoginActivity and finishes this screen, and any
        // other status shows an error toast.
        reqInfo.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseInfo rspInfo = (ResponseInfo) msg.obj;
                // Stops the pull-to-refresh spinner first, so it ends whatever the outcome.
                swipeRefresh.setRefreshing(false);
                if (rspInfo.status == 1) {
                    initViewData(rspInfo.responseData);
                    DialogUtil.dismissLoadingDialog(IncomeDetailsActivity.this);
                } else if (rspInfo.status == 2) {
                    DialogUtil.dismissLoadingDialog(IncomeDetailsActivity.this);
                    startActivity(new Intent(IncomeDetailsActivity.this, LoginActivity.class));
                    finish();
                } else {
                    DialogUtil.dismissLoadingDialog(IncomeDetailsActivity.this);
                    Toast.makeText(IncomeDetailsActivity.this, "加载数据出错", Toast.LENGTH_LONG).show();
                }
                super.handleMessage(msg);
            }
        };
        ResponseCallback rspCb = new ResponseCallback(reqInfo);
        // The request info is put on the shared ReqUtil instance before the POST starts, with a
        // callback that wraps the same info.
        ReqUtil.getInstance().setReqInfo(reqInfo);
        ReqUtil.getInstance().requestPostJSON(rspCb);

    }

    /**
     * Casts the result according to the current reqId and replaces the adapter each time instead
     * of updating it; categories 2, 3 and 4 share one path through ShareProfitAdapter.
     */
    private void initViewData(Object data) {
        if (reqId == 1) {
            CashWithdrawal cashWithdrawal = (CashWithdrawal) data;
            content_list.setAdapter(new CashWithdrawalAdapter(this, cashWithdrawal.dataList));
        } else if (reqId == 2) {
            ShareProfit shareProfit = (ShareProfit) data;
            content_list.setAdapter(new ShareProfitAdapter(this, shareProfit.dataList));
        } else if (reqId == 3) {
            ShareProfit shareProfit = (ShareProfit) data;
            content_list.setAdapter(new ShareProfitAdapter(this, shareProfit.dataList));
        } else if (reqId == 4) {
            ShareProfit shareProfit = (ShareProfit) data;
            content_list.setAdapter(new ShareProfitAdapter(this, shareProfit.dataList));
        }
    }

    /**
     * 获取上一个月的日期
     *
     * @return String 上一个月日期 格式=yyyy-MM-dd
     */
    private String getlastMouthDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // Prints today's date to standard output; this has no effect on the returned value.
        System.out.println("当前时间是：" + sdf.format(date));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add moves back one month, and a January date rolls to December of the previous
        // year. A day missing from the target month becomes its last day, e.g. Mar 31 becomes
        // Feb 28 (or Feb 29 in a leap year).
        calendar.add(Calendar.MONTH, -1);
        return sdf.format(calendar.getTime());
    }

    /**
     * Today's date in the same pattern as the start date, so both range ends are sent in one
     * format.
     */
    private String getCurrentDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    /**
     * 选择日期控件
     *
     * @param tv       用户提供的TextView控件，在回调中使用
     */
    public void showDatePickerDialog(Activity activity, TextView tv) {
        Date date = new Date();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months count from 0, hence the +1; picking month index 2, day 5 gives
                // "-03-05" after the year. Locale.US keeps the digits ASCII, and %02d keeps the
                // yyyy-MM-dd width.
                tv.setText(String.format(Locale.US, "%d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

}
