package com.fenlenor.tjej;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.fenlenor.tjej.file_loading.image.ImagePageActivity;
import com.fenlenor.tjej.file_loading.video.VideoPlaybackActivity;
import com.fenlenor.tjej.oss_upload_file.OSSClientUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.wxapi.WXEntryActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.IntStream;

/** The developer's demo page and the WeChat SDK's callback screen, the classes no screen of the app leads to. */
@RunWith(RobolectricTestRunner.class)
public class RemainingTest {
    @Rule public StandIn standIn = new StandIn();
    private AppDriver app;

    /** Demo: the key-value store answers what it stored; two album picks are counted, then uploaded to OSS under test/. */
    @Test
    public void demoStoresAValuePicksFilesAndUploadsThem() throws Exception {
        DemoActivity demo = openDemo();
        app.click(demo, R.id.activity_zz_button6);
        assertEquals("123", ShadowToast.getTextOfLatestToast());

        app.click(demo, R.id.activity_zz_button0);
        app.tap("从相册选择");
        Activity gallery = app.current();
        gallery.setResult(Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media("a.jpg"), media("b.mp4")))));
        gallery.finish();
        app.step();
        assertEquals("2", ShadowToast.getTextOfLatestToast());

        app.click(demo, R.id.activity_zz_button7);
        app.waitFor("both files in OSS", () -> standIn.server.rows("oss_object").size() == 2);
        for (com.google.gson.JsonObject o : standIn.server.rows("oss_object")) {
            assertTrue(o.toString(), o.get("key").getAsString().matches("test/[0-9a-f]{32}\\.(jpg|mp4)") && o.get("size").getAsInt() == 5);
        }
    }

    /** Demo: the image viewer shows the user's OSS images, the player takes the video, and the download saves the OSS file and opens it. */
    @Test
    public void demoShowsImagesAndVideoAndDownloadsFromOss() throws Exception {
        DemoActivity demo = openDemo();
        byte[] clip = "a demo video".getBytes(StandardCharsets.UTF_8);
        putInOss(demo, "5edbe1380905232876aabf90767ac9c2.jpg", png(), "8d142f18e58fad6d5f202095bee44cd9.png", png(),
                "e89ef86981bfc55280601318cc03fa19.mp4", clip);

        app.click(demo, R.id.activity_zz_button8);
        ImagePageActivity viewer = app.waitForActivity(ImagePageActivity.class);
        assertTrue(app.screen().contains("2/3"));
        ViewPager pager = viewer.findViewById(R.id.activity_image_page_viewpager);
        // The first is a file on the phone that this host lacks; the other two come from OSS.
        app.waitFor("the two OSS images", () -> pager.getChildCount() == 3
                && IntStream.range(0, 3).filter(i -> ((ImageView) pager.getChildAt(i)).getDrawable() != null).count() == 2);
        viewer.finish();
        app.step();

        app.click(demo, R.id.activity_zz_button9);
        app.waitForActivity(VideoPlaybackActivity.class);
        assertTrue(app.screen().contains("e89ef86981bfc55280601318cc03fa19.mp4"));
        app.current().finish();
        app.step();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        demo.findViewById(R.id.activity_zz_button10).performClick(); // no step: the host would drop the chooser it starts
        Intent view = waitForChooser().getParcelableExtra(Intent.EXTRA_INTENT);
        File saved = new File(Util.getInnerSDCardPath() + "e89ef86981bfc55280601318cc03fa19.mp4");
        assertEquals(FileProvider.getUriForFile(demo, "com.fenlenor.tjej.provider", saved), view.getData());
        assertEquals("video/mp4", view.getType());
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
    }

    /** WXEntryActivity: a response WeChat hands in closes it, silently on success, with the errcode_unknown toast on an unknown code. */
    @Test
    public void weChatResponsesCloseTheCallbackScreen() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK)).setup().get();
        assertTrue(entry.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_UNSUPPORT)).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(entry.getString(R.string.errcode_unknown), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    /** Logs in and opens the demo by its route, as a developer does: no screen leads there. */
    private DemoActivity openDemo() {
        app = AppDriver.loggedIn("13800000001", "Zw123456");
        ARouter.getInstance().build("/saas/demo").navigation();
        return app.waitForActivity(DemoActivity.class);
    }

    /** The intent WeChat sends this app: a login response, through the SDK's own message channel. */
    private static Intent fromWeChat(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Places the demo's files in the user's OSS bucket, as whoever put them there did: through the app's OSS client. */
    private void putInOss(Activity act, Object... keysAndBytes) throws Exception {
        OSSClient[] client = new OSSClient[1];
        String[] bucket = new String[1];
        OSSClientUtil util = new OSSClientUtil(act);
        util.setOnOSSClientCallback((c, b) -> {
            client[0] = c;
            bucket[0] = b;
        });
        util.getOSSAccredit();
        app.waitFor("OSS credentials", () -> client[0] != null);
        for (int i = 0; i < keysAndBytes.length; i += 2) {
            client[0].putObject(new PutObjectRequest(bucket[0], (String) keysAndBytes[i], (byte[]) keysAndBytes[i + 1]));
        }
    }

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A five-byte file in the camera folder, as the album hands it back. */
    private static LocalMedia media(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setRealPath(file.getPath());
        return media;
    }

    /** Idles the app until it starts a chooser ("open with"), and returns that. */
    private static Intent waitForChooser() throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        for (Intent next; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                return next;
            }
        }
        throw new AssertionError("no chooser was started");
    }
}
