/*
 * Robolectric tests for NetworkConfiguration. They cover per-request-type timeouts and retries set
 * through its Builder, a Parcel round trip that must keep every field, and equals/hashCode
 * agreement between a default-constructed and a default-built configuration. The timeouts helper
 * reads a getter for five request types and joins the results into one space-separated string, so
 * a single assertion checks a whole row.
 */
package com.branovex.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkConfigurationTest {

    /**
     * Request-type codes that timeouts() passes to the configuration's getters, in the order the
     * expected strings list them.
     */
    private static final int MANIFEST = 0, SEGMENT = 1, DRM = 3, DASH_CALLBACK = 5, IPTV = 6;

    @Test
    public void theBuilderSetsTimeoutsAndRetriesByRequestType() {
        RetryConfiguration retries = new RetryConfiguration(5, 250);
        NetworkConfiguration configuration = new NetworkConfiguration.Builder().connectionTimeoutMs(1000)
                .manifestReadTimeoutMs(2000).segmentsReadTimeoutMs(3000).drmConnectionTimeoutMs(4000)
                .drmReadTimeoutMs(5000).dashCallbackConnectionTimeoutMs(6000).dashCallbackReadTimeoutMs(7000)
                .iptvReadTimeoutMs(8000).segmentsCallTimeoutMs(9000).retryConfiguration(retries).get();

        // connectionTimeoutMs(1000) gives 1000 to manifest, segment and IPTV requests, while DRM
        // and dash callback take their own settings (4000 and 6000).
        assertEquals("1000 1000 4000 6000 1000", timeouts(configuration::connectionTimeoutMs));
        assertEquals("2000 3000 5000 7000 8000", timeouts(configuration::readTimeoutMs));
        // Only segments have a call timeout here; -1 is what the other types report when no call
        // timeout is set.
        assertEquals("-1 9000 -1 -1 -1", timeouts(configuration::callTimeoutMs));
        // retryConfiguration covers manifest and segment requests, while DRM keeps the no-retries
        // default.
        assertEquals(retries, configuration.manifestRetryConfiguration);
        assertEquals(retries, configuration.segmentsRetryConfiguration);
        assertEquals(RetryConfiguration.DEFAULT_NO_RETRIES_CONFIGURATION, configuration.drmRetryConfiguration);
    }

    @Test
    public void aParcelRoundTripKeepsEveryField() {
        NetworkConfiguration configuration = new NetworkConfiguration.Builder().segmentsConnectionTimeoutMs(1)
                .manifestConnectionTimeoutMs(2).drmConnectionTimeoutMs(3).dashCallbackConnectionTimeoutMs(4)
                .segmentsReadTimeoutMs(5).manifestReadTimeoutMs(6).drmReadTimeoutMs(7).iptvReadTimeoutMs(8)
                .dashCallbackReadTimeoutMs(9).drmAcquisitionTimeoutMs(10).drainConnectionTimeoutMs(11)
                .segmentsCallTimeoutMs(12).segmentsRetryConfiguration(new RetryConfiguration(1, 10))
                .manifestRetryConfiguration(new RetryConfiguration(2, 20)).drmRetryConfiguration(new RetryConfiguration(3, 30))
                .provisioningRetryConfiguration(new RetryConfiguration(4, 40)).get();
        Parcel parcel = Parcel.obtain();
        configuration.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first field written.
        parcel.setDataPosition(0);
        NetworkConfiguration copy = NetworkConfiguration.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Comparing toString first gives a readable per-field difference if the round trip loses a
        // field.
        assertEquals(configuration.toString(), copy.toString());
        assertEquals(configuration, copy);
    }

    @Test
    public void equalConfigurationsHaveEqualHashCodes() {
        NetworkConfiguration defaults = new NetworkConfiguration();
        NetworkConfiguration built = new NetworkConfiguration.Builder().get();

        assertEquals(defaults, built);
        assertEquals(defaults.hashCode(), built.hashCode());
        // Builder(defaults) starts from an existing configuration; changing one field must make
        // the two unequal.
        assertNotEquals(defaults, new NetworkConfiguration.Builder(defaults).drainConnectionTimeoutMs(50).get());
    }

    private interface Timeout {
        int forType(int type);
    }

    private static String timeouts(Timeout timeout) {
        return timeout.forType(MANIFEST) + " " + timeout.forType(SEGMENT) + " " + timeout.forType(DRM) + " "
                + timeout.forType(DASH_CALLBACK) + " " + timeout.forType(IPTV);
    }
}
