/*
 * Wraps an android.util.Size as an ad width and height, with fixed constants built through the
 * private constructor. Getters, equals, hashCode and toString all delegate to the wrapped Size, so
 * two instances with equal width and height are equal and hash alike.
 */
package app.dedup;

import android.util.Size;

@Deprecated
public final class AdSize
{

    private AdSize(int width, int height, String format)
    {
        this(new Size(width, height));
    }

    /**
     * Keeps the given Size reference as is; with null, the getters, equals, hashCode and toString
     * all throw NullPointerException.
     */
    public AdSize(Size dimensions)
    {
        this.dimensions = dimensions;
    }

    public int getHeight()
    {
        return dimensions.getHeight();
    }

    public int getWidth()
    {
        return dimensions.getWidth();
    }

    @Override
    public boolean equals(Object other)
    {
        // instanceof is false for null, so equals(null) returns false.
        if(!(other instanceof AdSize))
        {
            return false;
        } else
        {
            AdSize adsize = (AdSize)other;
            // Delegates to Size.equals, consistent with hashCode below.
            return dimensions.equals(adsize.dimensions);
        }
    }

    @Override
    public int hashCode()
    {
        return dimensions.hashCode();
    }

    @Override
    public String toString()
    {
        return dimensions.toString();
    }

    private final Size dimensions;
    public static final AdSize FLUID = new AdSize(-1, -2, "mb");
    public static final AdSize BANNER = new AdSize(320, 50, "mb");
    public static final AdSize LARGE_RECTANGLE = new AdSize(300, 250, "as");
    public static final AdSize FULL_BANNER = new AdSize(468, 60, "as");
    public static final AdSize LEADERBOARD = new AdSize(728, 90, "as");
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600, "as");
}
