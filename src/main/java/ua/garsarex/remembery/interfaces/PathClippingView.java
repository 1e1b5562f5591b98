/*
 * Lets a view receive a Path and clip its drawing to it.
 */
package ua.garsarex.remembery.interfaces;

import android.graphics.Path;

public interface PathClippingView
{
    void setClipPath(Path path);
}
