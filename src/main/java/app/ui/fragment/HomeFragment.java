/*
 * Shows the home screen: a printer button, a connection icon, and a tab strip bound to a pager
 * whose pages come from a category request. updateViews starts the category load, and its callback
 * drives the status layout; on a non-empty result it adds one page per category and binds the
 * tabs. updateViews also reconnects to the last saved MAC when it can. The fragment registers as a
 * state listener in initView and unregisters in onDestroyView, turning change and clear events
 * into the connected and disconnected icons. Clicks pass a single-click guard before the printer
 * button opens BlueConnectActivity.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.action.StatusAware;
import app.annotation.SingleClick;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.core.common.device.bluetooth.BluetoothManager;
import app.sticker.listener.ListenerRegistry;
import app.sticker.listener.StateListener;

import base.PageAdapter;

import com.blankj.utilcode.util.LanguageUtils;
import c.h.d.n.g_2;

import com.galmedex.tattooprint.R;
import com.galmedex.tattooprint.aop.SingleClickAspect;
import com.galmedex.tattooprint.http.api.CategoryApi;
import com.galmedex.tattooprint.http.model.HttpData;
import com.galmedex.tattooprint.ui.activity.BlueConnectActivity;
import com.galmedex.tattooprint.ui.activity.HomeActivity;
import com.galmedex.tattooprint.widget.StatusLayout;
import com.galmedex.widget.layout.ImgTabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mmkv.MMKV;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import timber.log.Timber;

/**
 * desc   : 首页
 */
public final class HomeFragment extends BaseFragment<HomeActivity>
        implements StatusAware, ImgTabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, StateListener {

    /**
     * Built in the static block; the annotation is read by reflection on the first click and then
     * cached.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    private static Annotation onClickAnnotation;

    private StatusLayout statusLayout;
    private Toolbar toolbarView;
    private ImageView printerIcon;
    private ImageView connectStatusIcon;
    private ImgTabLayout tabLayout;
    private ViewPager pager;
    private PageAdapter<BaseFragment<?>> pagerAdapter;

    /**
     * Read for the initial icon state and used for the automatic reconnect in updateViews.
     */
    private final BluetoothManager bluetoothManager = BluetoothManager.getInstance();

    /**
     * Builds a CategoryApi request bound to this fragment and submits it with an anonymous
     * callback. Each outcome sets the status layout, which is why this method is also the retry
     * target of the error status.
     */
    private void loadCategories() {
        ((g_2) c.h.d.b_2.f(this)
                .a(new CategoryApi()))
                .s(new c.h.d.l.a_2<HttpData<List<CategoryApi.Bean>>>(this) {

                    @Override
                    public void f0(HttpData<List<CategoryApi.Bean>> data) {
                        // A successful response with data adds the pages and hides the status. An
                        // unsuccessful response shows an error whose action calls
                        // refreshCategories to send the request again.
                        if (data.isSuccess()) {
                            List<CategoryApi.Bean> beans = data.getContent();
                            if (beans != null && !beans.isEmpty()) {
                                bindCategories(beans);
                                hideStatus();
                            } else {
                                // An empty or null list shows the empty status instead of the error
                                // status with a reload action.
                                showEmpty();
                            }
                        } else {
                            showError(layout -> refreshCategories(HomeFragment.this));
                        }
                    }

                    @Override
                    public void n(Call call) {
                        showLoading();
                    }

                    @Override
                    public void i0(Exception e) {
                        // An exception gets the same error status with a retry as an unsuccessful
                        // response.
                        showError(layout -> refreshCategories(HomeFragment.this));
                    }
                });
    }

    public static void refreshCategories(HomeFragment homeFragment) {
        homeFragment.loadCategories();
    }

    private void showConnected() {
        setPrinterStatus(true);
    }

    private void showDisconnected() {
        setPrinterStatus(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    public void initView() {
        toolbarView = findViewById(R.id.tb_home_title);
        statusLayout = findViewById(R.id.hl_status_hint);
        printerIcon = findViewById(R.id.iv_printer);
        connectStatusIcon = findViewById(R.id.iv_connect_status);
        tabLayout = findViewById(R.id.tabLayout);
        pager = findViewById(R.id.vp_home_pager);
        pagerAdapter = new PageAdapter<>(this);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        ImmersionBar.setTitleBar(getAttachActivity(),toolbarView);
        // Registers the printer icon with the fragment's click handling, so its taps reach onClick
        // and the single-click guard.
        setOnClickListener(R.id.iv_printer);
        // Paired with removeListener in onDestroyView so the registry drops this fragment on teardown.
        ListenerRegistry.getInstance().addListener(this);
        // Sets the icon from the current state, so it is correct before any change or clear event
        // arrives.
        setPrinterStatus(bluetoothManager.isConnected());
    }

    @Override
    public void updateViews() {
        tabLayout.setOnTabSelectedListener(this);
        loadCategories();
        // Reconnects only when Bluetooth is on and nothing is connected, using the MAC saved under
        // "bluetooth_last_mac"; if none was saved, nothing happens.
        if (bluetoothManager.isBluetoothEnabled() && !bluetoothManager.isConnected()) {
            String mac = MMKV.defaultMMKV().getString("bluetooth_last_mac", null);
            if (mac != null) {
                bluetoothManager.connect(mac, false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter and both listeners so the pager and the tab strip stop calling into
        // this fragment once its views are gone.
        pager.setAdapter(null);
        pager.removeOnPageChangeListener(this);
        tabLayout.setOnTabSelectedListener(null);
        ListenerRegistry.getInstance().removeListener(this);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    //实现点击事件
    @SingleClick
    @Override
    public void onClick(View view) {
        try {
            // This click's join point carries the view as its only argument; the advice below
            // builds its duplicate-click key from it.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
            Annotation annotation = onClickAnnotation;
            if (annotation == null) {
                annotation = HomeFragment.class.getDeclaredMethod("onClick", View.class).getAnnotation(SingleClick.class);
                onClickAnnotation = annotation;
            }
            onClickAdvice(this, view, joinPoint, aspect, proceedingJoinPoint, (SingleClick) annotation);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static final void onClickAdvice(HomeFragment fragment, View view, JoinPoint joinPoint,
                                            SingleClickAspect aspect, ProceedingJoinPoint pjp, SingleClick singleClick) {
        MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
        // The key is the declaring type, the method name and the arguments, e.g.
        // "app.ui.fragment.HomeFragment.onClick(" plus the view's toString plus ")", so each view
        // gets its own key.
        StringBuilder key = new StringBuilder(methodSignature.getDeclaringType().getName() + "." + methodSignature.getName()).append("(");
        Object[] args = pjp.getArgs();
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (i != 0) {
                key.append(", ");
            }
            key.append(arg);
        }
        key.append(")");
        long time = System.currentTimeMillis();
        // A click is dropped only if it comes within singleClick.value() ms of the last accepted
        // click and has the same key. Example with a value of 500: taps on the same view at t=1000
        // and t=1300 give 300 < 500, so the second tap is logged and ignored. A different view
        // tapped at t=1300 still runs.
        if (time - SingleClickAspect.getLastTime(aspect) < singleClick.value()
                && key.toString().equals(SingleClickAspect.getLastTag(aspect))) {
            Timber.tag("SingleClick");
            Timber.i("%s 毫秒内发生快速点击：%s", singleClick.value(), key.toString());
            return;
        }
        // Time and key are recorded only for clicks that run, so a burst of taps is measured from
        // the last accepted one.
        SingleClickAspect.setLastTime(aspect, time);
        SingleClickAspect.setLastTag(aspect, key.toString());
        onClickBody(fragment, view, pjp);
    }

    private static final void onClickBody(HomeFragment fragment, View view, JoinPoint joinPoint) {
        // Only the printer icon has an action; any other view that reaches here does nothing.
        if (view == fragment.printerIcon) {
            fragment.startActivity(BlueConnectActivity.class);
        }
    }

    /**
     * Rethrows any throwable unwrapped and never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * OnTabSelectedListener 切换
     */
    @Override
    public void onTabSelected(int position) {
        // Keeps the pager in step with the tabs; onPageSelected does the reverse.
        pager.setCurrentItem(position);
    }

    // OnPageChangeListener 切换
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (tabLayout == null) {
            return;
        }
        tabLayout.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public static HomeFragment createInstance() {
        return new HomeFragment();
    }

    public void bindCategories(List<CategoryApi.Bean> beans) {
        // One page per category, in list order. The index i and the category id go to
        // HomeResourcesFragment, and the tab title is the localized name.
        for (int i = 0; i < beans.size(); i++) {
            CategoryApi.Bean item = beans.get(i);
            String categoryName;
            Locale locale;
            // 按当前语言环境选择分类名称
            if (LanguageUtils.isAppliedLanguage()) {
                locale = LanguageUtils.getAppliedLanguage();
            } else {
                locale = LanguageUtils.getSystemLanguage();
            }

            // Only an exact Chinese-China locale (language zh, country CN) uses getName. zh-TW,
            // plain zh without a country and every other locale use getNameEn. An applied app
            // language takes precedence over the system language.
            if (Locale.CHINA.getLanguage().equals(locale.getLanguage()) &&
                    Locale.CHINA.getCountry().equals(locale.getCountry())) {
                // 中文
                categoryName = item.getName();
            } else {
                // 英文
                categoryName = item.getNameEn();
            }
            pagerAdapter.add(HomeResourcesFragment.newInstance(i,
                            item.getCategoryId()),
                    categoryName);
        }
        // The tab strip is bound once, after all pages are added, so it shows the whole list.
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public void onChange() {
        // The icon update goes through post instead of touching the view inside the listener
        // callback.
        post(this::showConnected);
    }

    @Override
    public void onClear() {
        post(this::showDisconnected);
    }

    private void setPrinterStatus(boolean connected) {
        ImageView target = connectStatusIcon;
        BaseActivity source = getAttachActivity();
        int drawRes = connected
                ? R.drawable.home_printer_connected_ic
                : R.drawable.home_printer_disconnected_ic;
        // Uses the attached activity as the context for loading the chosen drawable.
        target.setImageDrawable(ContextCompat.getDrawable(source, drawRes));
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    static {
        Factory factory = new Factory("HomeFragment.java", HomeFragment.class);
        // Built at class load so onClickStaticPart exists before the first click.
        onClickStaticPart = factory.makeSJP(org.aspectj.lang.JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick",
                "app.ui.fragment.HomeFragment", "android.view.View", "view",
                "", "void"), 89);
    }
}
