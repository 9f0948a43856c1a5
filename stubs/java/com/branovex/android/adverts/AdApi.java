// Stand-in for the third-party player SDK (its runtime can't be had here): the user actions on the
// ad that is playing.
package com.branovex.android.adverts;

public interface AdApi {

    void skipAd();

    void clickthrough();
}
