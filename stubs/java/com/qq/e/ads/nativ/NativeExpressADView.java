/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e): a native ad's view. The stand-in loader never
 * makes one, since it has no ad.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;

public class NativeExpressADView extends View {
	NativeExpressADView(Context context) {
		super(context);
	}

	public void render() {
	}

	public void destroy() {
	}
}
