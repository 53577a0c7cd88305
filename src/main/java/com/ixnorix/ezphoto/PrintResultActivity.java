/*
 * Opens the photo named by the intent's data, reads the photo and paper sizes in pixels from its
 * extras, and draws a white sheet of the paper's size holding a grid of centre-cropped copies. The
 * sheet is shown on screen and kept in a field, where the print adapter reads it when the print
 * service asks for the page. Settings opens PrintActivity with the current choices, and a result
 * from it rereads the sizes and lays a new sheet.
 */
package com.ixnorix.ezphoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lays the picked photo on the paper as many times as PrintActivity counts, and prints the sheet.
 */
public class PrintResultActivity extends BaseActivity implements View.OnClickListener {

    Bitmap photo;
    int photoWidth;
    int photoHeight;
    String paper;
    int paperWidth;
    int paperHeight;
    int option;

    Bitmap sheet;
    ImageView ivSheet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_result);
        // A photo that cannot be opened or decoded leaves photo null; the return below keeps
        // layOut from running without one.
        try (InputStream is = getContentResolver().openInputStream(getIntent().getData())) {
            photo = BitmapFactory.decodeStream(is);
        } catch (IOException | SecurityException e) {
        }
        if (photo == null) {
            Toast.makeText(this, R.string.photo_open_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The sizes must be read before initView, whose layOut uses them.
        readSettings(getIntent());
        initView();
    }

    public void initView()
    {
        super.initView();
        ivSheet = findViewById(R.id.ivSheet);
        findViewById(R.id.btnSettings).setOnClickListener(this);
        findViewById(R.id.btnPrint).setOnClickListener(this);
        layOut();
    }

    // The extra keys are those PrintActivity sends, both to start this screen and as its result.
    private void readSettings(Intent intent) {
        // Missing extras read as 0, and a zero photo width or height would divide by zero in
        // layOut, so both must be sent and non-zero.
        photoWidth = intent.getIntExtra("PhotoSizeWidth", 0);
        photoHeight = intent.getIntExtra("PhotoSizeHeight", 0);
        paper = intent.getStringExtra("Paper");
        paperWidth = intent.getIntExtra("PaperWidth", 0);
        paperHeight = intent.getIntExtra("PaperHeight", 0);
        option = intent.getIntExtra("OptionIndex", 0);
    }

    private void layOut() {
        // The centre of the photo at the photo size's aspect ratio, scaled to the photo size.
        int cropWidth = Math.min(photo.getWidth(), photo.getHeight() * photoWidth / photoHeight);
        // Integer division truncates. For a 300x100 photo and a 295x354 size, width is min(300,
        // 100*295/354 = 83) = 83 and height min(100, 300*354/295 = 360) = 100, so the crop spans
        // columns 108 to 191 at full height.
        int cropHeight = Math.min(photo.getHeight(), photo.getWidth() * photoHeight / photoWidth);
        int cropLeft = (photo.getWidth() - cropWidth) / 2;
        int cropTop = (photo.getHeight() - cropHeight) / 2;
        Rect crop = new Rect(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight);

        // The same grid as PrintActivity.calculateCount, centred on the paper.
        int columns = paperWidth / (photoWidth + 60);
        // Each cell is the photo plus a 60 px gap. For 295x354 on 1200x1800 paper: 1200/355 = 3
        // columns, 1800/414 = 4 rows.
        int rows = paperHeight / (photoHeight + 60);
        // Adding back one gap removes the trailing gap after the last cell before centring: (1200
        // - 1065 + 60)/2 = 97 left and (1800 - 1656 + 60)/2 = 102 top.
        int left = (paperWidth - columns * (photoWidth + 60) + 60) / 2;
        int top = (paperHeight - rows * (photoHeight + 60) + 60) / 2;

        // A new ARGB bitmap of the paper's full pixels on each layout, 4 bytes a pixel, so
        // 1200x1800 takes about 8.6 MB.
        sheet = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sheet);
        canvas.drawColor(Color.WHITE);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int x = left + column * (photoWidth + 60);
                int y = top + row * (photoHeight + 60);
                // The crop is scaled into each cell, off the cell's ratio only by integer
                // rounding.
                canvas.drawBitmap(photo, crop, new Rect(x, y, x + photoWidth, y + photoHeight), null);
            }
        }
        ivSheet.setImageBitmap(sheet);
    }

    @Override
    public void onClick(View v) {
        // Only the settings and print buttons have this listener, so anything else is the print
        // button.
        if (v.getId() == R.id.btnSettings) {
            Intent intent = new Intent(this, PrintActivity.class);
            // IsNew false with the current paper, option and size lets PrintActivity show these
            // choices again; request code 1 is matched in onActivityResult.
            intent.putExtra("IsNew", false);
            intent.putExtra("Paper", paper);
            intent.putExtra("OptionIndex", option);
            intent.putExtra("PhotoWidth", photoWidth);
            intent.putExtra("PhotoHeight", photoHeight);
            startActivityForResult(intent, 1);
        }
        else {
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            printManager.print(getTitle().toString(), new SheetPrintAdapter(), null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result keeps the current sheet.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            readSettings(data);
            layOut();
        }
    }

    /**
     * One page of the paper's size, the sheet's pixels at 300 dpi in points.
     */
    class SheetPrintAdapter extends PrintDocumentAdapter {
        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                             LayoutResultCallback callback, Bundle extras) {
            // The print attributes are ignored: always one page, always reported as changed.
            callback.onLayoutFinished(new PrintDocumentInfo.Builder("photos.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO).setPageCount(1).build(), true);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                            WriteResultCallback callback) {
            // Sheet pixels at 300 dpi to points at 72 per inch: 1200x1800 px becomes 288x432 pt, a
            // 4 by 6 inch page.
            int width = paperWidth * 72 / 300;
            int height = paperHeight * 72 / 300;
            PdfDocument document = new PdfDocument();
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, height, 1).create());
            page.getCanvas().drawBitmap(sheet, null, new Rect(0, 0, width, height), null);
            document.finishPage(page);
            try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                document.writeTo(out);
                // The requested pages are not consulted; the single page is written and reported
                // as all pages.
                callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
            } catch (IOException e) {
                callback.onWriteFailed(e.getMessage());
            } finally {
                // Closing the document in finally frees it on failure too.
                document.close();
            }
        }
    }
}
