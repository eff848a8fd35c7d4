/*
 * Binds Facebook post JSON objects to rows of a given layout for the posts list. Data comes only
 * through setData and is read from that held list rather than from ArrayAdapter's own storage;
 * getView fills in author name, message or story plus description, author image, post picture and
 * like and comment counts. Two image downloaders with rounded corners fetch author images and post
 * pictures separately.
 */
package com.valteno.android.weatherradio.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.networking.imageFromUrl.WDTImageFromUrlDownloader;
import com.valteno.android.common.social.WDTFacebookManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WDTFacebookListViewAdapter extends ArrayAdapter<JSONObject> {

    LayoutInflater mInflater;
    /**
     * Held by reference, not copied; it stays null until setData, and getCount and getItem both
     * depend on it.
     */
    private ArrayList<JSONObject> mData;
    private int mResourceViewId;
    WDTImageFromUrlDownloader mUserImageDownloader;
    WDTImageFromUrlDownloader mOtherImageDownloader;
    WDTFacebookManager mFacebookManager = WDTFacebookManager.getInstance();

    public WDTFacebookListViewAdapter(Context inContext, int inTextViewResourceId) {
        // The resource id given to super is not used for inflation; getView inflates
        // mResourceViewId itself.
        super(inContext, inTextViewResourceId);
        mResourceViewId = inTextViewResourceId;

        mInflater = (LayoutInflater)inContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mUserImageDownloader = new WDTImageFromUrlDownloader();
        mUserImageDownloader.setRoundedCorners(5);

        mOtherImageDownloader = new WDTImageFromUrlDownloader();
        mOtherImageDownloader.setRoundedCorners(5);
    }

    public void setData(ArrayList<JSONObject> inPosts) {
        mData = inPosts;
        // Makes the attached list query getCount and getView again for the new data.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public JSONObject getItem(int inPosition) {
        return mData.get(inPosition);
    }

    @Override
    public long getItemId(int inId) {
        // The position doubles as the id, so ids follow positions rather than posts.
        return inId;
    }

    @Override
    public View getView(int inPostion, View inRow, ViewGroup inParentView) {
        View row = inRow;
        String txt;
        // A recycled row is reused as is; the binding below sets each view, including hiding the
        // picture, so old content is replaced.
        if(row == null) {
            row = mInflater.inflate(mResourceViewId, inParentView, false);
        }

        TextView fromUserName = (TextView)row.findViewById(R.id.fromUserNameTextView);
        TextView postText = (TextView)row.findViewById(R.id.postText);
        ImageView fromUserImageView = (ImageView)row.findViewById(R.id.fromUserImageView);
        ImageView postImageView = (ImageView)row.findViewById(R.id.postImageView);
        TextView postLikesCount = (TextView)row.findViewById(R.id.postLikesCount);
        TextView postCommentsCount = (TextView)row.findViewById(R.id.postCommentsCount);

        try {
            JSONObject rec = mData.get(inPostion);

            // Every post record must carry an id
            rec.getString("id");

            // The "from" object and its "name" are required in the same way; either missing ends
            // the binding here.
            JSONObject fromObject = rec.getJSONObject("from");
            txt = fromObject.getString("name");
            if (txt == null) {
                txt = "";
            }
            fromUserName.setText(txt);

            // optString gives "" for a missing key, so the story is used when the message is
            // missing or empty. Example: message "", story "X", description "Y" gives "X\n\nY".
            txt = rec.optString( "message" );
            if (txt.equals("")) {
                txt = rec.optString("story");
            }

            if (rec.optString("description").equals("") == false) {
                txt += "\n\n" + rec.optString("description");
            }
            postText.setText(txt);

            // The same manager-supplied user image URL goes into every row; the post's "from"
            // object is not used for it.
            txt = mFacebookManager.getUserImageUrl();
            if (txt != null) {
                mUserImageDownloader.downloadAndSetImage(txt, fromUserImageView);
            }

            txt = rec.optString( "picture" );
            if (txt.equals("") == false) {
                postImageView.setVisibility(View.VISIBLE);
                mOtherImageDownloader.downloadAndSetImage(txt,  postImageView);
            }
            else {
                postImageView.setVisibility(View.GONE);
            }

            // Counts default to "0"; when a likes object exists its "count" is shown, and
            // optString gives "" if that object has no count.
            txt = "0";
            if (rec.optJSONObject("likes") != null) {
                JSONObject likesJsonObj = rec.getJSONObject("likes");
                txt = likesJsonObj.optString("count");
            }
            postLikesCount.setText(txt);

            txt = "0";
            if (rec.optJSONObject("comments") != null) {
                JSONObject commentsJsonObj = rec.getJSONObject("comments");
                txt = commentsJsonObj.optString("count");
            }
            postCommentsCount.setText(txt);
        } catch (JSONException e) {
            // The error is only logged; the row is returned with whatever was bound before the
            // failure.
            e.printStackTrace();
        }

        return row;
    }
}
