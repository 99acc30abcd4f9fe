/*
 * Checks a five-point table interpolator: inputs between entries interpolate linearly, and inputs
 * outside 0..1 clamp to the first or last entry.
 */
package android.support.v4.view.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LookupTableInterpolatorTest {
    private static class Table extends LookupTableInterpolator {
        Table() {
            super(new float[]{0f, 0.1f, 0.4f, 0.8f, 1f});
        }
    }

    @Test
    public void interpolatesBetweenNeighboursAndClampsAtTheEnds() {
        Table table = new Table();
        // Five entries give steps of 0.25, so 0.6 / 0.25 = 2.4, which lies between 0.4 and 0.8:
        // 0.4 + 0.4 × 0.4 = 0.56.
        assertEquals(0.56f, table.getInterpolation(0.6f), 1e-6f);
        assertEquals(0f, table.getInterpolation(0f), 0f);
        assertEquals(1f, table.getInterpolation(1f), 0f);
        assertEquals(0f, table.getInterpolation(-0.5f), 0f);
        assertEquals(1f, table.getInterpolation(1.5f), 0f);
    }
}
