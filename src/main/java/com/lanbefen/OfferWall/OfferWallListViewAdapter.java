/*
 * Turns a JSON array of offers into list rows, each showing a thumbnail, a description, the
 * remaining cap and download and share buttons whose credit amounts count up on screen. Every
 * getView call inflates a fresh row, and loadContentsForRow fills it from the offer object at that
 * position in listOfOffers. Button taps are not handled here but forwarded, with the row position,
 * to the OfferWallButtonTapListener in offerWallListener, which must be set before any row is
 * tapped. The fragment given to the constructor supplies the activity used for resources, the
 * language choice, the popup layout and starting URL intents.
 */
package com.lanbefen.OfferWall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrira.superrecharge.R;
import com.lanbefen.comun.PopUpFragment;
import com.lanbefen.comun.Utility;
import com.lanbefen.home.AppController;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferWallListViewAdapter extends BaseAdapter
{
    /**
     * Backing data read directly by getCount, getItem and every row; each element must be a
     * JSONObject, because rows cast it without checking.
     */
    public JSONArray listOfOffers = new JSONArray();

    private LayoutInflater inflater = null;
    private Fragment fragmentObj;
    Activity activityObj = null;
    public  OfferWallButtonTapListener offerWallListener;

    /**
     * Counts a number up on a TextView, one step every 100 ms, showing the prefix followed by the
     * current count. With limit 6 it shows 0, 1, ... 5 and then stops, so callers pass the target
     * amount plus one.
     */
    private static class TextUpdateRunnable implements Runnable {
        private Handler handler;
        private TextView textView;
        int limitVar = 0;
        private int count = 0;
        private String additionalText;
        public TextUpdateRunnable(Handler handler, TextView textView,String additionalTxt, int limit) {
            this.handler = handler;
            this.textView = textView;
            limitVar = limit;
            additionalText = additionalTxt;
        }

        @Override
        public void run() {
            // A null view ends the animation without rescheduling.
            if (this.textView != null) {
                this.textView.setText(additionalText + this.count);
                ++this.count;

                // Reposts itself on the same handler until count reaches limitVar; a limit of 1 or
                // less shows only 0.
                if (this.handler != null && this.count < limitVar) {
                    this.handler.postDelayed(this, 100);
                }
            }
        }
    }


    /**
     * Looks up the inflater and activity once; the fragment must already be attached, since
     * getActivity is dereferenced immediately.
     */
    public OfferWallListViewAdapter(Fragment fragmentObject) {// Intialize
                                                             // Activity
        fragmentObj=fragmentObject;
        inflater = (LayoutInflater) fragmentObject.
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        activityObj=fragmentObject.getActivity();
    }


    public int getCount() {

        return listOfOffers.length();
    }

    /**
     * Returns the raw element at position, or null when the index is out of range and the
     * JSONException is caught.
     */
    public Object getItem(int position) {
        Object obj = null;

        try {
            obj = listOfOffers.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 5;

    }

    /**
     * Ignores convertView and inflates a new row every time, so a row never carries a previous
     * offer's text, visibility or running counter.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.list_view_offer_wall, null);
        loadContentsForRow(position, vi);
        return vi;
    }

    /**
     * Fills one inflated row from the offer at position; a JSONException from an out-of-range
     * index leaves the row with its layout defaults.
     */
    private void loadContentsForRow(final int position, View vi) {
        try {
            final JSONObject jsonObject = (JSONObject) listOfOffers
                    .get(position);


            final ImageView thumbnailImage = (ImageView) vi.findViewById(R.id.list_image);
            thumbnailImage.setTag(position);

            // The placeholder bitmap's pixel size is the target size for the downloaded thumbnail,
            // so loaded images match the placeholder's dimensions.
            BitmapDrawable bd = (BitmapDrawable) activityObj.getResources()
                    .getDrawable(R.drawable.icon_placeholder);
            int height = bd.getBitmap().getHeight();
            int width = bd.getBitmap().getWidth();

            final String loadImageURL = jsonObject.optString("offer_image");
            // An empty offer_image skips Picasso and leaves the ImageView as the layout defines
            // it.
            if (!loadImageURL.equals("")) {
                Picasso.with(activityObj)
                        .load(loadImageURL)
                        .placeholder(R.drawable.icon_placeholder)
                        .resize(width, height)
                        .centerCrop()
                        .into(thumbnailImage);

            }


            final boolean isOfferForDownload;
            // Only the exact string "0" disables downloads; optString gives "" for a missing key,
            // so an offer without offer_allow_download still shows the button.
            if(jsonObject.optString("offer_allow_download") == null ||
                    jsonObject.optString("offer_allow_download").equals("0")){
                isOfferForDownload = false;
            }else{
                isOfferForDownload = true;
            }
            final boolean isOfferForSharing;
            // Same rule for sharing: any value but "0" allows it.
            if(jsonObject.optString("offer_allow_sharing") == null||
                    jsonObject.optString("offer_allow_sharing").equals("0")){
                isOfferForSharing = false;
            }else{
                isOfferForSharing = true;
            }



            Button btnDownload = (Button) vi.findViewById(R.id.downloadButton);
            if(!isOfferForDownload){
                btnDownload.setVisibility(View.GONE);
            }
            final TextView txtViewObj = (TextView) vi
                    .findViewById(R.id.rowTitleInformation);
            TextView offerCapCounter = (TextView) vi
                    .findViewById(R.id.rowCap);
            String text = jsonObject.optString("offer_cap");
            // Both -1 and 0 hide the cap; any other value is shown as is, e.g. "25" becomes
            // "Left:25".
            if(text.equals("-1")||text.equals("0")){
                offerCapCounter.setText("");
            }else{
                offerCapCounter.setText("Left:"+text);
            }


            txtViewObj.setText(jsonObject
                    .optString("offer_description") == null ? ""
                    : jsonObject.optString("offer_description"));

            // Currency prefix put before every credit amount shown on the buttons.
            String currencyCharacter = "\u20b9";

            final String amountForDownload =  jsonObject
                    .optString("offer_download_credit") ;
            final String amountForShare = jsonObject
                    .optString("offer_sharing_credit");
            // Label used when no count-up runs: the localized prefix, plus the currency and amount
            // unless the credit is the string "0".
            String offerForDownload = (amountForDownload == null ? ""
                    : (Utility.isEnglishChoosen(activityObj)?"Download: ":"डाउनलोड: ")
                    +
                    (amountForDownload.equals("0")?"":": " + currencyCharacter
                            + amountForDownload));
            String offerForSharing = (amountForShare == null ? ""
                    : (Utility.isEnglishChoosen(activityObj)?"Share: ":"शेयर: ")

                    + (amountForShare.equals("0")?"":": " + currencyCharacter
                            + amountForShare));

            // Animate the credit amount counting up on the buttons
            if(amountForDownload != null){
                // 0 when the credit is missing or not a number
                int amountLimit = jsonObject.optInt("offer_download_credit");
                // A nonzero credit starts a count-up from 0 to the credit, e.g. 15 gives limit 16
                // and frames 0 to 15 over about 1.5 s; the new Handler is bound to the looper of
                // the thread calling getView.
                if(amountLimit != 0) {
                    Handler handler = new Handler();
                    TextUpdateRunnable textUpdateRunnable = new TextUpdateRunnable(
                            handler, btnDownload, (Utility
                            .isEnglishChoosen(activityObj) ? "Download: "
                            : "डाउनलोड:") + currencyCharacter, amountLimit+1);
                    handler.post(textUpdateRunnable);
                }else{
                    btnDownload.setText(offerForDownload);
                }

            }else{
                btnDownload.setText(offerForDownload);
            }
            Button btnShare = (Button) vi.findViewById(R.id.shareButton);
            if(amountForShare != null){
                int amountLimit = jsonObject.optInt("offer_sharing_credit");
                // Same count-up for the share credit, with the share prefix.
                if(amountLimit != 0) {
                    Handler handler = new Handler();
                    TextUpdateRunnable textUpdateRunnable = new TextUpdateRunnable(
                            handler, btnShare, (Utility
                            .isEnglishChoosen(activityObj) ? "Share: "
                            : "शेयर: ")+currencyCharacter, amountLimit+1);
                    handler.post(textUpdateRunnable);
                }else{
                    btnShare.setText(offerForSharing);
                }
            }else{
                btnShare.setText(offerForSharing);
            }




            if(fragmentObj != null) {

                // Builds the popup content view, using the smaller layout below Honeycomb, with
                // the offer's thumbnail and the row's description as its title.
                View cv = fragmentObj.getActivity().getLayoutInflater()
                        .inflate(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB ?
                                R.layout.layout_download_share:R.layout.layout_download_share_small, null);
                ImageView centerIconImage = (ImageView) cv
                        .findViewById(R.id.center_icon_image);
                if (!loadImageURL.equals("")) {

                    Picasso.with(activityObj)
                            .load(loadImageURL)
                            .placeholder(R.drawable.icon_placeholder)
                            .resize(width, height)
                            .centerCrop()
                            .into(centerIconImage);
                }

                TextView textViewOfTitle = (TextView)cv.findViewById(R.id.textview_title);

                // Copies the description already set on the row rather than reading the JSON
                // again.
                textViewOfTitle.setText(txtViewObj.getText());

                TextView view = (TextView) cv.findViewById(R.id.textview_instructions);

                Button btnActualShareOrDownloadTapped = (Button) cv
                        .findViewById(R.id.btn_download_share);




                // The popup wraps cv; the click handler below holds it so it can dismiss it before
                // opening the offer.
                final PopUpFragment customViewDialogFragment = new PopUpFragment(
                        Utility.isEnglishChoosen(activityObj) ? "Share to earn: "
                                : "शेयर करे और कमाए: ",cv,null,null,null);
                // Records the event, dismisses the popup and waits 2 seconds before handing the
                // offer URL to whatever app handles ACTION_VIEW.
                btnActualShareOrDownloadTapped.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((AppController) activityObj.getApplication()).sendGAEvent("opened popup",
                                "OfferWall");


                        final String url;
                        if (customViewDialogFragment
                                .getTag().equalsIgnoreCase("Share Fragment")) {
                            url =  jsonObject.optString("offer_url");

                        }else{
                            url = jsonObject.optString("offer_url");

                        }
                        customViewDialogFragment.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Intent intentObj = new Intent(Intent.ACTION_VIEW);
                                intentObj.setData(Uri.parse(url));
                                activityObj.startActivity(intentObj);
                            }
                        }, 2000);
                    }
                });

                String shareTitle = (Utility.isEnglishChoosen(activityObj)
                        ?"Share to earn: "
                        :"शेयर करे और कमाए: ");
                shareTitle += currencyCharacter+jsonObject
                        .optString("offer_sharing_credit");


                // Share and download taps go to offerWallListener with this row's position; the
                // adapter itself opens nothing for them.
                btnShare.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        offerWallListener.onShareListener(position);
                    }
                });

                String downloadTitle = (Utility.isEnglishChoosen(activityObj)
                        ?"Download to earn:"
                        :"डाउनलोड करे और कमाए: ");
                downloadTitle += currencyCharacter+jsonObject
                        .optString("offer_download_credit");


                btnDownload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        offerWallListener.onDownloadListener(position);

                    }
                });
                // The share button is hidden when sharing is not allowed; when only sharing is
                // allowed, customViewMiddle is hidden as well.
                if (!isOfferForSharing) {
                    btnShare.setVisibility(View.GONE);
                }
                if (!isOfferForDownload && isOfferForSharing) {
                    View viewObj = vi.findViewById(R.id.customViewMiddle);
                    viewObj.setVisibility(View.GONE);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }






}
