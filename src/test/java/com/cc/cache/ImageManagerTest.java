package com.cc.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norveza.AppTestBase;

import org.junit.Test;

import stubserver.StubServer;

public class ImageManagerTest extends AppTestBase {

	private static Bitmap shown(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	/** An image view as a layout holds it: with its size in layout parameters. */
	private ImageView imageView() {
		ImageView view = new ImageView(app);
		view.setLayoutParams(new ViewGroup.LayoutParams(60, 80));
		return view;
	}

	private static long requests(String path) {
		return StubServer.calls().stream().filter(c -> c.path.equals(path)).count();
	}

	@Test
	public void start6_serverImageShownAndCachedInMemoryAndOnDisc() throws Exception {
		StubServer.start(StubServer.PORT);
		String url = "http://127.0.0.1:" + StubServer.PORT + "/img/cover2.png";
		ImageView first = imageView();
		ImageManager.getInstance().displayImage(url, first, "cover");
		// the stub image shows while loading; the cover is 30 x 40
		waitFor(() -> shown(first) != null && shown(first).getWidth() == 30);
		Bitmap bitmap = shown(first);
		assertEquals(40, bitmap.getHeight());
		long fetched = requests("/img/cover2.png");
		assertNotNull(ImageManager.getInstance().getLocalImageCacheFilePathByUrl(url, "cover"));

		// from memory: the same bitmap, no new request
		ImageView second = imageView();
		ImageManager.getInstance().displayImage(url, second, "cover");
		waitFor(() -> shown(second) == bitmap);
		assertSame(bitmap, shown(second));
		// from disc once the memory cache is gone
		ImageManager.getInstance().releaseAllMemoryCache();
		ImageView third = imageView();
		ImageManager.getInstance().displayImage(url, third, "cover");
		waitFor(() -> shown(third) != null && shown(third).getWidth() == 30);
		assertEquals(30, shown(third).getWidth());
		assertEquals(fetched, requests("/img/cover2.png"));
	}

	@Test
	public void start6_emptyUrlShowsEmptyImageAndUnknownOptionThrows() {
		ImageView view = imageView();
		ImageManager.getInstance().displayImage("", view, "cover");
		assertNotNull(view.getDrawable());
		try {
			ImageManager.getInstance().displayImage("http://127.0.0.1/x.png", view, "poster");
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}
