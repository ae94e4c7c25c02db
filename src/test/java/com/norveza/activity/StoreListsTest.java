/*
 * Checks the store's rank and category tabs and the lists they open (rank details, category pages
 * with three tabs, tag, author and topic lists) against StubServer's catalogue. Screens are built
 * with Robolectric, either as the current page of MainActivityGroup after a tab click or directly
 * with string extras, and waitFor polls while background loads arrive. The helpers reduce an
 * adapter view to the names of its BookInfo, RankInfo and SortBook items, and listCalls reduces
 * the server's call log to the list, id, order and page of each /api/books request, so tests can
 * prove which pages paging and tab switches asked for. Stopping the server between opens separates
 * the screens that fall back to a cache from those that show the error layout until retry.
 */
package com.norveza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.AppTestBase;
import com.norveza.activity.adapter.SortDetailsAdapter;
import com.norveza.cont2.R;
import com.norveza.database.model.BookInfo;
import com.norveza.model.bean.RankInfo;
import com.norveza.model.bean.SortBook;
import com.norveza.model.bean.SortGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The store's rank and category tabs and the book lists they and the book cover open. */
public class StoreListsTest extends AppTestBase {

	/** The store opened on one of its tabs; its current page. */
	private Activity storeTab(int tab) {
		// A new MainActivityGroup every time; clicking the tab swaps in its embedded page, and
		// idling the main looper lets that switch finish before getCurrentActivity is read.
		MainActivityGroup group = Robolectric.buildActivity(MainActivityGroup.class, new Intent(app, MainActivityGroup.class))
				.setup().get();
		group.findViewById(tab).performClick();
		idle();
		return group.getCurrentActivity();
	}

	private static void idle() {
		// Runs the main-thread tasks that are already due, such as posted view updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The names of the books, ranks or categories an adapter view shows (headers and footers left out). */
	private static List<String> names(AdapterView<?> view) {
		List<String> names = new ArrayList<String>();
		// The adapter check sits in the loop condition, so a view not yet given an adapter yields
		// an empty list; items of other types, such as header and footer rows, are skipped, which
		// is why the result can be shorter than getCount.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			Object item = view.getAdapter().getItem(i);
			if (item instanceof BookInfo) {
				names.add(((BookInfo) item).getBookName());
			} else if (item instanceof RankInfo) {
				names.add(((RankInfo) item).getName());
			} else if (item instanceof SortBook) {
				names.add(((SortBook) item).getName());
			}
		}
		return names;
	}

	private static AdapterView<?> grid(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View root(Activity a) {
		// The decor view is the window's root, so ids inside included layouts such as the loading
		// and error views are found from it.
		return a.getWindow().getDecorView();
	}

	private static View footer(ListView list) {
		// The footer is taken to be the adapter's last row; getView with a null convertView
		// inflates that row anew, and the tests click the returned view to load the next page.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The activity the last tap started, and the value of its extra (or null when none started). */
	private String started(String extra) throws Exception {
		Intent next = nextStartedActivity();
		// The greedy pattern removes everything up to the last dot and puts one dot back, so a
		// started BookDetailsActivity with bookId 102 reads ".BookDetailsActivity 102"; a missing
		// extra prints as "null".
		return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", ".") + " " + next.getStringExtra(extra);
	}

	/** The ids, orders and pages that the book lists were asked for, in order. */
	private static List<String> listCalls() {
		List<String> out = new ArrayList<String>();
		// Calls come in the order the server received them; a parameter a request did not send
		// prints as "null", as in "rank 1 null 1" for a rank list sent without an order.
		for (StubServer.Call c : StubServer.calls()) {
			if (c.path.equals("/api/books")) {
				out.add(c.params.get("list") + " " + c.params.get("id") + " " + c.params.get("order") + " " + c.params.get("page"));
			}
		}
		return out;
	}

	private <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(app, screen);
		// Extras come in key, value pairs; an odd count makes extras[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void rank1_featuredRanksAndAllRanksOpenDetailsAndShowFromTheCacheInTheirOwnRows() throws Exception {
		StubServer.start(StubServer.PORT);
		Activity rank = storeTab(R.id.main_tab_rank);
		List<String> all = Arrays.asList("热搜榜", "女生榜", "总榜", "男生榜", "新书榜", "月票榜");
		// All six ranks arrive in the server's order; the featured grids are read only after this
		// wait.
		assertTrue(waitFor(() -> names(grid(rank, R.id.act_ranklist_gridview4)).equals(all)));
		assertEquals("女生榜", text(rank.findViewById(R.id.ranklist_rela2), R.id.act_ranklist_name_text2));
		List<String> first = Arrays.asList("青云剑录", "北境刀客", "江南旧梦", "星河旅人");
		assertEquals(first, names(grid(rank, R.id.act_ranklist_gridview1)));
		// gridview1 and gridview3 hold the same four books in different orders, so each featured
		// rank keeps its own ordering.
		assertEquals(Arrays.asList("北境刀客", "青云剑录", "星河旅人", "江南旧梦"), names(grid(rank, R.id.act_ranklist_gridview3)));
		// The rank's icon is loaded in the background, so its drawable is polled for.
		assertTrue(waitFor(() -> ((ImageView) rank.findViewById(R.id.act_ranklist_icon_image)).getDrawable() != null));

		// A null view and position 1 select the second book of the first featured rank, whose id
		// is 102.
		grid(rank, R.id.act_ranklist_gridview1).performItemClick(null, 1, 0);
		assertEquals(".BookDetailsActivity 102", started("bookId"));
		// The second featured rank's row opens its details with the rank's id "6" and its name.
		rank.findViewById(R.id.ranklist_rela2).performClick();
		Intent details = nextStartedActivity();
		assertEquals(RankListDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("6", details.getStringExtra("rankId"));
		assertEquals("女生榜", details.getStringExtra("rankName"));
		// Position 5 is the sixth entry of the all-ranks grid, "月票榜", which opens with rankId 3.
		grid(rank, R.id.act_ranklist_gridview4).performItemClick(null, 5, 0);
		assertEquals(".RankListDetailsActivity 3", started("rankId"));

		// the next open shows the cache: ranks with their books, the grid with all ranks
		StubServer.stop();
		Activity again = storeTab(R.id.main_tab_rank);
		assertEquals(first, names(grid(again, R.id.act_ranklist_gridview1)));
		assertEquals(all, names(grid(again, R.id.act_ranklist_gridview4)));
		assertEquals("热搜榜", text(root(again), R.id.act_ranklist_name_text1));
		assertTrue(waitFor(() -> !shown(root(again), R.id.include_loading)));
		assertFalse(shown(root(again), R.id.include_error));
	}

	@Test
	public void rank2_oneRanksPagedListUnderItsName() throws Exception {
		StubServer.start(StubServer.PORT);
		Activity rank = storeTab(R.id.main_tab_rank);
		assertTrue(waitFor(() -> "热搜榜".equals(text(root(rank), R.id.act_ranklist_name_text1))));
		rank.findViewById(R.id.ranklist_rela).performClick();
		// The intent the rank tab started is built into a real activity, so the details screen
		// reads the very extras the tab wrote.
		RankListDetailsActivity details = Robolectric.buildActivity(RankListDetailsActivity.class, nextStartedActivity())
				.setup().get();
		assertEquals("热搜榜", text(details.findViewById(R.id.title), R.id.title_text));
		ListView list = (ListView) details.findViewById(R.id.act_ranklistdetails_list);
		// The first page holds 20 books; the footer click fetches page 2 and the total becomes 26,
		// with the footer row itself never counted by names.
		assertTrue(waitFor(() -> names(list).size() == 20));
		footer(list).performClick();
		assertTrue(waitFor(() -> names(list).size() == 26));
		assertEquals("苍龙梦", names(list).get(23));
		// Position 23 is the 24th book, the fourth one of page 2, with id 128.
		list.performItemClick(null, 23, 0);
		assertEquals(".BookDetailsActivity 128", started("bookId"));
		// Only the last two /api/books calls are compared: rank 1, no order, pages 1 and 2.
		assertEquals(Arrays.asList("rank 1 null 1", "rank 1 null 2"), listCalls().subList(listCalls().size() - 2, listCalls().size()));
	}

	@Test
	public void rank_sort_r4_anEmptyRankShowsNoDataAndFailuresShowTheErrorLayoutUntilRetried() throws Exception {
		StubServer.start(StubServer.PORT);
		// Rank 3 has no books on the server, so the details screen ends on its no-data layout with
		// the loading layout gone.
		RankListDetailsActivity empty = open(RankListDetailsActivity.class, "rankId", "3", "rankName", "月票榜");
		assertTrue(waitFor(() -> shown(root(empty), R.id.nodata_layout)));
		assertFalse(shown(root(empty), R.id.include_loading));

		StubServer.stop();
		Activity rank = storeTab(R.id.main_tab_rank);
		Activity sort = storeTab(R.id.main_tab_sort);
		RankListDetailsActivity details = open(RankListDetailsActivity.class, "rankId", "1", "rankName", "热搜榜");
		List<Activity> screens = Arrays.asList(rank, sort, details);
		// With the server stopped the rank tab, the category tab and a rank details screen each
		// end on the error layout, and the tabs hide their content rows.
		assertTrue(waitFor(() -> screens.stream().allMatch(a -> shown(root(a), R.id.include_error))));
		assertFalse(shown(root(rank), R.id.ranklist_rela));
		assertFalse(shown(root(sort), R.id.act_lin2));
		StubServer.start(StubServer.PORT);
		// Each screen has its own retry view; one click per screen after the restart must load all
		// three.
		screens.forEach(a -> a.findViewById(R.id.retry).performClick());
		assertTrue(waitFor(() -> names(grid(rank, R.id.act_ranklist_gridview4)).size() == 6
				&& names(grid(sort, R.id.act_sort_grid)).size() == 3
				&& names((ListView) details.findViewById(R.id.act_ranklistdetails_list)).size() == 20));
		screens.forEach(a -> assertFalse(shown(root(a), R.id.include_error)));
		// The content rows come back once the retry succeeds.
		assertTrue(shown(root(rank), R.id.ranklist_rela3));
	}

	@Test
	public void sort1_twoCategoryGroupsOpenTheirCategories() throws Exception {
		StubServer.start(StubServer.PORT);
		Activity sort = storeTab(R.id.main_tab_sort);
		// Two groups arrive: the second group's grid lists its two categories and the first
		// group's grid its three.
		assertTrue(waitFor(() -> names(grid(sort, R.id.act_sort_grid2)).equals(Arrays.asList("古言", "现言"))));
		assertEquals(Arrays.asList("玄幻", "武侠", "科幻"), names(grid(sort, R.id.act_sort_grid)));
		assertEquals("男生频道", text(root(sort), R.id.act_sort_title1_text));
		assertEquals("女生频道", text(root(sort), R.id.act_sort_title2_text));
		// Position 1 of the second group's grid is "现言", which opens SortDetailsActivity with id
		// "5" and its name.
		grid(sort, R.id.act_sort_grid2).performItemClick(null, 1, 0);
		Intent details = nextStartedActivity();
		assertEquals(SortDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("5", details.getStringExtra("id"));
		assertEquals("现言", details.getStringExtra("name"));

		StubServer.stop();
		Activity again = storeTab(R.id.main_tab_sort);
		assertEquals(Arrays.asList("玄幻", "武侠", "科幻"), names(grid(again, R.id.act_sort_grid)));
		// After stopping the server the cached groups still fill the tab, and the loading layout
		// goes away without an error.
		assertTrue(waitFor(() -> !shown(root(again), R.id.include_loading)));
		assertFalse(shown(root(again), R.id.include_error));
	}

	@Test
	public void sort1_aReplyOfOneGroupShowsItAloneAlsoFromTheCacheNextTime() throws Exception {
		StubServer.start(StubServer.PORT);
		SortActivity sort = (SortActivity) storeTab(R.id.main_tab_sort);
		assertTrue(waitFor(() -> names(grid(sort, R.id.act_sort_grid2)).size() == 2));
		// The one-group reply is copied into a new list because a subList view stays tied to
		// sortGroups and fails once that list is structurally changed.
		sort.onEvent(-1, new ArrayList<SortGroup>(sort.sortGroups.subList(0, 1))); // the server's reply as it reaches the screen
		idle();
		assertEquals("男生频道", text(root(sort), R.id.act_sort_title1_text));
		assertEquals("", text(root(sort), R.id.act_sort_title2_text));
		// A one-group reply empties the second title and its grid rather than keeping the old
		// second group.
		assertEquals(0, names(grid(sort, R.id.act_sort_grid2)).size());

		StubServer.stop();
		Activity again = storeTab(R.id.main_tab_sort);
		assertEquals(Arrays.asList("玄幻", "武侠", "科幻"), names(grid(again, R.id.act_sort_grid)));
		// The cache now holds the one-group reply, so the second grid stays empty on the next open
		// too.
		assertEquals(0, names(grid(again, R.id.act_sort_grid2)).size());
	}

	/** The list of page i (0 hot, 1 finished, 2 new) of a category's screen. */
	private static ListView tab(SortDetailsActivity sort, int i) {
		// Each tab's ListView lives in the fragment that SortDetailsAdapter returns for index i
		// and is found through that fragment's current view, so callers fetch it afresh whenever
		// the view may have been rebuilt.
		ViewPager pager = (ViewPager) sort.findViewById(R.id.slidingview_top_viewpager2);
		return (ListView) ((SortDetailsAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.sortdetails_list);
	}

	private static View tabRoot(SortDetailsActivity sort, int i) {
		// The list's parent is where that tab's loading, error and retry views are looked up.
		return (View) tab(sort, i).getParent();
	}

	@Test
	public void sort2_sort3_categoryTabsListHotFinishedAndNewBooksOfTheCategoryPageByPage() throws Exception {
		StubServer.start(StubServer.PORT);
		Activity sortPage = storeTab(R.id.main_tab_sort);
		assertTrue(waitFor(() -> names(grid(sortPage, R.id.act_sort_grid)).size() == 3));
		// Position 0 of the first group's grid is "玄幻", category 1.
		grid(sortPage, R.id.act_sort_grid).performItemClick(null, 0, 0);
		SortDetailsActivity sort = Robolectric.buildActivity(SortDetailsActivity.class, nextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) sort.findViewById(R.id.slidingview_top_viewpager2);
		assertEquals("玄幻", text(sort.findViewById(R.id.title), R.id.title_text));
		// The pages must keep real height below the tab strip; 200 px is the threshold the test
		// uses.
		assertTrue(pager.getHeight() > 200); // the tab strip leaves the pages their room

		// hot: category 1 in the overall rank's order, then the unranked books
		assertTrue(waitFor(() -> names(tab(sort, 0)).size() == 20));
		// Hot order: category 1's books as the overall rank orders them, then the unranked books,
		// as the first five show.
		assertEquals(Arrays.asList("青云剑录", "落雪记", "落雪录", "铁衣录", "流云梦"), names(tab(sort, 0)).subList(0, 5));
		footer(tab(sort, 0)).performClick();
		// Page 2 of the hot tab adds three books: 20 + 3 = 23.
		assertTrue(waitFor(() -> names(tab(sort, 0)).size() == 23));
		tab(sort, 0).performItemClick(null, 0, 0);
		assertEquals(".BookDetailsActivity 101", started("bookId"));

		// Selecting the second tab switches the pager and triggers that tab's first load of 16
		// books.
		sort.findViewById(R.id.sliding_tv2).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(waitFor(() -> names(tab(sort, 1)).size() == 16));
		assertEquals("青云剑录", names(tab(sort, 1)).get(0));
		sort.findViewById(R.id.sliding_tv3).performClick();
		assertTrue(waitFor(() -> names(tab(sort, 2)).size() == 20));
		assertEquals(Arrays.asList("苍龙歌", "铁衣录", "落雪记"), names(tab(sort, 2)).subList(0, 3));
		sort.findViewById(R.id.sliding_tv1).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Each tab loads its first page once; going back to the hot tab asks for nothing new, so
		// the whole log is exactly these four calls, hot page 2 coming from the footer click.
		assertEquals(Arrays.asList("category 1 hot 1", "category 1 hot 2", "category 1 end 1", "category 1 new 1"), listCalls());
	}

	@Test
	public void sort3_r4_firstPageFailureShowsTheErrorAndRetriesLaterFailuresToastOrMarkTheFooter() throws Exception {
		// No server is running, so the hot tab's first page fails and shows its error layout.
		SortDetailsActivity sort = open(SortDetailsActivity.class, "id", "1", "name", "玄幻");
		assertTrue(waitFor(() -> shown(tabRoot(sort, 0), R.id.include_error)));
		// With the network switched off, retry returns without showing the loading layout.
		setNetwork(0, null, null);
		tabRoot(sort, 0).findViewById(R.id.retry).performClick();
		assertFalse(shown(tabRoot(sort, 0), R.id.include_loading));

		StubServer.start(StubServer.PORT);
		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI", null);
		tabRoot(sort, 0).findViewById(R.id.retry).performClick();
		// Server and Wi-Fi back, the same retry view loads the first page and hides the error.
		assertTrue(waitFor(() -> names(tab(sort, 0)).size() == 20));
		assertFalse(shown(tabRoot(sort, 0), R.id.include_error));
		sort.findViewById(R.id.sliding_tv2).performClick();
		assertTrue(waitFor(() -> names(tab(sort, 1)).size() == 16));

		StubServer.stop();
		footer(tab(sort, 0)).performClick();
		// With the server stopped, a failed next page on the hot tab shows the load-more toast.
		assertTrue(waitFor(() -> sort.getString(R.string.load_more_fail).equals(ShadowToast.getTextOfLatestToast())));
		footer(tab(sort, 1)).performClick();
		// On the finished tab the same failure rewrites the footer's second child to the retry
		// text.
		assertTrue(waitFor(() -> "加载失败，点击重试".equals(((TextView) ((ViewGroup) footer(tab(sort, 1))).getChildAt(1)).getText().toString())));
	}

	@Test
	public void sort3_aTabWhoseViewIsMadeAgainListsItsBooksAndLoadMoreFailingAfterTheScreenClosesIsQuiet() throws Exception {
		StubServer.start(StubServer.PORT);
		Intent intent = new Intent(app, SortDetailsActivity.class).putExtra("id", "1").putExtra("name", "玄幻");
		ActivityController<SortDetailsActivity> screen = Robolectric.buildActivity(SortDetailsActivity.class, intent).setup();
		SortDetailsActivity sort = screen.get();
		ViewPager pager = (ViewPager) sort.findViewById(R.id.slidingview_top_viewpager2);
		for (int tab = 0; tab < 3; tab++) {
			// The loop index is copied into an effectively final local so the lambdas can use it.
			int i = tab;
			pager.setCurrentItem(i);
			assertTrue(waitFor(() -> names(tab(sort, i)).size() > 0));
			List<String> books = names(tab(sort, i));
			recreateView(((SortDetailsAdapter) pager.getAdapter()).getItem(i));
			// After the fragment's view is rebuilt, the new list must hold at least the books
			// listed before.
			assertTrue(waitFor(() -> names(tab(sort, i)).containsAll(books)));
		}

		// the next pages fail while the user closes the screen
		setNetwork(0, null, null);
		footer(tab(sort, 0)).performClick();
		footer(tab(sort, 2)).performClick();
		// The sleep gives the load-more requests time to run before the screen is paused, stopped
		// and destroyed; the test passes as long as the late failures, delivered by idle, raise
		// nothing.
		Thread.sleep(300);
		screen.pause().stop().destroy();
		idle();
	}

	/** A tag's or an author's screen opened with the cover's extras: its title, 20 books, then all after load more. */
	private ListView keywordList(Class<? extends Activity> screen, int listId, String id, String name, int all) throws Exception {
		// Starts the server itself, checks the title from keywordName, waits for the first 20
		// books, clicks the footer and waits for all of them.
		StubServer.start(StubServer.PORT);
		Activity a = open(screen, "keywordId", id, "keywordName", name);
		assertEquals(name, text(a.findViewById(R.id.title), R.id.title_text));
		ListView list = (ListView) a.findViewById(listId);
		assertTrue(waitFor(() -> names(list).size() == 20));
		footer(list).performClick();
		assertTrue(waitFor(() -> names(list).size() == all));
		return list;
	}

	@Test
	public void label1_booksOfATagPageByPageUnderTheTagsName() throws Exception {
		// Tag 2 has 25 books, so page 2 adds five.
		ListView list = keywordList(LabelListActivity.class, R.id.act_label_list, "2", "冒险", 25);
		list.performItemClick(null, 0, 0);
		assertEquals(".BookDetailsActivity 101", started("bookId"));
		list.performItemClick(null, 24, 0); // 银灯传: its cover is closed
		idle();
		// The closed cover gives a toast instead of a details screen.
		assertEquals(app.getString(R.string.error_bookswitch_coverisclose), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void auth1_booksOfAnAuthorPageByPage() throws Exception {
		// Author a1 has 24 books; position 23 is the last one, id 148.
		ListView list = keywordList(AuthorListActivity.class, R.id.act_author_list, "a1", "林墨", 24);
		list.performItemClick(null, 23, 0);
		assertEquals(".BookDetailsActivity 148", started("bookId"));
		list.performItemClick(null, 24, 0); // the footer row
		idle();
		// Clicking the footer row starts no screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void label1_auth1_r4_emptyListsSayNoMoreAndFailuresShowTheErrorUntilRetried() throws Exception {
		StubServer.start(StubServer.PORT);
		LabelListActivity emptyTag = open(LabelListActivity.class, "keywordId", "6", "keywordName", "悬疑");
		// An empty tag and an unknown author each show their own no-more text view.
		assertTrue(waitFor(() -> shown(root(emptyTag), R.id.act_label_text_nomore)));
		AuthorListActivity unknown = open(AuthorListActivity.class, "keywordId", "a99", "keywordName", "无名");
		assertTrue(waitFor(() -> shown(root(unknown), R.id.text_nomore)));

		StubServer.stop();
		LabelListActivity label = open(LabelListActivity.class, "keywordId", "2", "keywordName", "冒险");
		AuthorListActivity author = open(AuthorListActivity.class, "keywordId", "a1", "keywordName", "林墨");
		// With the server stopped both lists end on the error layout until their retry views are
		// clicked.
		assertTrue(waitFor(() -> shown(root(label), R.id.include_error) && shown(root(author), R.id.include_error)));
		StubServer.start(StubServer.PORT);
		label.findViewById(R.id.retry).performClick();
		author.findViewById(R.id.retry).performClick();
		assertTrue(waitFor(() -> names((ListView) label.findViewById(R.id.act_label_list)).size() == 20
				&& names((ListView) author.findViewById(R.id.act_author_list)).size() == 20));
		assertFalse(shown(root(label), R.id.include_error));
		assertFalse(shown(root(author), R.id.include_error));
	}

	@Test
	public void topic1_topicHeaderAndBooksOpenDetailsAndAFailureRetries() throws Exception {
		// The cover image is served by the app's server, at the address read from the
		// server_address string.
		String image = "http://" + app.getString(R.string.server_address) + "/img/cover1.png";
		ProjectDetailsActivity topic = open(ProjectDetailsActivity.class, "topicId", "1", "topicName", "江湖夜雨十年灯",
				"imgUrl", image);
		assertEquals("江湖夜雨十年灯", text(topic.findViewById(R.id.title), R.id.title_text));
		// The title comes from the extras at once, while the first load fails because no server is
		// running yet.
		assertTrue(waitFor(() -> shown(root(topic), R.id.include_error)));

		StubServer.start(StubServer.PORT);
		topic.findViewById(R.id.retry).performClick();
		ListView list = (ListView) topic.findViewById(R.id.act_projectdetails_list);
		// Five books; the header carrying the intro and the image is not a book, so names leaves
		// it out.
		assertTrue(waitFor(() -> names(list).size() == 5));
		assertFalse(shown(root(topic), R.id.include_error));
		assertEquals("刀光剑影里的侠义与情长，五部武侠佳作一次读完。", text(list, R.id.act_projectdetails_intro_text));
		assertTrue(waitFor(() -> ((ImageView) list.findViewById(R.id.act_projectdetails_project_image)).getDrawable() != null));
		list.performItemClick(null, 1, 0); // position 0 is the header
		assertEquals(".BookDetailsActivity 102", started("bookId"));
		// The topic list is asked for once, with no order, page 1.
		assertEquals(Arrays.asList("topic 1 null 1"), listCalls());
	}
}
