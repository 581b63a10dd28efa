/*
 * Shows one category's resources as a paged list with pull-to-refresh and load-more, plus a banner
 * header on the tab at position 0. newInstance stores the tab position and category id in the
 * arguments, and updateViews reads them back, starts the first load and attaches the adapter.
 * Every list load goes through loadResources, whose three flags decide how the page number kept in
 * ResourceAdapter moves and which indicator or status view is updated. That page counter is the
 * state shared by refresh, load-more and retry. Banners come from a separate request that either
 * fills the header or removes it.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import c.h.d.b_2;
import c.h.d.l.a_2;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import app.action.StatusAware;
import app.base.BaseFragment;
import app.base.BaseActivity;
import app.image.loader.ImageLoader;
import app.ui.adapter.ResourceAdapter;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.http.api.BannerApi;
import com.galmedex.tattooprint.http.api.ResourcesApi;
import com.galmedex.tattooprint.http.model.HttpData;
import com.galmedex.tattooprint.ui.activity.BrowserActivity;
import com.galmedex.tattooprint.ui.activity.ResourcesActivity;
import com.galmedex.tattooprint.ui.model.BannerModel;
import com.galmedex.tattooprint.ui.model.ResourceModel;
import com.galmedex.tattooprint.widget.StatusLayout;
import com.galmedex.widget.layout.WrapRecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * desc   : 资源界面
 */
public final class HomeResourcesFragment extends BaseFragment<BaseActivity>
        implements StatusAware, OnRefreshListener, OnRefreshLoadMoreListener {

    /**
     * Rows requested per page. It is sent with every ResourcesApi call, while the page number
     * itself is kept in the adapter.
     */
    private final int pageSize = 20;

    private StatusLayout statusLayout;

    private SmartRefreshLayout refreshLayout;

    private WrapRecyclerView recyclerView;
    private Banner<BannerModel, BannerImageAdapter<BannerModel>> banner;

    private ResourceAdapter resourceAdapter;

    /**
     * Both stay -1 until updateViews reads the arguments. A categoryId of -1 makes loadResources
     * show the empty state without sending any request.
     */
    private int position = -1;
    private int categoryId = -1;

    /**
     * Both arguments are unboxed by putInt, so they must be non-null or a NullPointerException is
     * thrown. The values are read back in updateViews under the same keys.
     */
    public static HomeResourcesFragment newInstance(Integer position, Integer categoryId) {
        HomeResourcesFragment fragment = new HomeResourcesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("categoryId", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    //StatusAware

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_resources_fragment;
    }

    @Override
    public void initView() {
        statusLayout = findViewById(R.id.hl_status_hint);
        refreshLayout = findViewById(R.id.srl_refresh_layout);
        recyclerView = findViewById(R.id.rv_content);

        resourceAdapter = new ResourceAdapter(getContext());
        // The lambda's position parameter shadows the field: here it is the clicked adapter row,
        // not the tab position.
        resourceAdapter.setOnItemClickListener((parent, itemView, position) -> onResourceClick(parent, itemView, position));

        // register this fragment for pull-to-refresh and load-more
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void updateViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position", -1);
            categoryId = bundle.getInt("categoryId", -1);

            // A first load with no flag set, so the full-screen loading status is shown instead of
            // a refresh indicator, and the result replaces the adapter's data.
            loadResources(false, false, false);
            recyclerView.setAdapter(resourceAdapter);

            // only the first page shows the banner header
            if (position == 0) {
                loadBanners();
                // The inflated header is cast to the typed banner field. loadBanners later either
                // sets its adapter or removes this header when no banners come back.
                banner = (Banner) recyclerView.addHeaderView(R.layout.banner_item);
                recyclerView.refreshHeaders();
            }
        }
    }

    private void onResourceClick(RecyclerView occurredRecyclerView,
                                 View itemView,
                                 int position) {
        ResourceModel rm = resourceAdapter.getItem(position);
        // The id is stored as a string and parsed here, so it must be numeric or Long.parseLong
        // throws NumberFormatException.
        ResourcesActivity.start(getActivityContext(), rm.getImageUrl(), Long.parseLong(rm.getId()));
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadResources(true, false, false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadResources(false, true, false);
    }

    /**
     * Page bookkeeping: a refresh resets the adapter page to 1, a load-more raises it by one, and
     * a retry leaves it unchanged so the same page is requested again. For example, on page 3 a
     * load-more asks for page 4; if that fails, the retry lambda passes isRetry true, and page 4
     * is fetched again rather than page 5.
     */
    private void loadResources(boolean isRefresh, boolean isLoadMore, boolean isRetry) {
        if (categoryId == -1) {
            showEmpty();
            return;
        }
        if (!isRetry && isRefresh) {
            resourceAdapter.setPage(1);
        } else if (!isRetry && isLoadMore) {
            resourceAdapter.setPage(resourceAdapter.getPage() + 1);
        }
        b_2.f(this)
                .a(new ResourcesApi()
                        .setCategoryId(categoryId)
                        .setPageNum(resourceAdapter.getPage())
                        .setPageSize(pageSize))
                .s(new a_2<HttpData<List<ResourcesApi.Bean>>>(this) {

                    @Override
                    public void n(Call call) {
                        // Only a plain first load, or a retry of one, shows the loading status.
                        // Refresh and load-more have their own indicators, and a retried load-more
                        // keeps isLoadMore true, so it shows no loading status.
                        if (!isRefresh && !isLoadMore) {
                            showLoading();
                        }
                    }

                    @Override
                    public void S0(Call call) {
                        // stop the refresh or load-more indicator
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                        } else if (isLoadMore) {
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void f0(HttpData<List<ResourcesApi.Bean>> data) {
                        if (data.isSuccess()) {
                            List<ResourcesApi.Bean> content = data.getContent();
                            // An empty page is read two ways. After a load-more it marks the end
                            // of the list in both the adapter and the refresh layout. Otherwise
                            // the category has nothing, and the empty status is shown.
                            if (content.isEmpty()) {
                                if (isLoadMore) {
                                    refreshLayout.finishLoadMore();
                                    resourceAdapter.setNoMore(true);
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    showEmpty();
                                }
                            } else {
                                // Each bean is copied field by field into a ResourceModel, keeping
                                // only the id, image URL, print count and md5.
                                ArrayList<ResourceModel> list = new ArrayList<>();
                                for (ResourcesApi.Bean b : content) {
                                    ResourceModel rm = new ResourceModel();
                                    rm.setId(b.getId());
                                    rm.setImageUrl(b.getImageUrl());
                                    rm.setPrintCount(b.getPrintCount());
                                    rm.setMd5(b.getMd5());
                                    list.add(rm);
                                }
                                // Load-more appends to the rows already shown; a first load, a
                                // refresh, or a retry of either replaces them.
                                if (isLoadMore) {
                                    resourceAdapter.appendData(list);
                                } else {
                                    resourceAdapter.setData(list);
                                }
                                hideStatus();
                            }
                        } else {
                            // The retry always passes isRefresh false. A failed refresh is
                            // therefore retried as a plain load with the loading status, at the
                            // page already reset to 1.
                            showError(layout -> loadResources(false, isLoadMore, true));
                        }
                    }

                    @Override
                    public void i0(Exception e) {
                        // A thrown exception takes the same retry path as an unsuccessful
                        // response.
                        showError(layout -> loadResources(false, isLoadMore, true));
                    }
                });
    }

    private void loadBanners() {
        // Fetches the banners. A response that is not successful leaves the header untouched, and
        // the empty override below shows no loading status for this request.
        b_2.f(this)
                .a(new BannerApi())
                .s(new a_2<HttpData<List<BannerModel>>>(this) {
                    @Override
                    public void n(Call call) {
                    }

                    @Override
                    public void f0(HttpData<List<BannerModel>> data) {
                        if (data.isSuccess()) {
                            List<BannerModel> bm = data.getContent();
                            if (bm != null && bm.size() > 0) {
                                banner.setAdapter(new BannerImageAdapter<BannerModel>(bm) {
                                    @Override
                                    public void onBindView(BannerImageHolder holder,
                                                           BannerModel data,
                                                           int position,
                                                           int size) {
                                        // Each slide loads its banner's image URL into the
                                        // holder's image view.
                                        ImageLoader
                                                .with(getActivityContext())
                                                .load(data.getImageUrl())
                                                .into(holder.imageView);
                                    }
                                });

                                banner.setOnBannerListener(new OnBannerListener<BannerModel>() {
                                    @Override
                                    public void OnBannerClick(BannerModel data, int position) {
                                        // Only banners of type "1" react to a tap, and only when
                                        // !StringUtils.isTrimEmpty(httpUrl) holds; other types are ignored.
                                        if ("1".equals(data.getType())) {
                                            String httpUrl = data.getHttpUrl();
                                            if (!StringUtils.isTrimEmpty(httpUrl)) {
                                                BrowserActivity.start(getContext(), httpUrl);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // no banners: drop the banner header
                                if (recyclerView.getHeaderViewsCount() > 0 && banner != null) {
                                    // The header count and null checks stop the removal from
                                    // running when no banner header was ever added.
                                    recyclerView.removeHeaderView(banner);
                                }
                            }
                        }
                    }
                });
    }
}
