/*
 * Draws a ProgressBar with a draggable thumb and two repeat-range marker images inside a
 * RelativeLayout, and places each image by setting its left margin. setMax builds a table of pixel
 * offsets, one per progress unit, and setMarginLeft reads that table for the thumb and for both
 * markers. Positions set before the view has a width are stored and applied again in
 * onSizeChanged. Dragging the thumb turns the raw screen X into a unit and reports it to the
 * listener, and setProgress is refused until the finger lifts.
 */
package kr.co.galnozo.subView.player.seekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import kr.co.galnozo.R;
import kr.co.galnozo.utils.Utils;

/**
 * 반복 재생을 지원하는 반복재생검색바
 */
public class RepeatSeekBar extends RelativeLayout {

    private ProgressBar progressBar;                    // 프로그래스바
    private ImageView seekThumb;                      // 시크바 썸

    private ImageView viewOfBeginSection;           // 반복시작부분 View
    private ImageView viewOfEndSection;             // 반복끝부분 View

    private OnSeekBarChangeListener seekBarChangeListener;

    /**
     * Last value accepted by setProgress, kept so that onSizeChanged can place the thumb again at
     * a new width.
     */
    private int mProgressSec = -1;
    private int mBeginSection = -1;                     // 반복시작부분의 초단위 위치. -1이면 반복없음
    private int mEndSection = -1;                     // 반복끝부분의 초단위 위치. -1이면 반복없음

    // Pixel
    private int mPx_progressBarWidth;                    // 프로그레스바의 길이

    /**
     * The touch handler subtracts this from the raw touch X.
     */
    private int baseSeekThumbLeft;                      // 화면상 프로그레스바의 왼쪽 위치

    /**
     * Layout margins of the two markers, read once on the first size and added to every table
     * offset for that marker.
     */
    private int defaultBeginSectionLeftMargin;
    private int defaultEndSectionLeftMargin;

    /**
     * Pixel offset for each progress unit from 0 to max inclusive; while it is null, setMarginLeft
     * does nothing.
     */
    private List<Integer> mListLeftMargin;

    /**
     * 사용자가 썸을 드래그하는 동안에는 setProgress()로 위치를 바꾸지 않는다.
     */
    private boolean isTouching = false;

    public RepeatSeekBar(Context context) {
        super(context);
        init(context);
    }

    public RepeatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The progress drawable comes from the theme's repeatSeekbar attribute, so the bar takes the
     * look of the context's current theme.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.repeat_seek_bar, this);

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.repeatSeekbar, outValue, true);
        Drawable resources = ContextCompat.getDrawable(context, outValue.resourceId);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgressDrawable(resources);

        seekThumb = findViewById(R.id.seekbar_thumb);

    }

    public void initViews() {
        setProgress(0);
        setBeginSection(-1);
        setEndSection(-1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        seekThumb.setOnTouchListener(thumbOnTouchListener);

        viewOfBeginSection = findViewById(R.id.seekbar_begin_section);
        viewOfBeginSection.setVisibility(View.INVISIBLE);
        viewOfEndSection = findViewById(R.id.seekbar_end_section);
        viewOfEndSection.setVisibility(View.INVISIBLE);


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Marker offsets are read from the layout params and added to every position computed for
        // that marker. They are read before anything has moved the markers, on the first size.
        if (mPx_progressBarWidth == 0) {
            defaultBeginSectionLeftMargin = ((RelativeLayout.LayoutParams)viewOfBeginSection.getLayoutParams()).leftMargin;
            defaultEndSectionLeftMargin = ((RelativeLayout.LayoutParams)viewOfEndSection.getLayoutParams()).leftMargin;
        }

        // For example, a 304 px bar at a density where 4dp is 4 px leaves 300 px of travel.
        mPx_progressBarWidth = progressBar.getMeasuredWidth() - Utils.getPixelFromDp(getContext(), 4);
        // The pixel table is built again for the new width.
        setMax(progressBar.getMax());

        // 배치(레이아웃)를 완료한 다음에 프로그레스바의 길이를 구하고 시크바의 초기 진행 위치까지 갱신한다.
        setProgress(mProgressSec);
        setBeginSection(mBeginSection);
        setEndSection(mEndSection);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int[] baseX = new int[2];

        progressBar.getLocationOnScreen(baseX);

        // Only a positive screen X replaces the stored one, so a reading of 0 or less keeps the
        // earlier value.
        if (baseX[0] > 0) {
            baseSeekThumbLeft = baseX[0];
        }

        super.onLayout(changed, l, t, r, b);
    }

    // seekThumb, viewOfBeginSection, viewOfEndSection의 움직임을 위해 만든 메서드
    private void setMarginLeft(ImageView view, int progress, int defMargin) {
        // Calls made before there is a width or a table, or with a unit outside 0..max such as -1,
        // leave the view where it is.
        if (mPx_progressBarWidth == 0) { return; }
        if (mListLeftMargin == null) { return; }
        if (progress < 0 || mListLeftMargin.size() <= progress) { return; }

        int leftMargin = mListLeftMargin.get(progress);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = leftMargin + defMargin;

        view.setLayoutParams(layoutParams);
    }

    /**
     * Returns false and changes nothing for values below -1, before inflation, or during a drag;
     * -1 is accepted and stored, but setMarginLeft then rejects it and the thumb does not move.
     */
    public boolean setProgress(int progress) {
        if (progress < -1) { return false; }

        if (seekThumb == null || isTouching) { return false; }

        progressBar.setProgress(progress);
        setMarginLeft(seekThumb, progress, 0);
        mProgressSec = progress;

        return true;
    }

    /**
     * SeekBar의 onSeekBarChangeListener와 동일한 형식
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        seekBarChangeListener = listener;
    }

    /**
     * Each entry is the unit times width/max, cut toward zero, and the last entry is the full
     * width: a width of 300 with max 7 gives 42.857 px per unit, so unit 3 maps to 128 and unit 7
     * maps to 300. With max 0 the table holds only the full width.
     */
    public void setMax(int max) {
        progressBar.setMax(max);

        double pxPerUnit = 0;

        if (max != 0) {
            pxPerUnit = (double) mPx_progressBarWidth / max;

        }

        mListLeftMargin = new ArrayList<>();
        for (int i = 0; i <= max; i++) {
            int x;
            if (i == max) {
                x = mPx_progressBarWidth;
            } else {
                x = (int) (pxPerUnit * i);
            }

            mListLeftMargin.add(x);

        }
    }

    private int progressNumOnTouchUp;

    View.OnTouchListener thumbOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (mListLeftMargin == null || mListLeftMargin.size() == 0) { return true; }

            final int x = (int) event.getRawX();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE: {

                    // Stops a scrolling parent from taking over the drag. It is released again on
                    // ACTION_UP or ACTION_CANCEL.
                    getParent().requestDisallowInterceptTouchEvent(true);

                    // This is set on every DOWN and MOVE, so setProgress calls from playback are
                    // refused while the thumb follows the finger.
                    isTouching = true;

                    // A width of 300 with max 100 gives 3 px per unit, so a touch 152 px from the
                    // bar's left edge becomes round(50.67) = 51, which is then clamped to 0..max.
                    float pxPerUnit = (float)mPx_progressBarWidth / progressBar.getMax();

                    progressNumOnTouchUp= Math.round((x - baseSeekThumbLeft) / pxPerUnit);
                    if (progressNumOnTouchUp < 0) { //최소값고정(progressBar에서 인식하지 못할때가 있음)
                        progressNumOnTouchUp = 0;
                    } else if (progressNumOnTouchUp > progressBar.getMax()) { //최대값 고정
                        progressNumOnTouchUp = progressBar.getMax();
                    }

                    progressBar.setProgress(progressNumOnTouchUp);

                    setMarginLeft(seekThumb, progressNumOnTouchUp, 0);

                    seekBarChangeListener.onProgressChanged(RepeatSeekBar.this, progressNumOnTouchUp);


                } break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Reports the unit stored by the latest DOWN or MOVE, then lets the parent
                    // intercept again and lets setProgress work again.
                    seekBarChangeListener.onProgressChangeCompleted(RepeatSeekBar.this, progressNumOnTouchUp);
                    getParent().requestDisallowInterceptTouchEvent(false);

                    isTouching = false;
                } break;
            }

            // Every event is consumed, so the thumb receives the rest of the gesture.
            return true;
        }
    };


    /**
     * The value is stored first so onSizeChanged can apply it again; -1 hides the marker, and any
     * other value shows it at the table offset plus its layout margin.
     */
    public void setBeginSection(int beginSection) {
        mBeginSection = beginSection;

        if (beginSection == -1) {
            viewOfBeginSection.setVisibility(View.INVISIBLE);
        } else{
            viewOfBeginSection.setVisibility(View.VISIBLE);
            setMarginLeft(viewOfBeginSection, beginSection, defaultBeginSectionLeftMargin);
        }
    }

    public void setEndSection(int endSection) {
        mEndSection = endSection;

        if (endSection == -1) {
            viewOfEndSection.setVisibility(View.INVISIBLE);
        } else {
            viewOfEndSection.setVisibility(View.VISIBLE);
            setMarginLeft(viewOfEndSection, endSection, defaultEndSectionLeftMargin);
        }
    }

    /**
     * SeekBar의 listener와 동일한 형식
     */
    public interface OnSeekBarChangeListener {
        /**
         * Called with the clamped unit on each DOWN and MOVE; the completion call comes once, on
         * UP or CANCEL.
         */
        void onProgressChanged(RepeatSeekBar seekBar, int progress);
        void onProgressChangeCompleted(RepeatSeekBar seekBar, int progress);
    }
}
