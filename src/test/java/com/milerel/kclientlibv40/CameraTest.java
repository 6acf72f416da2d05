/*
 * Robolectric tests of the camera action (84). A fake camera activity is registered for the image
 * and video capture intents so that the action's intent resolves. capture then plays the camera's
 * part: it writes the bytes to the output URI the request carries and returns the chosen result
 * code. The tests check the path stored in field 2, the video quality and duration extras, and the
 * errors for an existing target and for a cancel.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

/** Photos and videos of the camera app (action 84) are stored where the action says. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest
{
	DevicePage page;
	File dir;

	@Before
	public void cameraApp() throws Exception
	{
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The component need not exist; the filter below is enough for the package manager to
		// resolve the capture intents to it.
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		pm.addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter("android.media.action.IMAGE_CAPTURE");
		filter.addAction("android.media.action.VIDEO_CAPTURE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(camera, filter);
		page = DevicePage.open(DevicePage.FIELD);
		dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media");
		dir.mkdirs();
	}

	@After
	public void close()
	{
		page.close();
	}

	Intent request;

	/** Action 84 for mediaType into dir/name, the camera app answering (writing bytes when ok); its error. */
	String capture(String mediaType, String name, int resultCode, byte[] bytes) throws Exception
	{
		// Media type 1 is a photo and 2 a video; 15 and 3 come back as the video's duration limit
		// and quality; the directory and name give the target file.
		ActionParams p = page.start(84, mediaType, "0", "15", "3", "0", "0", "'" + dir.getPath() + "'", "'" + name + "'", "''", "CTRL(2)");
		ShadowActivity shadow = shadowOf(page.form);
		page.await(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		// 8 is the request code under which the page waits for the camera's result.
		assertEquals(8, started.requestCode);
		if (bytes != null)
			Files.write(new File(((Uri) started.intent.getParcelableExtra("output")).getPath()).toPath(), bytes);
		shadow.receiveResult(started.intent, resultCode, new Intent());
		// The request is kept so that tests can check its action and extras after capture returns.
		request = started.intent;
		return page.finish(p);
	}

	@Test
	public void aPhotoTakenIsStoredAndItsPathReachesTheField() throws Exception
	{
		byte[] photo = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 };
		assertEquals("", capture("1", "door.jpg", Activity.RESULT_OK, photo));
		assertEquals("android.media.action.IMAGE_CAPTURE", request.getAction());
		File stored = new File(dir, "door.jpg");
		assertEquals(stored.getPath(), page.value(2));
		assertArrayEquals(photo, Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void aVideoAsksForItsQualityAndLimitAndCancelOrAnExistingFileAreErrors() throws Exception
	{
		assertEquals("", capture("2", "clip.mp4", Activity.RESULT_OK, new byte[] { 7, 7 }));
		assertEquals("android.media.action.VIDEO_CAPTURE", request.getAction());
		// quality 3 is the low quality (0), the limit in seconds
		assertEquals(0, request.getIntExtra("android.intent.extra.videoQuality", -1));
		assertEquals(15, request.getIntExtra("android.intent.extra.durationLimit", -1));
		assertEquals(new File(dir, "clip.mp4").getPath(), page.value(2));

		assertEquals("Target file already exists!", capture("2", "clip.mp4", Activity.RESULT_OK, new byte[] { 8 }));
		// The camera wrote new bytes to the output URI, yet the stored file keeps its old ones, so
		// the output is a separate file that reaches the target only when the target is free.
		assertArrayEquals(new byte[] { 7, 7 }, Files.readAllBytes(new File(dir, "clip.mp4").toPath()));

		assertEquals("User canceled video!", capture("2", "other.mp4", Activity.RESULT_CANCELED, null));
		// A cancel leaves no file at the target.
		assertEquals(false, new File(dir, "other.mp4").exists());
	}
}
