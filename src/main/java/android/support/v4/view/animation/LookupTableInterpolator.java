package android.support.v4.view.animation;

import android.view.animation.Interpolator;

/**
 * Maps input in [0, 1] onto a table of evenly spaced sample values. The table needs at least two
 * values.
 */
abstract class LookupTableInterpolator implements Interpolator {
    private final float[] values;
    private final float stepSize;

    public LookupTableInterpolator(float[] values) {
        this.values = values;
        stepSize = 1f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0f) {
            return 0f;
        }

        // linear interpolation between the two neighbouring table entries
        int position = Math.min((int) (input * (values.length - 1)), values.length - 2);

        // With 5 values, stepSize is 0.25. Input 0.6 gives position 2, weight 0.4 and result
        // values[2] + 0.4 * (values[3] - values[2]).
        float quantized = position * stepSize;
        float diff = input - quantized;
        float weight = diff / stepSize;

        return values[position] + weight * (values[position + 1] - values[position]);
    }
}
