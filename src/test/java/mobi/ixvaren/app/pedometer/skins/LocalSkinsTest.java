/*
 * Robolectric test of the local skin list, page 0 of SkinManagerActivity. It publishes one skin
 * and puts its package file and cover in the skin directory. It stores Skin rows for it and for a
 * second skin that exists only locally. It waits for the server's download count 1 to show and
 * checks the two newest names. It then deletes the published skin through its confirm dialog,
 * expecting the row, the database entry and both files to be gone while the other skin stays.
 */
package mobi.ixvaren.app.pedometer.skins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.SkinManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import solid.ren.skinlibrary.utils.SkinFileUtils;

/** Local skins (Skin rows) are listed and deleted with their files. */
@RunWith(RobolectricTestRunner.class)
public class LocalSkinsTest {

    @Test
    public void storedSkinsAreListedWithServerCountsAndDeletedWithTheirFiles() throws Exception {
        TestSupport.startServer();
        String pkg = Skins.publish("Moss J59", "main_bg_color=#ff33691e");
        // an earlier download left the package, its cover and the rows
        File dir = new File(SkinFileUtils.getSkinDir(RuntimeEnvironment.getApplication()));
        // The name pkg plus ".1.skin" matches the revision 1 that store writes, which is the file
        // the Skin row points to.
        File pack = new File(dir, pkg + ".1.skin");
        File cover = new File(dir, pkg + ".jpg");
        // Fetching the package from the server's download path is the one download behind the
        // count "1" awaited below.
        Files.write(pack.toPath(), TestSupport.httpBytes("/theme/download/" + pkg + "/" + pack.getName(), null));
        // A one-byte file is enough because the test only checks whether the cover is removed.
        Files.write(cover.toPath(), new byte[] {1});
        store("Moss J59", pkg, pack.getName());
        // This row has no file on disk and no published package, and it must still be listed and
        // survive the other deletion.
        store("Kept J59", "wb.skin.kept", "wb.skin.kept.1.skin");

        SkinManagerActivity screen = Skins.openSkinManager();
        ViewGroup list = Skins.page(screen, 0).findViewById(R.id.skin_list);
        TestSupport.waitUntil(() -> Skins.row(list, R.id.download_count, "1") != null, 10000); // the server's count
        assertEquals(List.of("Kept J59", "Moss J59"), Skins.texts(list, R.id.skin_name).subList(0, 2)); // newest first

        TestSupport.tap(Skins.row(list, R.id.skin_name, "Moss J59").findViewById(R.id.delete));
        // Deletion happens only after the dialog's OK button, so row and files stay until this
        // tap.
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        List<String> left = Skins.texts(list, R.id.skin_name);
        assertTrue(left.contains("Kept J59"));
        assertFalse(left.contains("Moss J59"));
        assertNull(Skin.findSkinByPackage(pkg));
        assertFalse(pack.exists());
        assertFalse(cover.exists());
    }

    /**
     * Saves a Skin row marked external at revision 1 with the given file name, stamped with the
     * current time.
     */
    private static void store(String name, String pkg, String file) {
        Skin skin = new Skin();
        skin.name = name;
        skin.skinPackage = pkg;
        skin.revision = 1;
        skin.skinFile = file;
        skin.external = true;
        skin.createAt = System.currentTimeMillis();
        skin.save();
    }
}
