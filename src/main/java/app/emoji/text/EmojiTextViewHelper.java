package app.emoji.text;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import util.Preconditions;

/**
 * Adds emoji processing to a TextView through its input filters and its transformation method.
 */
public final class EmojiTextViewHelper {

    /**
     * Set once in the constructor and never reassigned; every public method below delegates to it.
     */
    public final EmojiHelperBase helper;

    /**
     * @param textView the TextView instance this class helps
     * @param useBypass true to process emoji without checking whether emoji are available
     */
    public EmojiTextViewHelper(TextView textView, boolean useBypass) {
        // Checked here because neither helper checks the view itself before storing it.
        Preconditions.checkNotNull(textView, "textView cannot be null");
        // Without the bypass, every call is gated on the availability check at each call.
        if (!useBypass) {
            helper = new EmojiUnavailableHelper(textView);
        } else {
            helper = new EmojiEnabledHelper(textView);
        }
    }

    /**
     * Returns the given filters with the emoji filter added or removed, depending on the state.
     */
    public InputFilter[] filterInputs(InputFilter[] filters) {
        return helper.filterInputs(filters);
    }

    /**
     * Replaces the transformation method of the TextView with one that handles emoji.
     *
     * @param init true to update the transformation method
     */
    public void refreshTransformation(boolean init) {
        helper.refreshTransformation(init);
    }

    /**
     * Enables or disables emoji functionality.
     */
    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    /**
     * Each method throws NullPointerException (that is what throw null does), so every subclass
     * must override all three.
     */
    public static class EmojiHelperBase {
        public InputFilter[] filterInputs(InputFilter[] filters) {
            throw null;
        }

        public void refreshTransformation(boolean init) {
            throw null;
        }

        public void setEnabled(boolean enabled) {
            throw null;
        }
    }

    /**
     * This helper class is used when emoji capabilities of the device may be unavailable. While
     * they are unavailable, it skips all processing but keeps the enabled state for later use.
     */
    public static class EmojiUnavailableHelper extends EmojiHelperBase {
        /**
         * Holds the enabled state even while processing is skipped, so it applies once emoji
         * become available.
         */
        public final EmojiEnabledHelper enabledHelper;

        public EmojiUnavailableHelper(TextView textView) {
            enabledHelper = new EmojiEnabledHelper(textView);
        }

        @Override
        public InputFilter[] filterInputs(InputFilter[] filters) {
            if (isEmojiUnavailable()) {
                // The caller's array is returned as is, with no emoji filter added or removed.
                return filters;
            }

            return enabledHelper.filterInputs(filters);
        }

        @Override
        public void refreshTransformation(boolean init) {
            if (isEmojiUnavailable()) {
                return;
            }

            enabledHelper.refreshTransformation(init);
        }

        @Override
        public void setEnabled(boolean enabled) {
            if (isEmojiUnavailable()) {
                // EmojiEnabledHelper#setEnabled also updates transformation method. If emoji is
                // unavailable, do not do any processing, but save the state for future use.
                enabledHelper.setEnabledQuietly(enabled);
                return;
            }

            enabledHelper.setEnabled(enabled);
        }

        /**
         * Re-evaluated on every call, so behaviour switches as soon as the result of this call
         * changes.
         */
        public final boolean isEmojiUnavailable() {
            return !androidx.emoji2.text.e_2.h();
        }
    }

    /**
     * This class is used when emoji capabilities of the device are available, or by app clients
     * who opt for processing charSequence regardless of the availability of the emoji capabilities.
     */
    public static class EmojiEnabledHelper extends EmojiHelperBase {
        public final TextView textView;
        public final EmojiInputFilter emojiFilter;
        public boolean enabled;

        public EmojiEnabledHelper(TextView textView) {
            this.textView = textView;
            // Enabled by default, so the first filterInputs call appends the emoji filter.
            enabled = true;
            emojiFilter = new EmojiInputFilter(textView);
        }

        @Override
        public InputFilter[] filterInputs(InputFilter[] filters) {
            if (!enabled) {
                // Removes every EmojiInputFilter in the array, not only this helper's own
                // instance.
                return removeEmojiFilters(filters);
            }

            return addEmojiFilter(filters);
        }

        @Override
        public void refreshTransformation(boolean init) {
            // A false init leaves the TextView's transformation method untouched.
            if (!init) {
                return;
            }
            updateTransformationMethod();
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Must be set first: both calls below read it through selectTransformation and
            // filterInputs.
            this.enabled = enabled;
            updateTransformationMethod();
            applyFilters();
        }

        public final InputFilter[] addEmojiFilter(InputFilter[] filters) {
            // Identity check, so this helper's filter is never appended twice; a different
            // EmojiInputFilter instance does not count as present.
            for (InputFilter inputFilter : filters) {
                if (inputFilter == emojiFilter) {
                    return filters;
                }
            }

            // emoji filter not present yet, append it
            InputFilter[] newArray = new InputFilter[filters.length + 1];
            // Existing filters keep their order and the emoji filter goes last, e.g. 2 filters
            // give a 3-slot array with it at index 2.
            System.arraycopy(filters, 0, newArray, 0, filters.length);
            newArray[filters.length] = emojiFilter;

            return newArray;
        }

        /**
         * Keys are array indices of EmojiInputFilter entries; the result is empty when there are
         * none.
         */
        public final SparseArray<InputFilter> getEmojiFilters(InputFilter[] filters) {
            SparseArray<InputFilter> emojiFilters = new SparseArray<>(1);
            for (int i = 0; i < filters.length; i++) {
                InputFilter inputFilter = filters[i];
                if (inputFilter instanceof EmojiInputFilter) {
                    emojiFilters.put(i, inputFilter);
                }
            }

            return emojiFilters;
        }

        public final InputFilter[] removeEmojiFilters(InputFilter[] filters) {
            final SparseArray<InputFilter> indices = getEmojiFilters(filters);
            // Nothing to remove, so the same array instance is returned.
            if (indices.size() == 0) {
                return filters;
            }

            final int length = filters.length;
            // Example: 4 filters with emoji filters at 1 and 3 give a 2-slot array holding the
            // filters from 0 and 2.
            final InputFilter[] result = new InputFilter[filters.length - indices.size()];

            int newIndex = 0;
            for (int i = 0; i < length; i++) {
                // A negative index means position i holds no emoji filter, so it is kept.
                if (indices.indexOfKey(i) < 0) {
                    result[newIndex] = filters[i];
                    newIndex++;
                }
            }

            return result;
        }

        /**
         * Stores the state only; unlike setEnabled it changes neither filters nor transformation
         * method.
         */
        public void setEnabledQuietly(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Anything other than an EmojiTransformationMethod, including null, is returned unchanged.
         */
        public final TransformationMethod unwrapTransformation(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return ((EmojiTransformationMethod) transformationMethod).getOriginalTransformationMethod();
            }

            return transformationMethod;
        }

        public final void applyFilters() {
            final InputFilter[] inputFilters = textView.getFilters();
            final InputFilter[] newFilters = filterInputs(inputFilters);
            // Replaces the view's whole filter array with the recomputed one.
            textView.setFilters(newFilters);
        }

        public void updateTransformationMethod() {
            TransformationMethod tm = selectTransformation(textView.getTransformationMethod());
            textView.setTransformationMethod(tm);
        }

        /**
         * Not wrapped when already wrapped, which prevents double wrapping, or when it is a
         * password transformation. Null is wrapped as well.
         */
        public final TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return transformationMethod;
            }
            if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            }

            return new EmojiTransformationMethod(transformationMethod);
        }

        public TransformationMethod selectTransformation(
                TransformationMethod transformationMethod) {
            if (enabled) {
                return wrapTransformation(transformationMethod);
            } else {
                return unwrapTransformation(transformationMethod);
            }
        }
    }

}
