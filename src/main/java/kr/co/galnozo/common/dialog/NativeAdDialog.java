/*
 * Shows a dialog holding a native ad template with Finish and Cancel buttons, plus a view that
 * opens SupportActivity for a result. The constructor builds the dialog and at once starts loading
 * the ad, filling the template when it arrives whether or not the dialog is showing. Finish is
 * rewired in the show listener so it only notifies the registered listener, leaving closing to the
 * caller through dismiss(). Cancel simply closes. The show, dismiss and isShowing wrappers swallow
 * exceptions.
 */
package kr.co.galnozo.common.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import kr.co.galnozo.MainActivity;
import kr.co.galnozo.R;
import kr.co.galnozo.RepeatPlayerApplication;
import kr.co.galnozo.common.DefaultEventListener;
import kr.co.galnozo.subView.settings.SupportActivity;

public class NativeAdDialog {
    private AlertDialog mDialog;
    private MainActivity mActivity;

    private DefaultEventListener mListener;

    public NativeAdDialog(MainActivity activity) {
        mActivity = activity;

        final View view = View.inflate(mActivity, R.layout.dialog_native_ad, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.DialogTheme);
        builder.setView(view);
        // The null listener still creates the button; its click handling is replaced each time the
        // dialog is shown.
        builder.setPositiveButton(R.string.finish, null);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> mDialog.dismiss());
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);

        // Tapping this view logs a SUPPORT_OPEN event and opens SupportActivity with
        // startActivityForResult. The result returns to MainActivity under
        // ACTIVITY_REQUEST_CD_SUPPORT, and the dialog stays open.
        View removeFinishAd = view.findViewById(R.id.removeFinishAd);
        removeFinishAd.setOnClickListener(v -> {
            RepeatPlayerApplication.sendEvent("SUPPORT", "SUPPORT_OPEN", "-");
            Intent intent = new Intent(mActivity, SupportActivity.class);
            mActivity.startActivityForResult(intent, MainActivity.ACTIVITY_REQUEST_CD_SUPPORT);
        });

        mDialog.setOnShowListener(dialog -> {
            // 확인 버튼을 눌러도 다이얼로그가 닫히지 않도록 리스너를 직접 지정
            Button positiveButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onEvent(null);
                }
            });
        });

        String adUnitID = "ca-app-pub-0000000000000000/0000000000";

        // The loader is built and started in the constructor, so each NativeAdDialog instance
        // makes its own ad request.
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(mActivity, adUnitID);
        AdLoader adLoader =
                adLoaderBuilder.forNativeAd(nativeAd -> {
                    // The template is found in the inflated layout captured by this lambda and
                    // filled with the default style.
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                    TemplateView nativeAdViewTop = view.findViewById(R.id.my_template);
                    nativeAdViewTop.setStyles(styles);
                    nativeAdViewTop.setNativeAd(nativeAd);
                }).withAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }
                        }
                ).withNativeAdOptions(new NativeAdOptions.Builder().build())
                        .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The listener's onEvent receives null when Finish is pressed.
     */
    public void setOnClickListener(DefaultEventListener listener) {
        mListener = listener;
    }

    /**
     * isShowing returns false both when the dialog is hidden and when the call throws.
     */
    public boolean isShowing() {
        try {
            return mDialog.isShowing();
        } catch (Exception e) {
        }
        return false;
    }

    public void show() {
        try {
            mDialog.show();
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        try {
            mDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
