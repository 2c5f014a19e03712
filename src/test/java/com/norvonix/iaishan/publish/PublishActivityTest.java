/*
 * Drives PublishActivity end to end under Robolectric. Attachments arrive as results of the
 * intents its add sheet starts: the photo picker, VideoRecordActivity, or a chooser followed by
 * ActivityVideoTrimmer. A post goes out through the right action-bar button, and its card is then
 * sought in the feed of a new log-in. The helpers chain: open builds the publish screen from the
 * intent the main screen starts, sheet taps the last grid cell and then a dialog item, post waits
 * for the screen to finish, and card searches the main view tree. Two shadows fail on static
 * flags, and the Media provider maps the chooser's Uri to a file path.
 */
package com.norvonix.iaishan.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import backend.BackendServer;

import com.norvonix.iaishan.BackendCase;
import com.norvonix.iaishan.R;
import com.norvonix.iaishan.common.activity.ImagePagerActivity;
import com.norvonix.iaishan.common.activity.VideoRecordActivity;
import com.norvonix.iaishan.common.util.FileUtil;
import com.norvonix.iaishan.common.view.ShowView;
import com.norvonix.iaishan.main.MainActivity;
import com.norvonix.iaishan.video_compression.ActivityVideoTrimmer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import me.iwf.photopicker.PhotoPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Posts with text, photos, a recorded and a trimmed video, published from the main screen
 * against the backend stand-in and read back from the feed of a new log-in.
 */
public class PublishActivityTest extends BackendCase {

    @Test
    public void textPostShowsInFeed() throws Exception {
        PublishActivity p = open();
        // With nothing typed, publish only shows the no-content toast, and text made of spaces and
        // a newline is treated the same way.
        right(p).performClick();
        waitForToast(string(R.string.publish_toast_no_content));
        type(p, R.id.publish_edit_input, "  \n ");
        Thread.sleep(1001);
        // Clearing the shown toasts makes the next wait need a new toast rather than finding the
        // first one.
        ShadowToast.reset();
        right(p).performClick();
        waitForToast(string(R.string.publish_toast_no_content));
        Thread.sleep(1001);
        post(p, "今天学习了新党章");
        ShowView card = card("今天学习了新党章");
        // A text-only card has an empty picture grid and a hidden video player.
        assertEquals(0, grid(card).getChildCount());
        assertEquals(View.GONE, card.findViewById(R.id.video_player).getVisibility());
    }

    @Test
    public void photoPostShowsItsPictures() throws Exception {
        PublishActivity p = open();
        // Twelve files: photo0 is 3000 px wide, and the rest are 40 px wide.
        ArrayList<String> jpegs = jpegs(12);
        addPhotos(p, jpegs.subList(0, 3), 9);
        // Photo 2 is already held, so only photo 3 is added and the duplicate toast shows; the
        // picker offers 9 − 3 = 6 slots, and the grid holds 4 photos plus the add cell, 5 items.
        addPhotos(p, jpegs.subList(2, 4), 6);
        assertTrue(ShadowToast.showedToast("重复的图片将不会添加"));
        assertEquals(5, cells(p).getAdapter().getItemCount());
        // the preview gives back what is left of the photos; the cross deletes one
        cell(p, 1).findViewById(R.id.iv_photo).performClick();
        Intent preview = shadowOf(p).getNextStartedActivity();
        assertEquals(jpegs.subList(0, 4), preview.getStringArrayListExtra("PHOTOS"));
        // The preview returns photos 0, 2 and 3 and drops photo 1; deleting cell 2 then leaves
        // photos 0 and 2, so 2 photos plus the add cell make 3 items.
        shadowOf(p).receiveResult(preview, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Arrays.asList(jpegs.get(0), jpegs.get(2), jpegs.get(3)))));
        cell(p, 2).findViewById(R.id.v_selected).performClick();
        assertEquals(3, cells(p).getAdapter().getItemCount());
        // The seven new photos get 9 − 2 = 7 slots and fill all nine; after that the picture item
        // starts nothing and shows the maximum toast instead.
        addPhotos(p, jpegs.subList(4, 11), 7);
        assertEquals(null, sheet(p, "图片"));
        assertEquals(string(R.string.publish_toast_max_pic), ShadowToast.getTextOfLatestToast());
        post(p, "九张照片");
        ShowView card = card("九张照片");
        assertEquals(9, grid(card).getChildCount());
        // each picture is an upload of its compressed copy: the 3000 px wide one comes back 750 px wide
        grid(card).getChildAt(0).performClick();
        // Keeping the widest width means the order of the URLs does not matter; photo0 survived
        // the deletions, so it is among them.
        int widest = 0;
        for (String url : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringArrayListExtra(ImagePagerActivity.KEY_IMAGE_LIST)) {
            widest = Math.max(widest, ImageIO.read(new URL(url)).getWidth());
        }
        assertEquals(750, widest);
    }

    @Test
    public void recordedVideoPostShowsItsVideo() throws Exception {
        PublishActivity p = open();
        // The sheet's record item starts VideoRecordActivity, which is built here with that very
        // intent.
        Intent record = sheet(p, "拍摄视频");
        VideoRecordActivity rec = Robolectric.buildActivity(VideoRecordActivity.class, record).setup().get();
        // the recorder needs the camera and the microphone: both are asked for
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(rec).getLastRequestedPermission().requestedPermissions);
        final TextView button = (TextView) rec.findViewById(R.id.btn_video);
        final TextView time = (TextView) rec.findViewById(R.id.textview_video_progress);
        button.performClick();
        // the button stops a recording from its second second on
        waitFor(() -> "00:02".equals(time.getText().toString()));
        button.performClick();
        assertEquals("录制完成", button.getText().toString());
        // the shadows record nothing: a clip goes where the recorder wrote and a frame is given for it
        String clip = new File(new File(FileUtil.getVideoTakeDir(rec)).listFiles()[0], "video.mp4").getPath();
        Files.write(Paths.get(clip), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The frame lets a thumbnail be made for the clip, so pic_path comes back non-empty.
        ShadowMediaMetadataRetriever.addFrame(clip, 30000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        Thread.sleep(1001);
        // Next returns the clip's path as video_path and a thumbnail file as pic_path.
        rec.findViewById(R.id.btnNext).performClick();
        Intent result = shadowOf(rec).getResultIntent();
        assertEquals(clip, result.getStringExtra("video_path"));
        assertTrue(new File(result.getStringExtra("pic_path")).length() > 0);
        // Handing the result to the publish screen as the answer to the record intent shows its
        // video player.
        shadowOf(p).receiveResult(record, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, p.findViewById(R.id.publish_video_player).getVisibility());
        post(p, "录了一段视频");
        assertVideo(card("录了一段视频"));
    }

    /** The camera, as a device's, can be busy; its recorder can fail to prepare or to stop. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Read by open on every call; it is static so the test can switch it before the activity
         * opens the camera, and the test sets it back afterwards.
         */
        static boolean busy;

        @Implementation
        protected static Camera open(int cameraId) {
            if (busy) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(cameraId);
        }
    }

    /**
     * Prepare and stop fail on static flags, and start throws unless this same instance prepared
     * successfully.
     */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        static boolean prepareFails, stopFails;
        private boolean prepared;

        @Implementation
        protected void prepare() {
            if (prepareFails) throw new IllegalStateException("prepare failed");
            prepared = true;
        }

        @Implementation
        protected void start() {
            if (!prepared) throw new IllegalStateException("start called in an invalid state");
        }

        @Implementation
        protected void stop() {
            if (stopFails) throw new RuntimeException("stop failed: no valid data");
        }
    }

    @Test
    @Config(shadows = {DeviceCamera.class, DeviceRecorder.class})
    public void recordingThatCannotStartOrStopGivesNoVideo() throws Exception {
        PublishActivity p = open();
        ActivityController<VideoRecordActivity> rec = Robolectric.buildActivity(VideoRecordActivity.class,
                sheet(p, "拍摄视频")).setup();
        TextView button = (TextView) rec.get().findViewById(R.id.btn_video);
        // the camera is busy, then the recorder does not prepare: a toast each, no recording
        DeviceCamera.busy = true;
        button.performClick();
        assertEquals(string(R.string.video_not_success), ShadowToast.getTextOfLatestToast());
        DeviceCamera.busy = false;
        DeviceRecorder.prepareFails = true;
        // Clearing the toasts makes this assertion need a second toast, since the first toast has
        // the same text.
        ShadowToast.reset();
        Thread.sleep(1001);
        button.performClick();
        assertEquals(string(R.string.video_not_success), ShadowToast.getTextOfLatestToast());
        DeviceRecorder.prepareFails = false;
        Thread.sleep(1001);
        // With both flags cleared, the third tap records and the button reads as recording.
        button.performClick();
        assertEquals("录制中", button.getText().toString());
        // left at once, before anything was written: the screen closes with no video
        DeviceRecorder.stopFails = true;
        // Pausing while stop throws is expected to finish the screen with RESULT_CANCELED; the
        // flag is cleared at once so that later stops behave normally.
        rec.pause();
        DeviceRecorder.stopFails = false;
        assertTrue(rec.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rec.get()).getResultCode());
    }

    @Test
    public void trimmedVideoPostShowsItsVideo() throws Exception {
        PublishActivity p = open();
        // The file's bytes are the UTF-8 encoding of a short text, and they are registered below
        // as the track's sample data.
        String movie = new File(RuntimeEnvironment.getApplication().getFilesDir(), "movie.mp4").getPath();
        byte[] samples = "视频样本".getBytes("UTF-8");
        Files.write(Paths.get(movie), samples);
        // what the media shadows know of the movie: one track, 45 s, a frame at 10 s
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(movie),
                MediaFormat.createVideoFormat("video/avc", 320, 240), samples);
        // The duration is given in milliseconds: 45000 is 45 s.
        ShadowMediaMetadataRetriever.addMetadata(movie, MediaMetadataRetriever.METADATA_KEY_DURATION, "45000");
        ShadowMediaMetadataRetriever.addFrame(movie, 10000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Registered under the authority "media", so the content Uri that the chooser returns
        // resolves to the movie's path.
        Robolectric.setupContentProvider(Media.class, "media").path = movie;

        Intent chooser = sheet(p, "本地视频");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(p).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        // The publish screen resolves that Uri and starts the trimmer with the file path.
        Intent trim = shadowOf(p).getNextStartedActivity();
        assertEquals(movie, trim.getStringExtra(PublishActivity.EXTRA_VIDEO_PATH));
        final ActivityVideoTrimmer trimmer = Robolectric.buildActivity(ActivityVideoTrimmer.class, trim).setup().get();
        SeekBar start = (SeekBar) find(trimmer, v -> v instanceof SeekBar);
        // The start slider runs from 0 to 15 s, a 45 s movie less the 30 s clip; setting it to 10
        // starts the clip at 00:10.
        assertEquals(15, start.getMax());
        start.setProgress(10);
        assertTrue(find(trimmer, text("从 00:10 开始，截取 30 秒")) != null);
        right(trimmer).performClick();
        waitFor(() -> trimmer.isFinishing());
        Intent result = shadowOf(trimmer).getResultIntent();
        // The trimmed file holds exactly the registered sample bytes, and a thumbnail comes with
        // it.
        assertArrayEquals(samples, Files.readAllBytes(Paths.get(result.getStringExtra("video_path"))));
        assertTrue(new File(result.getStringExtra("pic_path")).length() > 0);
        shadowOf(p).receiveResult(trim, Activity.RESULT_OK, result);
        post(p, "剪了一段视频");
        assertVideo(card("剪了一段视频"));
    }

    @Test
    public void attachmentKindDecidesSheetAndPost() throws Exception {
        PublishActivity p = open();
        // All four items: pictures, record, local video and cancel.
        String all = "图片,拍摄视频,本地视频,取消";
        assertEquals(all, items(p));
        addPhotos(p, jpegs(1), 9);
        // With a photo held, only the picture item and cancel remain; deleting the photo brings
        // back all four.
        assertEquals("图片,取消", items(p));
        cell(p, 0).findViewById(R.id.v_selected).performClick();
        assertEquals(all, items(p));
        // a recording whose thumbnail could not be made comes back without pic_path
        Intent record = sheet(p, "拍摄视频");
        // The path is never written, and no pic_path is put in the result.
        Intent clip = new Intent().putExtra("video_path", new File(jpegs(1).get(0)).getParent() + "/clip.mp4");
        shadowOf(p).receiveResult(record, Activity.RESULT_OK, clip);
        // With a video held, the picture item goes; deleting the video shows the grid again and
        // restores all items.
        assertEquals("拍摄视频,本地视频,取消", items(p));
        p.findViewById(R.id.publish_video_delete).performClick();
        assertEquals(View.VISIBLE, cells(p).getVisibility());
        assertEquals(all, items(p));
        shadowOf(p).receiveResult(sheet(p, "拍摄视频"), Activity.RESULT_OK, clip);
        // without a cover only the text goes out
        post(p, "视频没有封面");
        ShowView card = card("视频没有封面");
        assertEquals(View.GONE, card.findViewById(R.id.video_player).getVisibility());
        assertEquals(0, grid(card).getChildCount());
    }

    @Test
    public void failedStepStopsThePostAndDropsTheIds() throws Exception {
        PublishActivity p = open();
        addPhotos(p, jpegs(2), 9);
        type(p, R.id.publish_edit_input, "两张照片");
        // a restarted server no longer knows the token: the uploads fail and nothing is posted
        restart();
        right(p).performClick();
        waitFor(() -> ShadowToast.showedToast(string(R.string.publish_toast_upload_image_error)));
        assertTrue(!p.isFinishing());

        // both pictures are up (files 6 and 7), then the server restarts before the post goes out
        login("1001", "123456");
        Thread.sleep(1001);
        right(p).performClick();
        // the main looper runs only until an upload is stored, so at most one answer is handled
        while (!stored(6) || !stored(7)) {
            boolean none = !stored(6) && !stored(7);
            if (none && !shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // Restarting now makes the post request itself fail, after both uploads are in.
        restart();
        waitForToast(string(R.string.publish_toast_publish_error));

        // after a new log-in the post carries the two new uploads only
        login("1001", "123456");
        Thread.sleep(1001);
        post(p, "两张照片");
        // Two pictures, not four, shows that the ids from the failed attempts were not kept.
        assertEquals(2, grid(card("两张照片")).getChildCount());
    }

    private void restart() throws IOException {
        // The same port keeps the address the app already uses, and the new server starts without
        // the old state.
        int port = server.port();
        server.stop();
        server = BackendServer.start(port);
    }

    private boolean stored(long fileId) throws IOException {
        // Status 200 for files/<id> means an upload with that id is held, and any other status
        // gives false.
        URL url = new URL(server.baseUrl() + "files/" + fileId);
        return ((HttpURLConnection) url.openConnection()).getResponseCode() == 200;
    }

    /** The items of the sheet that the add cell opens, the sheet closed again. */
    private static String items(PublishActivity p) {
        // Each TextView's text is appended after a comma, and the test returns false so the whole
        // tree is visited; substring(1) drops the leading comma, which needs at least one
        // TextView.
        final StringBuilder items = new StringBuilder();
        Dialog sheet = tapAdd(p);
        find(sheet.getWindow().getDecorView(), v -> {
            if (v instanceof TextView) items.append(',').append(((TextView) v).getText());
            return false;
        });
        sheet.dismiss();
        return items.substring(1);
    }

    /** The media store as the chooser's Uri reaches it: the picked file's path in the DATA column. */
    public static class Media extends ContentProvider {
        /**
         * Set by the test after the provider is registered, and every query returns it.
         */
        String path;

        @Override public boolean onCreate() { return true; }

        /**
         * The Uri, projection, selection and order are ignored: the result is always one row with
         * the path in DATA.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public String getType(Uri uri) { return "video/mp4"; }

        /**
         * Writes change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String where, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static void assertVideo(ShowView card) {
        // The player is shown and the grid is hidden, and the player's URL points at the server's
        // files path, the same path that stored checks.
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) card.findViewById(R.id.video_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, grid(card).getVisibility());
        assertTrue(player.url, player.url.contains("files/"));
    }

    /** Logs in, grants what the screens ask for and opens publishing from the main screen. */
    private PublishActivity open() {
        // These permissions are granted up front so that the screens find them already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = login("1001", "123456");
        // The main screen's right action-bar button starts publishing, and the intent it starts
        // builds the publish screen.
        right(main).performClick();
        Intent intent = waitForStarted(main);
        return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
    }

    private static View right(Activity activity) {
        // Only an AppCompatActivity has the support action bar whose custom view holds the right
        // button.
        return ((AppCompatActivity) activity).getSupportActionBar().getCustomView()
                .findViewById(R.id.actionBar_btn_right);
    }

    /** Types the text, taps publish and waits for the screen to close. */
    private static void post(final PublishActivity p, String text) {
        type(p, R.id.publish_edit_input, text);
        right(p).performClick();
        waitFor(() -> p.isFinishing());
        // The screen closing counts as a post only when the latest toast is the success toast.
        assertEquals(string(R.string.publish_toast_publish_success), ShadowToast.getTextOfLatestToast());
    }

    /** The card of the post with this text in the feed of a new log-in. */
    private static ShowView card(final String text) {
        // Each call logs in again so the feed is loaded fresh; the one-element array carries the
        // match out of the lambda, and waitFor polls until a card's title equals the text.
        final MainActivity main = login("1001", "123456");
        final View[] card = new View[1];
        waitFor(() -> (card[0] = find(main, v -> v instanceof ShowView
                && text(text).test(v.findViewById(R.id.item_babyshow_title)))) != null);
        return (ShowView) card[0];
    }

    private static Predicate<View> text(final String text) {
        // Matches only a TextView whose whole text equals the given text.
        return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    private static View find(Activity activity, Predicate<View> test) {
        return find(activity.getWindow().getDecorView(), test);
    }

    /** The first view in the tree that passes the test. */
    private static View find(View view, Predicate<View> test) {
        // Depth first: a view is tested before its children, and its children are tested in index
        // order.
        if (test.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    private static ViewGroup grid(ShowView card) {
        return (ViewGroup) card.findViewById(R.id.item_babyshow_img_grid);
    }

    /** The photo grid laid out: one cell per photo, then the add cell. */
    private static RecyclerView cells(PublishActivity p) {
        // Idling the main looper for 50 ms lets pending adapter changes and layout settle before
        // the grid is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return (RecyclerView) p.findViewById(R.id.publish_recycler);
    }

    private static View cell(PublishActivity p, int position) {
        // Scrolling first makes the holder exist, and the second cells call lays the grid out,
        // since findViewHolderForAdapterPosition gives null for a position that is not laid out.
        cells(p).scrollToPosition(position);
        return cells(p).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the add cell (the last one) and returns the sheet it opens. */
    private static Dialog tapAdd(PublishActivity p) {
        // The add cell is the last one, at itemCount − 1, and its image opens the sheet dialog.
        cell(p, cells(p).getAdapter().getItemCount() - 1).findViewById(R.id.iv_photo).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks this item in the add cell's sheet and returns what the screen started. */
    private static Intent sheet(PublishActivity p, String item) {
        // The item must be in the sheet; when its tap starts nothing, this returns null, as the
        // picture item does at the maximum.
        find(tapAdd(p).getWindow().getDecorView(), text(item)).performClick();
        return shadowOf(p).getNextStartedActivity();
    }

    private static void addPhotos(PublishActivity p, List<String> paths, int max) {
        Intent picker = sheet(p, "图片");
        // MAX_COUNT is the room left: 9 minus the photos already held.
        assertEquals(max, picker.getIntExtra("MAX_COUNT", 0));
        shadowOf(p).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(paths)));
    }

    private static ArrayList<String> jpegs(int count) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pictures");
        dir.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "photo" + i + ".jpg");
            // Only photo0 is wide, 3000 × 30; the names repeat across calls, so jpegs(1) always
            // gives the same photo0 path.
            ImageIO.write(new BufferedImage(i == 0 ? 3000 : 40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
            paths.add(file.getPath());
        }
        return paths;
    }
}
