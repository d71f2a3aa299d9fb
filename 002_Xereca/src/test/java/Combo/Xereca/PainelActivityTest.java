package Combo.Xereca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.android.externalstorage.ExternalStorageProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PainelActivityTest {
    private static final String CONFIG = "Android/data/com.dts.freefireth/files/contentcache/Compulsory/android/gameassetbundles/config";
    private static final String TREE = "content://com.android.externalstorage.documents/tree/primary%3A" + CONFIG.replace("/", "%2F");

    private PainelActivity activity;
    private File folder;

    @Before
    public void setUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = info.grantUriPermissions = true;
        
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        folder = new File(Environment.getExternalStorageDirectory(), CONFIG);
        folder.mkdirs();
        activity = Robolectric.buildActivity(PainelActivity.class).setup().get();
    }

    private Intent tapCopy() {
        activity.findViewById(R.id.b1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void grant(String tree) {
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
    }

    @Test
    public void copiesTheAssetFolderOnceTheGameFolderIsGranted() throws Exception {
        Intent ask = tapCopy();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        assertFalse(new File(folder, "placeholder.txt").exists());

        grant(TREE);
        Files.write(new File(folder, "placeholder.txt").toPath(), "old".getBytes());
        assertNull(tapCopy());

        byte[] asset = Files.readAllBytes(new File("src/main/assets/AIMBOT/placeholder.txt").toPath());
        assertArrayEquals(asset, Files.readAllBytes(new File(folder, "placeholder.txt").toPath()));
        assertEquals("\uFE0F 75%", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGrantOnAStorageRootFailsAndAsksAgain() {
        tapCopy();
        grant("content://com.android.externalstorage.documents/tree/primary%3A");
        assertEquals("Operação falhou", ShadowToast.getTextOfLatestToast());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertNotNull(again);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, again.getAction());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tapCopy().getAction());
    }
}
