/*
 * onCreate opens the camera or gallery, and onActivityResult stores the picture's Uri and turns on
 * the send button. upload then builds the whole multipart body in memory and posts it. The send
 * button's enabled state tracks both whether a picture exists and whether a request is in flight.
 * mPictureUri survives re-creation of the screen through the saved instance state, and the picker
 * is launched only on a fresh start.
 */
package com.valteno.android.weatherradio.cellJournalist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.cellJournalist.WDTCellJournalistManager;
import com.valteno.android.common.networking.WDTUrl;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends one picture to the cell journalist service. The picture comes from the camera or the
 * gallery (extra "what": "camera" or "gallary"); with the title, email and description the user
 * types, it is posted as a multipart form to WDTCellJournalistManager's upload URL together with
 * the manager's vendor and partition ids.
 */
public class WDTCellJournalistUploadActivity extends WDTBaseActivity {

    /**
     * onActivityResult ignores results with any other request code.
     */
    private static final int REQUEST_PICTURE = 1;
    /**
     * This bundle key keeps the picture across re-creation of the screen, for example while the
     * camera app is in front.
     */
    private static final String KEY_PICTURE = "picture";

    private EditText mTitleEdit;
    private EditText mEmailEdit;
    private EditText mDescriptionEdit;
    private Button mSendButton;
    private Uri mCameraUri;
    /**
     * Null until a picture is taken or chosen; upload reads from it, so the send button is off
     * while it is null.
     */
    private Uri mPictureUri;

    @Override
    public void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);
        setContentView(R.layout.activity_cell_journalist_upload);

        TextView titleView = (TextView) findViewById(R.id.sidebarContentTitle);
        titleView.setText(getIntent().getStringExtra("title"));

        mTitleEdit = (EditText) findViewById(R.id.uploadCellJournalistTitle);
        mEmailEdit = (EditText) findViewById(R.id.uploadCellJournalistEmail);
        mDescriptionEdit = (EditText) findViewById(R.id.uploadCellJournalistDescription);

        mSendButton = (Button) findViewById(R.id.sidebarContentRightButton);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View inView) {
                upload();
            }
        });

        // The camera writes the picture to this file, which the screen then reads
        mCameraUri = Uri.fromFile(new File(getExternalCacheDir(), "celljournalist.jpg"));
        // Only a re-created screen can already have a picture. On a fresh start send stays
        // disabled until onActivityResult sets one.
        mPictureUri = (inSavedInstanceState != null) ? (Uri) inSavedInstanceState.getParcelable(KEY_PICTURE) : null;
        mSendButton.setEnabled(mPictureUri != null);
        // A re-created screen is already waiting for, or already has, its picker result. Launching
        // the picker again here would open a second one.
        if (inSavedInstanceState == null) {
            Intent pictureIntent;
            // Any other value of "what", or none at all, opens the gallery.
            if ("camera".equals(getIntent().getStringExtra("what"))) {
                pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            } else {
                pictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
                pictureIntent.setType("image/*");
            }
            startActivityForResult(pictureIntent, REQUEST_PICTURE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_PICTURE, mPictureUri);
    }

    @Override
    protected void onActivityResult(int inRequestCode, int inResultCode, Intent inData) {
        super.onActivityResult(inRequestCode, inResultCode, inData);
        if (inRequestCode != REQUEST_PICTURE) {
            return;
        }
        if (inResultCode != RESULT_OK) {
            // No picture was taken or chosen: nothing to send
            finish();
            return;
        }
        // The gallery names the chosen picture; the camera wrote to mCameraUri
        mPictureUri = (inData != null && inData.getData() != null) ? inData.getData() : mCameraUri;
        mSendButton.setEnabled(true);
    }

    private void upload() {
        WDTCellJournalistManager manager = WDTCellJournalistManager.getInstance();
        // This one string separates every part of the body and is also named in the Content-Type
        // header set below.
        String boundary = "WDTCellJournalistUpload" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The picture is read fully into memory here, before the request is made, so the body is
        // as large as the picture plus the text fields.
        try {
            addField(body, boundary, "vendorId", manager.getVendorId());
            addField(body, boundary, "partitionId", manager.getPartitionId());
            addField(body, boundary, "title", mTitleEdit.getText().toString());
            addField(body, boundary, "email", mEmailEdit.getText().toString());
            addField(body, boundary, "description", mDescriptionEdit.getText().toString());
            // This is the header of the picture part; the raw JPEG bytes follow directly after the
            // blank line.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"picture\"; filename=\"picture.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            // A Uri that cannot be opened throws FileNotFoundException, an IOException, so it ends
            // in the toast below.
            InputStream picture = getContentResolver().openInputStream(mPictureUri);
            try {
                byte[] buffer = new byte[8192];
                for (int count; (count = picture.read(buffer)) != -1; ) {
                    body.write(buffer, 0, count);
                }
            } finally {
                picture.close();
            }
            // The boundary with a trailing "--" marks the end of the multipart body.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // Nothing has been sent yet, and the button is still enabled, so the user can tap send
            // again.
            Toast.makeText(this, "The photo could not be sent. Please try again.", Toast.LENGTH_LONG).show();
            return;
        }

        WDTUrl url = new WDTUrl(WDTUrl.METHOD_POST, manager.getUploadUrl());
        url.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        url.setRequestBody(body.toByteArray());
        // Off while the request runs so it is not sent twice. Success closes the screen; failure
        // turns the button back on.
        mSendButton.setEnabled(false);
        url.request(new WDTUrl.WDTUrlCallback() {
            @Override
            public void onSuccess(WDTUrl inUrl, byte[] inData) {
                Toast.makeText(WDTCellJournalistUploadActivity.this, "Thank you! Your photo was sent.", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailure(WDTUrl inUrl) {
                Toast.makeText(WDTCellJournalistUploadActivity.this, "The photo could not be sent. Please try again.", Toast.LENGTH_LONG).show();
                mSendButton.setEnabled(true);
            }
        });
    }

    /**
     * Writes one form part: the boundary line, its Content-Disposition, a blank line, the value
     * and CRLF. For example, name "title" with value "Storm" gives --B, name="title", an empty
     * line, then Storm. A null value is written as empty.
     */
    private static void addField(ByteArrayOutputStream inBody, String inBoundary, String inName, String inValue) throws IOException {
        inBody.write(("--" + inBoundary + "\r\nContent-Disposition: form-data; name=\"" + inName + "\"\r\n\r\n"
                + (inValue != null ? inValue : "") + "\r\n").getBytes("UTF-8"));
    }
}
