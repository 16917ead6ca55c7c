/*
 * Hosts three tab pages in one container: a 2D map for zone 1020, a 3D map for zone 1023, and the
 * user centre. A page is created with its arguments the first time its tab is chosen and is kept
 * afterwards; select shows it, hides the other pages already added, and highlights its tab.
 * Because select touches every tab, tabs must be filled in initView before initData calls
 * select(0).
 */
package com.zalmevex.chengduuniversity.modules.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.bean.ToConfigureBeen;
import com.zalmevex.chengduuniversity.modules.userCenter.fragment.UserCenterFragment;
import com.zalmevex.chengduuniversity.utils.UserUtils;

/**
 * 主页：平面地图（1020）、三维地图（1023，启动时保存的配置）和个人中心三个标签
 */
public class MainTabAcitivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Indexed like tabs: 0 is the 2D map, 1 the 3D map, 2 the user centre; a null slot means that
     * page has not been added yet.
     */
    private final Fragment[] fragments = new Fragment[3];
    private TextView[] tabs;

    @Override
    public int getLayout() {
        return R.layout.activity_main_tab2;
    }

    @Override
    public void initView(View mView) {
        hideToolBar();
        tabs = new TextView[]{(TextView) mView.findViewById(R.id.tab_2d), (TextView) mView.findViewById(R.id.tab_3d),
                (TextView) mView.findViewById(R.id.tab_user)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public Presenter initData() {
        select(0);
        return null;
    }

    /** A tab's page. */
    private Fragment newPage(int index) {
        switch (index) {
            case 0:
                return new Data2DMapFragment();
            case 1:
                return new Data3DMapFragment();
            default:
                return new UserCenterFragment();
        }
    }

    /**
     * The 3D page gets region, zoom and centre values only when a saved config for 1023 exists;
     * otherwise it receives just zoneid and filePath.
     */
    private Bundle arguments(int index) {
        Bundle bundle = new Bundle();
        if (index == 0) {
            bundle.putString("zoneid", "1020");
            bundle.putString("filePath", "map1020");
        } else if (index == 1) {
            bundle.putString("zoneid", "1023");
            bundle.putString("filePath", "map1023");
            ToConfigureBeen config = UserUtils.get3DData(getContext(), "1023");
            if (config != null) {
                // The order is left-bottom lon, left-bottom lat, right-top lon, right-top lat, and
                // the same array serves as both map region and move bound; any config value that
                // is not a number makes parseDouble or parseInt throw NumberFormatException.
                double[] region = {Double.parseDouble(config.getLeftbottomlon()), Double.parseDouble(config.getLeftbottomlat()),
                        Double.parseDouble(config.getRighttoplon()), Double.parseDouble(config.getRighttoplat())};
                bundle.putDoubleArray("mapRegion", region);
                bundle.putDoubleArray("mapMoveBound", region);
                bundle.putDouble("maxResolution", Double.parseDouble(config.getMaxresolution()));
                bundle.putIntArray("levelRegion", new int[]{Integer.parseInt(config.getMinzoom()), Integer.parseInt(config.getMaxzoom())});
                bundle.putDoubleArray("centerPoint", new double[]{Double.parseDouble(config.getCenterlon()), Double.parseDouble(config.getCenterlat())});
                // 与MapController默认的比例算法相同
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // For example, a 1080×1920 screen at density 3 gives 1920 / 800 = 2.4, then 2.4 /
                // 3 = 0.8, then 0.8 × 1.3 = 1.04.
                bundle.putFloat("ratio", Math.max(dm.widthPixels, dm.heightPixels) / 800f / dm.density * 1.3f);
            }
        }
        return bundle;
    }

    private void select(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each page is created once and afterwards only hidden, so it keeps its state across tab
        // switches; its arguments are set before it is added.
        if (fragments[index] == null) {
            fragments[index] = newPage(index);
            fragments[index].setArguments(arguments(index));
            transaction.add(R.id.main_tab_content, fragments[index]);
        }
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                if (i == index) {
                    transaction.show(fragments[i]);
                } else {
                    transaction.hide(fragments[i]);
                }
            }
            // This runs for all three indexes even when a page is absent, so tabs must have as
            // many entries as fragments.
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.colorPrimary : R.color.grey7));
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                select(i);
            }
        }
    }
}
