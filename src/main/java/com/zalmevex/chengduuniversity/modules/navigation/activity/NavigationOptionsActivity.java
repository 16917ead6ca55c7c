/*
 * Lets the user pick a route's start and end points and a walk or drive mode, then either send a
 * new route or replay one from history. The presenter owns the NavigationBean being built. Start
 * and end points reach that bean through InputPositionActivity results in onActivityResult,
 * through LocationBean events on EventBus, or through a LocationBean extra at launch. Going checks
 * the points against a fixed latitude/longitude box, saves history, passes the bean to
 * NavigationResultActivity and swaps in an empty bean. initView registers with EventBus, onDestroy
 * unregisters, and initData uses views that initView has already found.
 */
package com.zalmevex.chengduuniversity.modules.navigation.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.navigation.bean.LocationBean;
import com.zalmevex.chengduuniversity.modules.navigation.bean.NavigationBean;
import com.zalmevex.chengduuniversity.modules.navigation.presenter.NavigationPresenter;
import com.zalmevex.chengduuniversity.modules.navigation.viewInterface.NavigationInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NavigationOptionsActivity extends BaseActivity implements NavigationInterface.ViewInterface, View.OnClickListener, AdapterView.OnItemClickListener {

    private boolean TAG_firstLayoutTop;
    private IconView walk_img, drive_img;
    private TextView choose_tv;
    private ImageView exchange_iv;
    private EditText editMyLocation;
    private EditText editEndLocation;
    private IconView back;

    private ListView resultListView;

    /**
     * Holds the NavigationBean under construction; every handler reads and writes the route
     * through presenter.getNavigationBean(), so replacing it with setNavigationBean discards any
     * points chosen so far.
     */
    private NavigationPresenter presenter;
    /**
     * Zone id from the launching intent, passed to every history call and to each screen this one
     * starts, and compared with "1020" when choosing which bounds check to run.
     */
    private String zoneid;
    private Boolean banduan = false;

    private TextView clearHistory;

    @Override
    protected void onResume() {
        super.onResume();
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
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView so the subscriber is released together with the
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives a LocationBean posted on the default EventBus, and isStart decides whether it
     * becomes the start or the end point. The field shows a fixed placeholder rather than the
     * location's own name, and the bean's name is overwritten with a start or end label. That
     * label is what the history rows display later.
     */
    @Subscribe
    public void onEvent(LocationBean event) {
        if (event.isStart()) {
            editMyLocation.setText("起点已选择");
            event.setName("起点");
            presenter.getNavigationBean().setStartLocation(event);
        } else {
            editEndLocation.setText("终点已选择");
            event.setName("终点");
            presenter.getNavigationBean().setEndLocation(event);
        }
    }


    @Override
    public int getLayout() {
        return R.layout.activity_my_position;
    }

    @Override
    public void initView(View mView) {
        // Registered here, where the views the subscriber writes to are found in the same method;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        walk_img = (IconView) findViewById(R.id.walk_img);
        drive_img = (IconView) findViewById(R.id.drive_img);
        exchange_iv = (ImageView) findViewById(R.id.exchange_iv);
        choose_tv = (TextView) findViewById(R.id.choose_tv);
        editMyLocation = (EditText) findViewById(R.id.my_location);
        editEndLocation = (EditText) findViewById(R.id.end_location);
        back = (IconView) findViewById(R.id.black_tv);
        resultListView = (ListView) findViewById(R.id.result_list_view);
        clearHistory = (TextView) findViewById(R.id.btn_clear);

        walk_img.setOnClickListener(this);
        back.setOnClickListener(this);
        drive_img.setOnClickListener(this);
        editEndLocation.setOnClickListener(this);
        editMyLocation.setOnClickListener(this);
        choose_tv.setOnClickListener(this);
        exchange_iv.setOnClickListener(this);
        resultListView.setOnItemClickListener(this);
        clearHistory.setOnClickListener(this);
        hideToolBar();
    }



    @Override
    public Presenter initData() {
        // The presenter must exist before getHistory is called; walk_img and drive_img are used
        // just below, so initView has to have run before this method.
        presenter = new NavigationPresenter(this);
        zoneid = getIntent().getStringExtra("zoneid");
        presenter.getHistory(zoneid);
        // Starts in walk mode: the walk button is disabled and shown white, and the drive button
        // stays clickable in the accent colour.
        walk_img.setClickable(false);
        drive_img.setClickable(true);

        drive_img.setTextColor(getResources().getColor(R.color.navigation_color));
        walk_img.setTextColor(getResources().getColor(R.color.white));
        choose_tv.setText("走路去");
        // Optional end point supplied by the caller; when present it is stored in the bean and the
        // end field shows the chosen placeholder instead of a name.
        LocationBean endLocation = (LocationBean) getIntent().getSerializableExtra("LocationBean");
        if (endLocation!=null) {
            presenter.getNavigationBean().setEndLocation(endLocation);
            editEndLocation.setText("终点已选择");
        }
        return presenter;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_location:
                // Request code 0 for the start and 1 for the end; onActivityResult ignores these
                // codes and branches on the result code instead.
                startActivityForResult(new Intent(getContext(), InputPositionActivity.class).putExtra("isStart", true).putExtra("zoneid", zoneid), 0);
                break;
            case R.id.black_tv:
                finish();
                break;
            case R.id.choose_tv:
                // Both points are required; with either one missing, only a toast appears and
                // nothing is saved or launched.
                if (presenter.getNavigationBean().getEndLocation() != null && presenter.getNavigationBean().getStartLocation() != null) {
                    // Both points must lie inside the campus bounding box
                    if (zoneid.equals("1020")) {
                        if (presenter.getNavigationBean().getStartLocation().getLat()>30.647959&&presenter.getNavigationBean().getStartLocation().getLat()<30.660201
                                &&presenter.getNavigationBean().getStartLocation().getLon()>104.169596&&presenter.getNavigationBean().getStartLocation().getLon()<104.200112
                                ){

                        }
                        // For zone 1020, an end point outside the box shows a toast and the break
                        // leaves the switch, so no history is saved and no result screen starts.
                        if (presenter.getNavigationBean().getEndLocation().getLat()>30.647959&&presenter.getNavigationBean().getEndLocation().getLat()<30.660201
                                &&presenter.getNavigationBean().getEndLocation().getLon()>104.169596&&presenter.getNavigationBean().getEndLocation().getLon()<104.200112
                                ){

                        }else {
                            ToastUtil.showShort(getContext(), "您不在校园范围内,不能为你导航请在地图选点");
                            break;
                        }
                    }else {
                        // For other zones, a start outside the box only shows a warning and
                        // routing continues. For example, start latitude 30.64 is not above
                        // 30.647959, so the toast shows, but an end at 30.65, 104.18 passes both
                        // checks and the route is sent.
                        if (presenter.getNavigationBean().getStartLocation().getLat()>30.647959&&presenter.getNavigationBean().getStartLocation().getLat()<30.660201
                                &&presenter.getNavigationBean().getStartLocation().getLon()>104.169596&&presenter.getNavigationBean().getStartLocation().getLon()<104.200112
                                ){

                        }else {
                            ToastUtil.showShort(getContext(), "您不在校园范围内");
                        }
                        if (presenter.getNavigationBean().getEndLocation().getLat()>30.647959&&presenter.getNavigationBean().getEndLocation().getLat()<30.660201
                                &&presenter.getNavigationBean().getEndLocation().getLon()>104.169596&&presenter.getNavigationBean().getEndLocation().getLon()<104.200112
                                ){

                        }else {
                            ToastUtil.showShort(getContext(), "您不在校园范围内,不能为你导航请在地图选点");
                            break;
                        }
                    }

                    // History is added before the bean is replaced, so it records the route just
                    // sent.
                    presenter.addHistory(zoneid);
                    Intent intent = new Intent(getContext(), NavigationResultActivity.class);
                    intent.putExtra("zoneid", zoneid);
                    intent.putExtra("NavigationBean", presenter.getNavigationBean());
                    startActivity(intent);
                    // The bean is handed to the result screen first, then replaced with a fresh
                    // one, so the next route starts empty; it keeps the walk/drive mode the toggle
                    // buttons show (drive chosen: its button is not clickable).
                    presenter.setNavigationBean(new NavigationBean());
                    presenter.getNavigationBean().setCarNagrtive(!drive_img.isClickable());
                    editMyLocation.setText("");
                    editEndLocation.setText("");
                    // Requests the history again so the list can include the route just added.
                    presenter.getHistory(zoneid);
                } else {
                    ToastUtil.showShort(getContext(), "请输入起始点和终点");
                }
                break;
            case R.id.walk_img:
                // Walk mode. Disabling this button makes clickability itself record the mode,
                // which the resets after a route read back through !drive_img.isClickable().
                walk_img.setClickable(false);
                drive_img.setClickable(true);
                drive_img.setTextColor(getResources().getColor(R.color.navigation_color));
                walk_img.setTextColor(getResources().getColor(R.color.white));
                presenter.getNavigationBean().setCarNagrtive(false);
                choose_tv.setText("走路去");
                break;
            case R.id.drive_img:
                // Mirrors the walk case: drive is disabled and carNagrtive is true, so after a
                // reset !drive_img.isClickable() gives true.
                drive_img.setClickable(false);

                walk_img.setClickable(true);
                drive_img.setTextColor(getResources().getColor(R.color.white));
                walk_img.setTextColor(getResources().getColor(R.color.navigation_color));
                presenter.getNavigationBean().setCarNagrtive(true);
                choose_tv.setText("开车去");
                break;
            case R.id.exchange_iv:
                // Swaps both the displayed texts and the stored beans so they stay in step. For
                // example, start A and end B become start B and end A, and a point that was never
                // set moves to the other side as null.
                String tmp = editMyLocation.getText().toString();
                editMyLocation.setText(editEndLocation.getText());
                editEndLocation.setText(tmp);
                LocationBean tmpLocation = presenter.getNavigationBean().getEndLocation();
                presenter.getNavigationBean().setEndLocation(presenter.getNavigationBean().getStartLocation());
                presenter.getNavigationBean().setStartLocation(tmpLocation);
                break;
            case R.id.end_location:
                startActivityForResult(new Intent(getContext(), InputPositionActivity.class).putExtra("isStart", false).putExtra("zoneid", zoneid), 1);
                break;
            case R.id.btn_clear:
                // The zone id is passed along, so clearing is done for the current zone.
                presenter.clearHistory(zoneid);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the picker's result code, not the request code: 100 fills the start, 101
        // fills the end, and any other code changes nothing. Unlike onEvent, the field here shows
        // the location's own name.
        switch (resultCode) {
            case 100:
                LocationBean locationBean = (LocationBean) data.getSerializableExtra("LocationBean");
                editMyLocation.setText(locationBean.getName());
                presenter.getNavigationBean().setStartLocation(locationBean);
                break;
            case 101:
                LocationBean locationBean2 = (LocationBean) data.getSerializableExtra("LocationBean");
                editEndLocation.setText(locationBean2.getName());
                presenter.getNavigationBean().setEndLocation(locationBean2);
                break;
        }
    }

    @Override
    public void setHistory(List<NavigationBean> navigationBeanList) {
        // Builds a new adapter over the given list on every call; each row reads getName() from
        // both the start and end location of its item.
        QuickAdapter<NavigationBean> adapter = new QuickAdapter<NavigationBean>(getContext(), R.layout.navigation_history_item, navigationBeanList) {
            @Override
            protected void convert(BaseAdapterHelper helper, NavigationBean item) {
                helper.setText(R.id.start_location, item.getStartLocation().getName());
                helper.setText(R.id.end_location, item.getEndLocation().getName());
            }
        };
        resultListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.result_list_view:
                // The item comes from the adapter currently installed, which wraps the list last
                // passed to setHistory.
                QuickAdapter adapter = (QuickAdapter) resultListView.getAdapter();
                NavigationBean navigationBean = (NavigationBean) adapter.getItem(position);
                // The stored route keeps its points but takes the mode currently selected, so walk
                // or drive follows the toggle rather than what was saved.
                navigationBean.setCarNagrtive(presenter.getNavigationBean().isCarNagrtive());
                Intent intent = new Intent(getContext(), NavigationResultActivity.class);
                intent.putExtra("zoneid", zoneid);
                intent.putExtra("NavigationBean", navigationBean);
                startActivity(intent);
                // Same reset as after a new route, except that history is not requested again,
                // because this handler adds no history entry.
                presenter.setNavigationBean(new NavigationBean());
                presenter.getNavigationBean().setCarNagrtive(!drive_img.isClickable());
                editMyLocation.setText("");
                editEndLocation.setText("");
                break;
        }
    }

}
