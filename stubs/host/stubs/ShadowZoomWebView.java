/*
 * Stand-in for the device WebView's zoom controls. A device's WebView answers a View to
 * getZoomControls() while zoom is supported; Robolectric's answers null, and garrovan adds what it
 * gets to its content frame. Named in src/test/resources/robolectric.properties.
 */
package stubs;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Gives a new View even with zoom off, where a device WebView gives null.
 */
@Implements(WebView.class)
public class ShadowZoomWebView extends ShadowWebView {
	@Implementation
	protected View getZoomControls() {
		return new View(RuntimeEnvironment.getApplication());
	}
}
