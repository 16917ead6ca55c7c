/*
 * Shows one image per ViewPager page, building each page's view on demand and removing it when the
 * pager drops it.
 */
package com.zalmevex.chengduuniversity.modules.myDorm.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmevex.chengduuniversity.R;

import java.util.List;

/**
 * One page a photo: the relative paths are prefixed with the baseUrl string resource.
 */
public class ImagePageAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> imageList;

    public ImagePageAdapter(Context context, List<String> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages.
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page's key, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView draweeView = new SimpleDraweeView(context);
        draweeView.getHierarchy().setPlaceholderImage(R.drawable.placeholder_image);
        // The path is appended to the baseUrl string with no separator, so paths must fit how that
        // string ends; the placeholder shows until the image loads.
        draweeView.setImageURI(Uri.parse(context.getString(R.string.baseUrl) + imageList.get(position)));
        container.addView(draweeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return draweeView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
