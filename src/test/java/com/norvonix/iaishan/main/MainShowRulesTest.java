/*
 * Robolectric checks of how feed posts are parsed and drawn: MainShowData merging JSON pages,
 * ReplyAdapter choosing the text of one reply row, and ShowView capping its counters and showing
 * its delete control. Before each test a user with account id 1 is parsed into UserDataManager and
 * a bare activity is built to serve as the context. Likes and posts that carry id 1 are expected
 * to count as that user's own.
 */
package com.norvonix.iaishan.main;

import static com.norvonix.iaishan.BackendCase.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.adapter.ReplyAdapter;
import com.norvonix.iaishan.common.entity.ReplyData;
import com.norvonix.iaishan.common.manager.UserDataManager;
import com.norvonix.iaishan.common.view.ShowView;
import com.norvonix.iaishan.main.entity.MainShowData;
import com.norvonix.iaishan.main.entity.MainShowEntity;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainShowRulesTest {
    private Activity activity;

    @Before
    public void signedIn() throws Exception {
        UserDataManager.getInstance().parseUser(new JSONObject("{target:{account_id:1,name:'张伟'}}"), "1001", "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void feedParsesNewestFirstWithPicturesVideoLikesAndReplies() throws Exception {
        MainShowData data = new MainShowData();
        data.parse(new JSONObject("{target:[{chatId:3,image:['p1','p2'],replies:["
                + "{type:1,replyId:1,senderId:2,sender:'李娜'},{type:1,replyId:2,senderId:1,sender:'张伟'},"
                + "{type:2,replyId:3,senderId:3,sender:'王芳',receiverId:2,receiver:'李娜',content:'好'}]},"
                + "{chatId:12,video:'v',image:['c'],replies:[]}]}"));
        // a later page is merged into the same order
        data.parse(new JSONObject("{target:[{chatId:7,video:null,image:['x'],replies:[]}]}"));
        // Ids span both pages, 12 down to 3, and items come out in descending id order, 12, 7, 3:
        // index 0 is the video post, index 1 the page-two post and index 2 the picture post.
        assertEquals(12, data.getMaxId());
        assertEquals(3, data.getMinId());
        MainShowEntity video = data.getItem(0), nullVideo = data.getItem(1), pics = data.getItem(2);
        assertEquals(7, nullVideo.getMessage_id());
        // For a video post its image is the cover and no picture list is kept; post 7's null video
        // counts as none, so its image becomes its picture list.
        assertEquals("c", video.getCover());
        assertNull(video.getPicurls());
        assertEquals("x", nullVideo.getPicurls());
        assertEquals("p1,p2", pics.getPicurls());
        // Likes are joined by commas in the order given, and islike is true because one of them
        // has senderId 1, the signed-in account.
        assertEquals("李娜,张伟", pics.getName_of_like());
        assertEquals(2, pics.getNum_of_like());
        assertTrue(pics.islike);
        assertFalse(video.islike);
        // With no likes the name string is empty, not null; only the type 2 entry counts as a
        // reply, which gives 1.
        assertEquals("", video.getName_of_like());
        assertEquals(1, pics.getNum_of_reply());
        assertEquals("李娜", pics.getmReplys().get(0).getReceiver_name());
    }

    @Test
    public void replyLineNamesTheReceiverOnlyWhenItIsAnotherPerson() {
        // Only the first case names the receiver, because there both the id and the name differ
        // from the sender's; a null id, id 0 with the name "null", the sender's own id, or the
        // sender's own name each give just the sender and the content.
        assertEquals("王芳回复李娜:好", replyLine(3L, "王芳", 2L, "李娜"));
        assertEquals("王芳:好", replyLine(3L, "王芳", null, null));
        assertEquals("王芳:好", replyLine(3L, "王芳", 0L, "null"));
        assertEquals("王芳:好", replyLine(3L, "王芳", 3L, "王芳芳"));
        assertEquals("王芳:好", replyLine(3L, "王芳", 4L, "王芳"));
    }

    /**
     * Renders row 0 of a one-reply adapter with no view to reuse, inside a throwaway parent, and
     * returns the text of its name view.
     */
    private String replyLine(Long sender, String senderName, Long receiver, String receiverName) {
        ArrayList<ReplyData> list = new ArrayList<>();
        list.add(reply(sender, senderName, receiver, receiverName));
        View row = new ReplyAdapter(activity, list).getView(0, null, new FrameLayout(activity));
        return text(row, R.id.item_reply_name);
    }

    private static ReplyData reply(Long sender, String senderName, Long receiver, String receiverName) {
        ReplyData reply = new ReplyData();
        reply.setSender_id(sender);
        reply.setSender_name(senderName);
        reply.setReceiver_id(receiver);
        reply.setReceiver_name(receiverName);
        reply.setContent("好");
        return reply;
    }

    @Test
    public void cardCountsStopAt99AndDeleteShowsOnlyOnOwnPosts() {
        ShowView card = new ShowView(activity);
        MainShowEntity post = new MainShowEntity();
        // Publisher 1 is the signed-in account, so delete shows; 100 likes is over 99 and shows as
        // "(99+)", while exactly 99 replies shows as "(99)".
        post.publisher_id = 1;
        post.num_of_like = 100;
        post.num_of_reply = 99;
        post.setmReplys(new ArrayList<>(Collections.singletonList(reply(3L, "王芳", null, null))));
        card.setData(post, false);
        assertEquals(1, ((ViewGroup) card.findViewById(R.id.item_babyshow_reply_list)).getChildCount());
        assertEquals("(99+)", text(card, R.id.item_babyshow_praise_count));
        assertEquals("(99)", text(card, R.id.item_babyshow_comment_count));
        assertEquals(View.VISIBLE, card.findViewById(R.id.item_babyshow_layoutdelete).getVisibility());
        // The same card is filled again to check that setData resets what the first post set:
        // another publisher hides delete, no likes show "(0)" and hide the praise detail, and 100
        // replies are capped.
        post.publisher_id = 2;
        post.num_of_like = 0;
        post.num_of_reply = 100;
        // the card shows a post without a reply list: none of the earlier post's replies stay
        post.setmReplys(null);
        card.setData(post, false);
        assertEquals(0, ((ViewGroup) card.findViewById(R.id.item_babyshow_reply_list)).getChildCount());
        assertEquals("(0)", text(card, R.id.item_babyshow_praise_count));
        assertEquals("(99+)", text(card, R.id.item_babyshow_comment_count));
        assertEquals(View.GONE, card.findViewById(R.id.item_babyshow_layoutdelete).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.item_babyshow_praise_detail).getVisibility());
    }

}
