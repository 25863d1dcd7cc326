// Stands in for the host ad plug-in: placeholder ads labelled as ads; it never grants a reward.
package com.torbedor.ad.proxy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.ad.idriver.IAdPosManager;
import com.torbedor.plugin.module.idriver.Callback;

public class AdProxy {

    public IAdPosManager getAdPosManager(Activity activity, String pos, Bundle bundle, Handler handler) {
        return new PlaceholderAdPosManager(pos);
    }

    /** Replies to transact commands on the main thread, as the ad plug-in does. */
    static class PlaceholderAdPosManager implements IAdPosManager {
        private static final String TAG = "AdProxy";
        private final Handler main = new Handler(Looper.getMainLooper());
        private final String pos;
        private boolean loaded;
        private Callback last;

        PlaceholderAdPosManager(String pos) {
            this.pos = pos;
        }

        @Override
        public View getAdView(Activity activity, Bundle bundle) {
            if (!loaded || activity == null) {
                return null;
            }
            TextView view = new TextView(activity);
            view.setText("广告");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.DKGRAY);
            view.setBackgroundColor(Color.LTGRAY);
            view.setMinHeight((int) (100 * activity.getResources().getDisplayMetrics().density));
            // A tap closes it, as a real ad's close button does: command_close_ad for its chapter.
            Callback callback = last;
            view.setOnClickListener(callback == null ? null : v -> {
                Bundle close = reply("command_close_ad");
                close.putInt("paint_id", bundle == null ? 0 : bundle.getInt("paint_id"));
                post(callback, close, 0);
            });
            return view;
        }

        @Override
        public void loadAd(Activity activity, Bundle bundle) {
            loaded = true;
            Log.d(TAG, pos + " loaded");
        }

        @Override
        public void onAdShow(Activity activity, Bundle bundle) {
            Log.d(TAG, pos + " shown");
        }

        @Override
        public void onDestroy() {
            main.removeCallbacksAndMessages(null);
            loaded = false;
        }

        @Override
        public void transact(Bundle bundle, Callback callback) {
            String command = bundle == null ? null : bundle.getString("transact_command");
            Log.d(TAG, pos + " " + command);
            if (callback == null || command == null) {
                return;
            }
            last = callback;
            switch (command) {
                case "command_init_ad_data":
                    if (bundle.containsKey("paint_id")) {
                        Bundle load = reply("command_load_ad");
                        load.putInt("paint_id", bundle.getInt("paint_id"));
                        load.putInt("param_load_ad_result", 0);
                        post(callback, load, 0);
                    } else {
                        Bundle init = reply("command_init_ad_data");
                        init.putBoolean("param_has_task_count", true);
                        init.putInt("param_app_send_chapter_num", 3);
                        init.putInt("param_video_send_chapter_num", 2);
                        post(callback, init, 0);
                        Bundle response = reply("command_response_ad");
                        response.putInt("param_ad_type", 0);
                        post(callback, response, 0);
                    }
                    break;
                case "command_click_ad":
                    post(callback, reply("command_click_ad_view_update_button"), 0);
                    for (int rate = 25; rate <= 100; rate += 25) {
                        Bundle progress = reply("command_app_download_progress");
                        progress.putInt("param_app_download_progress", rate);
                        post(callback, progress, rate * 20L);
                    }
                    break;
                case "command_reward_chapters":
                    Bundle toast = reply("command_reward_result_toast");
                    toast.putString("param_reward_result_toast", "未获得奖励");
                    post(callback, toast, 0);
                    break;
            }
        }

        private static Bundle reply(String command) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", command);
            return bundle;
        }

        private void post(Callback callback, Bundle bundle, long delayMs) {
            main.postDelayed(() -> callback.onReply(bundle), delayMs);
        }
    }
}
