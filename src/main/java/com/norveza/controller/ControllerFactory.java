/*
 * Maps a numeric id to a new controller, so callers hold an ActivityController and cast it to the
 * type they expect. Most ids build a dedicated subclass. Ids 11 and 71 build anonymous controllers
 * that route to the shared COLUMN and VERIFY endpoints declared here. The three sort orders and
 * the two gender pages reuse one class with a different string. Ids missing from the switch throw
 * instead of returning null, and the singleton holds no state because createController is static.
 */
package com.norveza.controller;

import android.content.Context;

import com.norveza.model.bean.BookListResult;
import com.norveza.model.bean.VerifyResult;

/** 按编号创建控制器, 调用方转换为具体类型. */
public class ControllerFactory {

	private static final ControllerFactory instance = new ControllerFactory();
	/** 71: 校验当前账户(user/verify) */
	static final ActivityController.Api VERIFY = new ActivityController.Api(ActivityController.GET, "user/verify", VerifyResult.class).reply();
	/** 11: 推荐栏目的书籍(MoreRecommengActivity): request(0, columnId, page) */
	static final ActivityController.Api COLUMN = new ActivityController.Api(ActivityController.GET, "books?list=column", BookListResult.class, "id", "page");

	public static ControllerFactory getInstance() {
		return instance;
	}

	/**
	 * Each call returns a fresh controller bound to ctx; nothing is cached, so two calls with the
	 * same id give independent objects.
	 */
	public static ActivityController createController(int id, Context ctx) {
		switch (id) {
		case 2:
			return new RecommendController(ctx);
		case 3:
			return new FreeController(ctx);
		case 4:
			return new RankController(ctx);
		case 5:
			return new SearchRankController(ctx);
		case 6:
			return new BookListController(ctx);
		case 8:
			return new PurchaseHistoryController(ctx);
		case 9:
			return new RankDetailController(ctx);
		case 10:
			return new TopicController(ctx);
		case 11:
			// The anonymous subclass ignores what and args, so every request on this controller
			// goes to COLUMN.
			return new ActivityController(ctx) {
				@Override
				protected Api route(int what, Object[] args) {
					return COLUMN;
				}
			};
		case 12:
			return new SearchResultController(ctx);
		case 13:
			return new BookController(ctx);
		case 14:
			return new CatalogController(ctx);
		case 20:
			return new SortDetailsController(ctx, "hot");
		case 30:
			return new SortDetailsController(ctx, "end");
		case 35:
			return new SortDetailsController(ctx, "new");
		case 36:
			return new UserSettingController(ctx);
		case 38:
			return new OfferWallItemController(ctx);
		case 40:
			return new LabelController(ctx);
		case 41:
			return new FavoriteController(ctx);
		case 42:
			return new SmsCodeController(ctx);
		case 45:
			return new FeedBackController(ctx);
		case 48:
			return new ChapterHistoryController(ctx);
		case 50:
			return new RechargeController(ctx);
		case 60:
			return new FindPasswordController(ctx);
		case 70:
			return new AccountBindController(ctx);
		case 71:
			return new ActivityController(ctx) {
				@Override
				protected Api route(int what, Object[] args) {
					return VERIFY;
				}
			};
		case 72:
			return new LoginController(ctx);
		case 100:
			return new GenderRecommendController(ctx, "man");
		case 101:
			return new GenderRecommendController(ctx, "woman");
		case 410:
			return new AuthorBookController(ctx);
		case 411:
			return new AccountController(ctx);
		case 412:
			return new PasswordModifyController(ctx);
		case 413:
			return new RegisterController(ctx);
		// Unknown ids, for example 1, 7 or 37, fail at once with the id in the message.
		default:
			throw new IllegalArgumentException("controller " + id);
		}
	}
}
