/*
 * Keeps a movable box in world coordinates with a screen origin for converting points onto the
 * screen. Moves are clamped to an area starting at movementMinX and movementMinY whose size is
 * movementMaxX by movementMaxY. placeAndCheck builds a second rectangle from an anchored point and
 * tests it against the sprite's own box.
 */
package unnamed;

public final class Sprite {

    public int screenX;
    public int screenY;
    public int x;
    public int y;
    public int width;
    public int height;
    public int movementMinX;
    public int movementMinY;
    public int movementMaxX;
    public int movementMaxY;
    public SpriteRenderer frame;
    public int left;
    public int right;
    public int top;
    public int bottom;

    public final int toScreenX(int worldX) {
        // For example, with x = 100 and screenX = 40, world x 130 maps to screen x 70.
        return worldX - x + screenX;
    }

    public final int toScreenY(int worldY) {
        return worldY - y + screenY;
    }

    public final void setSize(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
    }

    public final void setPosition(int newX, int newY) {
        x = newX;
        y = newY;
        // Moving by zero runs the clamp, so a new position outside the bounds set earlier snaps
        // inside them.
        move(0, 0);
    }

    public final void setScreenOrigin(int newScreenX, int newScreenY) {
        screenX = newScreenX;
        screenY = newScreenY;
    }

    // maxX、maxY 为可移动区域的宽和高
    public final void setBounds(int minX, int minY, int maxX, int maxY) {
        movementMinX = minX;
        movementMinY = minY;
        movementMaxX = maxX;
        movementMaxY = maxY;
    }
    
    /**
     * 区域赋值
     */
    private void setRect(int left, int top, int w, int h) {
        this.left = left;
        this.right = left + w;
        this.top = top;
        this.bottom = top + h;
    }

    public final boolean placeAndCheck(int x, int y, int width, int height, int anchor) {
        // Anchors 0 to 3 treat the point as the top-left, bottom-left, top-right or bottom-right
        // corner. Anchors 4 to 7 do the same with width and height swapped. For example, anchor 3
        // with (100, 50, 10, 20) gives left 90, top 30, right 100, bottom 50. Any other anchor
        // keeps the previous rectangle.
        switch (anchor) {
            case 0:
                setRect(x, y, width, height);
                break;

            case 1:
                setRect(x, y - height, width, height);
                break;

            case 2:
                setRect(x - width, y, width, height);
                break;

            case 3:
                setRect(x - width, y - height, width, height);
                break;

            case 4:
                setRect(x, y, height, width);
                break;

            case 5:
                setRect(x - height, y, height, width);
                break;

            case 6:
                setRect(x, y - width, height, width);
                break;

            case 7:
                setRect(x - height, y - width, height, width);
                break;
        }

        return CollisionUtil.intersects(left, top, right, bottom, this.x, this.y, this.x + this.width, this.y + this.height);
    }

    public final void move(int offsetX, int offsetY) {
        // Clamping compares the start of the box to the minimum and its far edge to minimum plus
        // extent. For example, with min 0, extent 240, width 20, x 215 and offset 10, the far edge
        // is 245, so x becomes 220.
        if (x + offsetX <= movementMinX) {
            x = movementMinX;
        }
        else if (x + offsetX + width >= movementMinX + movementMaxX) {
            x = movementMinX + movementMaxX - width;
        }
        else {
            x += offsetX;
        }
        
        if (y + offsetY <= movementMinY) {
            y = movementMinY;
        }
        else if (y + offsetY + height >= movementMinY + movementMaxY) {
            y = movementMinY + movementMaxY - height;
        }
        else {
            y += offsetY;
        }
    }
}
