/*
 * Tests computeConvolution3x3 on 3x3 bitmaps, where only the centre pixel has a full
 * neighbourhood. Each colour channel of that pixel becomes the weighted sum divided by Factor,
 * plus Offset, clamped to 0..255. The border pixels come out as 0, and the centre's alpha comes
 * out as 255.
 */
package ru.pelvaFen.helpers;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvolutionMatrixTest {

    @Test
    public void centreGetsTheWeightedSumAndBordersStay() {
        Bitmap src = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                // Red runs from 0 to 80 in steps of 10, row by row, while green and blue are the
                // same in every pixel.
                src.setPixel(x, y, Color.rgb(10 * (x + 3 * y), 100, 200));
            }
        }
        ConvolutionMatrix matrix = new ConvolutionMatrix(ConvolutionMatrix.SIZE);
        matrix.applyConfig(new double[][]{{0, 0, 0}, {0, 2, 1}, {0, 0, 0}});
        matrix.Factor = 2;
        matrix.Offset = 5;

        Bitmap result = ConvolutionMatrix.computeConvolution3x3(src, matrix);

        // Matrix[1][2] weighs pixel (1, 2): red 70; the centre (1, 1) has red 40.
        int centre = result.getPixel(1, 1);
        // Worked through: (2 * 40 + 70) / 2 + 5 = 80.
        assertEquals((2 * 40 + 70) / 2 + 5, Color.red(centre));
        assertEquals((2 * 100 + 100) / 2 + 5, Color.green(centre));
        // Blue gives (2 * 200 + 200) / 2 + 5 = 305, which clamps to 255.
        assertEquals(255, Color.blue(centre));
        assertEquals(255, Color.alpha(centre));
        assertEquals(0, result.getPixel(0, 0));
        assertEquals(0, result.getPixel(2, 2));
    }

    @Test
    public void negativeSumsClampToZero() {
        Bitmap src = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(50, 60, 70));
        ConvolutionMatrix matrix = new ConvolutionMatrix(ConvolutionMatrix.SIZE);
        // Every weight is -1, so each colour sum is negative and clamps to 0, while alpha stays
        // 255.
        matrix.setAll(-1);
        Bitmap result = ConvolutionMatrix.computeConvolution3x3(src, matrix);
        assertEquals(Color.argb(255, 0, 0, 0), result.getPixel(1, 1));
    }
}
