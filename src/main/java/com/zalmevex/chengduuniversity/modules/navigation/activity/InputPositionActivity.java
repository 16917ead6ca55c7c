/*
 * Lets the user set a start or end point from search history, from a place search, from the device
 * location, or from the map picker. initView wires the views and registers on EventBus; initData
 * creates InputPositionPresenter with the zone id, sets the start/end hint and requests the
 * history. The presenter fills the lists through setHistory and setSearchResult, and a chosen
 * point goes to setLocation, which returns it as the activity result and closes. If
 * ChooseLocationActivity posts a LocationBean instead, onEvent closes this screen as well.
 */
package com.zalmevex.chengduuniversity.modules.navigation.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.github.lorsavan.libs.IconView;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.navigation.bean.LocationBean;
import com.zalmevex.chengduuniversity.modules.navigation.presenter.InputPositionPresenter;
import com.zalmevex.chengduuniversity.modules.navigation.viewInterface.InputPositionInterface;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchResultBean;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InputPositionActivity extends BaseActivity implements InputPositionInterface.ViewInterface, View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private LinearLayout linearMyLocation;
    private LinearLayout linearChooseLocation;
    private LinearLayout linearSearch;
    private EditText editLocation;
    private InputPositionPresenter presenter;
    private ListView listHistory;
    private ListView listResult;
    private boolean isStart;
    private IconView back, btnSearchDel;

    @Override
    public int getLayout() {
        return R.layout.activity_input_position;
    }

    @Override
    public void initView(View mView) {
        // Registered here and unregistered in onDestroy; the LocationBean subscriber below depends
        // on this registration.
        EventBus.getDefault().register(this);
        hideToolBar();
        linearMyLocation = (LinearLayout) findViewById(R.id.my_location);
        linearChooseLocation = (LinearLayout) findViewById(R.id.choose_location);
        editLocation = (EditText) findViewById(R.id.edit_location);
        back = (IconView) findViewById(R.id.back);
        listHistory = (ListView) findViewById(R.id.history_listView);
        listResult = (ListView) findViewById(R.id.result_lisview);

        linearSearch = (LinearLayout) findViewById(R.id.search);
        btnSearchDel = (IconView) findViewById(R.id.navigation_search_del);
        linearChooseLocation.setOnClickListener(this);
        linearMyLocation.setOnClickListener(this);
        linearSearch.setOnClickListener(this);
        editLocation.addTextChangedListener(this);
        listHistory.setOnItemClickListener(this);
        listResult.setOnItemClickListener(this);
        back.setOnClickListener(this);
        btnSearchDel.setOnClickListener(this);

        // The search row and the clear button start hidden, and afterTextChanged toggles them.
        linearSearch.setVisibility(View.GONE);
        btnSearchDel.setVisibility(View.GONE);
    }

    /**
     * Any LocationBean posted on the default bus closes this screen, including the one
     * ChooseLocationActivity posts when its point is confirmed. The bean itself is never read.
     */
    @Subscribe
    public void onEvent(LocationBean item) {
        finish();
    }

    @Override
    public Presenter initData() {
        presenter = new InputPositionPresenter(this);
        // The presenter keeps the zone id, which is later handed to ChooseLocationActivity.
        presenter.setZoneid(getIntent().getStringExtra("zoneid"));
        isStart = getIntent().getBooleanExtra("isStart", false);
        if (isStart) {
            editLocation.setHint("请输入起点");
        } else {
            editLocation.setHint("请输入终点");
        }
        presenter.getHistory();

        return presenter;
    }

    @Override
    public void setHistory(List<LocationBean> locationBeanList) {
        QuickAdapter adapter = new QuickAdapter<LocationBean>(getContext(), R.layout.item_input_position1, locationBeanList) {
            @Override
            protected void convert(BaseAdapterHelper helper, LocationBean item) {
                helper.setText(R.id.title, item.getName());
            }
        };
        listHistory.setAdapter(adapter);
    }

    @Override
    public void setSearchResult(List<SearchResultBean> searchResultBeanList) {

        // Results replace the history list on screen, and nothing in this class switches back to
        // history.
        listHistory.setVisibility(View.GONE);
        listResult.setVisibility(View.VISIBLE);
        QuickAdapter adapter = new QuickAdapter<SearchResultBean>(getContext(), R.layout.search_point_item, searchResultBeanList) {
            @Override
            protected void convert(BaseAdapterHelper helper, SearchResultBean item) {
                helper.setText(R.id.name, item.getName());
                // The raw coordinate string goes in the address slot and is parsed again in
                // onItemClick.
                helper.setText(R.id.address, item.getCoordinate());
            }
        };
        listResult.setAdapter(adapter);
    }

    @Override
    public void setLocation(LocationBean location) {

        Intent intent = new Intent();
        intent.putExtra("LocationBean", location);

        // Result code 100 marks a start point and 101 an end point; the bean is stored under the
        // key "LocationBean".
        if (isStart) {
            setResult(100, intent);
        } else {
            setResult(101, intent);
        }
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Presenter shutdown and EventBus unregistration share one try block, so an exception from
        // stopService skips the unregister and is only printed.
        try {
            if (presenter != null) {
                presenter.stopService();
            }
            EventBus.getDefault().unregister(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to the push and analytics SDKs.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search:
                // A search runs only when the search row is tapped, not on each keystroke, using
                // the text as typed.
                presenter.searchPoint(editLocation.getText().toString());
                break;
            case R.id.navigation_search_del:
                editLocation.setText("");
                break;
            case R.id.my_location:
                presenter.getNowLocation();
                break;
            case R.id.choose_location:
                // Opens the map picker with the same zone id and start/end flag. That screen
                // answers through EventBus, not through an activity result.
                startActivity(new Intent(getContext(), ChooseLocationActivity.class).putExtra("zoneid", presenter.getZoneid()).putExtra("isStart", isStart));
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text hides the search row and the clear button; any other text, even whitespace,
        // shows them.
        if (s.toString().equals("")) {
            linearSearch.setVisibility(View.GONE);
            btnSearchDel.setVisibility(View.GONE);
        } else {
            linearSearch.setVisibility(View.VISIBLE);
            btnSearchDel.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.history_listView: {

                QuickAdapter quickAdapter = (QuickAdapter) listHistory.getAdapter();
                // The adapter is null before setHistory has run, and then the tap is ignored.
                if (quickAdapter != null) {
                    LocationBean locationBean = (LocationBean) quickAdapter.getItem(position);
                    setLocation(locationBean);
                }


                break;
            }
            case R.id.result_lisview: {
                LocationBean locationBean = new LocationBean();

                QuickAdapter adapter = (QuickAdapter) listResult.getAdapter();
                SearchResultBean searchResultBean = (SearchResultBean) adapter.getItem(position);
                // Expects the coordinate as "[lon,lat]": "[104.18,30.65]" becomes
                // ["104.18","30.65"], giving lon 104.18 and lat 30.65. A string without a comma,
                // or with non-numeric parts, throws.
                String[] lanlat = searchResultBean.getCoordinate().replace("[", "").replace("]", "").split(",");
                locationBean.setName(searchResultBean.getName());
                locationBean.setType(2);
                locationBean.setLon(Double.parseDouble(lanlat[0]));
                locationBean.setLat(Double.parseDouble(lanlat[1]));
                locationBean.setId(searchResultBean.getId());
                // setLocation calls finish, which only schedules closing, so addHistory still runs
                // afterwards and records the choice.
                setLocation(locationBean);
                presenter.addHistory(locationBean);

                break;
            }
        }
    }
}
