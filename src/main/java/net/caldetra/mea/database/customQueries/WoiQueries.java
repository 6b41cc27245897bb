/*
 * Stores and reads wall-of-ideas posts, their comment threads and their likes for a convention. An
 * import replaces all posts and likes of a convention with the server list: posts are written in
 * one transaction, likes one insert at a time. Top-level posts are read through deep queries in a
 * chosen sort order. Comments come from a recursive raw query that flattens each reply tree into
 * one list, parents before replies. Single posts are inserted or updated and then reloaded deep,
 * so their relations come back filled.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.model.greenDao.WoiLike;
import net.caldetra.mea.model.greenDao.WoiLikeDao;
import net.caldetra.mea.model.greenDao.WoiPost;
import net.caldetra.mea.model.greenDao.WoiPostDao;
import net.caldetra.mea.model.refac.woi.WoiEntry;
import net.caldetra.mea.util.Log;

public class WoiQueries extends BaseQueries {

	public static final String TAG = "WoiQueries";
	private static WoiQueries sIntance;

	public static WoiQueries getInstance() {
		if (sIntance == null) {
			sIntance = new WoiQueries();
		}
		return sIntance;
	}

	/**
	 * Sort orders for getPostsOfWoi; ties under likes or comments fall back to newest first.
	 */
	public enum SortBy {
		time,
		likes,
		comments
	}

	/**
	 * Old posts of the convention are deleted only after every entry is converted, and the likes
	 * are then replaced from the same list. The log line gives the milliseconds spent and the
	 * number of posts written.
	 */
	public void importPosts(ArrayList<WoiEntry> postList, long conventionId) {
		long insertTs = System.currentTimeMillis();

		List<WoiPost> posts = new ArrayList<>();

		WoiPostDao woiPostDao = DatabaseController.mDaoSession.getWoiPostDao();

		for (WoiEntry woiEntry : postList) {
			posts.add(woiEntry.getDbEntity());
		}
		woiPostDao.queryBuilder().where(WoiPostDao.Properties.Convention_id.eq(conventionId)).buildDelete().executeDeleteWithoutDetachingEntities();
		woiPostDao.insertOrReplaceInTx(posts);

		importLikeList(postList, conventionId);

		long elapsedTime = System.currentTimeMillis() - insertTs;
		Log.d(TAG, "InsertWoiPosts ElapsedTime = " + elapsedTime + " | Inserted: " + posts.size());
	}

	public void importLikeList(ArrayList<WoiEntry> postList, long conventionId) {
		WoiLikeDao woiLikeDao = DatabaseController.mDaoSession.getWoiLikeDao();
		List<WoiLike> likeList = new ArrayList<>();

		// One like row per person id per entry, carrying the entry's wall and post ids; entries
		// with three likers and zero likers yield three rows. A null like list adds nothing.
		for (WoiEntry woi : postList) {
			long woiId = woi.getWallId();
			long rootId = woi.getPostId();

			if (woi.getLikeList() != null) {
				for (String personId : woi.getLikeList()) {
					WoiLike like = new WoiLike();
					like.setConvention_id(conventionId);
					like.setWallId(woiId);
					like.setPostId(rootId);
					like.setPersonId(personId);

					likeList.add(like);
				}
			}
		}

		// The delete runs even when likeList is empty, so a convention whose posts have no likes
		// ends up with none stored.
		woiLikeDao.queryBuilder().where(WoiLikeDao.Properties.Convention_id.eq(conventionId)).buildDelete().executeDeleteWithoutDetachingEntities();

		if (!likeList.isEmpty()) {
			for (WoiLike like : likeList) {
				woiLikeDao.insert(like);
			}
		}
	}

	/**
	 * rootId is matched against the post id column, the same value importLikeList stores from
	 * getPostId.
	 */
	public List<WoiLike> getLikesForPost(long woiId, long rootId, long conventionId) {
		WoiLikeDao woiLikeDao = DatabaseController.mDaoSession.getWoiLikeDao();
		return woiLikeDao.queryBuilder()
				.where(
						WoiLikeDao.Properties.PostId.eq(rootId),
						WoiLikeDao.Properties.WallId.eq(woiId),
						WoiLikeDao.Properties.Convention_id.eq(conventionId)
				)
				.build().list();
	}

	public WallOfIdea getWallOfIdea(long woiId) {
		return DatabaseController.mDaoSession.getWallOfIdeaDao().loadDeep(woiId);
	}

	public WoiPost getPostById(long postId) {
		WoiPostDao woiPostDao = DatabaseController.mDaoSession.getWoiPostDao();
		return woiPostDao.loadDeep(postId);
	}

	public WoiPost insertPost(WoiPost postToInsert) {
		WoiPostDao woiPostDao = DatabaseController.mDaoSession.getWoiPostDao();

		woiPostDao.insert(postToInsert);

		// The reload takes the id from postToInsert after the insert and returns the deep-loaded
		// post with its relations filled.
		return getPostById(postToInsert.getId());
	}

	public WoiPost updatePost(WoiPost postToUpdate) {
		WoiPostDao woiPostDao = DatabaseController.mDaoSession.getWoiPostDao();

		woiPostDao.update(postToUpdate);

		return getPostById(postToUpdate.getId());
	}

	/**
	 * Lists top-level posts of a wall, meaning rows with neither a parent nor a root, limited to
	 * the current convention from the preferences. T is the alias queryDeep gives the post table.
	 */
	public List<WoiPost> getPostsOfWoi(long woiId, SortBy sortBy) {
		String condition = "WHERE T." + WoiPostDao.Properties.ParentId.columnName+" IS NULL "+
				" AND T."+WoiPostDao.Properties.RootId.columnName+" IS NULL "+
				" AND T."+WoiPostDao.Properties.WallOfIdea_id.columnName+" =?"+
				" AND T."+WoiPostDao.Properties.Convention_id.columnName+" =?";
		String[] selectionArgs = new String[]{String.valueOf(woiId), mGlobalPrefs.getCurrentConventionString()};

		WoiPostDao woiPostDao = DatabaseController.mDaoSession.getWoiPostDao();

		switch (sortBy) {
			case comments:
				condition += " ORDER BY T."+WoiPostDao.Properties.CommentsCount.columnName+" DESC, T."+WoiPostDao.Properties.UnixTs.columnName+" DESC";

				break;
			case likes:
				condition += " ORDER BY T."+WoiPostDao.Properties.Likes.columnName+" DESC, T."+WoiPostDao.Properties.UnixTs.columnName+" DESC";
				break;
			case time:
			default:
				condition+= " ORDER BY T."+WoiPostDao.Properties.UnixTs.columnName + " DESC";
				break;
		}

		return woiPostDao.queryDeep(condition, selectionArgs);
	}

	/**
	 * Returns a comment thread flattened depth first. Without parentId it reads the direct
	 * comments of rootId, whose parent column equals their root column; with it, the replies to
	 * that comment. Each row is followed at once by its own replies from a recursive call. For
	 * root R with comments A then B and a reply C to A, the result is A, C, B. Siblings are
	 * ordered oldest first, and each comment costs one more query.
	 */
	public List<WoiPost> getCommentsForPost(long rootId, @Nullable Long parentId) {
		List<WoiPost> comments = new ArrayList<>();

		String[] selectionArgs;

		String sql = "SELECT * FROM " + "woiPosts" + " WHERE " + WoiPostDao.Properties.RootId.columnName + " =? AND ";

		if (parentId != null) {
			selectionArgs = new String[]{String.valueOf(rootId), String.valueOf(parentId), mGlobalPrefs.getCurrentConventionString()};

			sql += WoiPostDao.Properties.ParentId.columnName + " =? AND ";
		} else {
			selectionArgs = new String[]{String.valueOf(rootId), mGlobalPrefs.getCurrentConventionString()};

			// direct comments on the root post have the root as their parent
			sql += WoiPostDao.Properties.ParentId.columnName + " = " + WoiPostDao.Properties.RootId.columnName + " AND ";
		}

		sql += WoiPostDao.Properties.Convention_id.columnName + " =? "+
				"ORDER BY "+ WoiPostDao.Properties.UnixTs.columnName + " ASC ";

		Cursor cursor = DatabaseController.mDaoSession.getWoiPostDao().getDatabase().rawQuery(sql, selectionArgs);


		//Get all Posts
		if (cursor != null) {

			if (cursor.moveToFirst()) {
				do {

					WoiPost post = new WoiPost();
					// Column indexes come from each property's ordinal, which holds only while
					// SELECT * returns columns in the same order as the properties.
					post.setId(cursor.getLong(WoiPostDao.Properties.Id.ordinal));
					post.setText(cursor.getString(WoiPostDao.Properties.Text.ordinal));
					post.setImage(cursor.getString(WoiPostDao.Properties.Image.ordinal));
					post.setImageHeight(cursor.getDouble(WoiPostDao.Properties.ImageHeight.ordinal));
					post.setImageWidth(cursor.getDouble(WoiPostDao.Properties.ImageWidth.ordinal));
					post.setImageHeight(cursor.getDouble(WoiPostDao.Properties.ImageHeight.ordinal));
					post.setImagePreview(cursor.getString(WoiPostDao.Properties.ImagePreview.ordinal));
					post.setLikes(cursor.getInt(WoiPostDao.Properties.Likes.ordinal));
					post.setCommentsCount(cursor.getInt(WoiPostDao.Properties.CommentsCount.ordinal));
					post.setUnixTs(cursor.getLong(WoiPostDao.Properties.UnixTs.ordinal));
					post.setLikeable(cursor.getInt(WoiPostDao.Properties.Likeable.ordinal) != 0);
					post.setRootId(cursor.getLong(WoiPostDao.Properties.RootId.ordinal));
					post.setParentId(cursor.getLong(WoiPostDao.Properties.ParentId.ordinal));
					post.setPerson_id(cursor.getString(WoiPostDao.Properties.Person_id.ordinal));
					post.setWallOfIdea_id(cursor.getLong(WoiPostDao.Properties.WallOfIdea_id.ordinal));
					post.setConvention_id(cursor.getLong(WoiPostDao.Properties.Convention_id.ordinal));
					// Attaching the session lets the entity's relation getters load through the
					// DAO, as they do for entities the DAO reads itself.
					post.__setDaoSession(DatabaseController.getDaoSession());

					comments.add(post);

					List<WoiPost> subComments = getCommentsForPost(rootId, post.getId());
					comments.addAll(subComments);
				} while (cursor.moveToNext());
			}

			// Each cursor is closed only after the recursive calls for its rows, so one cursor per
			// nesting level is open at a time.
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		return comments;
	}
}
