/*
 * Lets the user pick a photo size preset and a paper size, shows how many photos fit on one sheet,
 * and then either opens an image picker or returns the chosen settings to the caller. onCreate
 * reads the previous settings from the launching intent and picks a default paper from the device
 * language. initView builds the paper spinner, applies the saved option, wires the listeners and
 * registers a broadcast receiver. Every change to photo or paper size updates the shared current*
 * fields and then calls calculateCount. PaperSize and PaperSizeAdapter feed the spinner, and an
 * expandable list holds the visa, country and social-network size lists.
 */
package com.ixnorix.ezphoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ixnorix.ezphoto.tools.CustomRatioDlg;
import com.ixnorix.ezphoto.tools.VisaPassData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintActivity extends BaseActivity implements View.OnClickListener {

    RadioButton radioID;
    RadioButton radioHalf;
    RadioButton radioFull;
    RadioButton radio_visapass;

    RadioButton radio_3545;
    RadioButton radio_custom;

    Spinner spinnerPaperSize;

    TextView tvCount;
    TextView tvPhotoSize;

    private AdView mAdView;

    /**
     * Preset index: 0 ID, 1 half, 2 full, 3 the 3545 preset, 4 custom from the dialog, 5 the
     * visa/pass option; the same numbers are read from and written to the "OptionIndex" extra.
     */
    int currentOption = 0;

    /**
     * Working selection that calculateCount reads and that is passed on by btnOk or
     * onActivityResult; the photo and paper sizes are in the same units as the PaperSize table.
     */
    public int currentPhotoWidth;
    public int currentPhotoHeight;
    public String currentPaper;
    public int currentPaperWidth;
    public int currentPaperHeight;

    /**
     * Settings from the launching intent, used only to restore the screen in initView;
     * oldPhotoWidth/Height matter only for options 4 and 5.
     */
    public int oldPhotoWidth;
    public int oldPhotoHeight;
    public String oldPaper = "";
    public int oldPhoto = 0;
    /**
     * Decides what btnOk does: true opens an image picker, false returns the settings with
     * setResult.
     */
    public boolean bIsNew = true;

    /**
     * Spinner data, in the same order as the adapter, so a spinner position indexes straight into
     * this list.
     */
    private ArrayList<PaperSize> paperSizes;

    ExpandableListView expListView;
    List<String> listDataHeader;
    HashMap<String, List<VisaPassData>> listDataChild;
    PrintExpandListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);

        // These extras must be read before initView, which uses oldPaper and oldPhoto to restore
        // the selection.
        bIsNew = getIntent().getBooleanExtra("IsNew", true);
        oldPaper = getIntent().getStringExtra("Paper");
        oldPhoto = getIntent().getIntExtra("OptionIndex", 0);
        oldPhotoWidth = getIntent().getIntExtra("PhotoWidth", 0);
        oldPhotoHeight = getIntent().getIntExtra("PhotoHeight", 0);

        // check language type.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();

        // A missing and an empty "Paper" extra are treated the same; Korean locales default to A4
        // because initView leaves 4x6 and 5x7 out of their list.
        if(oldPaper == null) {
            if(!language.equals("ko"))
                oldPaper = "4x6";
            else
                oldPaper = "A4";
        }
        else if(oldPaper.equals("")) {
            if(!language.equals("ko"))
                oldPaper = "4x6";
            else
                oldPaper = "A4";
        }

        initView();
    }

    public void initView ()
    {
        super.initView();

        radioID = findViewById(R.id.radio_id);
        radioHalf = findViewById(R.id.radio_half);
        radioFull = findViewById(R.id.radio_full);
        radio_3545 = findViewById(R.id.radio_3545);
        radio_custom = findViewById(R.id.radio_custom);
        radio_visapass = findViewById(R.id.radio_visapass);

        tvCount = findViewById(R.id.textview_print_count);
        tvPhotoSize = findViewById(R.id.tvPhotoSize);

        spinnerPaperSize = findViewById(R.id.spinner_paper_size);
        paperSizes = new ArrayList<>();
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Only non-Korean locales get 4x6 and 5x7, so on a Korean device index 0 is A3 rather than
        // 4x6.
        if(!language.equals("ko")) {
            paperSizes.add(new PaperSize("4x6", 1200, 1800));
            paperSizes.add(new PaperSize("5x7", 1500, 2100));
        }
        paperSizes.add(new PaperSize("A3", 3508, 4961));
        paperSizes.add(new PaperSize("A4", 2480, 3508));
        paperSizes.add(new PaperSize("A5", 1748, 2480));
        paperSizes.add(new PaperSize("A6", 1240, 1748));
        paperSizes.add(new PaperSize("B5", 2079, 2953));
        paperSizes.add(new PaperSize("B4", 2953, 4169));
        paperSizes.add(new PaperSize("B3", 4169, 5906));
        PaperSizeAdapter adapter = new PaperSizeAdapter( this, paperSizes );
        spinnerPaperSize.setAdapter( adapter );

        // Looks up the saved paper by title; if no title matches, currentPaper stays null and the
        // paper size stays 0 until the spinner listener reports a selection.
        if(oldPaper != null) {
            // set paper setting
            for(int i = 0; i < paperSizes.size(); i++) {
                if(paperSizes.get(i).getTitle().equals(oldPaper) ) {
                    currentPaper = paperSizes.get(i).getTitle();
                    currentPaperWidth = paperSizes.get(i).getWidth();
                    currentPaperHeight = paperSizes.get(i).getHeight();

                    spinnerPaperSize.setSelection(i);
                    break;
                }
            }
        }
        else {
            // default index is 0
            currentPaper = paperSizes.get(0).getTitle();
            currentPaperWidth = paperSizes.get(0).getWidth();
            currentPaperHeight = paperSizes.get(0).getHeight();
            spinnerPaperSize.setSelection(0);
        }

        // Restores the saved option; any index outside 0–5 matches no case, so the photo size
        // stays 0 and no radio is checked.
        currentOption = oldPhoto;

        // Each fixed preset sets its photo size in the same units as the paper table, then checks
        // its radio and shows the size label.
        switch (currentOption) {
            case 0:
                currentPhotoWidth = 295;
                currentPhotoHeight = 354;
                radioID.setChecked(true);
                tvPhotoSize.setText(getResources().getString(R.string.kind_id_photo_size) + "cm");
                break;
            case 1:
                currentPhotoWidth = 354;
                currentPhotoHeight = 472;
                radioHalf.setChecked(true);
                tvPhotoSize.setText(getResources().getString(R.string.kind_half_card_size) + "cm");
                break;
            case 2:
                currentPhotoWidth = 591;
                currentPhotoHeight = 827;
                radioFull.setChecked(true);
                tvPhotoSize.setText(getResources().getString(R.string.kind_full_card_size) + "cm");
                break;
            case 3:
                currentPhotoWidth = 413;
                currentPhotoHeight = 531;
                radio_3545.setChecked(true);
                tvPhotoSize.setText(getResources().getString(R.string.kind_3545) + "cm");
                break;
            case 4:
                // Custom and visa/pass sizes are not fixed, so they come from the
                // PhotoWidth/PhotoHeight extras and are shown in px.
                currentPhotoWidth = oldPhotoWidth;
                currentPhotoHeight = oldPhotoHeight;
                tvPhotoSize.setText(String.valueOf(currentPhotoWidth) + "x" + String.valueOf(currentPhotoHeight) + "px");
                radio_custom.setChecked(true);
                break;
            case 5:
                currentPhotoWidth = oldPhotoWidth;
                currentPhotoHeight = oldPhotoHeight;
                tvPhotoSize.setText(String.valueOf(currentPhotoWidth) + "x" + String.valueOf(currentPhotoHeight) + "px");
                radio_visapass.setChecked(true);
                break;
        }

        // Picking a paper copies its title and size into the current fields and recounts right
        // away, so the count always matches the spinner.
        spinnerPaperSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng)
            {
                PaperSize paperSize = paperSizes.get(i);
                currentPaper = paperSize.getTitle();
                currentPaperWidth = paperSize.getWidth();
                currentPaperHeight = paperSize.getHeight();

                calculateCount();
            }
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        radioID.setOnClickListener(this);
        radioFull.setOnClickListener(this);
        radioHalf.setOnClickListener(this);
        // The last three views are fetched again by id; they are the same buttons stored in the
        // fields above.
        findViewById(R.id.radio_3545).setOnClickListener(this);
        findViewById(R.id.radio_custom).setOnClickListener(this);
        findViewById(R.id.radio_visapass).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);

        // The receiver closes this screen when the "allfinish" action arrives; it is unregistered
        // in onDestroy, so each registration here needs that matching call.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixnorix.ezphoto.allfinish");
        registerReceiver(myReceiver, intentFilter);

        // Must run before any radio click, because onClick changes expListView's visibility and
        // that view is set up in initVisaPass.
        initVisaPass();

        calculateCount();
        setAdmobAds();
    }

    //region Calculate count of photo
    public void calculateCount()
    {
        // Each photo takes its size plus 60 in both directions, and integer division drops partial
        // rows and columns. Example: A4 (2480x3508) with the ID preset (295x354) gives 2480/355 =
        // 6 columns and 3508/414 = 8 rows.
        int wc = currentPaperWidth/(currentPhotoWidth + 60);
        int hc = currentPaperHeight/(currentPhotoHeight + 60);

        // Continuing the A4 example, 6*8 = 48 is shown; 4x6 paper (1200x1800) with the same preset
        // gives 3*4 = 12.
        int total = wc*hc;
        tvCount.setText(String.valueOf(total));
    }
    //endregion

    //region BroadCast receiver
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action with the constant on the left, so a null action simply does
            // nothing.
            if (intent != null) {
                String action = intent.getAction();
                if("com.ixnorix.ezphoto.allfinish".equals(action)) {
                    finish();
                }
            }
        }
    };

    //endregion

    //region Activity Result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the one btnOk passes with the picker, so only that result is handled;
        // a cancelled pick or missing data or Uri returns without doing anything.
        switch(requestCode) {
            case 2:
                if(resultCode == RESULT_OK){
                    if(data == null) {
                        return;
                    }
                    Uri resultUri = data.getData();
                    if(resultUri == null)
                        return;

                    // Sends the picked image and the current selection on to PrintResultActivity,
                    // using the same extra keys the non-new path returns with setResult.
                    Intent intent = new Intent(this, PrintResultActivity.class);
                    intent.setData(resultUri);
                    intent.putExtra("title", getResources().getString(R.string.print_household));
                    intent.putExtra("PhotoSizeWidth", currentPhotoWidth);
                    intent.putExtra("PhotoSizeHeight", currentPhotoHeight);
                    intent.putExtra("Paper", currentPaper);
                    intent.putExtra("PaperWidth", currentPaperWidth);
                    intent.putExtra("PaperHeight", currentPaperHeight);
                    intent.putExtra("OptionIndex", currentOption);
                    startActivity(intent);
                }
                break;
        }
    }
    //endregion

    //region Click event for button
    @Override
    public void onClick(View v) {
        switch ( v.getId() )
        {
            case R.id.radio_id:
                // Each fixed preset hides the visa list, stores its option and size, recounts, and
                // updates the label.
                expListView.setVisibility(View.INVISIBLE);
                currentOption = 0;
                currentPhotoWidth = 295;
                currentPhotoHeight = 354;

                calculateCount();

                tvPhotoSize.setText(getResources().getString(R.string.kind_id_photo_size) + "cm");
                break;
            case R.id.radio_half:
                expListView.setVisibility(View.INVISIBLE);
                currentOption = 1;
                currentPhotoWidth = 354;
                currentPhotoHeight = 472;

                calculateCount();

                tvPhotoSize.setText(getResources().getString(R.string.kind_half_card_size) + "cm");
                break;
            case R.id.radio_3545:
                expListView.setVisibility(View.INVISIBLE);
                currentOption = 3;
                currentPhotoWidth = 413;
                currentPhotoHeight = 531;

                calculateCount();

                tvPhotoSize.setText(getResources().getString(R.string.kind_3545) + "cm");
                break;
            case R.id.radio_full:
                expListView.setVisibility(View.INVISIBLE);
                currentOption = 2;
                currentPhotoWidth = 591;
                currentPhotoHeight = 827;

                calculateCount();

                tvPhotoSize.setText(getResources().getString(R.string.kind_full_card_size) + "cm");
                break;
            case R.id.radio_custom:{
                expListView.setVisibility(View.INVISIBLE);
                // The dialog opens with the current size; the listener is attached after show(),
                // which still works because the dismiss only happens later on the user's action.
                final CustomRatioDlg dlg = new CustomRatioDlg(this, currentPhotoWidth, currentPhotoHeight);
                dlg.show();
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        CustomRatioDlg _dlg = (CustomRatioDlg) dialog;
                        // Only a confirmed dialog changes anything; on cancel the previous option
                        // and size stay in effect even though the custom radio is now checked.
                        if(_dlg.m_bResult)
                        {
                            // The (int) cast cuts off any fraction, so 413.7 becomes 413.
                            currentPhotoWidth = (int)_dlg.m_fNewWidth;
                            currentPhotoHeight = (int)_dlg.m_fNewHeight;
                            currentOption = 4;
                            calculateCount();
                            tvPhotoSize.setText(String.valueOf(currentPhotoWidth) + "x" + String.valueOf(currentPhotoHeight) + "px");
                        }
                    }
                });
                break;
            }
            case R.id.radio_visapass:
            {
                // Only shows the list; currentOption and the photo size stay as they were until
                // something else changes them.
                expListView.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.btnOk:
                // New prints start from a gallery pick that comes back to onActivityResult with
                // code 2; a null chooser title leaves the title to the system.
                if(bIsNew) {
                    // pick a photo from the gallery, handled in onActivityResult
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, null), 2);
                }
                else {
                    // Editing an existing print returns the selection to the caller and closes
                    // this screen.
                    Intent intent = new Intent();
                    intent.putExtra("PhotoSizeWidth", currentPhotoWidth);
                    intent.putExtra("PhotoSizeHeight", currentPhotoHeight);
                    intent.putExtra("Paper", currentPaper);
                    intent.putExtra("PaperWidth", currentPaperWidth);
                    intent.putExtra("PaperHeight", currentPaperHeight);
                    intent.putExtra("OptionIndex", currentOption);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
    //endregion

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call in initView.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    private void setAdmobAds()
    {
        // Starts the ads library with the app id from resources, then asks for one banner; the
        // request marks one device as a test device.
        MobileAds.initialize(this, getResources().getString(R.string.banner_ad_app_id));
        mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

        mAdView.loadAd(adRequest);
        // The banner is made visible only once an ad has loaded, so a failed load leaves the view
        // as the layout set it.
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    //region VISA passport
    private void initVisaPass()
    {
        // Builds three groups; each header string is also the map key for its children, so the
        // header list and the map must use the same strings.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        List<VisaPassData> tmpData;
        tmpData = new ArrayList<>();
        listDataHeader.add(getResources().getString(R.string.most_common_sizes));
        // The common-size entries take their texts from string resources; the third has no visa
        // text.
        tmpData.add(new VisaPassData(1
                                    ,getResources().getString(R.string.visapass01_name)
                                    ,getResources().getString(R.string.visapass01_passport)
                                    ,getResources().getString(R.string.visapass01_visa)
                                    ,null, 0, 600, 600));
        tmpData.add(new VisaPassData(1
                                    ,getResources().getString(R.string.visapass02_name)
                                    ,getResources().getString(R.string.visapass02_passport)
                                    ,getResources().getString(R.string.visapass02_visa)
                                    ,null, 0, 413, 531));
        tmpData.add(new VisaPassData(1
                                    ,getResources().getString(R.string.visapass03_name)
                                    ,getResources().getString(R.string.visapass03_passport)
                                    ,null, null, 0, 413, 531));
        listDataChild.put(getResources().getString(R.string.most_common_sizes), tmpData);

        listDataHeader.add(getResources().getString(R.string.choose_your_country));
        List<VisaPassData> tmpData1;
        tmpData1 = new ArrayList<>();
        // Reads the whole asset into one buffer sized by available(), then parses it as one JSON
        // object with a "sizes" array.
        try {
            InputStream is = getAssets().open("country_pass_size.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String json = new String(buffer);
            try{
                JSONObject jsonObject = new JSONObject(json);
                JSONArray sizes = jsonObject.getJSONArray("sizes");
                // Each entry needs "country", "name", "detail", "width" and "height"; its icon is
                // the asset "flag_<country>.png", so "us" becomes "flag_us.png".
                for(int i = 0; i < sizes.length(); i++)
                {
                    JSONObject obj = sizes.getJSONObject(i);
                    String mIconName = "flag_" + obj.getString("country") + ".png";

                    // A missing flag throws IOException, which ends the loop; entries added before
                    // it stay, and the country group is still added below.
                    InputStream ims = getAssets().open(mIconName);
                    Drawable d = Drawable.createFromStream(ims, null);
                    ims.close();

                    tmpData1.add(new VisaPassData(2
                            ,obj.getString("name")
                            ,null, null
                            ,obj.getString("detail")
                            ,d
                            ,obj.getInt("width")
                            ,obj.getInt("height")));
                }
            }
            catch(JSONException e) {
                Log.d("VISAPassDlg", "JSON Parsing error");
            }
        } catch (IOException e) {
            Log.d("VISAPassDlg", "Cannot read json file");
        }
        // Runs even after a failure, so the country group can be empty or partial.
        listDataChild.put(getResources().getString(R.string.choose_your_country), tmpData1);

        listDataHeader.add(getResources().getString(R.string.choose_social_network));
        List<VisaPassData> tmpData2;
        tmpData2 = new ArrayList<>();
        // The social-network entries use a drawable resource id for their icon instead of a
        // Drawable, and a fixed detail string that matches their width and height.
        tmpData2.add(new VisaPassData(2
                ,getResources().getString(R.string.instagram)
                ,null, null
                ,"612 x 612(px)"
                ,R.drawable.icon_instagram
                ,612
                ,612));

        tmpData2.add(new VisaPassData(2
                ,getResources().getString(R.string.facebook_cover)
                ,null, null
                ,"851 x 315(px)"
                ,R.drawable.icon_facebook
                ,851
                ,315));

        tmpData2.add(new VisaPassData(2
                ,getResources().getString(R.string.pinterest_post)
                ,null, null
                ,"736 x 736(px)"
                ,R.drawable.icon_pinterest
                ,736
                ,736));

        tmpData2.add(new VisaPassData(2
                ,getResources().getString(R.string.google_header)
                ,null, null
                ,"2120 x 1192(px)"
                ,R.drawable.icon_google
                ,2120
                ,1192));

        tmpData2.add(new VisaPassData(2
                ,getResources().getString(R.string.linkedin_cover)
                ,null, null
                ,"646 x 220(px)"
                ,R.drawable.icon_linkedin
                ,646
                ,220));

        tmpData2.add(new VisaPassData(2
                ,getResources().getString(R.string.twitter_cover)
                ,null, null
                ,"520 x 260(px)"
                ,R.drawable.icon_twitter
                ,520
                ,260));
        listDataChild.put(getResources().getString(R.string.choose_social_network), tmpData2);

        // The list starts hidden; only the visa/pass radio shows it and every other radio hides it
        // again.
        expListView = findViewById(R.id.expandableList);
        listAdapter = new PrintExpandListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
        expListView.setVisibility(View.INVISIBLE);
    }
    //endregion

    //region PaperSize Item for Spinner
    public class PaperSize {
        /**
         * Plain holder for a spinner entry; the title is also the key stored in "Paper" and
         * matched in initView.
         */
        private String title;
        private int width;
        private int height;

        public PaperSize(String title, int width, int height) {
            this.title = title;
            this.width = width;
            this.height = height;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Shows only each paper's title, with one layout for the closed spinner and another for its
     * dropdown rows.
     */
    public class PaperSizeAdapter extends ArrayAdapter<PaperSize> implements SpinnerAdapter {

        public PaperSizeAdapter(Context context, ArrayList<PaperSize> paperSizes) {
            // Passes 0 as the layout because getView and getDropDownView inflate their own
            // layouts.
            super(context, 0, paperSizes);
        }

        /**
         * Builds a dropdown row; a recycled convertView is reused and only its text1 title is
         * reset.
         */
        private View initView( int position, View convertView )
        {
            PaperSize paperSize = getItem( position );

            if ( convertView == null )
                convertView = View.inflate( PrintActivity.this, R.layout.count_dropdown_layout, null );

            CheckedTextView tvTitle = convertView.findViewById( android.R.id.text1 );
            tvTitle.setText( paperSize.getTitle() );

            return convertView;
        }

        /**
         * Closed-spinner view inflated from count_layout into the parent without attaching it,
         * since the spinner attaches it itself.
         */
        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            PaperSize paperSize = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.count_layout, parent, false);
            }
            TextView tvTitle = convertView.findViewById(android.R.id.text1);
            tvTitle.setText(paperSize.getTitle());
            return convertView;
        }

        @Override
        public View getDropDownView( int position, View convertView, ViewGroup parent ) {
            // Dropdown rows use the separate checked-text layout from initView.
            return initView( position, convertView );
        }
    }
    //endregion
}
