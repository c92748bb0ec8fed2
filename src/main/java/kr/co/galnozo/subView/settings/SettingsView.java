/*
 * Builds the settings page: the constructor wires the support screen, the button-settings dialog,
 * the version label, the sleep-timer dialog, a store link, two email links, the theme buttons and
 * a hidden banner-ad area. The sleep timer itself is held by MainActivity.player, and this view
 * only reads its remaining time in setRemainingTime. That label is redrawn by the UpdateTimer
 * handler, by the player's timer callback, after each dialog action and when the page is selected.
 * Each user action first sends an analytics event through RepeatPlayerApplication, and an ad is
 * requested only from update calls after the first.
 */
package kr.co.galnozo.subView.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Date;

import kr.co.galnozo.MainActivity;
import kr.co.galnozo.R;
import kr.co.galnozo.RepeatPlayerApplication;
import kr.co.galnozo.base.BaseView;
import kr.co.galnozo.common.DefaultEventListener;
import kr.co.galnozo.common.UpdateTimer;
import kr.co.galnozo.common.dialog.ButtonSettingDialog;
import kr.co.galnozo.common.dialog.TimerDialog;
import kr.co.galnozo.data.manager.DataManager;
import kr.co.galnozo.utils.Utils;

public class SettingsView extends BaseView implements MainActivity.ViewPage {

    private static String EVENT_CATEGORY = "SETTINGS";

    private UpdateTimer updateTimer;
    private View mAdLayout;

    public SettingsView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_settings, this);

        // Each handler message redraws the remaining-time label; the timer is started when a sleep
        // timer is set and stopped when it is cleared.
        updateTimer = new UpdateTimer(60000);
        updateTimer.setPlayingUpdateHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                setRemainingTime();
            }
        });

        // The remove-ad entry and the support row share this listener, which starts
        // SupportActivity through the hosting activity with MainActivity's support request code.
        View.OnClickListener supportListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                RepeatPlayerApplication.sendEvent("SUPPORT", "SUPPORT_OPEN", "-");

                Intent intent = new Intent(getContext(), SupportActivity.class);
                getBaseActivity().startActivityForResult(intent, MainActivity.ACTIVITY_REQUEST_CD_SUPPORT);
            }
        };

        findViewById(R.id.removeAd).setOnClickListener(supportListener);
        findViewById(R.id.layout_support).setOnClickListener(supportListener);
        findViewById(R.id.layout_buttonSettings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RepeatPlayerApplication.sendEvent(
                        "BUTTON_SETTINGS",
                        "BUTTON_SETTINGS_OPEN",
                        "-");

                // The OK and cancel callbacks here only send analytics events.
                ButtonSettingDialog dialog = new ButtonSettingDialog(getContext());
                dialog.setOnOkClickListener(new DefaultEventListener<Void>() {
                    @Override
                    public void onEvent(Void data) {
                        RepeatPlayerApplication.sendEvent("BUTTON_SETTINGS", "BUTTON_SETTINGS_SET", "-");
                    }
                });
                dialog.setOnCancelClickListener(new DefaultEventListener<Void>() {
                    @Override
                    public void onEvent(Void data) {
                        RepeatPlayerApplication.sendEvent("BUTTON_SETTINGS", "BUTTON_SETTINGS_CANCEL", "-");
                    }
                });
                dialog.show();
            }
        });

        TextView txtVersionName = findViewById(R.id.txt_versionName);

        // If the package manager cannot find this app's own package, the version label is hidden.
        try {
            String version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            txtVersionName.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            txtVersionName.setVisibility(View.INVISIBLE);
        }


        findViewById(R.id.layout_timer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RepeatPlayerApplication.sendEvent("SLEEP_TIMER", "SLEEP_TIMER_OPEN", "-");
                TimerDialog dialog = new TimerDialog(getContext());
                dialog.setOnOkClickListener(new DefaultEventListener<Date>() {
                    @Override
                    public void onEvent(Date data) {
                        RepeatPlayerApplication.sendEvent("SLEEP_TIMER", "SLEEP_TIMER_SET", "-");
                        // The chosen Date is passed as epoch milliseconds; post queues the redraw
                        // on this view's UI thread, whichever thread runs the player's callback.
                        MainActivity.player.startTimer(data.getTime(), new DefaultEventListener<Void>() {
                            @Override
                            public void onEvent(Void data) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setRemainingTime();
                                    }
                                });
                            }
                        });

                        // Redraws at once so the label does not wait for the refresh timer's first
                        // message.
                        updateTimer.start();
                        setRemainingTime();
                    }
                });
                // Cancel clears the sleep timer by stopping both the player timer and the refresh
                // timer before the label is redrawn.
                dialog.setOnCancelClickListener(new DefaultEventListener<Void>() {
                    @Override
                    public void onEvent(Void data) {
                        RepeatPlayerApplication.sendEvent("SLEEP_TIMER", "SLEEP_TIMER_CLEAR", "-");
                        MainActivity.player.stopTimer();
                        updateTimer.stop();
                        setRemainingTime();
                    }
                });
                dialog.show();
            }
        });

        setRemainingTime();

        findViewById(R.id.layout_brainTraining).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RepeatPlayerApplication.sendEvent("MATH_MAZE", "MATH_MAZE_MARKET", "-");

                // Opens the store page through a market: URI with ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.example.mathmaze"));
                getContext().startActivity(intent);
            }
        });

        final TextView email1 = findViewById(R.id.email1);
        final TextView email2 = findViewById(R.id.email2);

        // Each address is underlined across its whole text, and the click handlers read the
        // address back from the view's text.
        SpannableString content = new SpannableString(getContext().getString(R.string.maker_email1));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        email1.setText(content);

        content = new SpannableString(getContext().getString(R.string.maker_email2));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        email2.setText(content);

        email1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RepeatPlayerApplication.sendEvent("EMAIL_DEVELOPER", "EMAIL_DEVELOPER_OPEN", "-");
                Utils.shareToGMail(getBaseActivity(), email1.getText().toString());
            }
        });

        email2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RepeatPlayerApplication.sendEvent("EMAIL_DESIGNER", "EMAIL_DESIGNER_OPEN", "-");
                Utils.shareToGMail(getBaseActivity(), email2.getText().toString());
            }
        });

        // The button for the active theme is activated and disabled so it cannot be chosen again;
        // a stored theme that matches neither style leaves both buttons in their layout state.
        if (DataManager.getTheme() == R.style.AppTheme_Dark) {
            findViewById(R.id.btn_dark).setActivated(true);
            findViewById(R.id.btn_light).setActivated(false);

            findViewById(R.id.btn_dark).setEnabled(false);
            findViewById(R.id.btn_light).setEnabled(true);
        } else if (DataManager.getTheme() == R.style.AppTheme_Light) {
            findViewById(R.id.btn_dark).setActivated(false);
            findViewById(R.id.btn_light).setActivated(true);

            findViewById(R.id.btn_dark).setEnabled(true);
            findViewById(R.id.btn_light).setEnabled(false);
        }

        findViewById(R.id.btn_dark).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RepeatPlayerApplication.sendEvent("CHANGE_THEME", "CHANGE_THEME_DARK", "-");
                // The choice is saved before a new MainActivity starts and the current one
                // finishes.
                DataManager.regTheme(R.style.AppTheme_Dark);
                getContext().startActivity(new Intent(getContext(), MainActivity.class));
                getBaseActivity().finish();
            }
        });

        findViewById(R.id.btn_light).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RepeatPlayerApplication.sendEvent("CHANGE_THEME", "CHANGE_THEME_LIGHT", "-");
                DataManager.regTheme(R.style.AppTheme_Light);
                getContext().startActivity(new Intent(getContext(), MainActivity.class));
                getBaseActivity().finish();
            }
        });

        // The export and import rows are hidden.
        findViewById(R.id.layout_export).setVisibility(View.GONE);
        findViewById(R.id.layout_import).setVisibility(View.GONE);

        mAdLayout = findViewById(R.id.layoutAd);
        // The ad area stays hidden until onAdLoaded shows it.
        mAdLayout.setVisibility(View.GONE);
    }


    /**
     * The visibility check is the only guard, and the area becomes visible only in onAdLoaded, so
     * each call made before an ad has loaded sends another request.
     */
    public void showAdvertisement() {
        if (mAdLayout.getVisibility() == VISIBLE) { return; }

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        // onAdLoaded is the only callback that changes the view; the others only log.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdLayout.setVisibility(VISIBLE);
                Log.d(getClass().getName(), "##### 2222 onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d(getClass().getName(), "##### 2222 onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.d(getClass().getName(), "##### 2222 onAdOpened");
            }

            @Override
            public void onAdClicked() {
                Log.d(getClass().getName(), "##### 2222 onAdClicked");
            }

            @Override
            public void onAdClosed() {
                Log.d(getClass().getName(), "##### 2222 onAdClosed");
            }
        });
    }

    /**
     * Builds text of the form after, hours, hour word, minutes, minute word from the player's
     * remaining milliseconds; a negative value clears the label.
     */
    private void setRemainingTime() {
        TextView txtRemainTime = findViewById(R.id.txt_remainTime);
        long remaining = MainActivity.player.getRemainingTime();
        long hour = 0;
        long minutes = 0;

        if (remaining < 0) {
            txtRemainTime.setText("");
            return;
        }


        String messageAfter = getContext().getString(R.string.more_sleep_after);
        String messageHour = getContext().getString(R.string.more_sleep_hour);
        String messageMinutes = getContext().getString(R.string.more_sleep_minutes);

        // Whole hours by integer division: 5,430,000 ms gives 1.
        hour = remaining / 1000 / 60 / 60;

        try {
            // Under an hour, the long division drops the seconds before ceil sees the value, and
            // then 1 is added: 150,000 ms gives 2 and is shown as 3, and 59,000 ms gives 0 and is
            // shown as 1.
            if (hour == 0) {
                minutes = (int) Math.ceil(remaining / 1000 / 60);
                minutes += 1;
            } else {
                // From one hour up, the milliseconds past the whole hours are rounded up to
                // minutes: 5,430,000 ms leaves 1,830,000, which is 30.5 minutes and shows as 31,
                // while exactly 7,200,000 ms shows 2 hours 0 minutes.
                minutes = (int) Math.ceil(remaining % (hour * 1000.0 * 60.0 * 60.0) / 1000.0 / 60.0);
            }
        } catch (ArithmeticException e) {
            return;
        }

        StringBuilder timerText = new StringBuilder();

        timerText.append(messageAfter);
        timerText.append(" ");

        // The hour part is written only when there is at least one whole hour, but the minutes
        // always appear.
        if(hour != 0) {
            timerText.append(hour);
            timerText.append(" ");
            timerText.append(messageHour);
            timerText.append(" ");
        }

        timerText.append(minutes);
        timerText.append(" ");
        timerText.append(messageMinutes);

        txtRemainTime.setText(timerText);
    }

    
    @Override
    public void selected() {
        RepeatPlayerApplication.sendScreenName("설정");
        setRemainingTime();
    }

    @Override
    public void update(boolean isFirst) {
        if (!isFirst) {
            showAdvertisement();
        }
    }
}
