/*
 * Draws rounded boxes with an optional stroke and either a plain, row-gradient or column-gradient
 * fill, anti-aliasing each rounded corner into an ARGB bitmap. drawCachedBox is the entry point.
 * On the first call for a set of parameters it renders a top-right corner bitmap, plus a
 * reversed-colour copy for gradient fills, and stores both in the 15-slot static cache. It then
 * calls itself again. The cached pass paints the fill with drawHorizontalGradient,
 * drawVerticalGradient or two rectangles, turns the corner bitmap into the other corners with
 * rotate90 and flipAntiDiagonal, and finally draws the stroke lines. Boxes with radius 0 bypass
 * the cache.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoundedBoxRenderer {

    // Cache of rendered corner bitmaps, keyed by the box parameters
    private static String[] cacheKeys = new String[15];
    /**
     * cachePixels holds each entry's top-right corner bitmap, radius by radius. cacheMasks holds
     * the reversed-colour copy used for the bottom corners (row gradient) or right corners (column
     * gradient), and is null for plain fills. Index i of all three arrays belongs to the same
     * entry.
     */
    private static int[][] cachePixels = new int[15][];
    private static int[][] cacheMasks = new int[15][];

    /**
     * These fields are working colour state for drawVerticalGradient only. Every call resets all
     * nine before its loop, so nothing carries over between calls.
     */
    private static int curRed;
    private static int startRed;
    private static int endRed;
    private static int curGreen;
    private static int startGreen;
    private static int endGreen;
    private static int curBlue;
    private static int startBlue;
    private static int endBlue;

    // Easing tables built on class load; they are not referenced afterwards
    static {
        int[] fadeCurve = {0, 0, 0, 100, 97, 94, 91, 88, 85, 82, 79, 76, 73, 70, 67, 64, 61, 58, 55, 52, 49, 46, 43,
                40, 37, 34, 31, 28, 25, 22, 19, 16, 13, 10, 7, 4, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0};
        int[] pulseCurve = {0, 25, 50, 75, 90, 95, 98, 100, 98, 95, 93, 91, 88, 86, 84, 81, 79, 77, 74, 72, 70, 67,
                65, 63, 60, 58, 56, 53, 51, 49, 47, 44, 42, 40, 37, 35, 33, 30, 28, 26, 23, 21, 19, 16, 14, 12, 9, 7,
                5, 2, 0, 2, 5, 10, 25, 50, 75, 100};
        int[] delayedFadeCurve = {0, 0, 100, 98, 96, 93, 91, 88, 85, 82, 79, 76, 73, 70, 67, 64, 61, 58, 55, 52, 49,
                46, 43, 40, 37, 34, 31, 28, 25, 22, 19, 16, 13, 10, 7, 4, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * The test is strict, so a point exactly on the circle counts as inside. renderCornerPixels
     * passes all values in tenths of a pixel.
     */
    private static boolean isOutsideCircle(int x, int y, int radius) {
        if ((radius * radius) < (x * x) + (y * y)) {
            return true;
        }
        return false;
    }

    /**
     * Turns a size-by-size row-major bitmap a quarter turn counter-clockwise: source row r becomes
     * column r, read bottom up. For size 2, a b / c d becomes b d / a c. Two calls make a half
     * turn, and three make a clockwise quarter turn.
     */
    private static int[] rotate90(int[] pixels, int size) {
        int[] newPixels = new int[pixels.length];
        int index = 0;

        for(int x = 0; x < size; x++) {
            for(int y = size - 1; y >= 0; y--) {
                newPixels[y * size + x] = pixels[index++];
            }
        }

        return newPixels;
    }

    /**
     * Mirrors across the anti-diagonal: the pixel at row r, column c moves to row size-1-c, column
     * size-1-r. For size 2, a b / c d becomes d b / c a. Top-right and bottom-left quarter discs
     * keep their shape under this flip.
     */
    private static int[] flipAntiDiagonal(int[] pixels, int size) {
        int[] newPixels = new int[pixels.length];
        int index = 0;

        for(int x = size - 1; x >= 0; x--) {
            for(int y = size - 1; y >= 0; y--) {
                newPixels[y * size + x] = pixels[index++];
            }
        }

        return newPixels;
    }

    // Renders one anti-aliased corner of size radius x radius as ARGB pixels
    private static int[] renderCornerPixels(Graphics g, int radius, int orientation, int width, int height,
                                            int strokeSize, int backColor, int frontColor, int transparencyColor,
                                            int startGradient, int endGradient) {
        // Each colour is split into channels by setting it on g, so g is left holding
        // transparencyColor afterwards.
        g.setColor(backColor);
        int backRed = g.getRedComponent();
        int backGreen = g.getGreenComponent();
        int backBlue = g.getBlueComponent();

        g.setColor(frontColor);
        int frontRed = g.getRedComponent();
        int frontGreen = g.getGreenComponent();
        int frontBlue = g.getBlueComponent();

        g.setColor(transparencyColor);
        int transparencyRed = g.getRedComponent();
        int transparencyGreen = g.getGreenComponent();
        int transparencyBlue = g.getBlueComponent();

        int totalRed = backRed;
        int totalGreen = backGreen;
        int totalBlue = backBlue;

        // Cells left at 0 are fully transparent in the ARGB image, and pixels outside the arc keep
        // that value.
        int[][] cornerPixels = new int[radius][radius];

        int row;
        for (row = 0; row < radius; ++row) {
            for (int m = 0; m < radius; ++m) {
                cornerPixels[row][m] = 0;
            }
        }

        for (row = 0; row < radius; ++row) {
            g.setColor(totalRed, totalGreen, totalBlue);
            for (int n = 0; n < radius; ++n) {
                // Coordinates are scaled by 10, so the sample offsets 0, 2 and 5 below are tenths
                // of a pixel. Before any mirroring, the circle is centred on cell (0, 0).
                int pointX = n * 10;
                int pointY = row * 10;
                int scaledRadius = radius * 10;
                int edgeHits = 0;
                int centerHits = 0;
                // With bit 16 the rows are mirrored, which moves the disc centre to the
                // bottom-left. The bitmap then has the shape of a top-right corner, which
                // drawCachedBox draws unturned at the top-right.
                if ((orientation & 16) == 16 && row < radius) {
                    pointY = (radius - 1) * 10 - pointY;
                }

                // Since row < radius, this only fires when height is below 2 * radius - 1, shifting
                // the samples by radius - height cells.
                if ((orientation & 32) == 32 && row > height - radius) {
                    pointY += (radius - height) * 10;
                }

                // Sub-pixel samples outside the arc reduce the coverage
                if (isOutsideCircle(pointX + 2, pointY + 2, scaledRadius)) {
                    edgeHits++;
                }

                if (isOutsideCircle(pointX + 2, pointY + 0, scaledRadius)) {
                    edgeHits++;
                }

                if (isOutsideCircle(pointX + 0, pointY + 2, scaledRadius)) {
                    edgeHits++;
                }

                if (isOutsideCircle(pointX + 0, pointY + 0, scaledRadius)) {
                    edgeHits++;
                }

                // The centre sample weighs 40, against 15 for each of the four samples near the
                // cell's top-left. Coverage therefore measures how much of the cell lies outside
                // the arc, from 0 to 100.
                if (isOutsideCircle(pointX + 5, pointY + 5, scaledRadius)) {
                    centerHits++;
                }

                int coverage;
                // Cells reaching coverage 100 stay transparent. For example, two edge samples
                // outside and the centre inside give 30, so alpha is 255 * 70 / 100 = 178.
                if ((coverage = 15 * edgeHits + 40 * centerHits) < 100) {
                    int alpha = 255 * (100 - coverage) / 100;
                    // -16777216 equals 0xFF000000. In this mode the pixel keeps its row colour and
                    // carries the coverage as transparency.
                    if (transparencyColor == -16777216) {
                        g.setColor(totalRed, totalGreen, totalBlue);
                        cornerPixels[row][n] = g.getColor() + (alpha << 24);
                    } else {
                        // Otherwise the row colour is blended toward transparencyColor in
                        // proportion to coverage.
                        g.setColor((transparencyRed - totalRed) * coverage / 100 + totalRed,
                                (transparencyGreen - totalGreen) * coverage / 100 + totalGreen,
                                (transparencyBlue - totalBlue) * coverage / 100 + totalBlue);
                        // getColor returns 0x00RRGGBB, and subtracting 0x01000000 turns that into
                        // 0xFFRRGGBB, a fully opaque pixel.
                        cornerPixels[row][n] = g.getColor() - 16777216;
                    }
                }
            }
            // The next row's colour is set after the current row is drawn, clamped to 0..255. With
            // startGradient 0 and endGradient 11, row 5 is half way: (4 + 1) / 10. As in
            // drawHorizontalGradient, row endGradient - 1 onward keeps the end colour.
            if (backColor != frontColor && row >= startGradient && row < endGradient - 1 && startGradient != endGradient) {
                totalRed = Math.max(Math.min(backRed + (frontRed - backRed) * (row + 1 - startGradient) / (endGradient - startGradient - 1), 255), 0);
                totalGreen = Math.max(Math.min(backGreen + (frontGreen - backGreen) * (row + 1 - startGradient) / (endGradient - startGradient - 1), 255), 0);
                totalBlue = Math.max(Math.min(backBlue + (frontBlue - backBlue) * (row + 1 - startGradient) / (endGradient - startGradient - 1), 255), 0);
            }
        }

        return flatten(cornerPixels);
    }

    public static void drawCachedBox(Graphics g, int x, int y, int width, int height, int radius, int orientation, int frontColor,
                                     int backColor, int transparencyColor, int strokeSize, int startGradient,
                                     int endGradient, int transitionStrokeSize, int gradientStyle) {
        // x and y are not part of the key, so one cached bitmap serves the same box at any
        // position. gradientStyle is, because each style renders its own bitmaps and mask.
        String key = new StringBuffer().append(width).append(":").append(height).append(":").append(radius).append(":").append(orientation).append(":").append(frontColor).append(":").append(backColor).append(":").append(transparencyColor).append(":").append(strokeSize).append(":").append(startGradient).append(":").append(endGradient).append(":").append(transitionStrokeSize).append(":").append(gradientStyle).toString();
        // startGradient and endGradient are percentages of the inner height here. For example,
        // height 40, strokeSize 2, 25 and 75 give rows 36 * 25 / 100 = 9 and 27.
        int strokeHeightStart = (height - strokeSize * 2) * startGradient / 100;
        int strokeHeightEnd = (height - strokeSize * 2) * endGradient / 100;

        // A linear scan over the 15 keys. A hit draws the whole box and returns, so only a miss
        // reaches the rendering below.
        for (int i = 0; i < cacheKeys.length; ++i) {
            if (cacheKeys[i] != null && key.equals(cacheKeys[i])) {
                int[] pixels = cachePixels[i];
                int[] pixelsTransparency = cacheMasks[i];
                // For a row gradient the fill is inset by the stroke. radius - strokeSize is
                // passed so that rows near a rounded edge are shortened by that amount.
                if (frontColor != backColor && gradientStyle == AppConfig.horizontalGradient) {
                    drawHorizontalGradient(g, x + strokeSize, y + strokeSize, width - strokeSize * 2, height - strokeSize * 2, frontColor, backColor, radius - strokeSize, orientation, 0, strokeHeightStart, strokeHeightEnd);
                    int[] pixelsGradient;
                    // The top corners use the cached top-right bitmap as it is, then its
                    // left-right mirror.
                    if ((orientation & 16) == 16) {
                        // Anchor 20 is Graphics.TOP | LEFT. The anchors 24, 36 and 40 below are
                        // TOP | RIGHT, BOTTOM | LEFT and BOTTOM | RIGHT.
                        g.drawImage(Image.createRGBImage(pixels, radius, radius, true), x + width - radius, y, 20);
                        // flipAntiDiagonal followed by rotate90 mirrors left-right, giving the top-left
                        // corner.
                        pixelsGradient = flipAntiDiagonal(pixels, radius);
                        pixels = rotate90(pixelsGradient, radius);
                        g.drawImage(Image.createRGBImage(pixels, radius, radius, true), x, y, 20);
                    } else {
                        pixelsGradient = flipAntiDiagonal(pixels, radius);
                        pixels = rotate90(pixelsGradient, radius);
                    }

                    // Two quarter turns rotate the reversed-colour bitmap into a bottom-left
                    // corner, and its mirror gives the bottom-right. The mask's gradient rows were
                    // mirrored when it was rendered, so the half turn lines them up with the
                    // bottom of the fill.
                    if ((orientation & 32) == 32) {
                        pixelsGradient = rotate90(pixelsTransparency, radius);
                        pixelsTransparency = rotate90(pixelsGradient, radius);
                        g.drawImage(Image.createRGBImage(pixelsTransparency, radius, radius, true), x, y + height - radius, 20);
                        pixelsGradient = flipAntiDiagonal(pixelsTransparency, radius);
                        pixelsTransparency = rotate90(pixelsGradient, radius);
                        g.drawImage(Image.createRGBImage(pixelsTransparency, radius, radius, true), x + width - radius, y + height - radius, 20);
                    }
                } else if (frontColor != backColor && gradientStyle == AppConfig.verticalGradient) {
                    // The column gradient runs from frontColor to backColor, left to right. height
                    // - 1 is passed because each column is drawn through y + height inclusive.
                    drawVerticalGradient(g, x, y, width, height - 1, frontColor, backColor, radius, orientation);
                    // A counter-clockwise quarter turn makes the top-right bitmap a top-left one.
                    int[] pixelsGradient = rotate90(pixels, radius);
                    pixels = pixelsGradient;
                    if ((orientation & 16) == 16) {
                        g.drawImage(Image.createRGBImage(pixels, radius, radius, true), x, y, 20);
                    }

                    if ((orientation & 32) == 32) {
                        // A mirror followed by a half turn produces the bottom-left corner from
                        // the top-left bitmap.
                        pixelsGradient = flipAntiDiagonal(pixels, radius);
                        pixels = rotate90(pixelsGradient, radius);
                        pixelsGradient = rotate90(pixels, radius);
                        pixels = rotate90(pixelsGradient, radius);
                        g.drawImage(Image.createRGBImage(pixels, radius, radius, true), x, y + height, 36);
                        // Three counter-clockwise quarter turns equal one clockwise turn, which
                        // makes the top-right mask a bottom-right corner. The else branch does the
                        // same turn without drawing, so the step below starts from that bitmap in
                        // both cases.
                        pixelsGradient = rotate90(pixelsTransparency, radius);
                        pixelsTransparency = rotate90(pixelsGradient, radius);
                        pixelsTransparency = rotate90(pixelsTransparency, radius);
                        g.drawImage(Image.createRGBImage(pixelsTransparency, radius, radius, true), x + width, y + height, 40);
                    } else {
                        pixelsGradient = rotate90(pixelsTransparency, radius);
                        pixelsTransparency = rotate90(pixelsGradient, radius);
                        pixelsTransparency = rotate90(pixelsTransparency, radius);
                    }

                    if ((orientation & 16) == 16) {
                        // A mirror and a half turn move the bottom-right mask to the top-right
                        // corner.
                        pixelsGradient = flipAntiDiagonal(pixelsTransparency, radius);
                        pixelsTransparency = rotate90(pixelsGradient, radius);
                        pixelsGradient = rotate90(pixelsTransparency, radius);
                        pixelsTransparency = rotate90(pixelsGradient, radius);
                        g.drawImage(Image.createRGBImage(pixelsTransparency, radius, radius, true), x + width, y, 24);
                    }
                } else {
                    // The plain fill is two overlapping rectangles forming a cross. The first
                    // spans the full height between the corner columns, the second the full width
                    // between the rounded rows, and the corner bitmaps cover the notches left
                    // between them.
                    g.setColor(frontColor);
                    int yLinesBase = y;
                    int hLinesBase = height;
                    if ((orientation & 16) == 16) {
                        yLinesBase += radius;
                        hLinesBase -= radius;
                    }

                    if ((orientation & 32) == 32) {
                        hLinesBase -= radius;
                    }

                    g.fillRect(x + radius, y, width - radius * 2, height);
                    g.fillRect(x, yLinesBase, width, hLinesBase);
                    int[] pixelsGradient;
                    if ((orientation & 16) == 16) {
                        // The top-right bitmap goes on unturned and its mirror at the top-left. A
                        // further counter-clockwise turn then leaves a bottom-left bitmap, and the
                        // else branch reaches the same shape with a half turn.
                        g.drawImage(Image.createRGBImage(pixels, radius, radius, true), x + width, y, 24);
                        pixelsGradient = flipAntiDiagonal(pixels, radius);
                        pixels = rotate90(pixelsGradient, radius);
                        g.drawImage(Image.createRGBImage(pixels, radius, radius, true), x, y, 20);
                        pixelsGradient = rotate90(pixels, radius);
                        pixels = pixelsGradient;
                    } else {
                        pixelsGradient = rotate90(pixels, radius);
                        pixels = rotate90(pixelsGradient, radius);
                    }

                    if ((orientation & 32) == 32) {
                        // The bottom-left corner lies on the anti-diagonal, so this flip keeps its
                        // shape. A quarter turn then gives the bottom-right corner.
                        pixelsGradient = flipAntiDiagonal(pixels, radius);
                        pixels = pixelsGradient;
                        g.drawImage(Image.createRGBImage(pixels, radius, radius, true), x, y + height, 36);
                        pixelsGradient = rotate90(pixels, radius);
                        pixels = pixelsGradient;
                        g.drawImage(Image.createRGBImage(pixels, radius, radius, true), x + width, y + height, 40);
                    }
                }

                // width and height drop by one because drawLine includes both end points. The
                // outermost lines then fall on the last column and row of the original size.
                if (strokeSize > 0) {
                    --width;
                    --height;
                    int yLinesBase;
                    int hLinesBase;
                    // yLinesBase and hLinesBase are the start and end y of the side lines, pulled
                    // in by radius at each rounded edge.
                    if ((orientation & 16) == 16) {
                        yLinesBase = y + radius;
                    } else {
                        yLinesBase = y;
                    }

                    if ((orientation & 32) == 32) {
                        hLinesBase = y + height - radius;
                    } else {
                        hLinesBase = y + height;
                    }

                    // Ring j lies j pixels in from each edge. On rounded edges the top and bottom
                    // lines skip the corner span, because the corner bitmaps already carry the
                    // stroke colour there.
                    for (int j = 0; j < strokeSize; ++j) {
                        g.setColor(transparencyColor);
                        if ((orientation & 16) == 16) {
                            g.drawLine(x + radius, y + j, x + width - radius, y + j);
                        } else {
                            g.drawLine(x, y + j, x + width, y + j);
                        }

                        if ((orientation & 32) == 32) {
                            g.drawLine(x + radius, y + height - j, x + width - radius, y + height - j);
                        } else {
                            g.drawLine(x, y + height - j, x + width, y + height - j);
                        }

                        g.drawLine(x + j, yLinesBase, x + j, hLinesBase);
                        g.drawLine(x + width - j, yLinesBase, x + width - j, hLinesBase);
                    }
                }
                return;
            }
        }
        // Square boxes are not cached. The fill is sized to meet the stroke exactly, since
        // drawRect covers width + 1 pixels. For example, with width 10 and strokeSize 2 the rings
        // take columns 0, 1, 9 and 10, and the fill takes columns 2 to 8, which is 10 - 4 + 1 = 7.
        if (radius == 0) {
            drawSolidBox(g, x + strokeSize, y + strokeSize, width - strokeSize * 2 + 1, height - strokeSize * 2 + 1, frontColor, backColor);
            if (strokeSize > 0) {
                g.setColor(transparencyColor);

                for (int j = 0; j < strokeSize; ++j) {
                    g.drawRect(x + j, y + j, width - (j << 1), height - (j << 1));
                }
            }

        } else {
            int[] cornerPixels = null;
            int[] cornerMasks = null;
            // Without a stroke, the corners are rendered in alpha mode instead of being blended
            // toward a stroke colour. The recursive call at the end passes this replaced value,
            // and its key is built from it.
            if (strokeSize == 0) {
                transparencyColor = -16777216;
            }

            // Each corner starts as a full-radius quarter disc in the stroke colour, with the
            // smaller fill corner pasted over it. This leaves a strokeSize band of stroke colour
            // along the arc.
            if (frontColor != backColor && gradientStyle == AppConfig.horizontalGradient) {
                int[] strokePixels = renderCornerPixels(g, radius, 48, width, height, strokeSize, transparencyColor, transparencyColor, -16777216, 0, 100);
                cornerPixels = renderCornerPixels(g, radius - strokeSize, 48, width, height, strokeSize, frontColor, backColor, transparencyColor, strokeHeightStart, strokeHeightEnd);
                cornerPixels = overlayPixels(cornerPixels, radius - strokeSize, strokePixels, radius, 0, strokeSize);
                strokePixels = renderCornerPixels(g, radius, 48, width, height, strokeSize, transparencyColor, transparencyColor, -16777216, 0, 100);
                // The mask swaps the two colours and mirrors the gradient rows within the inner
                // height. For example, with inner height 36 and gradient rows 0 to 18, the mask
                // runs from backColor over rows 18 to 36.
                cornerMasks = renderCornerPixels(g, radius - strokeSize, 48, width, height - strokeSize * 2, strokeSize, backColor, frontColor, transparencyColor, height - strokeSize * 2 - strokeHeightEnd, height - strokeSize * 2 - strokeHeightStart);
                cornerMasks = overlayPixels(cornerMasks, radius - strokeSize, strokePixels, radius, 0, strokeSize);
            } else if (frontColor != backColor && gradientStyle == AppConfig.verticalGradient) {
                // Column gradients pass width as the height and 0 and 100 as the row range. The
                // corner and its mask differ only in the order of the two colours.
                int[] strokePixels = renderCornerPixels(g, radius, 48, width, width, strokeSize, transparencyColor, transparencyColor, -16777216, 0, 100);
                cornerPixels = renderCornerPixels(g, radius - strokeSize, 48, width, width, strokeSize, frontColor, backColor, transparencyColor, 0, 100);
                cornerPixels = overlayPixels(cornerPixels, radius - strokeSize, strokePixels, radius, 0, strokeSize);
                strokePixels = renderCornerPixels(g, radius, 48, width, width, strokeSize, transparencyColor, transparencyColor, -16777216, 0, 100);
                cornerMasks = renderCornerPixels(g, radius - strokeSize, 48, width, width, strokeSize, backColor, frontColor, transparencyColor, 0, 100);
                cornerMasks = overlayPixels(cornerMasks, radius - strokeSize, strokePixels, radius, 0, strokeSize);
            } else {
                int[] strokePixels = renderCornerPixels(g, radius, 48, width, height, strokeSize, transparencyColor, transparencyColor, -16777216, 0, 100);
                cornerPixels = renderCornerPixels(g, radius - strokeSize, 48, width, height, strokeSize, frontColor, backColor, transparencyColor, strokeHeightStart, strokeHeightEnd);
                cornerPixels = overlayPixels(cornerPixels, radius - strokeSize, strokePixels, radius, 0, strokeSize);
            }

            // First free slot, or the last one when the cache is full
            int slot;
            // Entries are never cleared. Once all 15 slots are taken, slots 0 to 13 keep their
            // boxes and every later miss overwrites slot 14.
            for (slot = 0; cacheKeys[slot] != null && slot + 1 < cacheKeys.length; ++slot) {
            }

            cacheKeys[slot] = key;
            cachePixels[slot] = cornerPixels;
            cacheMasks[slot] = cornerMasks;
            // The second call looks the box up again and, on a hit, draws it from the cache.
            drawCachedBox(g, x, y, width, height, radius, orientation, frontColor, backColor, transparencyColor, strokeSize, startGradient, endGradient, transitionStrokeSize, gradientStyle);
        }
    }

    /**
     * Copies the rows in order into one row-major array whose size comes from the first row. Every
     * row must be as long as the first, and there must be at least one row.
     */
    private static int[] flatten(int[][] multiDimensionalArray) {
        int[] arr = new int[multiDimensionalArray.length * multiDimensionalArray[0].length];
        int index = 0;
        for(int outer = 0; outer < multiDimensionalArray.length; outer++) {
            for(int inner = 0; inner < multiDimensionalArray[outer].length; inner++) {
                arr[index++] = multiDimensionalArray[outer][inner];
            }
        }

        return arr;
    }

    /**
     * Splits a row-major array into rows of maxInnerSize, dropping any trailing partial row. For
     * the square bitmaps here the result is size by size.
     */
    private static int[][] toMatrix(int[] array, int maxInnerSize) {
        int[][] matrix = new int[array.length / maxInnerSize][maxInnerSize];
        int arrIndex = 0;

        for(int i = 0; i < matrix.length; i++) {
            for(int j = 0; j < matrix[i].length; j++) {
                if(arrIndex < array.length) {
                    matrix[i][j] = array[arrIndex++];
                }
            }
        }

        return matrix;
    }

    // Copies the non-transparent pixels of original onto transparency at (startX, startY)
    private static int[] overlayPixels(int[] original, int originalSize, int[] transparency, int transparencySize, int startX, int startY) {
        int x = 0;
        int y = 0;
        int[][] originalArr = toMatrix(original, originalSize);
        int[][] transparencyArr = toMatrix(transparency, transparencySize);

        for(y = startY; y < originalArr.length + startY; y++) {
            for(x = startX; x < originalArr[y - startY].length + startX; x++) {
                if (!isTransparent(originalArr[y - startY][x - startX])) {
                    transparencyArr[y][x] = originalArr[y - startY][x - startX];
                }
            }
        }

        return flatten(transparencyArr);
    }

    /**
     * Only an alpha byte of 0 counts as transparent. A partly transparent edge pixel of the fill
     * therefore still replaces the stroke pixel beneath it.
     */
    private static boolean isTransparent(int color) {
        if ((color & -16777216) != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fills rows top to bottom, insetting rows within strokeSize of a rounded edge. The colour
     * moves from colorFrom to colorTo over rows startGradient to endGradient - 1. With 10 and 21, row 11
     * is 10% along and row 20 onward is colorTo.
     */
    public static void drawHorizontalGradient(Graphics g, int x, int y, int width, int height,
                                              int colorFrom, int colorTo, int strokeSize,
                                              int orientation, int rowSkip, int startGradient, int endGradient) {

        // drawLine includes both ends, so after this decrement each full-width line covers exactly
        // width pixels.
        width--;
        g.setColor(colorFrom);
        int colorRedFrom = g.getRedComponent();
        int colorGreenFrom = g.getGreenComponent();
        int colorBlueFrom = g.getBlueComponent();
        g.setColor(colorTo);
        int colorRedTo = g.getRedComponent();
        int colorGreenTo = g.getGreenComponent();
        int colorBlueTo = g.getBlueComponent();

        int tmpRed = colorRedFrom;
        int tmpGreen = colorGreenFrom;
        int tmpBlue = colorBlueFrom;
        // A rowSkip of n draws every (n+1)th row, while the colour still advances on every row. A
        // value of 0 or less draws all rows.
        if(rowSkip <= 0) {
            rowSkip = 1;
        } else {
            rowSkip++;
        }

        for (int i = 0; i < height; i++) {
            g.setColor(tmpRed, tmpGreen, tmpBlue);
            if (i % rowSkip == 0) {
                // Rows within strokeSize of a rounded top (bit 16) or bottom (bit 32) are inset by
                // strokeSize on both sides. drawCachedBox passes radius - strokeSize here, so
                // these rows stay inside the corner bitmaps.
                if ((i < strokeSize && (orientation & 16) == 16) || (i > height - strokeSize && (orientation & 32) == 32)) {
                    g.drawLine(x + strokeSize, y + i, x + width - strokeSize, y + i);
                } else {
                    g.drawLine(x, y + i, x + width, y + i);
                }
            }

            // Rows before startGradient keep colorFrom, and each channel is clamped to 0..255.
            if (colorFrom != colorTo && i >= startGradient && i < endGradient - 1 && startGradient != endGradient) {
                tmpRed = Math.max(Math.min(colorRedFrom + (colorRedTo - colorRedFrom) * (i + 1 - startGradient) / (endGradient - startGradient - 1), 255), 0);
                tmpGreen = Math.max(Math.min(colorGreenFrom + (colorGreenTo - colorGreenFrom) * (i + 1 - startGradient) / (endGradient - startGradient - 1), 255), 0);
                tmpBlue = Math.max(Math.min(colorBlueFrom + (colorBlueTo - colorBlueFrom) * (i + 1 - startGradient) / (endGradient - startGradient - 1), 255), 0);
            }
        }

    }

    /**
     * Fills one vertical line per column, with the colour moving linearly from colorFrom at column
     * 0 to colorTo at column width - 1. width must be at least 2 because width - 1 is the divisor.
     * Each line runs from y to y + height inclusive.
     */
    private static void drawVerticalGradient(Graphics g, int x, int y, int width, int height, int colorFrom, int colorTo, int strokeSize, int orientation) {
        g.setColor(colorFrom);
        startRed = g.getRedComponent();
        startGreen = g.getGreenComponent();
        startBlue = g.getBlueComponent();
        g.setColor(colorTo);
        endRed = g.getRedComponent();
        endGreen = g.getGreenComponent();
        endBlue = g.getBlueComponent();
        curRed = startRed;
        curGreen = startGreen;
        curBlue = startBlue;
        int yLinesBase = y;
        int hLinesBase = height;
        if ((orientation & 16) == 16) {
            yLinesBase = y + strokeSize;
        }

        if ((orientation & 32) == 32) {
            hLinesBase = height - strokeSize;
        }

        for (int i = 0; i < width; i++) {
            g.setColor(curRed, curGreen, curBlue);
            // Columns within strokeSize of either side are shortened at a rounded top or bottom.
            // drawCachedBox passes the full radius here.
            if (strokeSize > 0 && (i < strokeSize || i > width - strokeSize)) {
                g.drawLine(x + i, yLinesBase, x + i, y + hLinesBase);
            } else {
                g.drawLine(x + i, y, x + i, y + height);
            }

            // No clamping is needed, because the factor reaches exactly 1 after column width - 2.
            // The value computed after the last column is never drawn.
            curRed = startRed + (endRed - startRed) * (i + 1) / (width - 1);
            curGreen = startGreen + (endGreen - startGreen) * (i + 1) / (width - 1);
            curBlue = startBlue + (endBlue - startBlue) * (i + 1) / (width - 1);
        }
    }

    /**
     * Fills every row, moving from colorFrom on row 0 to colorTo on the last row because
     * endGradient is height. Equal colours give a flat fill, and nothing is inset because
     * orientation and strokeSize are 0.
     */
    private static void drawSolidBox(Graphics g, int x, int y, int width, int height, int colorFrom, int colorTo) {
        drawHorizontalGradient(g, x, y, width, height, colorFrom, colorTo, 0, 0, 0, 0, height);
    }
}
