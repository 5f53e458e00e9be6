/*
 * Shows a dialog with a primary progress bar paired with ETA and bold percent text, and an
 * optional secondary bar paired with a count text. Subclasses supply the layout and view ids. Each
 * setter called before onCreate only stores its value in a field; onCreate inflates the layout,
 * then replays those values through the same setters. Each bar change posts a message to a
 * handler, which later recomputes the texts from the bars' current state on the handler's thread.
 * ETA timing starts at setMax and restarts when incrementProgress gets a negative extra.
 */
package app.feedback;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

public abstract class AbstractProgressDialog extends Dialog {
    public ProgressBar progressBar;
    public ProgressBar secondaryProgressBar;
    public String progressFormat;
    public NumberFormat percentFormat;
    public TextView etaView;
    public TextView messageView;
    public TextView percentView;
    public TextView countView;
    public int progress;
    /**
     * Sums of increments made before the bar exists; onCreate replays them as a single call.
     */
    public int pendingIncrement;
    public long pendingIncrementExtra;
    public int pendingSecondaryIncrement;
    public long startTime;
    /**
     * Extra units the ETA counts toward, set by setMax; accumulatedExtra is measured against it.
     */
    public long totalCount;
    public long accumulatedExtra = 0L;
    public Handler percentHandler;
    public Handler etaHandler;
    public Context context;
    public boolean indeterminate;
    public Drawable indeterminateDrawable;
    public int secondaryProgress;
    /**
     * Stores the max given to setMax before the bar exists; onCreate replays it only when
     * positive, so a zero max is not replayed.
     */
    public int initialProgress;
    public Drawable progressDrawable;
    public int secondaryMax;
    public CharSequence pendingMessage;
    /**
     * True between onStart and onStop.
     */
    public boolean started;

    public AbstractProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Handles messages posted by updateEta, rewriting both the ETA text and the percent text from
     * the primary bar. The weak reference lets a dismissed dialog be collected while messages are
     * pending; such messages are then ignored.
     */
    public static final class EtaHandler extends Handler {
        public final WeakReference<AbstractProgressDialog> dialog;
        /**
         * Ring buffer of the last five rate samples; sampleIndex counts every sample ever added.
         */
        public double[] samples = new double[5];
        public int sampleIndex = 0;

        public EtaHandler(AbstractProgressDialog dialog) {
            this.dialog = new WeakReference<AbstractProgressDialog>(dialog);
        }

        /**
         * Stores the value in the ring and returns it unchanged until five samples exist. From
         * then on it returns the mean of all five slots, because the loop visits each slot once.
         * Example: feeding 1, 2, 3, 4, 5 returns 1, 2, 3, 4, then 3.
         */
        public final double movingAverage(double value) {
            samples[sampleIndex++ % samples.length] = value;
            if (sampleIndex < samples.length) {
                return value;
            }
            double result = 0.0;
            for (int i = 0; i < samples.length; i++) {
                int index = (sampleIndex - 1 + i) % samples.length;
                result += samples[index];
            }
            return result / samples.length;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AbstractProgressDialog dialog = this.dialog.get();

            if (dialog != null) {
                // Fraction done over the bar's whole max, which includes the extra units.
                double percent = (double) getProgressBar(dialog).getProgress() / (double) getProgressBar(dialog).getMax();

                // Clamped so the percent text stays between 1% and 99% and never shows 0% or 100%.
                if (percent >= 0.99) {
                    percent = 0.99;
                } else if (percent < 0.01) {
                    percent = 0.01;
                }
                // Without any extra counted since the last timing reset there is no rate, so the
                // ETA is cleared below.
                if (getAccumulatedExtra(dialog) > 0L) {
                    long dt = System.currentTimeMillis() - getStartTime(dialog);
                    // Rate is extra units per millisecond since startTime, smoothed; remaining
                    // milliseconds are the units still to go divided by it. Example: 2000 units in
                    // 1000 ms is a first, unsmoothed sample of 2 per ms; with totalCount 122000
                    // that leaves 60000 ms, so e is 60, m becomes 1 and s 0, and the rounding
                    // below shows 2min.
                    double rate = movingAverage((double) getAccumulatedExtra(dialog) / dt);
                    long e = (long) ((getTotalCount(dialog) - getAccumulatedExtra(dialog)) / rate);
                    // Milliseconds to hours, minutes and seconds
                    e /= 1000;
                    long s = e % 60;
                    e /= 60;
                    long m = e % 60;
                    e /= 60;
                    long h = e;
                    // Under an hour round minutes up, or seconds up to the next ten below a minute
                    if (h == 0) {
                        if (m > 0) {
                            if (m < 59) {
                                // Minutes round up except at 59, which stays as is, so the text
                                // never reads 60min.
                                m++;
                            }
                            s = 0;
                        } else {
                            // Under a minute, seconds round up to a multiple of ten and zero
                            // counts as one, so the text is at least 10s; 23 s shows as 30s.
                            s = (long) (Math.ceil(((s == 0 ? 1 : s) / 10.0)) * 10);
                        }
                    } else {
                        // With an hour or more only hours and minutes show, and minutes are not
                        // rounded.
                        s = 0;
                    }
                    // Zero parts are left out, so h 1 and m 5 give "1h 5min ".
                    getEtaView(dialog).setText(
                            ((h > 0 ? h + "h " : "") + (m > 0 ? m + "min " : "") + (s > 0 ? s + "s" : ""))
                    );
                } else {
                    getEtaView(dialog).setText("");
                }
                // The percent format has no fraction digits, so 0.25 shows as 25%, bold across the
                // whole string.
                SpannableString s = new SpannableString(getPercentFormat(dialog).format(percent));
                s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                getPercentView(dialog).setText(s);
            }
        }
    }

    /**
     * Handles messages posted by updatePercent, writing the secondary bar's progress and max into
     * the count view.
     */
    public static final class PercentHandler extends Handler {
        public final WeakReference<AbstractProgressDialog> dialog;

        public PercentHandler(AbstractProgressDialog dialog) {
            this.dialog = new WeakReference<AbstractProgressDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AbstractProgressDialog dialog = this.dialog.get();

            if (dialog != null) {
                int progress = getSecondaryProgressBar(dialog).getProgress();
                int max = getSecondaryProgressBar(dialog).getMax();
                // Each number pads to twelve characters, so 3 of 10 shows as eleven spaces and 3,
                // a slash, then ten spaces and 10.
                getCountView(dialog).setText(
                        String.format(getProgressFormat(dialog), progress, max)
                );
            }
        }
    }

    /**
     * Static accessors through which the nested handlers read dialog fields.
     */
    public static ProgressBar getProgressBar(AbstractProgressDialog dialog) {
        return dialog.progressBar;
    }

    public static long getAccumulatedExtra(AbstractProgressDialog dialog) {
        return dialog.accumulatedExtra;
    }

    public static long getStartTime(AbstractProgressDialog dialog) {
        return dialog.startTime;
    }

    public static long getTotalCount(AbstractProgressDialog dialog) {
        return dialog.totalCount;
    }

    public static TextView getEtaView(AbstractProgressDialog dialog) {
        return dialog.etaView;
    }

    public static NumberFormat getPercentFormat(AbstractProgressDialog dialog) {
        return dialog.percentFormat;
    }

    public static TextView getPercentView(AbstractProgressDialog dialog) {
        return dialog.percentView;
    }

    public static ProgressBar getSecondaryProgressBar(AbstractProgressDialog dialog) {
        return dialog.secondaryProgressBar;
    }

    public static String getProgressFormat(AbstractProgressDialog dialog) {
        return dialog.progressFormat;
    }

    public static TextView getCountView(AbstractProgressDialog dialog) {
        return dialog.countView;
    }

    public void onReset() {
    }
    
    /**
     * This setter and those below apply at once after onCreate has found the views, and otherwise
     * store the value for onCreate to replay.
     */
    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
        } else {
            pendingMessage = message;
        }
    }


    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    /**
     * The bar's max is max plus extraMax, so progress counts both kinds of units; extraMax alone
     * becomes the ETA target and timing restarts here. Before the bar exists timing does not
     * start; the replay in onCreate starts it.
     */
    public void setMax(int max, long extraMax) {
        if (progressBar != null) {
            progressBar.setMax((int) (max + extraMax));
            startTime = System.currentTimeMillis();
            totalCount = extraMax;
            updateEta();
        } else {
            initialProgress = max;
            totalCount = extraMax;
        }
    }

    public void setSecondaryMax(int max) {
        if (secondaryProgressBar != null) {
            secondaryProgressBar.setMax(max);
            updatePercent();
        } else {
            this.secondaryMax = max;
        }
    }


    /**
     * Depends on progressBar. A call before the bar exists only stores the value, which onCreate
     * replays.
     */
    public void setProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            updateEta();
        } else {
            progress = value;
        }
    }

    public void setSecondaryProgress(int value) {
        if (secondaryProgressBar != null) {
            secondaryProgressBar.setProgress(value);
            updatePercent();
        } else {
            secondaryProgress = value;
        }
    }


    public void setProgressDrawable(Drawable drawable) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(drawable);
        } else {
            progressDrawable = drawable;
        }
    }


    public void setIndeterminateDrawable(Drawable drawable) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(drawable);
        } else {
            indeterminateDrawable = drawable;
        }
    }


    public void onTeardown() {
    }


    public void onSetup() {
    }
    
    public abstract int getLayoutId();

    public abstract int getMessageViewId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The ETA handler is made first because the replayed setters call updateEta, which
        // dereferences it.
        etaHandler = new EtaHandler(this);
        View content = inflater.inflate(getLayoutId(), null);
        messageView = (TextView) content.findViewById(getMessageViewId());
        progressBar = (ProgressBar) content.findViewById(getProgressBarId());
        secondaryProgressBar = (ProgressBar)content.findViewById(getSecondaryProgressBarId());
        etaView = (TextView) content.findViewById(getEtaViewId());
        progressFormat = "%12d/%12d";
        percentView = (TextView) content.findViewById(getPercentViewId());
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
        countView = (TextView) content.findViewById(getCountViewId());

        // Without a count view there is no PercentHandler, and updatePercent then does nothing.
        if (countView != null) {
            percentHandler = new PercentHandler(this);
        }
        // Android requires the title feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(content);

        // Maxima are replayed before progress so the bars do not clamp stored progress to their
        // default max; each value is replayed only if positive.
        if (initialProgress > 0) {
            setMax(initialProgress, totalCount);
        }
        if (secondaryMax > 0) {
            setSecondaryMax(secondaryMax);
        }
        if (progress > 0) {
            setProgress(progress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        // Example: increments (1, 100) then (2, 50) before creation replay as incrementProgress(3,
        // 150), so the bar gains 153 and accumulatedExtra 150.
        if (pendingIncrement > 0) {
            incrementProgress(pendingIncrement, pendingIncrementExtra);
        }
        if (pendingSecondaryIncrement > 0) {
            incrementSecondaryProgress(pendingSecondaryIncrement);
        }

        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }

        // Always reapplied, since false is a meaningful value too.
        setIndeterminate(indeterminate);

        // Refreshes the texts once even when nothing was replayed.
        updateEta();
        updatePercent();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    public abstract int getProgressBarId();

    /**
     * Reads the bar's max once it exists, otherwise the stored value.
     */
    public int getSecondaryMax() {
        if (secondaryProgressBar != null) {
            return secondaryProgressBar.getMax();
        }
        return secondaryMax;
    }
    
    public abstract int getCountViewId();
    
    public abstract int getSecondaryProgressBarId();

    /**
     * A negative extraIncrement restarts ETA timing: accumulatedExtra returns to zero and the bar
     * advances only by increment. Otherwise the extra counts toward the ETA and the bar advances
     * by the sum.
     */
    public void incrementProgress(int increment, long extraIncrement) {
        if (progressBar != null) {
            if (extraIncrement < 0L) {
                startTime = System.currentTimeMillis();
                accumulatedExtra = 0L;
                progressBar.incrementProgressBy(increment);
            } else {
                accumulatedExtra += extraIncrement;
                progressBar.incrementProgressBy((int) (increment + extraIncrement));
            }
            updateEta();
        } else {
            // Both parts are only summed here, signed extras included, so the sign of the total
            // extra decides whether the replayed call restarts timing.
            pendingIncrement += increment;
            pendingIncrementExtra += extraIncrement;
        }
    }

    public void incrementSecondaryProgress(int increment) {
        if (secondaryProgressBar != null) {
            secondaryProgressBar.incrementProgressBy(increment);
            updatePercent();
        } else {
            pendingSecondaryIncrement += increment;
        }
    }

    /**
     * These flags default to false; subclasses may override them.
     */
    public boolean isShowingEta() {
        return false;
    }

    public boolean isShowingPercent() {
        return false;
    }

    public boolean isShowingCount() {
        return false;
    }

    public boolean isShowingMessage() {
        return false;
    }

    public abstract int getEtaViewId();
    
    public abstract int getPercentViewId();

    /**
     * Setters reach this only once the bar exists, which is after onCreate has made the handler.
     */
    public final void updateEta() {
        etaHandler.sendEmptyMessage(0);
    }

    public final void updatePercent() {
        if (percentHandler != null) {
            percentHandler.sendEmptyMessage(0);
        }
    }

}
