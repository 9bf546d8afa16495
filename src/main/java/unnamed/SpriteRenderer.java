/*
 * Draws images and image regions on a MIDP Graphics. Some methods first test world bounds against
 * a viewport rectangle and convert coordinates through it. graphics must be set before any call,
 * and viewport before the IfVisible methods.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer {

    public Sprite viewport;
    public Graphics graphics;

    // Shifts the position so the transformed region keeps its top-left corner at (x, y).
    public final void drawTransformed(Image image, int imgX1, int imgY1,
            int imgX2, int imgY2, int transform, int x, int y) {
        // imgX2 and imgY2 go to drawRegion as the region's width and height, with a TOP | LEFT
        // anchor (20). Transforms 4 to 7 rotate by 90 degrees and swap the drawn width and height,
        // so imgY2 shifts x and imgX2 shifts y. Example: a 16 by 24 region with transform 5 at x
        // 100 is drawn from x 76.
        switch (transform) {
            case 0:
                graphics.drawRegion(image, imgX1, imgY1, imgX2,
                        imgY2, transform, x, y, 20);
                break;
            case 1:
                graphics.drawRegion(image, imgX1, imgY1, imgX2,
                        imgY2, transform, x, y - imgY2, 20);
                break;
            case 2:
                graphics.drawRegion(image, imgX1, imgY1, imgX2,
                        imgY2, transform, x - imgX2, y, 20);
                break;
            case 3:
                graphics.drawRegion(image, imgX1, imgY1, imgX2,
                        imgY2, transform, x - imgX2,
                        y - imgY2, 20);
                break;
            case 4:
                graphics.drawRegion(image, imgX1, imgY1, imgX2,
                        imgY2, transform, x, y, 20);
                break;
            case 5:
                graphics.drawRegion(image, imgX1, imgY1, imgX2,
                        imgY2, transform, x - imgY2, y, 20);
                break;
            case 6:
                graphics.drawRegion(image, imgX1, imgY1, imgX2,
                        imgY2, transform, x,
                        y - imgX2, 20);
                break;
            case 7:
                graphics.drawRegion(image, imgX1, imgY1, imgX2,
                        imgY2, transform, x - imgY2,
                        y - imgX2, 20);
                break;
        }
    }

    public final void drawImageRotated(Image image, int x, int y,
            int transform, int anchor) {
        // TRANS_NONE uses plain drawImage; other transforms draw the whole image as a region.
        if (transform == 0) {
            graphics.drawImage(image, x, y, anchor);
            return;
        }
        graphics.drawRegion(image, 0, 0, image.getWidth(),
                image.getHeight(), transform, x, y, anchor);
    }

    // Draws the region only when its world bounds overlap the viewport.
    public final void drawSpriteIfVisible(Image image, int imgX1, int imgY1,
            int imgX2, int imgY2, int transform, int x, int y, int anchor) {
        boolean isVisible;
        // For transforms below 4 the tested box is width by height from (x, y). Rotated transforms
        // swap the two sizes.
        if (transform < 4) {
            if (CollisionUtil.intersects(x, y,
                    x + imgX2, y + imgY2, viewport.x, viewport.y,
                    viewport.x + viewport.width, viewport.y
                            + viewport.height)) {
                isVisible = true;
            } else {
                isVisible = false;
            }

        } else {
            // Anchor 10 is RIGHT | VCENTER, so the box runs left of x and straddles y by half the
            // height.
            if (transform == 5
                    && anchor == 10) {
                if (CollisionUtil.intersects(x - imgX2,
                        y - (imgY2 >> 1), x,
                        y + (imgY2 >> 1), viewport.x, viewport.y,
                        viewport.x + viewport.width, viewport.y
                                + viewport.height)) {
                    isVisible = true;
                } else {
                    isVisible = false;
                }
            } else if (CollisionUtil.intersects(x, y,
                    x + imgY2, y + imgX2, viewport.x, viewport.y,
                    viewport.x + viewport.width, viewport.y
                            + viewport.height)) {
                isVisible = true;
            } else {
                isVisible = false;
            }
        }
        if (isVisible) {
            // Culling uses world coordinates, while the draw position goes through
            // viewport.toScreenX and toScreenY.
            graphics.drawRegion(image, imgX1, imgY1, imgX2,
                    imgY2, transform, viewport.toScreenX(x),
                    viewport.toScreenY(y), anchor);
        }
    }

    // Draws the whole image only when its world bounds overlap the viewport.
    public final void drawImageIfVisible(Image image, int x, int y,
            int transform, int anchor) {
        boolean isVisible;
        if (transform < 4) {
            if (CollisionUtil.intersects(x, y, x + image.getWidth(), y + image.getHeight(), viewport.x, viewport.y, viewport.x + viewport.width, viewport.y + viewport.height)) {
                isVisible = true;
            } else {
                isVisible = false;
            }
        } else if (transform == 5 && anchor == 10) {
            if (CollisionUtil.intersects(x - image.getWidth(), y - (image.getHeight() >> 1), x, y + (image.getHeight() >> 1), viewport.x, viewport.y, viewport.x + viewport.width, viewport.y + viewport.height)) {
                isVisible = true;
            } else {
                isVisible = false;
            }
        } else if (CollisionUtil.intersects(x, y, x + image.getHeight(), y + image.getWidth(), viewport.x, viewport.y, viewport.x + viewport.width, viewport.y + viewport.height)) {
            isVisible = true;
        } else {
            isVisible = false;
        }
        // Drawing goes through drawImageRotated, so the transform-0 case still uses drawImage.
        if (isVisible) {
            drawImageRotated(image, viewport.toScreenX(x),
                    viewport.toScreenY(y), transform, anchor);
        }
    }
}
