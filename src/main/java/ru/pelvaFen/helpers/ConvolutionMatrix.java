/*
 * Applies a 3x3 convolution kernel to an Android bitmap. A ConvolutionMatrix holds the weights
 * plus a divisor and an offset, and computeConvolution3x3 slides it over the image into a new
 * bitmap.
 */
package ru.pelvaFen.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ConvolutionMatrix {
    /**
     * setAll and applyConfig always walk SIZE by SIZE, so the constructed matrix and any config
     * passed in must be at least 3x3.
     */
    public static final int SIZE = 3;

    public double[][] Matrix;
    /**
     * Each weighted channel sum is divided by Factor and then Offset is added, so the default
     * offset of 1 lifts every channel by one.
     */
    public double Factor = 1;
    public double Offset = 1;

    public ConvolutionMatrix(int size) {
        Matrix = new double[size][size];
    }

    public void setAll(double value) {
        for (int x = 0; x < SIZE; ++x) {
            for (int y = 0; y < SIZE; ++y) {
                Matrix[x][y] = value;
            }
        }
    }

    public void applyConfig(double[][] config) {
        for (int x = 0; x < SIZE; ++x) {
            for (int y = 0; y < SIZE; ++y) {
                Matrix[x][y] = config[x][y];
            }
        }
    }

    /**
     * Matrix's first index is the x offset and its second the y offset. Each output lands on the
     * window centre, so the one-pixel border is never written; images under 3 pixels in either
     * side get no pixels at all. src is recycled, so callers must not use it afterwards.
     */
    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());

        int A, R, G, B;
        int sumR, sumG, sumB;
        int[][] pixels = new int[SIZE][SIZE];

        for (int y = 0; y < height - 2; ++y) {
            for (int x = 0; x < width - 2; ++x) {

                // get pixel matrix
                for (int i = 0; i < SIZE; ++i) {
                    for (int j = 0; j < SIZE; ++j) {
                        pixels[i][j] = src.getPixel(x + i, y + j);
                    }
                }

                // get alpha of center pixel
                A = Color.alpha(pixels[1][1]);

                // init color sum
                sumR = sumG = sumB = 0;

                // get sum of RGB on matrix
                for (int i = 0; i < SIZE; ++i) {
                    for (int j = 0; j < SIZE; ++j) {
                        // Each product is truncated to int before summing. Example: weights all 1,
                        // Factor 9 and Offset 1 on flat grey 100 give 900, then 100, then 101.
                        sumR += (int) (Color.red(pixels[i][j]) * matrix.Matrix[i][j]);
                        sumG += (int) (Color.green(pixels[i][j]) * matrix.Matrix[i][j]);
                        sumB += (int) (Color.blue(pixels[i][j]) * matrix.Matrix[i][j]);
                    }
                }

                // get final Red
                R = (int) (sumR / matrix.Factor + matrix.Offset);
                if (R < 0) { R = 0; }
                else if (R > 255) { R = 255; }

                // get final Green
                G = (int) (sumG / matrix.Factor + matrix.Offset);
                if (G < 0) { G = 0; }
                else if (G > 255) { G = 255; }

                // get final Blue
                B = (int) (sumB / matrix.Factor + matrix.Offset);
                if (B < 0) { B = 0; }
                else if (B > 255) { B = 255; }

                // apply new pixel
                result.setPixel(x + 1, y + 1, Color.argb(A, R, G, B));
            }
        }

        // final image
        src.recycle();
        return result;
    }
}
