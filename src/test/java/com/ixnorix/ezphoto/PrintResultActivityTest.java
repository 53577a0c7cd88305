/*
 * Robolectric tests with native graphics, so drawn bitmaps hold real pixels. They check
 * PrintResultActivity's sheet, its handling of an unreadable photo, its new layout after settings
 * come back from PrintActivity, and the page it offers the print service. A sheet is checked by
 * counting red copies along single rows and columns.
 */
package com.ixnorix.ezphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.print.IPrintManager;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintResultActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // ID photos on 4x6 paper, from a red photo between green bands that the crop cuts away.
    private PrintResultActivity start() throws Exception {
        // A 300x100 photo: green, with red in columns 100 to 199. For the 295x354 size the crop
        // takes columns 108 to 191, all red, so any green on the sheet means a wrong crop.
        Bitmap photo = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        for (int x = 100; x < 200; x++)
            for (int y = 0; y < 100; y++)
                photo.setPixel(x, y, Color.RED);
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return start(Uri.fromFile(file));
    }

    private static PrintResultActivity start(Uri photo) {
        // The extras PrintActivity sends for the ID size on 4x6 paper.
        Intent intent = new Intent().setData(photo).putExtra("title", "Print photos")
                .putExtra("PhotoSizeWidth", 295).putExtra("PhotoSizeHeight", 354).putExtra("Paper", "4x6")
                .putExtra("PaperWidth", 1200).putExtra("PaperHeight", 1800).putExtra("OptionIndex", 0);
        return Robolectric.buildActivity(PrintResultActivity.class, intent).setup().get();
    }

    private static Bitmap sheet(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivSheet)).getDrawable()).getBitmap();
    }

    // The copies that one line of the sheet crosses; the sheet holds only red photo and white paper.
    private static int copiesAcross(Bitmap sheet, boolean horizontal, int at) {
        int copies = 0;
        // Starting from white counts a copy that touches the line's first pixel.
        int previous = Color.WHITE;
        for (int i = 0; i < (horizontal ? sheet.getWidth() : sheet.getHeight()); i++) {
            int pixel = horizontal ? sheet.getPixel(i, at) : sheet.getPixel(at, i);
            // Green fails here, which also checks the crop.
            assertTrue(pixel == Color.WHITE || pixel == Color.RED);
            if (pixel == Color.RED && previous == Color.WHITE)
                copies++;
            previous = pixel;
        }
        return copies;
    }

    @Test
    public void thePhotoIsLaidOnThePaperAsOftenAsCounted() throws Exception {
        PrintResultActivity activity = start();
        Bitmap sheet = sheet(activity);
        assertEquals(1200, sheet.getWidth());
        assertEquals(1800, sheet.getHeight());
        // Row 300 lies in the first grid row (top 102, height 354) and crosses 3 columns; column
        // 300 lies in the first grid column (left 97, width 295) and crosses 4 rows.
        assertEquals(3, copiesAcross(sheet, true, 300));
        assertEquals(4, copiesAcross(sheet, false, 300));
        // Set by BaseActivity.initView from the title extra.
        assertEquals("Print photos", activity.getTitle());
    }

    @Test
    public void aPhotoThatCannotBeOpenedClosesTheScreen() {
        // Opening a file that does not exist throws, which onCreate catches before toasting and
        // finishing.
        PrintResultActivity activity = start(Uri.fromFile(new File(folder.getRoot(), "missing.png")));
        assertEquals(activity.getString(R.string.photo_open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changedSettingsLayTheSheetAnew() throws Exception {
        PrintResultActivity activity = start();
        activity.findViewById(R.id.btnSettings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertFalse(settings.getBooleanExtra("IsNew", true));

        // The settings intent runs a real PrintActivity; with IsNew false its OK is expected to
        // finish with a result rather than open the gallery, and that result is fed back.
        PrintActivity printActivity = Robolectric.buildActivity(PrintActivity.class, settings).setup().get();
        printActivity.findViewById(R.id.radio_full).performClick();
        printActivity.findViewById(R.id.btnOk).performClick();
        shadowOf(activity).receiveResult(settings, shadowOf(printActivity).getResultCode(), shadowOf(printActivity).getResultIntent());
        // The full size on 4x6 paper fits one column and two rows.
        assertEquals(1, copiesAcross(sheet(activity), true, 443));
        assertEquals(2, copiesAcross(sheet(activity), false, 600));
    }

    @Test
    public void printHandsOnePhotoPageToThePrintService() throws Exception {
        PrintResultActivity activity = start();
        // The proxy answers every call of the service interface with null and keeps the second
        // argument of print, PrintManager's wrapper around the document adapter.
        Object[] printed = new Object[1];
        IPrintManager service = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                new Class<?>[] { IPrintManager.class }, (proxy, method, args) -> {
                    if (method.getName().equals("print"))
                        printed[0] = args[1];
                    return null;
                });
        Shadow.<ShadowContextImpl>extract(activity.getBaseContext())
                .setSystemService(Context.PRINT_SERVICE, new PrintManager(activity, service, 0, 0));
        activity.findViewById(R.id.btnPrint).performClick();

        // The wrapper's private field holds the SheetPrintAdapter.
        PrintDocumentAdapter adapter = ReflectionHelpers.getField(printed[0], "mDocumentAdapter");
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // Null attributes and signal suffice, as onLayout reads none of them.
        adapter.onLayout(null, null, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo layout, boolean changed) {
                info[0] = layout;
            }
        }, null);
        assertEquals(1, info[0].getPageCount());
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_PHOTO, info[0].getContentType());
    }
}
