/*
 * An immutable pair of int width and height with value equality, so two instances with the same
 * numbers are equal and hash alike.
 */
package app.speedtest.model;

public final class AdDimen {
    private final int width;
    public final int getWidth() {
        return this.width;
    }
    private final int height;
    public final int getHeight() {
        return this.height;
    }

    public AdDimen(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String toString() {
        return "AdDimen(width=" + this.width + ", height=" + this.height + ")";
    }

    public int hashCode() {
        int result = Integer.hashCode(this.width);
        // Example: width 320 and height 50 give 320 * 31 + 50 = 9970.
        return result * 31 + Integer.hashCode(this.height);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AdDimen)) {
            return false;
        } else {
            AdDimen other = (AdDimen)obj;
            if (this.width != other.width) {
                return false;
            } else {
                return this.height == other.height;
            }
        }
    }
}
