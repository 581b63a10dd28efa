/*
 * Hosts a two-page pager switched by a radio group at the bottom, plus a print button. initData
 * puts the home page at index 0 and the mine page at index 1, and onCheckedChanged maps the
 * checked button to one of those indexes. The print button opens the single-image picker. The
 * chosen path is cropped to 210:250, and the cropped file's path goes to the print preview.
 */
package com.galmedex.tattooprint.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.base.BaseFragment;
import app.ui.bridge.HomeImageSelectCallback;
import app.ui.fragment.HomeFragment;
import app.ui.fragment.MineFragment;

import base.PageAdapter;

import com.galmedex.tattooprint.R;

import java.io.File;
import java.util.List;

/**
 * Home: the home and mine pages, switched by the bottom bar.
 */
public final class HomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private ViewPager pager;

    /**
     * Starting an activity from a non-activity context, such as the application context, needs
     * FLAG_ACTIVITY_NEW_TASK. An Activity context starts it in its own task without the flag.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_activity;
    }

    @Override
    public void initView() {
        pager = findViewById(R.id.vp_home_main);
        RadioGroup navigation = findViewById(R.id.rg_home_navigation);
        navigation.setOnCheckedChangeListener(this);
        setOnClickListener(R.id.iv_home_print);
    }

    @Override
    public void initData() {
        PageAdapter<BaseFragment<?>> pages = new PageAdapter<>(this);
        pages.add(HomeFragment.createInstance(), getString(R.string.home_nav_index));
        pages.add(MineFragment.newInstance(), getString(R.string.home_nav_mine));
        pager.setAdapter(pages);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Relies on the page order set in initData: the mine button selects page 1, and any other
        // checked id selects page 0.
        pager.setCurrentItem(checkedId == R.id.rb_home_mine ? 1 : 0);
    }

    /** The print button: print a picture of one's own. */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_home_print) {
            ImageSelectActivity.start(this, new HomeImageSelectCallback(this));
        }
    }

    /** The picked picture, cropped to the 210:250 template into a new file, goes to the print preview. */
    public void onImagesSelected(List<String> images) {
        // Only images.get(0) is read, so the list must hold at least one path.
        ImageCropActivity.start(this, new File(images.get(0)), 210, 250,
                file -> PrintPreviewActivity.start(this, null, file.getPath()));
    }
}
