/*
 * Callback to save a screenshot in a mode chosen by the caller.
 */
package ua.garsarex.remembery.interfaces;

public interface ISaveScreenshot {
    public void saveScreenshot(int mode);
}
