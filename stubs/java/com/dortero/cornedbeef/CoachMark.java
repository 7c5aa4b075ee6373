// Stand-in for the cornedbeef coach-mark library's base type (not served here): what the app shows and dismisses.
package com.dortero.cornedbeef;

public abstract class CoachMark {

    public abstract void show();

    public abstract void dismiss();
}
