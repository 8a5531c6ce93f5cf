/*
 * Shows a window listing which of five related packages are installed, lets the user pick one, and
 * launches it with this package's name attached. onCreate probes each package through
 * ApplicationUtils, fills the shared apps list and wires the confirm button. AppAdapter renders
 * that list and writes selectIndex when a row is tapped, and the confirm handler reads it at click
 * time. If no package is found, one placeholder row is listed and confirm calls findApplication
 * instead of launching anything. Tapping the subtitle five times in quick succession reveals the
 * build time.
 */
package com.galnono.android.galnono.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    public static final String GALNONO_PACKAGE_NAME = "com.galnono.android.galnono";
    public static final String FVFILE_PACKAGE_NAME = "com.galnono.android.galnono.fvfile";
    public static final String FVLITE_PACKAGE_NAME = "com.galnono.android.galnono.fvlite";
    public static final String FV_TRANSSION_PACKAGE_NAME = "com.galnono.android.galnono.transsion";
    public static final String FV_VIDEO_PLAYER_PACKAGE_NAME = "com.galnono.android.galnono.fvvideoplayer";

    /**
     * Number of quick subtitle taps needed to reveal the build time; mVersionClickCount holds the
     * running count and mClearVersionClickRunnable resets it to zero.
     */
    private static final int VERSION_CLICK_LIMIT = 5;
    private int mVersionClickCount;
    private Handler mHandler = new Handler();
    private Runnable mClearVersionClickRunnable = () -> mVersionClickCount = 0;
    private TextView tvBuildTime;
    private TextView tvConfirm;

    /**
     * One list row: the package name, the number it was probed with, whether the probe succeeded,
     * and a label used only when installed is false.
     */
    class GalnoNoApp {
        String packageName;
        int minVersionCode;
        boolean installed;
        String appName;

        public GalnoNoApp(String packageName, int minVersionCode, boolean installed) {
            this.packageName = packageName;
            this.minVersionCode = minVersionCode;
            this.installed = installed;
        }
    }

    private List<GalnoNoApp> apps = new ArrayList<>();
    /**
     * Index into apps of the chosen row; -1 means nothing is chosen yet, and the confirm handler
     * ignores clicks in that state.
     */
    private int selectIndex = -1;

    /**
     * Each tap cancels the pending reset and schedules it again 500 ms later, so only taps less
     * than 500 ms apart accumulate. Example: taps at 0, 300, 600, 900 and 1200 ms reach 5 and show
     * BUILD_TIME, then the count restarts at 0; a 600 ms pause lets the reset run first.
     */
    private void onSubtitleClick() {
        mHandler.removeCallbacks(mClearVersionClickRunnable);
        mVersionClickCount++;
        if (mVersionClickCount >= VERSION_CLICK_LIMIT) {
            tvBuildTime.setVisibility(View.VISIBLE);
            tvBuildTime.setText(BuildConfig.BUILD_TIME);
            mVersionClickCount = 0;
        }
        mHandler.postDelayed(mClearVersionClickRunnable, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvSubTitle = findViewById(R.id.tv_subtitle);
        tvSubTitle.setText(getString(R.string.version) + " " + BuildConfig.VERSION_NAME);
        tvSubTitle.setOnClickListener((v) -> onSubtitleClick());

        TextView tvMessage = findViewById(R.id.tv_message);
        tvTitle.setText(R.string.app_name);

        tvBuildTime = findViewById(R.id.tv_build_time);

        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvConfirm = findViewById(R.id.tv_confirm);

        // The window width becomes six sevenths of the display width with integer division, e.g.
        // 1080 px gives 1080*6/7 = 925 px; the height wraps its content.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lps = getWindow().getAttributes();
        Point pt = new Point();
        display.getSize(pt);
        lps.width = pt.x * 6 / 7;
        lps.height = WindowManager.LayoutParams.WRAP_CONTENT;
        AppAdapter adapter = new AppAdapter();
        RecyclerView listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setFocusable(true);
        listView.setHasFixedSize(true);

        // The probe order fixes the row order. Each entry is added only when its check passes, and
        // the number passed to the check is stored as minVersionCode (0 for the first three, 14129
        // and 134 for the last two).
        if (ApplicationUtils.installed(this, GALNONO_PACKAGE_NAME, 0)) {
            apps.add(new GalnoNoApp(GALNONO_PACKAGE_NAME, 0, true));
        }
        if (ApplicationUtils.installed(this, FVLITE_PACKAGE_NAME, 0)) {
            apps.add(new GalnoNoApp(FVLITE_PACKAGE_NAME, 0, true));
        }
        if (ApplicationUtils.installed(this, FVFILE_PACKAGE_NAME, 0)) {
            apps.add(new GalnoNoApp(FVFILE_PACKAGE_NAME, 0, true));
        }
        if (ApplicationUtils.installed(this, FV_TRANSSION_PACKAGE_NAME, 14129)) {
            apps.add(new GalnoNoApp(FV_TRANSSION_PACKAGE_NAME, 14129, true));
        }
        if (ApplicationUtils.installed(this, FV_VIDEO_PLAYER_PACKAGE_NAME, 134)) {
            apps.add(new GalnoNoApp(FV_VIDEO_PLAYER_PACKAGE_NAME, 134, true));
        }

        // With nothing found, a placeholder row marked not installed is shown and confirm is wired
        // to findApplication, so selectIndex is never used on this path.
        if (apps.size() == 0) {
            GalnoNoApp app = new GalnoNoApp(GALNONO_PACKAGE_NAME, 0, false);
            app.appName = "galnoNo";
            apps.add(app);
            tvMessage.setText(getString(R.string.action_choose));
            tvConfirm.setText(R.string.menu_install);
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findApplication();
                }
            });
        }else {
            tvMessage.setText(getString(R.string.action_choose));
            tvConfirm.setText(R.string.button_confirm);
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a single row, onCreate sets selectIndex to 0 at its end, so this guard
                    // only blocks confirm while several rows are listed and none is picked.
                    if (selectIndex < 0) {
                        return;
                    }
                    Intent i = getPackageManager().getLaunchIntentForPackage(apps.get(selectIndex).packageName);
                    i.putExtra("theme_package_name", getPackageName());
                    startActivity(i);
                    finish();
                }
            });
        }
        listView.setAdapter(adapter);
        // This check runs after the listeners are attached; they read selectIndex only when
        // clicked. With several rows, confirm stays disabled and dimmed until a row tap enables
        // it; otherwise the single row is preselected.
        if (apps.size() > 1 && selectIndex < 0) {
            tvConfirm.setEnabled(false);
            tvConfirm.setAlpha(0.5F);
        } else {
            selectIndex = 0;
        }
    }

    /**
     * Opens a web page when ApplicationUtils.findApplication returns false.
     */
    private void findApplication() {
        if (!ApplicationUtils.findApplication(this, GALNONO_PACKAGE_NAME, null, null)) {
            ApplicationUtils.openWebUrl(this, "http://appmaker.example/");
        }
    }

    class AppAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(MainActivity.this).inflate(R.layout.list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            GalnoNoApp app = apps.get(position);
            // The radio button appears only when there is more than one row. Placeholder rows get
            // a fixed icon and no click listener, so they can never set selectIndex.
            holder.cbGalnono.setVisibility(getItemCount() > 1 ? View.VISIBLE : View.GONE);
            if (!app.installed) {
                holder.tvName.setText(app.appName);
                holder.ivIcon.setImageResource(R.drawable.theme_foo_icon);
            } else {
                holder.tvName.setText(ApplicationUtils.getAppLabel(MainActivity.this, app.packageName));

                holder.ivIcon.setImageDrawable(ApplicationUtils.getAppIcon(MainActivity.this, app.packageName, null));
                holder.cbGalnono.setChecked(position == selectIndex);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Takes the holder's position at tap time rather than the bound position.
                        // notifyDataSetChanged then rebinds every row, so only the newly chosen
                        // row shows as checked.
                        selectIndex = holder.getAdapterPosition();
                        notifyDataSetChanged();
                        tvConfirm.setEnabled(true);
                        tvConfirm.setAlpha(1f);
                    }
                });
            }
        }
        

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }

    /**
     * Holds the name, icon and radio-button views of one list_item row, looked up once when the
     * holder is created.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        ImageView ivIcon;
        RadioButton cbGalnono;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            cbGalnono = itemView.findViewById(R.id.rb_check);
        }
    }
}
