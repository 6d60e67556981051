/*
 * Tests the screenshot album and the image viewer under Robolectric. setUp resets static state,
 * finds the screenshot folder and registers MediaStoreProvider under the media store authority.
 * The first test writes image files, opens MyPhotoActivity and walks through listing, viewing,
 * sharing, deleting and going home. The other tests cover the empty album and ImgShareActivity
 * showing the image named by its img extra.
 */
package com.android.touch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.touch.TestSupport;
import com.android.touch.util.ScreenshotUtils;
import com.eosmobi.assistive.touch.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        dir = new File(ScreenshotUtils.getScreenshotDirectory(app));
        // Registering under MediaStore.AUTHORITY routes the activity's media store calls to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The device's media store: it holds a row for every file that exists. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Reports one deleted row only when the path in the first selection argument still
            // exists on disk at the time of the call, and zero otherwise.
            return new File(selectionArgs[0]).exists() ? 1 : 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File write(String name) throws IOException {
        File file = new File(dir, name);
        // Every file gets the bytes of the app icon, so each one is a real decodable image
        // whatever its name.
        InputStream in = app.getResources().openRawResource(R.drawable.icon);
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the copy.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
        return file;
    }

    @Test
    public void albumListsScreenshotsOpensSharesDeletesAndGoesHome() throws IOException {
        File shot = write("Screenshot_1.png");
        write("Screenshot_2.png");
        write("Screenshot_3.png");
        // Only the three lower-case .png files should reach the grid; notes.txt and the upper-case
        // Screenshot_4.PNG are left out.
        write("notes.txt");
        write("Screenshot_4.PNG");
        MyPhotoActivity activity = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.photo_view);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.photo_imageview);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.kongxiangce).getVisibility());

        // This is the activity's own list, so removals it makes later show up here.
        List<String> paths = TestSupport.field(activity, "photoPaths");
        List<String> folderReversed = new ArrayList<String>();
        // Inserting each match at index 0 reverses the folder listing order, so files listed as A,
        // B, C are expected as C, B, A.
        for (File file : dir.listFiles()) {
            if (file.getName().endsWith(".png")) {
                folderReversed.add(0, file.getAbsolutePath());
            }
        }
        assertEquals(folderReversed, paths);
        int position = paths.indexOf(shot.getAbsolutePath());
        // Clicking the grid cell for the first screenshot opens the pager. Back then closes only
        // the pager and leaves the activity running.
        grid.performItemClick(null, position, position);
        assertEquals(View.VISIBLE, pager.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(false, activity.isFinishing());

        grid.performItemClick(null, position, position);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewPagerDealLayout).getVisibility());
        // The pager opens on the clicked item.
        assertEquals(position, pager.getCurrentItem());

        activity.findViewById(R.id.eos_mirror_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share action is a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the file URI
        // of the shown image.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(shot), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete first shows a popup. Only its popu_shanchu control removes the image from the
        // list, the grid and the disk, and it also closes the pager and dismisses the popup.
        activity.findViewById(R.id.eos_mirror_delete).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popu_shanchu).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(false, paths.contains(shot.getAbsolutePath()));
        assertEquals(false, shot.exists());
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(false, popup.isShowing());

        // eos_back starts HomeActivity and finishes the album.
        activity.findViewById(R.id.eos_back).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyAlbumShowsTheEmptyImage() {
        // No files are written in this test, so the album is expected to show the kongxiangce
        // image.
        MyPhotoActivity empty = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.kongxiangce).getVisibility());
    }

    @Test
    public void imageViewShowsTheGivenImage() {
        // An android.resource URI naming this package and the resource id of icons5.
        String uri = "android.resource://" + app.getPackageName() + "/" + R.drawable.icons5;
        Intent intent = new Intent(app, ImgShareActivity.class).putExtra("img", uri);
        ImgShareActivity activity = Robolectric.buildActivity(ImgShareActivity.class, intent).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.img);
        // getCreatedFromResId tells which resource the shown drawable came from.
        assertEquals(R.drawable.icons5, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
