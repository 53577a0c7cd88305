/*
 * Robolectric tests that drive PrintActivity through its views and check the photo size label and
 * the photos-per-sheet count after each choice. They cover the radios, the paper spinner, a
 * locale's paper list, restored settings, the custom size dialog and the visa and passport list.
 * They also cover a finishing broadcast and the gallery round trip that starts
 * PrintResultActivity. Work posted to the main looper, such as spinner callbacks, broadcast
 * delivery and dialog dismissal, is run by idle before checking.
 */
package com.ixnorix.ezphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrintActivityTest {

    private static PrintActivity start(Intent intent) {
        return Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
    }

    // The photo size text and the count of photos per sheet.
    private static String shown(Activity activity) {
        // Label and count joined by a space, as in "2.5x3cm 12".
        return ((TextView) activity.findViewById(R.id.tvPhotoSize)).getText() + " "
                + ((TextView) activity.findViewById(R.id.textview_print_count)).getText();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithIdPhotoOn4x6AndShowsTheBannerOnceAnAdLoads() {
        PrintActivity activity = start(new Intent());
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_id)).isChecked());
        assertEquals("4x6", activity.currentPaper);
        // The ID size on 4x6 paper fits 12 copies.
        assertEquals("2.5x3cm 12", shown(activity));
        // The size list stays hidden until its radio is chosen.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.expandableList).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void aFixedSizeRadioSetsTheSizeAndCount() {
        PrintActivity activity = start(new Intent());
        activity.findViewById(R.id.radio_full).performClick();
        assertEquals("5x7cm 2", shown(activity));
    }

    @Test
    public void aPaperChoiceRecounts() {
        PrintActivity activity = start(new Intent());
        ((Spinner) activity.findViewById(R.id.spinner_paper_size)).setSelection(3);
        idle();
        assertEquals("A4", activity.currentPaper);
        assertEquals("2.5x3cm 48", shown(activity));
    }

    @Test
    @Config(qualifiers = "ko")
    public void theKoreanPaperListHasNoInchSizesAndStartsOnA4() {
        Spinner spinner = start(new Intent()).findViewById(R.id.spinner_paper_size);
        // The Korean resources give seven papers, A3 first.
        assertEquals(7, spinner.getCount());
        assertEquals("A3", ((PrintActivity.PaperSize) spinner.getItemAtPosition(0)).getTitle());
        assertEquals("A4", ((PrintActivity.PaperSize) spinner.getSelectedItem()).getTitle());
    }

    @Test
    public void theSettingsOfAPrintAreShownAgain() {
        // The extras PrintResultActivity sends from its settings button; option 4 restores the
        // custom radio.
        PrintActivity activity = start(new Intent().putExtra("IsNew", false).putExtra("Paper", "A5")
                .putExtra("OptionIndex", 4).putExtra("PhotoWidth", 500).putExtra("PhotoHeight", 650));
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_custom)).isChecked());
        assertEquals("A5", activity.currentPaper);
        assertEquals("500x650px 9", shown(activity));
    }

    @Test
    public void theAllfinishBroadcastClosesTheScreen() {
        PrintActivity activity = start(new Intent());
        // Delivered on the main looper, so idle runs it before the check.
        activity.sendBroadcast(new Intent("com.ixnorix.ezphoto.allfinish"));
        idle();
        assertTrue(activity.isFinishing());
    }

    private static Dialog customSize(PrintActivity activity, String width, String height) {
        // Choosing custom opens the size dialog, taken here as the latest one shown.
        activity.findViewById(R.id.radio_custom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etWidth)).setText(width);
        ((EditText) dialog.findViewById(R.id.etHeight)).setText(height);
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
        return dialog;
    }

    @Test
    public void aCustomSizeFromTheDialogBecomesThePhotoSize() {
        PrintActivity activity = start(new Intent());
        // 650.5 is accepted as a number, yet the label shows 650.
        assertFalse(customSize(activity, "500", "650.5").isShowing());
        assertEquals("500x650px 4", shown(activity));
    }

    @Test
    public void anEmptyOrCancelledCustomSizeChangesNothing() {
        PrintActivity activity = start(new Intent());
        // An empty width fails to parse, so OK leaves the dialog open with an error on that field.
        Dialog dialog = customSize(activity, "", "650");
        assertTrue(dialog.isShowing());
        assertNotNull(((EditText) dialog.findViewById(R.id.etWidth)).getError());

        // Cancel closes it with no result, so the ID size and count stay.
        dialog.findViewById(R.id.btnCancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("2.5x3cm 12", shown(activity));
    }

    @Test
    public void aTappedVisaPassportOrSocialRowBecomesThePhotoSize() {
        PrintActivity activity = start(new Intent());
        activity.findViewById(R.id.radio_visapass).performClick();
        ExpandableListView list = activity.findViewById(R.id.expandableList);
        assertEquals(View.VISIBLE, list.getVisibility());
        PrintExpandListAdapter adapter = activity.listAdapter;
        // Three groups with 3, 5 and 6 rows; every row of the second group carries a Drawable
        // icon, not a resource id.
        assertEquals(3, adapter.getGroupCount());
        assertEquals(3, adapter.getChildrenCount(0));
        assertEquals(6, adapter.getChildrenCount(2));
        assertEquals(5, adapter.getChildrenCount(1));
        for (int i = 0; i < 5; i++)
            assertNotNull(adapter.getChild(1, i).getIcon());

        tap(list, 1, 1);
        assertEquals("413x531px 6", shown(activity));
        // Option 5 is what a tapped row sets.
        assertEquals(5, activity.currentOption);
        tap(list, 2, 0);
        assertEquals("612x612px 2", shown(activity));
    }

    private static void tap(ExpandableListView list, int group, int child) {
        // Expanding and selecting the child scrolls its row into view; idle lets the list lay it
        // out.
        list.expandGroup(group);
        list.setSelectedChild(group, child, true);
        idle();
        // The flat position counts the groups and children above. Less the first visible position,
        // it indexes the on-screen children, and clicking that row fires the listener set in
        // getChildView.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.getChildAt(flat - list.getFirstVisiblePosition()).performClick();
    }

    @Test
    public void okOpensTheGalleryAndThePickedPhotoStartsTheResult() {
        PrintActivity activity = start(new Intent());
        activity.findViewById(R.id.btnOk).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // A cancelled pick starts nothing.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Uri photo = Uri.parse("file:///photo.png");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(photo, result.getData());
        // 295 px is 2.5 cm at 300 dpi and 1800 px is 6 inches, matching the ID size on 4x6 paper.
        assertEquals(295, result.getIntExtra("PhotoSizeWidth", 0));
        assertEquals(1800, result.getIntExtra("PaperHeight", 0));
    }
}
