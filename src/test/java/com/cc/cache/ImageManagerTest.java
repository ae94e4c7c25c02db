/*
 * Tests the image manager's memory and disc caching against a stub HTTP server, and the async task
 * pool's ordering. The image tests show the stub's 30 x 40 cover in image views and count logged
 * requests to prove cached loads fetch nothing. The pool test fills all threads with latch-blocked
 * tasks, queues more, and checks the order in which a freed thread takes them.
 */
package com.cc.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cc.asyncTask.AsyncTaskEntry;
import com.cc.asyncTask.AsyncTaskPool;
import com.norveza.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

public class ImageManagerTest extends AppTestBase {

	private static Bitmap shown(ImageView view) {
		// Null when nothing or a non-bitmap drawable is shown, so the waits can test for the
		// loaded image.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	/** An image view as a layout holds it: with its size in layout parameters. */
	private ImageView imageView() {
		ImageView view = new ImageView(app);
		view.setLayoutParams(new ViewGroup.LayoutParams(60, 80));
		return view;
	}

	private static long requests(String path) {
		// Counts the stub server's logged calls for one path.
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
		// The request count after the first load is the baseline for the later disc check.
		long fetched = requests("/img/cover2.png");
		assertNotNull(ImageManager.getInstance().getLocalImageCacheFilePathByUrl(url, "cover"));

		// from memory: the same bitmap, no new request
		ImageView second = imageView();
		ImageManager.getInstance().displayImage(url, second, "cover");
		// Identity, not just size, proves the memory cache served this load.
		waitFor(() -> shown(second) == bitmap);
		assertSame(bitmap, shown(second));
		// from disc once the memory cache is gone
		ImageManager.getInstance().releaseAllMemoryCache();
		ImageView third = imageView();
		ImageManager.getInstance().displayImage(url, third, "cover");
		waitFor(() -> shown(third) != null && shown(third).getWidth() == 30);
		assertEquals(30, shown(third).getWidth());
		// An unchanged count shows that the third load came from disc, not the network.
		assertEquals(fetched, requests("/img/cover2.png"));
	}

	@Test
	public void start6_emptyUrlShowsEmptyImageAndUnknownOptionThrows() {
		ImageView view = imageView();
		ImageManager.getInstance().displayImage("", view, "cover");
		// An empty URL still sets a drawable straight away, without a request.
		assertNotNull(view.getDrawable());
		try {
			// An option name the manager does not know must throw IllegalStateException.
			ImageManager.getInstance().displayImage("http://127.0.0.1/x.png", view, "poster");
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void start6_viewMadeInCodeShowsItsImage() throws Exception {
		StubServer.start(StubServer.PORT);
		// Unlike imageView(), this view has no layout parameters, so the load must work without a
		// known size.
		ImageView bare = new ImageView(app);
		ImageManager.getInstance().displayImage("http://127.0.0.1:" + StubServer.PORT + "/img/cover2.png", bare, "cover");
		assertTrue(waitFor(() -> shown(bare) != null && shown(bare).getWidth() == 30));
	}

	private static AsyncTaskEntry<Void> task(List<String> ran, String name, CountDownLatch gate) {
		return new AsyncTaskEntry<Void>() {
			@Override
			public Void execute() throws InterruptedException {
				ran.add(name);
				if (gate != null) {
					// A gated task holds its pool thread until its latch opens.
					gate.await();
				}
				return null;
			}

			@Override
			public int getAsyncTaskExecuteKey() {
				return 0;
			}
		};
	}

	@Test
	public void start6_waitingTasksRunByPriorityThenNewestFirstAndCanBeCancelled() throws Exception {
		AsyncTaskPool pool = new AsyncTaskPool(null);
		List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		CountDownLatch first = new CountDownLatch(1);
		CountDownLatch others = new CountDownLatch(1);
		// the pool's four threads are busy
		for (int i = 0; i < 4; i++) {
			// The first busy task waits on first and the other three on others, so exactly one
			// thread can be freed.
			pool.postAsyncTask(task(ran, "busy", i == 0 ? first : others));
		}
		assertTrue(waitFor(() -> ran.size() == 4));
		AsyncTaskEntry<Void> urgent = task(ran, "urgent", null);
		urgent.setAsyncTaskPriority(Thread.MAX_PRIORITY);
		AsyncTaskEntry<Void> older = task(ran, "older", null);
		AsyncTaskEntry<Void> newer = task(ran, "newer", null);
		AsyncTaskEntry<Void> dropped = task(ran, "dropped", null);
		for (AsyncTaskEntry<Void> waiting : Arrays.asList(urgent, older, newer, dropped)) {
			pool.postAsyncTask(waiting);
		}
		// Cancelling while the task is still queued must succeed, and dropped then never runs.
		assertTrue(pool.cancleAsyncTask(dropped));
		// one thread is freed and takes the waiting tasks one by one
		first.countDown();
		assertTrue(waitFor(() -> ran.size() == 7));
		others.countDown();
		// urgent has the highest priority and runs first; between equal priorities, the newer task
		// runs before the older one.
		assertEquals(Arrays.asList("urgent", "newer", "older"), new ArrayList<String>(ran).subList(4, 7));
		// The pause gives dropped time to appear; the count must stay at 7.
		Thread.sleep(200);
		assertEquals(7, ran.size());
		pool.stop();
	}
}
