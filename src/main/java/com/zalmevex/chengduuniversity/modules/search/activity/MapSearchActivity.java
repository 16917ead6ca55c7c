/*
 * Runs the map search screen. At start it asks the presenter for department categories and for hot
 * and history entries, and it shows search results, either organizations or keyword matches, in
 * one result list. Choosing a result, a history entry or a navigation button finishes the screen
 * with a result code and the chosen item in the returned intent. The results list and the included
 * start layout, with categories and history, replace each other in visibility. The back key uses
 * that visibility to decide whether to close the screen or return to the start layout.
 */
package com.zalmevex.chengduuniversity.modules.search.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.ToastUtil;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.search.bean.DepartmentBean;
import com.zalmevex.chengduuniversity.modules.search.bean.OrganizationBean;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchBean;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchResultBean;
import com.zalmevex.chengduuniversity.modules.search.presenter.MapSearchPresenter;
import com.zalmevex.chengduuniversity.modules.search.viewInterface.MapSearchInterface;
import com.zalmevex.chengduuniversity.service.LocationService;
import com.zalmevex.mapview.MapUtils;
import com.zalmevex.mixlocation.MixLocation;

import java.util.ArrayList;
import java.util.List;

public class MapSearchActivity extends BaseActivity implements MapSearchInterface.ViewInterface, View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    private IconView back;
    private IconView searchDel;
    private IconView searchBtn;
    private EditText editSearch;
    private RelativeLayout relaSearch;
    private ListView historyListView;
    private ListView hotListView;
    private GridView departmentView;
    private ListView resultListView;
    private LinearLayout includeLayout;
    private MapSearchPresenter presenter;
    private ImageView errorImg;
    /**
     * Input method service; hint fetches it again before each use.
     */
    InputMethodManager imm;

    @Override
    public int getLayout() {
        return R.layout.details_search_layout;
    }

    @Override
    public void initView(View mView) {
        hideToolBar();

        back = (IconView) findViewById(R.id.back);
        searchDel = (IconView) findViewById(R.id.search_del);
        searchBtn = (IconView) findViewById(R.id.search_btn);
        editSearch = (EditText) findViewById(R.id.search_edit);
        relaSearch = (RelativeLayout) findViewById(R.id.rela_search);
        historyListView = (ListView) findViewById(R.id.history_list_view);
        hotListView = (ListView) findViewById(R.id.hot_list_view);
        departmentView = (GridView) findViewById(R.id.department_view);
        errorImg = (ImageView) findViewById(R.id.error_img);
        includeLayout = (LinearLayout) findViewById(R.id.include_view);
        resultListView = (ListView) findViewById(R.id.result_list_view);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Item clicks on the three lists share one handler, which tells them apart by the parent
        // view id. Text changes drive the visibility of the search and clear buttons.
        back.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        searchDel.setOnClickListener(this);
        departmentView.setOnItemClickListener(this);
        editSearch.addTextChangedListener(this);
        resultListView.setOnItemClickListener(this);
        historyListView.setOnItemClickListener(this);
    }

    @Override
    public Presenter initData() {
        presenter = new MapSearchPresenter(this);
        Intent intent = getIntent();
        // The zone id from the starting intent is set before either load is started, and the
        // replies come back through the view callbacks.
        presenter.setZoneid(intent.getStringExtra("zoneid"));
        presenter.requestParentDepartments();
        presenter.getHotAndHistory();
        return presenter;
    }

    /**
     * Hides the soft keyboard from the window of the currently focused view, but only when the
     * input method reports itself active.
     */
    private void hint() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    /**
     * The reload and error views both retry the same two loads that initData starts.
     */
    @Override
    public void OnReloadViewClick(View v) {
        super.OnReloadViewClick(v);
        presenter.requestParentDepartments();
        presenter.getHotAndHistory();
    }

    @Override
    public void OnErrorViewClick(View v) {
        super.OnErrorViewClick(v);
        presenter.requestParentDepartments();
        presenter.getHotAndHistory();
    }

    @Override
    public void showTypeView(List<DepartmentBean> departmentBeens) {
        // Each department cell shows the parent department name and an icon whose address is the
        // base_url string resource followed by the item's icon path.
        QuickAdapter<DepartmentBean> adapter = new QuickAdapter<DepartmentBean>(getContext(), R.layout.mapsearch_department_item, departmentBeens) {
            @Override
            protected void convert(BaseAdapterHelper helper, DepartmentBean item) {
                helper.setText(R.id.name, item.getParentDeptname());
                SimpleDraweeView draweeView = (SimpleDraweeView) helper.getView().findViewById(R.id.image);
                Uri uri = Uri.parse(getString(R.string.base_url) + item.getIcon());
                draweeView.setImageURI(uri);
            }
        };

        departmentView.setAdapter(adapter);
    }

    /**
     * Shows organization results in place of the start layout. Each row's call and navigation
     * buttons are wired to that row's item. This list overload is separate from
     * Activity.setResult(int, Intent), which the navigation handler below calls.
     */
    @Override
    public void setResult(final List<OrganizationBean> organizationBeanList) {
        resultListView.setVisibility(View.VISIBLE);
        includeLayout.setVisibility(View.GONE);
        QuickAdapter<OrganizationBean> adapter = new QuickAdapter<OrganizationBean>(getContext(), R.layout.map_search_result_item, organizationBeanList) {
            @Override
            protected void convert(BaseAdapterHelper helper, final OrganizationBean item) {
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getName())) {
                        helper.setText(R.id.name, item.getName());
                    } else {
                        helper.setText(R.id.name, "");
                    }
                    if (!TextUtils.isEmpty(item.getAddress())) {
                        helper.setText(R.id.address, item.getAddress());
                    } else {
                        // A missing address shows a fixed placeholder text instead of an empty
                        // line.
                        helper.setText(R.id.address, "未知");

                    }

                    helper.setOnClickListener(R.id.call_phone, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no phone number a short toast is shown, and the presenter is
                            // not called.
                            if (!TextUtils.isEmpty(item.getTelephone())) {
                                presenter.callPhone(item.getTelephone());
                            } else {
                                ToastUtil.showShort(getContext(), "无电话号码");
                            }
                        }
                    });

                    if (!TextUtils.isEmpty(item.getCoordinate())) {
                        // The coordinate is a bracketed pair such as "[1.5,2.5]". Stripping the
                        // brackets and splitting on the comma gives {"1.5","2.5"}. The second part
                        // is passed first and the first part second, followed by the current
                        // location's latitude and longitude.
                        String[] coords = item.getCoordinate().replace("[", "").replace("]", "").split(",");
                        // The location held by LocationService is read once for each bound row.
                        MixLocation.MixLocationResult result = LocationService.getLocationResultl();
                        double distance = MapUtils.GetDistance(Double.parseDouble(coords[1]), Double.parseDouble(coords[0]), result.latitude, result.longitude);
                        // String concatenation turns the product into plain double text; for
                        // example, a returned 1.25 is shown as "1250.0".
                        helper.setText(R.id.distance, distance * 1000.0 + "");
                    } else {
                        helper.setText(R.id.distance, "");
                    }

                    helper.setOnClickListener(R.id.navigation, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(item.getCoordinate())) {
                                Intent intent = new Intent();
                                intent.putExtra("OrganizationBean", item);
                                // Returns the organization under key OrganizationBean with result
                                // code 102 and closes the screen. Rows without a coordinate only
                                // get a toast.
                                setResult(102, intent);
                                finish();
                            } else {
                                ToastUtil.showShort(getContext(), "无导航数据");
                            }

                        }
                    });
                }
            }
        };

        resultListView.setAdapter(adapter);
    }

    /**
     * Shows only the error image and hides both the result list and the start layout.
     */
    @Override
    public void noneResult() {
        errorImg.setVisibility(View.VISIBLE);
        resultListView.setVisibility(View.GONE);
        includeLayout.setVisibility(View.GONE);

    }

    @Override
    public void setHotList(List<String> list) {

    }

    /**
     * History rows show the entry's name with a fixed icon. Tapping one returns it through the
     * history branch of onItemClick.
     */
    @Override
    public void setHistory(List<SearchBean> list) {
        QuickAdapter<SearchBean> adapter = new QuickAdapter<SearchBean>(getContext(), R.layout.type_search_list_item, list) {
            @Override
            protected void convert(BaseAdapterHelper helper, SearchBean item) {
                helper.setText(R.id.title, item.getName());
                helper.setImageResource(R.id.image, R.drawable.sj);
            }
        };

        historyListView.setAdapter(adapter);
    }

    @Override
    public void setSearchReslut(List<SearchResultBean> searchResults) {
        // Removes every entry of type "Point" from the list passed in, so the caller's list
        // changes. i steps back after each removal because the next entry shifts into the freed
        // slot; with types Point, Point, Area, both Points are removed at index 0 and Area is
        // kept.
        for (int i = 0; i < searchResults.size(); i++) {
            SearchResultBean been = searchResults.get(i);
            if (been.getType().equals("Point")) {
                searchResults.remove(i);
                i--;
            }
        }


        // Hides the error image left by an earlier empty search before the results are shown.
        errorImg.setVisibility(View.GONE);
        resultListView.setVisibility(View.VISIBLE);
        includeLayout.setVisibility(View.GONE);
        QuickAdapter<SearchResultBean> adapter = new QuickAdapter<SearchResultBean>(getContext(), R.layout.map_search_result_item, searchResults) {
            @Override
            protected void convert(BaseAdapterHelper helper, final SearchResultBean item) {
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getName())) {
                        // Colours the first occurrence of the current search text in the name with
                        // the primary colour.
                        String searchText = editSearch.getText().toString();
                        TextView name = helper.getView(R.id.name);
                        SpannableStringBuilder builder = new SpannableStringBuilder(item.getName());
                        ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
                        // the search text may have been edited since the search, so it may not occur in the name
                        int start = item.getName().indexOf(searchText);
                        if (start >= 0) {
                            builder.setSpan(Span, start, start + searchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        name.setText(builder);
                    } else {
                        helper.setText(R.id.name, "");
                    }
                    if (!TextUtils.isEmpty(item.getAddress())) {
                        helper.setText(R.id.address, item.getAddress());
                    } else {
                        helper.setText(R.id.address, "未知");
                    }

                    if (!TextUtils.isEmpty(item.getCoordinate())) {
                        // The distance is worked out as in the organization rows, except that the
                        // location is read twice here.
                        String[] coords = item.getCoordinate().replace("[", "").replace("]", "").split(",");
                        double distance = MapUtils.GetDistance(Double.parseDouble(coords[1]), Double.parseDouble(coords[0]), LocationService.getLocationResultl().latitude, LocationService.getLocationResultl().longitude);
                        helper.setText(R.id.distance, distance * 1000.0 + "");
                    } else {
                        helper.setText(R.id.distance, "");
                    }

                    // With or without a coordinate, tapping navigation returns the item under key
                    // SearchResultBean with result code 103 and closes the screen.
                    if (!TextUtils.isEmpty(item.getCoordinate())) {
                        helper.setOnClickListener(R.id.navigation, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("SearchResultBean", item);
                                setResult(103, intent);
                                finish();

                            }
                        });
                    } else {
                        helper.setOnClickListener(R.id.navigation, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("SearchResultBean", item);
                                setResult(103, intent);
                                finish();

                            }
                        });
                    }
                    // For keyword results the call button always shows the no-number toast,
                    // whatever the item holds.
                    helper.setOnClickListener(R.id.call_phone, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.showShort(getContext(), "无电话号码");
                        }
                    });
                }

            }
        };

        resultListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Search trims the text before passing it to the presenter. Clearing the text also hides
        // both buttons, through afterTextChanged.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_del:
                editSearch.setText("");

                break;
            case R.id.search_btn:
                presenter.search(editSearch.getText().toString().trim());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.department_view:
                // Tapping a category passes the department's pid and false to the presenter's
                // location step.
                QuickAdapter adapter = (QuickAdapter) departmentView.getAdapter();
                DepartmentBean departmentBean = (DepartmentBean) adapter.getItem(position);
                presenter.startLocation(departmentBean.getPid(), false);
                break;
            case R.id.result_list_view:
                Intent intent = new Intent();
                QuickAdapter resultAdapter = (QuickAdapter) resultListView.getAdapter();
                ArrayList<SearchBean> listBean = new ArrayList<>();
                // The result list holds organizations or keyword results, depending on which
                // result method last set its adapter, so the item's class decides how it becomes a
                // SearchBean.
                if (resultAdapter.getItem(position) instanceof OrganizationBean) {
                    OrganizationBean organizationBean = (OrganizationBean) resultAdapter.getItem(position);
                    if (organizationBean != null) {
                        SearchBean searchBean = new SearchBean();
                        searchBean.setContent(organizationBean.getContent());
                        searchBean.setId(organizationBean.getGid());
                        searchBean.setName(organizationBean.getName());
                        // Only organizations carry an address name into the SearchBean; keyword
                        // results leave it unset.
                        searchBean.setAddressName(organizationBean.getAddress());
                        if (!TextUtils.isEmpty(organizationBean.getCoordinate())) {
                            // Here the pair keeps its order, first part then second, unlike the
                            // distance calls; for example, "[1.5,2.5]" becomes {1.5, 2.5}.
                            String[] strings = organizationBean.getCoordinate().replace("[", "").replace("]", "").split(",");
                            double[] locations = new double[]{Double.parseDouble(strings[0]), Double.parseDouble(strings[1])};
                            searchBean.setLocation(locations);
                        }
                        listBean.add(searchBean);
                    }
                } else {
                    SearchResultBean searchResultBean = (SearchResultBean) resultAdapter.getItem(position);
                    if (searchResultBean != null) {
                        SearchBean searchBean = new SearchBean();
                        searchBean.setId(searchResultBean.getId());
                        searchBean.setName(searchResultBean.getName());
                        searchBean.setContent(searchResultBean.getContent());
                        if (!TextUtils.isEmpty(searchResultBean.getCoordinate())) {
                            String[] strings = searchResultBean.getCoordinate().replace("[", "").replace("]", "").split(",");
                            double[] locations = new double[]{Double.parseDouble(strings[0]), Double.parseDouble(strings[1])};
                            searchBean.setLocation(locations);
                        }
                        listBean.add(searchBean);
                    }
                }
                // Only a converted item is added to history. A null item still finishes the
                // screen, with an empty list.
                if (listBean.size() != 0){
                    presenter.addHistory(listBean.get(0));
                }

                // The keyboard is hidden before the screen finishes, and the list goes back under
                // key SearchBeans with result code 100.
                hint();
                intent.putParcelableArrayListExtra("SearchBeans", listBean);
                setResult(100, intent);
                finish();
                break;

            case R.id.history_list_view:
                // A history entry goes back unchanged, in a one-element list under the same key
                // and code as a chosen result, and is not added to history again.
                QuickAdapter historyAdapter = (QuickAdapter) historyListView.getAdapter();
                SearchBean historyBean = (SearchBean) historyAdapter.getItem(position);
                Intent historyIntent = new Intent();
                ArrayList<SearchBean> historyList = new ArrayList<>();
                historyList.add(historyBean);
                historyIntent.putParcelableArrayListExtra("SearchBeans", historyList);
                setResult(100, historyIntent);
                finish();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    /**
     * The search and clear buttons are shown only while the field has text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String string = s.toString();
        if (TextUtils.isEmpty(string)) {
            searchBtn.setVisibility(View.GONE);
            searchDel.setVisibility(View.GONE);
        } else {
            searchBtn.setVisibility(View.VISIBLE);
            searchDel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * While results or the error image are shown, back returns to the start layout instead of
     * closing; a second back then finishes the screen.
     */
    @Override
    public void onBackPressed() {
        if (includeLayout.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            includeLayout.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
            errorImg.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
