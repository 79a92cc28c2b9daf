/*
 * Shows one tile for a single metric. The constructor inflates the tile layout and colours it by
 * type; updateView then fetches the day's SquareData, formats value, goal and best for that
 * metric, and sets the progress bar. When progress reaches 100 or more, the tile hides its normal
 * layout, flips between two alert layouts, then fades them out and puts a star on the progress
 * area. The alert layouts and the star are state shared between updateView and the animation
 * callbacks.
 */
package com.quadador.magellanactive.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.DataLoadingManager;
import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;
import com.quadador.magellanactive.utilities.UnitChangeConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The Class SquareView.
 */
public class SquareView extends FrameLayout {

    private static final String TAG = "SquareView";

    /**
     * Tag that marks star views added to the progress layout, so a later update can find and
     * remove them.
     */
    private static final int GOAL_REACHED_STAR_TAG = 521;
    private static final int ANIMATION_DURATION = 1000;
    /**
     * With a repeat count of 2 the flip runs three times in all, each run lasting
     * ANIMATION_DURATION milliseconds.
     */
    private static final int ANIMATION_REPEAT_COUNT = 2;

    /**
     * All formats are applied with Locale.US, so the decimal separator is a dot whatever the
     * device language.
     */
    private static final String FORMAT_HOUR = "%d";
    private static final String FORMAT_MINUTE = "%02d";
    private static final String FORMAT_HOUR_MINUTE = "%d:%02d";
    private static final String FORMAT_FLOAT_2_DECIMAL = "%.2f";
    private static final String FORMAT_FLOAT_1_DECIMAL = "%.1f";
    private static final String FORMAT_FLOAT_0_DECIMAL = "%.0f";

    /**
     * Context given to the constructor; it is used for inflating and for database lookups and must
     * not be null.
     */
    private Context mAppContext;
    private LinearLayout mNormalView;
    /**
     * The two alert layouts start invisible and are shown only while the goal animation runs. The
     * second one also carries the value and the metric caption.
     */
    private LinearLayout mAlert1View;
    private LinearLayout mAlert2View;
    private FrameLayout mProgressLayout;
    private ProgressBar mProgressBar;
    private TextView mNormalTitleLabel;
    private TextView mGoalValueLabel;
    private TextView mBestValueLabel;
    private TextView mNormalValueLabel;
    private TextView mAlert2ValueLabel;
    private TextView mAlert2UnitLabel;

    /**
     * Instantiates a new square view.
     *
     * @param context    the context
     * @param squareType the square type{@link SquareData#SQUARE_TYPE_STEPS}
     */
    public SquareView(Context context, int squareType) {
        super(context);
        this.mAppContext = context;
        assert (this.mAppContext != null);
        initView(squareType);
    }

    /**
     * Inits the view.
     *
     * @param squareType the square type{@link SquareData#SQUARE_TYPE_UNKNOWN}
     */
    private void initView(int squareType) {
        int bgColorResId, pbColorResId, dataTypeResId;

        // Inflating with this view as root adds the layout's views as children, so the
        // findViewById calls below search that layout. The ids must exist there or the casts fail.
        LayoutInflater.from(this.mAppContext).inflate(R.layout.square_view, this);
        this.mNormalView = (LinearLayout) findViewById(R.id.square_normal_layout);
        this.mAlert1View = (LinearLayout) findViewById(R.id.square_alert1_layout);
        this.mAlert2View = (LinearLayout) findViewById(R.id.square_alert2_layout);
        this.mProgressLayout = (FrameLayout) findViewById(R.id.square_progress_layout);
        this.mProgressBar = (ProgressBar) findViewById(R.id.square_progressBar);

        this.mNormalTitleLabel = (TextView) findViewById(R.id.square_normal_title);
        this.mNormalValueLabel = (TextView) findViewById(R.id.square_normal_value);
        this.mGoalValueLabel = (TextView) findViewById(R.id.square_goal_value);
        this.mBestValueLabel = (TextView) findViewById(R.id.square_best_value);
        this.mAlert2ValueLabel = (TextView) findViewById(R.id.square_alert2_value);
        this.mAlert2UnitLabel = (TextView) findViewById(R.id.square_alert2_title);

        // Any type other than steps, distance and calories, including SQUARE_TYPE_UNKNOWN, gets
        // the sleep caption and colours.
        if (squareType == SquareData.SQUARE_TYPE_STEPS) {
            dataTypeResId = R.string.ID_CAPTION_STEPS;
            bgColorResId = R.color.square_steps_bg;
            pbColorResId = R.color.steps;
        } else if (squareType == SquareData.SQUARE_TYPE_DISTANCE) {
            dataTypeResId = R.string.ID_CAPTION_DISTANCE;
            bgColorResId = R.color.square_distance_bg;
            pbColorResId = R.color.distance;
        } else if (squareType == SquareData.SQUARE_TYPE_CALORIES) {
            dataTypeResId = R.string.ID_CAPTION_CALORIES;
            bgColorResId = R.color.square_calories_bg;
            pbColorResId = R.color.calories;
        } else {
            dataTypeResId = R.string.ID_CAPTION_SLEEP;
            bgColorResId = R.color.square_sleep_bg;
            pbColorResId = R.color.sleep;
        }
        setBackgroundColor(getResources().getColor(bgColorResId));

        // The progress drawable must be a LayerDrawable whose progress layer is a ClipDrawable and
        // whose background layer is a GradientDrawable, or these casts throw.
        LayerDrawable progressDrawable = (LayerDrawable) this.mProgressBar.getProgressDrawable();
        ClipDrawable progressLayer = (ClipDrawable) progressDrawable.findDrawableByLayerId(R.id.progress);
        GradientDrawable backgroundLayer = (GradientDrawable) progressDrawable.findDrawableByLayerId(R.id.background);
        // SRC_IN tints both layers with the same metric colour while keeping each layer's shape.
        progressLayer.setColorFilter(getResources().getColor(pbColorResId), PorterDuff.Mode.SRC_IN);
        backgroundLayer.setColorFilter(getResources().getColor(pbColorResId), PorterDuff.Mode.SRC_IN);
        this.mNormalTitleLabel.setText(getResources().getString(dataTypeResId));

        // The tile starts with only the normal layout visible; updateView changes this when the
        // goal is reached.
        this.mAlert1View.setVisibility(View.INVISIBLE);
        this.mAlert2View.setVisibility(View.INVISIBLE);
        this.mNormalView.setVisibility(View.VISIBLE);
    }

    /**
     * Update view.
     *
     * @param squareType  the square type{@link SquareData#SQUARE_TYPE_UNKNOWN}
     * @param date        the date
     * @param squareWidth the square height
     */
    public void updateView(int squareType, Date date, int squareWidth) {
        // The third argument is used as the tile's height, with a width of MATCH_PARENT. A value
        // of zero or less leaves the current layout params. AbsListView.LayoutParams are used
        // because the tile is returned from an adapter's getView.
        if (squareWidth > 0) {
            AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, squareWidth);
            this.setLayoutParams(layoutParam);
        }

        // Data is fetched from DataLoadingManager on every call; the view caches nothing.
        SquareData data = DataLoadingManager.get(this.mAppContext).getSquareData(date, squareType);

        float valueVal = data.mValue;
        float goalVal = data.mGoal;
        float bestVal = data.mBest;

        CharSequence valueStr;
        String goalStr, bestStr;

        // Steps show a whole number with no unit; for example, 8432.6 shows as "8433" under %.0f.
        if (squareType == SquareData.SQUARE_TYPE_STEPS) {
            valueStr = String.format(Locale.US, FORMAT_FLOAT_0_DECIMAL, valueVal);
            goalStr = String.format(Locale.US, FORMAT_FLOAT_0_DECIMAL, goalVal);
            bestStr = String.format(Locale.US, FORMAT_FLOAT_0_DECIMAL, bestVal);
        } else if (squareType == SquareData.SQUARE_TYPE_CALORIES) {
            // Calories show the value with a smaller " kcal" suffix, while goal and best are whole
            // numbers with no unit.
            valueStr = buildAttributedString(String.format(Locale.US, FORMAT_FLOAT_0_DECIMAL, valueVal), " kcal");
            goalStr = String.format(Locale.US, FORMAT_FLOAT_0_DECIMAL, goalVal);
            bestStr = String.format(Locale.US, FORMAT_FLOAT_0_DECIMAL, bestVal);
        } else if (squareType == SquareData.SQUARE_TYPE_DISTANCE) {
            // The value is divided by 1000 before any unit conversion, so 2500 becomes 2.5 and
            // shows as "2.50 km" when the unit is kilometres.
            ArrayList<Object> result = splitDistanceToValueAndUnit(valueVal / 1000);
            valueStr = buildAttributedString(String.format(Locale.US, FORMAT_FLOAT_2_DECIMAL, result.get(0)), " " + result.get(1).toString());
            // Goal and best are scaled by 1000 and shown with one decimal and no unit. The goal is
            // stored in the chosen unit already; best is in metres and is converted like the value.
            goalStr = String.format(Locale.US, FORMAT_FLOAT_1_DECIMAL, goalVal / 1000);
            bestStr = String.format(Locale.US, FORMAT_FLOAT_1_DECIMAL, splitDistanceToValueAndUnit(bestVal / 1000).get(0));
        } else {
            // Sleep values are treated as minutes. The int cast binds before the division, so
            // 125.7 becomes 125 and shows as "2h 05m", with the unit letters drawn smaller.
            CharSequence hourStr = buildAttributedString(String.format(Locale.US, FORMAT_HOUR, (int) valueVal / 60), "h ");
            CharSequence minuteStr = buildAttributedString(String.format(Locale.US, FORMAT_MINUTE, (int) valueVal % 60), "m");
            valueStr = TextUtils.concat(hourStr, minuteStr);
            // Goal and best use hours:minutes with no units; for example, 480 gives "8:00".
            goalStr = String.format(Locale.US, FORMAT_HOUR_MINUTE, (int) goalVal / 60, (int) goalVal % 60);
            bestStr = String.format(Locale.US, FORMAT_HOUR_MINUTE, (int) bestVal / 60, (int) bestVal % 60);
        }

        this.mNormalValueLabel.setText(valueStr);
        this.mGoalValueLabel.setText(goalStr);
        this.mBestValueLabel.setText(bestStr);
        // The second alert layout repeats the value and caption, so the flipped side shows the
        // same figure.
        this.mAlert2ValueLabel.setText(valueStr);
        this.mAlert2UnitLabel.setText(this.mNormalTitleLabel.getText());

        // set an interim value first so the progress bar always sees a change
        this.mProgressBar.setProgress(1);
        // A progress above 100 is passed as it is, and ProgressBar clamps it to its maximum.
        this.mProgressBar.setProgress(data.mProgress);
        // Each call that reaches the goal starts the flip and adds a star view. Stars from earlier
        // calls are removed first.
        View oldStar;
        // findViewWithTag compares tags with equals, so the boxed 521 matches every star tagged
        // below. The loop ends when none is left.
        while ((oldStar = this.mProgressLayout.findViewWithTag(GOAL_REACHED_STAR_TAG)) != null) {
            this.mProgressLayout.removeView(oldStar);
        }
        if (data.mProgress >= 100) {
            startGoalReachedAnimation();
            attachGoalReachedStar();
        }
    }

    /**
     * Start goal reached animation.
     */
    private void startGoalReachedAnimation() {
        // The normal layout stays hidden for the whole flip and is shown again only when
        // onAnimationEnd calls stopGoalReachedAnimation.
        this.mNormalView.setVisibility(View.INVISIBLE);
        // The flip is built from the two alert layouts, and onAnimationRepeat calls reverse on it
        // between runs.
        FlipAnimation flip = new FlipAnimation(this.mAlert1View, this.mAlert2View);
        flip.setDuration(ANIMATION_DURATION);
        flip.setRepeatCount(ANIMATION_REPEAT_COUNT);
        flip.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
                FlipAnimation a = (FlipAnimation) animation;
                a.reverse();
            }

            public void onAnimationEnd(Animation animation) {
                stopGoalReachedAnimation();
            }
        });

        // The flip runs on the whole tile rather than on the alert layouts alone.
        startAnimation(flip);
    }

    /**
     * Stop goal reached animation.
     */
    private void stopGoalReachedAnimation() {
        // The normal layout returns at once, while the alert layouts fade from opaque to clear on
        // an accelerating curve over ANIMATION_DURATION.
        this.mNormalView.setVisibility(View.VISIBLE);

        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(ANIMATION_DURATION);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // The alert layouts are hidden only when the fade ends; hiding them earlier would cut
            // the fade short.
            public void onAnimationEnd(Animation animation) {
                SquareView.this.mAlert1View.setVisibility(View.INVISIBLE);
                SquareView.this.mAlert2View.setVisibility(View.INVISIBLE);
            }
        });

        // One animation object is set on both alert layouts so they fade together. Setting null on
        // the tile then drops the finished flip.
        this.mAlert1View.setAnimation(fadeOutAnimation);
        this.mAlert2View.setAnimation(fadeOutAnimation);
        setAnimation(null);
    }

    /**
     * Attach goal reached star.
     */
    private void attachGoalReachedStar() {
        // Each star is a new ImageView, centred in the progress layout and tagged so that
        // updateView can remove it later.
        ImageView starImageView = new ImageView(this.mAppContext);
        FrameLayout.LayoutParams starLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        starLayout.gravity = Gravity.CENTER;
        starImageView.setLayoutParams(starLayout);
        starImageView.setImageResource(R.drawable.i_goals);
        starImageView.setTag(GOAL_REACHED_STAR_TAG);
        this.mProgressLayout.addView(starImageView);
    }

    /**
     * Split distance to value and unit.
     *
     * @param fValue distance
     * @return result
     */
    private ArrayList<Object> splitDistanceToValueAndUnit(float fValue) {
        // The distance unit is read from the stored goal for CommProfileUIActivity.user on every
        // call. The result holds the possibly converted value as a Float at index 0 and the unit
        // text at index 1.
        Goal goal = DBAdapter.selectGoalData(this.mAppContext, CommProfileUIActivity.user);
        int unit = goal.getDistanceUnit();
        // unit 1 is kilometres, anything else is miles
        if (unit != 1) {
            fValue = UnitChangeConverter.km2mi(fValue);
        }
        String unitStr = (unit == 1) ? "km" : "mi";
        ArrayList<Object> result = new ArrayList<>();

        result.add(fValue);
        result.add(unitStr);

        return result;
    }

    /**
     * Builds the attributed string.
     *
     * @param value the value
     * @param unit  the unit
     * @return spannable CharSequence
     */
    private CharSequence buildAttributedString(CharSequence value, CharSequence unit) {
        // Null parts become empty text, so SpannableString and setSpan never see null.
        if (value == null) {
            value = "";
        }

        if (unit == null) {
            unit = "";
        }

        SpannableString valueStr = new SpannableString(value);
        // The value keeps full size and the unit is drawn at 60 percent; concat keeps both spans
        // in one CharSequence.
        valueStr.setSpan(new RelativeSizeSpan(1.0f), 0, value.length(), 0);

        SpannableString unitStr = new SpannableString(unit);
        unitStr.setSpan(new RelativeSizeSpan(0.6f), 0, unit.length(), 0);

        return TextUtils.concat(valueStr, unitStr);
    }
}
