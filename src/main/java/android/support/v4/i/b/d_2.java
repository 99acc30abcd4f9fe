package android.support.v4.i.b;

import android.view.animation.Interpolator;

/**
 * Maps input in [0, 1] onto a table of evenly spaced sample values. The table needs at least two
 * values.
 */
abstract class d_2 implements Interpolator {
    private final float[] a;
    private final float b;

    public d_2(float[] values) {
        a = values;
        b = 1f / (a.length - 1);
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
        int position = Math.min((int) (input * (a.length - 1)), a.length - 2);

        // With 5 values, step b is 0.25. Input 0.6 gives position 2, weight 0.4 and result a[2] +
        // 0.4 * (a[3] - a[2]).
        float quantized = position * b;
        float diff = input - quantized;
        float weight = diff / b;

        return a[position] + weight * (a[position + 1] - a[position]);
    }
}
