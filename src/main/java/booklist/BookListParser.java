/*
 * Turns book-list JSON from the server into the detail, book and comment beans used by the
 * book-list screens. Missing keys fall back to optString and optInt defaults (an empty string and
 * 0), so partly filled objects still parse. parseDetail returns null for a null object, and
 * parseComment returns null for a null object or one without an id. A comment's appended books go
 * through parseBooks, and parseReply flattens each reply and its nested replies into allReplies.
 */
package booklist;

import com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment;
import com.torbedor.iReader.online.ui.booklist.Comment.CommentDetailBean;
import com.torbedor.iReader.online.ui.booklist.detail.AbsActivityDetail;
import com.torbedor.iReader.online.ui.booklist.detail.BeanDetail;
import com.torbedor.iReader.online.ui.booklist.detail.BeanDetailBook;
import com.torbedor.iReader.online.ui.booklist.detail.CommentParser;

import a8.CommentBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class BookListParser {

    public static BeanDetail parseDetail(JSONObject body) {
        if (body == null) {
            return null;
        }
        BeanDetail detail = new BeanDetail();
        // The id is read with a literal key; the other fields use the key constants in
        // AbsActivityDetail.
        detail.mBeanUpdate.mId = body.optString("id");
        detail.mBeanUpdate.mName = body.optString(AbsActivityDetail.BookListInfoKeys.NAME);
        detail.mBeanUpdate.mDescription = body.optString(AbsActivityDetail.BookListInfoKeys.DESCRIPTION);
        detail.mBeanUpdate.mIsPublic = body.optString(AbsActivityDetail.BookListInfoKeys.IS_PUBLIC);
        detail.mBeanUpdate.mCanAdd = body.optString(AbsActivityDetail.BookListInfoKeys.CAN_ADD);
        detail.mBeanUpdate.mTotalBookCount = body.optInt(AbsActivityDetail.BookListInfoKeys.TOTAL);
        // The type defaults to 1 when absent, while the other numbers default to 0.
        detail.mType = body.optInt(AbsActivityDetail.BookListInfoKeys.TYPE, 1);
        detail.mStatus = body.optString(AbsActivityDetail.BookListInfoKeys.STATUS);
        detail.mCreateTime = body.optString(AbsActivityDetail.BookListInfoKeys.CREATE_TIME);
        detail.mCommentNum = body.optInt(AbsActivityDetail.BookListInfoKeys.COMMENT_NUM);
        detail.mLikeNum = body.optInt(AbsActivityDetail.BookListInfoKeys.LIKE);
        detail.mFavNum = body.optInt("fav_num");
        JSONArray tags = body.optJSONArray(AbsActivityDetail.BookListInfoKeys.TAGS);
        StringBuilder tagText = new StringBuilder();
        // Example: tags ["a", "b", "c"] become "a、b、c", with the separator placed only between
        // items; a missing or empty array gives "".
        for (int i = 0; tags != null && i < tags.length(); i++) {
            if (i > 0) {
                tagText.append('、');
            }
            tagText.append(tags.optString(i));
        }
        detail.mTag = tagText.toString();
        return detail;
    }

    public static ArrayList<BeanDetailBook> parseBooks(JSONArray array) {
        ArrayList<BeanDetailBook> books = new ArrayList<BeanDetailBook>();
        // A null array gives an empty list. Entries that are not objects are skipped, so the
        // result can be shorter than the array.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            if (jo == null) {
                continue;
            }
            BeanDetailBook book = new BeanDetailBook();
            book.mBookId = jo.optString(AbsActivityDetail.UserItemKeys.BOOK_ID);
            book.mBookName = jo.optString(AbsActivityDetail.BookInfoKeys.NAME);
            book.mAuthor = jo.optString(AbsActivityDetail.BookInfoKeys.AUTHOR);
            book.mBookCoverUrl = jo.optString(AbsActivityDetail.BookInfoKeys.COVER);
            book.mBookIntruduce = jo.optString(AbsActivityDetail.BookInfoKeys.DESCRIPTION);
            books.add(book);
        }
        return books;
    }

    public static ArrayList<BeanDetailBook> parseReplenishBooks(JSONArray array) {
        // Appended books use exactly the same fields as the books in a list.
        return parseBooks(array);
    }

    public static CommentBean parseComment(JSONObject jo) {
        // An absent or empty id makes the comment null instead of a bean without an id.
        if (jo == null || jo.optString(ActivityComment.CommentKeys.keyId).length() == 0) {
            return null;
        }
        CommentBean comment = new CommentBean();
        comment.id = jo.optString(ActivityComment.CommentKeys.keyId);
        comment.content = jo.optString(ActivityComment.CommentKeys.keyContent);
        comment.time = jo.optString(ActivityComment.CommentKeys.keyTime);
        comment.avatarUrl = jo.optString(ActivityComment.CommentKeys.keyAvatar);
        comment.frame = jo.optString(ActivityComment.CommentKeys.keyAvatarFrame);
        comment.nickName = jo.optString(ActivityComment.CommentKeys.keyUserNick);
        comment.userName = jo.optString(ActivityComment.CommentKeys.keyUserName);
        comment.likeCount = jo.optInt(ActivityComment.CommentKeys.keyAgree);
        comment.replyCount = jo.optInt(ActivityComment.CommentKeys.keyReply);
        // A missing additions array still yields a list, because parseBooks returns an empty one.
        comment.replenishBooks = parseBooks(jo.optJSONArray(ActivityComment.CommentKeys.keyAdditionBooks));
        return comment;
    }

    public static CommentDetailBean parseReply(JSONObject body) {
        CommentDetailBean page = new CommentDetailBean();
        // body must not be null here, unlike in the other parse methods.
        JSONObject comment = body.optJSONObject("cmnt");
        // id is null when the response has no cmnt object.
        page.id = comment == null ? null : comment.optString(ActivityComment.CommentKeys.keyId);
        page.replies = CommentParser.parseReplyList(body.optJSONArray("reply_list"));
        // Each reply is followed by its own nested replies. Example: reply A holding B and C, then
        // reply D, appends A, B, C, D in that order.
        for (CommentDetailBean reply : page.replies) {
            page.allReplies.add(reply);
            page.allReplies.addAll(reply.replies);
        }
        return page;
    }
}
